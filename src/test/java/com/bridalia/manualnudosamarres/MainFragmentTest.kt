/*
 * Robolectric tests of the page fragment inside MainActivity: link handling, the share item set
 * through AIWebInterface, sharing images served on localhost, and the back key. start builds the
 * activity, idles the looper and returns the activity with the fragment's WebView. Tests call the
 * WebView client, JavaScript interface and key listener directly, taking them from the WebView's
 * shadow or its fields.
 */
package com.bridalia.manualnudosamarres

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.TextView
import com.bridalia.manualnudosamarres.activity.MainActivity
import com.bridalia.manualnudosamarres.admanager.AdManager
import com.bridalia.manualnudosamarres.models.AdsCodesResponse
import com.bridalia.manualnudosamarres.utils.AIWebInterface
import com.bridalia.manualnudosamarres.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {
    private val application = RuntimeEnvironment.getApplication()
    private val firstUrl = application.resources.getStringArray(R.array.navigation_url_list)[0]

    private fun start(): Pair<MainActivity, WebView> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.container_drawer_content)!!.view as WebView
    }

    private fun image(format: String): ByteArray {
        val out = ByteArrayOutputStream()
        // An 8x8 black image in the given format, kept in memory for serve.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), format, out)
        return out.toByteArray()
    }

    @Test
    fun linksCountTowardsInterstitialAndIntentUrlsLeave() {
        // Set before start so the counter begins at 0. Interstitials are on, with a unit id and no
        // banner.
        AdManager.setAdsCodes(application, AdsCodesResponse(null, "unit", true, false))
        val (activity, webView) = start()
        val client = shadowOf(webView).webViewClient
        assertEquals(firstUrl, shadowOf(webView).lastLoadedUrl)

        @Suppress("DEPRECATION")
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://developer.example/nudos/as-de-guia.html"))
        assertEquals(1, AdManager.interstitialCount)

        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+34600000000"))
        assertEquals(Uri.parse("tel:+34600000000"), shadowOf(activity).nextStartedActivity.data)
        assertEquals(1, AdManager.interstitialCount)
    }

    @Test
    fun imageUrlsShowTheShareItem() {
        val (_, webView) = start()
        val pageInterface = shadowOf(webView).getJavascriptInterface("AIWebInterface") as AIWebInterface
        // Image URLs show the share item and other pages hide it. Matching ignores the query, so a
        // .jpeg with ?w=2 still counts.
        pageInterface.mosaicImagesAction("https://developer.example/img/ballestrinque.png")
        assertTrue(Utils.menuShare.isVisible)
        pageInterface.mosaicImagesAction(firstUrl)
        assertFalse(Utils.menuShare.isVisible)
        pageInterface.mosaicImagesAction("https://developer.example/img/ballestrinque.jpeg?w=2")
        assertTrue(Utils.menuShare.isVisible)
    }

    @Test
    fun shareItemSharesPngAndGif() {
        // Files are looked up by request path, so the ?v=1 added below does not change which image
        // is served.
        val base = serve(mapOf("/nudo.png" to image("png"), "/nudo.gif" to image("gif")))
        val (activity, webView) = start()
        val pageInterface = shadowOf(webView).getJavascriptInterface("AIWebInterface") as AIWebInterface
        for ((name, type) in listOf("nudo.png" to "image/png", "nudo.gif" to "image/gif")) {
            pageInterface.mosaicImagesAction("$base/$name?v=1")
            // Selection through the activity reaches the fragment's onOptionsItemSelected.
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, Utils.menuShare)
            var chooser: Intent? = null
            // The chooser starts only after the download, so the test polls until it appears.
            waitFor { chooser = shadowOf(activity).nextStartedActivity; chooser != null }
            val share = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(type, share.type)
            val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            // The shared stream is a content URI from the app's FileProvider, not the downloaded
            // URL.
            assertEquals("content://com.bridalia.manualnudosamarres.fileprovider", "${uri.scheme}://${uri.authority}")
        }
    }

    // Robolectric's WebView hands no key to its listener: call the listener the fragment set
    private fun WebView.pressBack() {
        // Reads the listener from View's listener info by field name, so it depends on those
        // framework field names.
        val listener = ReflectionHelpers.getField<View.OnKeyListener>(ReflectionHelpers.getField(this, "mListenerInfo"), "mOnKeyListener")
        listener.onKey(this, KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun backGoesBackInHistoryThenToTheActivity() {
        val (activity, webView) = start()
        shadowOf(webView).pushEntryToHistory(firstUrl)
        shadowOf(webView).pushEntryToHistory("https://developer.example/nudos/as-de-guia.html")
        // Two history entries make canGoBack true, so the first back steps back once.
        webView.pressBack()
        assertEquals(1, shadowOf(webView).goBackInvocations)

        // With no history left, the second press goes to the activity: goBack is not called again,
        // and the exit snackbar shows once the looper runs.
        webView.pressBack()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text))
    }
}
