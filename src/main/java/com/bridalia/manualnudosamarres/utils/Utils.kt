/*
 * Singleton helpers for sharing, rating and opening app links, for starting MainActivity behind an
 * interstitial ad, and for sharing the image the WebView page reports. The image flow is a
 * two-step path through shared state: checkUrl records each reported URL in lastUrl and shows or
 * hides menuShare, and shareImage later downloads lastUrl with Glide, writes it to the cache
 * directory and hands it out through FileProvider. context must be assigned before checkUrl can
 * update the menu, and checkUrl must have run at least once before shareImage has a URL to load.
 */
package com.bridalia.manualnudosamarres.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.MenuItem
import android.widget.Toast
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.resource.gif.GifDrawableResource
import com.bumptech.glide.load.resource.transcode.GifDrawableBytesTranscoder
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.bridalia.manualnudosamarres.R
import com.bridalia.manualnudosamarres.WebViewAppConfig
import com.bridalia.manualnudosamarres.activity.MainActivity
import com.bridalia.manualnudosamarres.admanager.AdManager
import org.jetbrains.anko.runOnUiThread
import java.io.File
import java.io.IOException
import java.io.OutputStream

object Utils {

    /**
     * Only checkUrl reads this, to post work to the UI thread; if it is still unset, the access
     * throws inside checkUrl's try block, so lastUrl is updated but the menu is left unchanged.
     */
    lateinit var context: Context
    /**
     * Most recent URL given to checkUrl, query string included; shareImage loads it, and it stays
     * empty until the first checkUrl call.
     */
    private var lastUrl: String = ""
    /**
     * May never be assigned; checkUrl tests isInitialized before each use, so an unset menu only
     * means visibility is not changed.
     */
    @SuppressLint("StaticFieldLeak")
    lateinit var menuShare: MenuItem

    /**
     * The share text is the description string followed directly by the store link, with no
     * separator added here; any failure, including no chooser target, is only printed.
     */
    fun shareApplication(context: Context) {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
            val shareMessage = context.getString(R.string.share_app_description)
            val shareLink = "https://play.google.com/store/apps/details?id=com.bridalia.manualnudosamarres"

            shareIntent.putExtra(Intent.EXTRA_TEXT, "$shareMessage$shareLink")
            context.startActivity(
                Intent.createChooser(
                    shareIntent,
                    context.getString(R.string.share_app_choose_title)
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Without interstitial ads, MainActivity is started at once and this activity finished; with
     * them, the next step waits for the ad callbacks below.
     */
    fun getJsonFile(activity: Activity) {
        if (AdManager.showInterstitialAds) {
            AdManager.interstitial.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // Starts MainActivity and shows the ad on top, resetting interstitialCount to
                    // INTERSTITIAL_STEP; the current activity is left open here and finished in
                    // onAdClosed.
                    if (AdManager.isFirstInterstitial(false)) {
                        AdManager.interstitialCount = AdManager.INTERSTITIAL_STEP
                        val intent = Intent(activity, MainActivity::class.java)
                        activity.startActivity(intent)
                        AdManager.showInterstitialAd()
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // A failed load still moves on to MainActivity and closes this activity, so
                    // the user is not left waiting on the ad.
                    if (AdManager.isFirstInterstitial(true)) {
                        val intent = Intent(activity, MainActivity::class.java)
                        activity.startActivity(intent)
                        activity.finish()
                    }
                }

                override fun onAdClosed() {
                    // Closes the launching activity once the ad shown from onAdLoaded is
                    // dismissed.
                    if (AdManager.isFirstInterstitial(true)) {
                        activity.finish()
                    }
                }
            }
            // The listener is assigned first so the callbacks of this load reach it.
            AdManager.loadInterstitial()
        } else {
            val intent = Intent(activity, MainActivity::class.java)
            activity.startActivity(intent)
            activity.finish()
        }
    }

    /**
     * Opens the store page; if no app can handle the link, a toast is shown and the exception
     * printed.
     */
    fun rateApplication(context: Context) {
        val uri =
            Uri.parse("https://play.google.com/store/apps/details?id=com.bridalia.manualnudosamarres")
        val goToGooglePlayIntent = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(goToGooglePlayIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.error_rate_app_title, Toast.LENGTH_LONG).show()
            e.printStackTrace()
        }

    }


    /**
     * Same pattern as rateApplication, with its own error toast.
     */
    fun moreApplications(context: Context) {
        val uri = Uri.parse("https://developer.example/moreapps")
        val goToMoreAppsIntent = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(goToMoreAppsIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.error_more_apps_title, Toast.LENGTH_LONG).show()
            e.printStackTrace()
        }

    }

    fun getTosLink(): String {
        return "https://developer.example/moreapps/privacy"
    }

    /**
     * Unlike the two methods above, a missing handler here is only printed, with no toast.
     */
    fun tosLink(context: Context) {
        val uri = Uri.parse(getTosLink())
        val goToTosIntent = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(goToTosIntent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

    }


    /**
     * JvmStatic exposes this as a static method to Java callers; AIWebInterface calls it with each
     * URL the page reports. The query is cut at the first '?', so "a/b.jpg?w=2" is matched as
     * "a/b.jpg".
     */
    @JvmStatic
    fun checkUrl(url: String) {
        try {
            lastUrl = url
            val imageUrl = if (url.contains('?')) url.split('?')[0] //remove parameters
            else url

            // Menu items are changed on the UI thread, since JavascriptInterface calls arrive on a
            // WebView background thread.
            context.runOnUiThread {
                // Each IMAGE_TYPES pattern must match the whole stripped URL, not a part of it;
                // the first match makes the menu visible and ends the block, and if none matches
                // the menu is hidden.
                for (pattern in WebViewAppConfig.IMAGE_TYPES) {
                    val r = Regex(pattern)
                    if (r.matches(imageUrl) && this@Utils::menuShare.isInitialized) {
                        menuShare.isVisible = true
                        return@runOnUiThread
                    }
                }
                if (this@Utils::menuShare.isInitialized) {
                    menuShare.isVisible = false
                }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Shares the image at lastUrl; the GIF check uses the path without its query, but Glide loads
     * the full lastUrl. The check is case-sensitive, so "x.GIF" takes the bitmap branch. uri and
     * fos are shared by both branches' callbacks.
     */
    @JvmStatic
    fun shareImage(activity: Activity) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        val cr = activity.contentResolver
        var uri: Uri? = null
        var fos: OutputStream? = null

        val imageUrl = if (lastUrl.contains('?')) lastUrl.split('?')[0] //remove parameters
        else lastUrl
        if (imageUrl.endsWith(".gif")) {
            //gif management
            Glide.with(activity)
                .asGif()
                .load(lastUrl)
                .into(object : CustomTarget<GifDrawable>() {
                    @SuppressLint("CheckResult")
                    override fun onResourceReady(
                        gifDrawable: GifDrawable,
                        transition: Transition<in GifDrawable>?
                    ) {
                        try {
                            // A fixed name, so each GIF share overwrites the previous file in the
                            // cache directory.
                            val imagePath = File(activity.cacheDir, "image.gif")
                            imagePath.deleteOnExit()
                            fos = cr.openOutputStream(Uri.fromFile(imagePath))
                            // A null stream only shows the error toast; the ?. calls below then
                            // skip the write.
                            if (fos == null) {
                                Toast.makeText(
                                    activity,
                                    R.string.error_share_image_title,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            //file resource
                            val transcode = GifDrawableBytesTranscoder().transcode(
                                GifDrawableResource(gifDrawable),
                                Options()
                            )!!

                            fos?.write(transcode.get()) //write image in file
                            fos?.flush()
                            fos?.close()

                            // The authority is the package name plus ".fileprovider" and must
                            // match a FileProvider declared for this app whose paths cover
                            // cacheDir.
                            uri = FileProvider.getUriForFile(
                                activity,
                                activity.packageName + ".fileprovider",
                                imagePath
                            )

                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                            shareIntent.type = "image/gif"
                            activity.startActivity(
                                Intent.createChooser(
                                    shareIntent,
                                    activity.getString(R.string.share_app_choose_title)
                                )
                            )
                        } catch (e: IOException) {
                            // If an IOException occurs after the URI was obtained, that URI is
                            // deleted through the content resolver.
                            if (uri != null) {
                                cr.delete(uri!!, null, null)
                            }
                        } finally {
                            // Closes the stream again on every path; any exception from a second
                            // close is ignored.
                            fos?.let {
                                try {
                                    it.close()
                                } catch (e: Exception) {
                                }

                            }
                        }
                    }

                    // Nothing is kept from the resource, so there is nothing to release.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        } else {
            Glide.with(activity)
                .asBitmap()
                .load(lastUrl)
                .into(object : CustomTarget<Bitmap>() {
                    @SuppressLint("CheckResult")
                    override fun onResourceReady(
                        bitmap: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        try {
                            // Fixed PNG file in the cache directory, overwritten on each share.
                            val imagePath = File(activity.cacheDir, "image.png")
                            imagePath.deleteOnExit()
                            fos = cr.openOutputStream(Uri.fromFile(imagePath))

                            if (fos == null) {
                                Toast.makeText(
                                    activity,
                                    R.string.error_share_image_title,
                                    Toast.LENGTH_LONG
                                ).show()
                            }

                            // PNG is lossless, so the quality value 100 has no effect on the
                            // output.
                            val compressCompleted = bitmap.compress(
                                Bitmap.CompressFormat.PNG,
                                100,
                                fos
                            )
                            // The share chooser opens only if compress reports success; otherwise
                            // the error toast is shown.
                            if (compressCompleted) {
                                shareIntent.type = "image/png"

                                uri = FileProvider.getUriForFile(
                                    activity,
                                    activity.packageName + ".fileprovider",
                                    imagePath
                                )
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                                activity.startActivity(
                                    Intent.createChooser(
                                        shareIntent,
                                        activity.getString(R.string.share_app_choose_title)
                                    )
                                )
                            } else {
                                Toast.makeText(
                                    activity,
                                    R.string.error_share_image_title,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        } catch (e: IOException) {
                            // Same cleanup as the GIF branch.
                            if (uri != null) {
                                cr.delete(uri!!, null, null)
                            }
                        } finally {
                            // Closes the stream on every path, ignoring close failures.
                            fos?.let {
                                try {
                                    it.close()
                                } catch (e: Exception) {
                                }

                            }
                        }
                    }

                    // No-op, as in the GIF target.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }
    }
}
