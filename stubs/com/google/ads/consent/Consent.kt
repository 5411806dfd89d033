// Stand-in for Google's consent SDK (com.google.ads.consent), which is not served here: only the
// members the app calls. load() reports the form loaded, or an error without a privacy URL; show()
// opens a dialog with the options the builder asked for, and a choice closes it with its status.
package com.google.ads.consent

import android.app.AlertDialog
import android.content.Context
import java.net.URL

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

abstract class ConsentFormListener {
    open fun onConsentFormLoaded() {}

    open fun onConsentFormOpened() {}

    open fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean?) {}

    open fun onConsentFormError(errorDescription: String) {}
}

class ConsentForm private constructor(private val builder: Builder) {

    fun load() {
        if (builder.privacyUrl == null) {
            builder.listener?.onConsentFormError("No privacy policy URL")
        } else {
            builder.listener?.onConsentFormLoaded()
        }
    }

    fun show() {
        val options = ArrayList<Pair<String, ConsentStatus>>()
        if (builder.personalized) options.add("Ver anuncios personalizados" to ConsentStatus.PERSONALIZED)
        if (builder.nonPersonalized) options.add("Ver anuncios no personalizados" to ConsentStatus.NON_PERSONALIZED)
        AlertDialog.Builder(builder.context)
            .setTitle(builder.privacyUrl.toString())
            .setItems(options.map { it.first }.toTypedArray()) { _, which ->
                builder.listener?.onConsentFormClosed(options[which].second, false)
            }
            .show()
        builder.listener?.onConsentFormOpened()
    }

    class Builder(val context: Context, val privacyUrl: URL?) {
        var listener: ConsentFormListener? = null
        var personalized = false
        var nonPersonalized = false

        fun withListener(listener: ConsentFormListener): Builder {
            this.listener = listener
            return this
        }

        fun withPersonalizedAdsOption(): Builder {
            personalized = true
            return this
        }

        fun withNonPersonalizedAdsOption(): Builder {
            nonPersonalized = true
            return this
        }

        fun build() = ConsentForm(this)
    }
}
