package com.bridalia.manualnudosamarres

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Menu
import android.webkit.WebView
import com.google.android.material.navigation.NavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

// The app's start (not one of the tests): launches it as the launcher would, with the ads codes of
// stubs/ served on localhost, follows it to the main screen, prints what that shows and writes
// target/main-screen.png. Run: mvn test -Dtest=StartApp
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val (_, main) = launch(File("stubs/ads_codes.json").readText())

        println("Title: " + main.supportActionBar!!.title)
        fun items(menu: Menu): List<String> = (0 until menu.size()).flatMap { i ->
            val item = menu.getItem(i)
            listOf(item.title.toString()) + (item.subMenu?.let { items(it) } ?: listOf())
        }
        println("Drawer: " + items(main.findViewById<NavigationView>(R.id.main_drawer_navigation).menu).filter { it.isNotEmpty() })
        val page = main.supportFragmentManager.findFragmentById(R.id.container_drawer_content)!!.view as WebView
        println("Page: " + shadowOf(page).lastLoadedUrl)

        val screen = main.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: target/main-screen.png")
    }
}
