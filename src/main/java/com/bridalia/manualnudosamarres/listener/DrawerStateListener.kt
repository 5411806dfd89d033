/*
 * Lets the page fragment check the drawer and pass back presses.
 */
package com.bridalia.manualnudosamarres.listener

interface DrawerStateListener {
    fun isDrawerOpen(): Boolean

    fun onBackButtonPressed()
}
