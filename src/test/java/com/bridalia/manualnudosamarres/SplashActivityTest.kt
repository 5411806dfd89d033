/*
 * Runs the full launch through launch from TestSupport. It serves the given ads codes on
 * localhost, waits for the launcher to start MainActivity and builds that activity. Codes come
 * from stubs/ads_codes.json and are varied by text replacement, so the replaced strings must match
 * that file's spacing exactly.
 */
package com.bridalia.manualnudosamarres

import android.view.View
import android.widget.RelativeLayout
import com.bridalia.manualnudosamarres.admanager.AdManager
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * A relative path, read from the directory the tests run in.
     */
    private val adsCodes = File("stubs/ads_codes.json").readText()

    @Test
    fun firstInterstitialShowsOverMainScreenAndItsCloseFinishesLauncher() {
        val (launcher, main) = launch(adsCodes)
        assertTrue(launcher.isFinishing)
        assertEquals(0, AdManager.interstitialCount)
        assertTrue(AdManager.interstitial.isLoaded)
        assertTrue(main.findViewById<RelativeLayout>(R.id.adView).getChildAt(0) is AdView)
    }

    @Test
    fun withoutInterstitialMainScreenOpensAndLauncherFinishes() {
        // Three cases: an empty interstitialId, interstitials turned off, and no codes at all (a
        // failed fetch). Only the last leaves the banner out, since the other two keep bannerId.
        for (body in listOf(adsCodes.replace(Regex("\"interstitialId\": \"[^\"]*\""), "\"interstitialId\": \"\""),
                adsCodes.replace("\"showInterstitialAds\": true", "\"showInterstitialAds\": false"), null)) {
            val (launcher, main) = launch(body)
            assertTrue(launcher.isFinishing)
            assertEquals(body == null, main.findViewById<RelativeLayout>(R.id.adView).childCount == 0)
        }
    }

    @Test
    fun interstitialShowsEveryFifthTime() {
        launch(adsCodes)
        var shown = 0
        AdManager.interstitial.adListener = object : AdListener() {
            override fun onAdClosed() {
                shown++
            }
        }
        // Four calls bring the count to 4 and show nothing. Over six more, the 5th and 10th calls
        // each show an ad and reset the count, giving 2.
        repeat(4) { AdManager.showInterstitialAd() }
        assertEquals(0, shown)
        repeat(6) { AdManager.showInterstitialAd() }
        assertEquals(2, shown)
    }

    @Test
    fun consentAnswerSetsNextRequestAndIsHiddenWithoutConsent() {
        val (_, main) = launch(adsCodes)
        // The first request is personalized and has no AdMob extras.
        assertNull(AdManager.adRequest.getNetworkExtrasBundle(AdMobAdapter::class.java))
        main.findViewById<View>(R.id.consent_title).performClick()
        // Item 1 is the second option the form offers, expected to be non-personalized, which adds
        // npa=1 to the next request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("1", AdManager.adRequest.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))

        val (_, withoutConsent) = launch(adsCodes.replace("\"showConsent\": true", "\"showConsent\": false"))
        assertEquals(View.GONE, withoutConsent.findViewById<View>(R.id.cv_consent).visibility)
    }
}
