/*
 * Host activity hears each web link the page fragment loads.
 */
package com.bridalia.manualnudosamarres.listener

interface LoadUrlListener {
    fun onLoadUrl(url: String)
}
