/*
 * Keeps app-wide ad state in one object: the codes from the last launch, the interstitial and its
 * counter, and the AdRequest used for every load. setAdsCodes must run first, because it creates
 * the lateinit interstitial that loadInterstitial and showInterstitialAd use. Null codes turn off
 * banners, interstitials and consent. A consent answer arrives through setIsPersonalized and only
 * reaches ads after setAdRequest rebuilds the request.
 */
package com.bridalia.manualnudosamarres.admanager

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.RelativeLayout
import com.bridalia.manualnudosamarres.models.AdsCodesResponse
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

object AdManager {
    // A loaded interstitial shows once in this many drawer choices and page loads
    const val INTERSTITIAL_STEP = 5

    /**
     * Null means no codes: showInterstitialAds and showConsent read false, and showGoogleAdmob
     * adds nothing.
     */
    private var adsCodes: AdsCodesResponse? = null
    private var isPersonalized = true
    private var firstInterstitial = true

    lateinit var interstitial: InterstitialAd
    var interstitialCount = 0
    /**
     * Only setAdRequest replaces this, so a new consent answer affects only the loads made after
     * that call.
     */
    var adRequest: AdRequest = AdRequest.Builder().build()
        private set

    val showInterstitialAds: Boolean
        get() = adsCodes?.showInterstitialAds == true

    val showConsent: Boolean
        get() = adsCodes?.showConsent == true

    // Called at each launch with the codes fetched, or null when the fetch failed
    fun setAdsCodes(context: Context, codes: AdsCodesResponse?) {
        adsCodes = codes
        firstInterstitial = true
        interstitialCount = 0
        // A fresh interstitial on each launch drops any ad loaded before. With null codes its unit
        // id is null.
        interstitial = InterstitialAd(context.applicationContext)
        interstitial.adUnitId = codes?.interstitialId
    }

    fun showGoogleAdmob(activity: Activity, adView: RelativeLayout?) {
        // Returns before creating any view when there are no codes or no bannerId.
        val bannerId = adsCodes?.bannerId ?: return
        val banner = AdView(activity)
        banner.adSize = AdSize.BANNER
        banner.adUnitId = bannerId
        adView?.addView(banner)
        banner.loadAd(adRequest)
    }

    fun loadInterstitial() {
        interstitial.loadAd(adRequest)
    }

    // True until the first interstitial has been dealt with; consume marks it dealt with
    fun isFirstInterstitial(consume: Boolean): Boolean {
        val first = firstInterstitial
        if (consume) {
            firstInterstitial = false
        }
        return first
    }

    fun showInterstitialAd() {
        if (!showInterstitialAds) {
            return
        }
        // The counter goes up on every call but resets only when an ad is shown. With a step of 5,
        // the fifth call shows a loaded ad. If none is loaded, each later call tries again until
        // one is.
        if (++interstitialCount >= INTERSTITIAL_STEP && interstitial.isLoaded) {
            interstitialCount = 0
            interstitial.show()
            // Loading again right away gives the next fifth call an ad ready to show.
            loadInterstitial()
        }
    }

    fun setIsPersonalized(personalized: Boolean) {
        isPersonalized = personalized
    }

    fun setAdRequest() {
        val builder = AdRequest.Builder()
        if (!isPersonalized) {
            val extras = Bundle()
            // The extra "npa" set to "1" asks AdMob for non-personalized ads; a personalized
            // request has no extras.
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        adRequest = builder.build()
    }
}
