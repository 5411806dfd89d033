/*
 * Hands URLs to other apps through intents. startWebActivity opens a URL with ACTION_VIEW and logs
 * when no app takes it. startIntentActivity reports whether another app took the URL and leaves
 * http, https and file URLs to the caller.
 */
package com.bridalia.manualnudosamarres.utility

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object IntentUtility {

    fun startWebActivity(context: Context, url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    // Starts the activity for a URL that is an intent (mailto:, tel:, market:, intent:, ...)
    fun startIntentActivity(context: Context, url: String): Boolean {
        if (Uri.parse(url).scheme in listOf("http", "https", "file")) {
            return false
        }
        return try {
            context.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME))
            true
        } catch (e: Exception) {
            false
        }
    }
}
