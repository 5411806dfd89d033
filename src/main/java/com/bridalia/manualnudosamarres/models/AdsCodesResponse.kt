/*
 * Ads codes parsed by Gson; a null bannerId means no banner.
 */
package com.bridalia.manualnudosamarres.models

data class AdsCodesResponse(
    val bannerId: String?,
    val interstitialId: String?,
    val showInterstitialAds: Boolean,
    val showConsent: Boolean
)
