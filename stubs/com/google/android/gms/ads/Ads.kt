// Stand-in for the Google Mobile Ads SDK (play-services-ads), which is not served here: only the
// members the app calls. An interstitial with an ad unit id loads, one without fails to load, and
// show() opens it and closes it at once. The banner is a plain grey text view of the banner's size.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

open class AdListener {
    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}

    open fun onAdOpened() {}

    open fun onAdClosed() {}
}

class LoadAdError(val code: Int, val message: String)

class AdRequest private constructor(private val networkExtras: Map<Class<*>, Bundle>) {
    fun getNetworkExtrasBundle(adapterClass: Class<*>): Bundle? = networkExtras[adapterClass]

    class Builder {
        private val networkExtras = HashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle): Builder {
            networkExtras[adapterClass] = extras
            return this
        }

        fun build() = AdRequest(networkExtras)
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}

class AdView(context: Context) : TextView(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null

    fun loadAd(request: AdRequest) {
        val density = resources.displayMetrics.density
        minWidth = ((adSize?.width ?: 0) * density).toInt()
        minHeight = ((adSize?.height ?: 0) * density).toInt()
        gravity = Gravity.CENTER
        text = "Ad"
        setBackgroundColor(Color.LTGRAY)
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        isLoaded = !adUnitId.isNullOrEmpty()
        if (isLoaded) {
            adListener?.onAdLoaded()
        } else {
            adListener?.onAdFailedToLoad(LoadAdError(1, "No ad unit id"))
        }
    }

    fun show() {
        if (!isLoaded) {
            return
        }
        isLoaded = false
        adListener?.onAdOpened()
        adListener?.onAdClosed()
    }
}
