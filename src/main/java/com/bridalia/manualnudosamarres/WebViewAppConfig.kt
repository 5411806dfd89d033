package com.bridalia.manualnudosamarres

object WebViewAppConfig {
    // Where the launcher fetches the ads codes (a setting: the start and the tests point it at localhost)
    var ADS_CODES_URL = "https://developer.example/moreapps/ads_codes.json"

    // Links that contain one of these open in the browser, not in the app
    val LINKS_OPENED_IN_EXTERNAL_BROWSER = arrayOf("developer.example/videos")

    // Image URLs (without their query) whose page shows the share item
    val IMAGE_TYPES = arrayOf(".*\\.png", ".*\\.jpe?g", ".*\\.gif")
}
