/*
 * Declares a class whose single method, load, takes no arguments and does nothing.
 */
package com.github.barteksc.pdfviewer

class FromAsset {

    fun load() {
    }
}
