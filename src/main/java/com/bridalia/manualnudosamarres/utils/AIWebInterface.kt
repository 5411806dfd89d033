package com.bridalia.manualnudosamarres.utils

import android.content.Context
import android.webkit.JavascriptInterface

class AIWebInterface(private val mContext: Context) {
    /** Called from the web page with the URL being shown  */
    @JavascriptInterface
    fun mosaicImagesAction(url: String) {
        Utils.checkUrl(url)
    }

}
