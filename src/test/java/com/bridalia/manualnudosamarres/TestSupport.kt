package com.bridalia.manualnudosamarres

import android.content.Intent
import android.os.Looper
import com.bridalia.manualnudosamarres.activity.MainActivity
import com.bridalia.manualnudosamarres.activity.SplashActivity
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

// Serves the given bodies by path on localhost; returns the server's base URL
fun serve(files: Map<String, ByteArray>): String {
    val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    server.createContext("/") { exchange ->
        val body = files[exchange.requestURI.path]
        exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
        exchange.close()
    }
    server.start()
    return "http://localhost:${server.address.port}"
}

// Runs the main looper until the condition holds: the network and Glide answer from other threads
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

// Launches as the launcher does, with the given ads codes served on localhost (none: a failed
// fetch); returns the launcher once it has started the next activity, and that activity
fun launch(adsCodes: String?): Pair<SplashActivity, MainActivity> {
    val files = if (adsCodes == null) mapOf() else mapOf("/ads_codes.json" to adsCodes.toByteArray())
    WebViewAppConfig.ADS_CODES_URL = serve(files) + "/ads_codes.json"
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    val launcher = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    waitFor { shadowOf(launcher).peekNextStartedActivity() != null }
    val next = shadowOf(launcher).nextStartedActivity
    assertEquals(MainActivity::class.java.name, next.component!!.className)
    return launcher to Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
}
