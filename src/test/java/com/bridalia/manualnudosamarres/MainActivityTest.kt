/*
 * Robolectric tests of the main screen's drawer, options and back handling, started directly on
 * MainActivity rather than through the launcher. The @Before step clears the ads codes, and each
 * test builds a fresh activity with start. Extension helpers read the navigation view, the drawer
 * and the URL last loaded by the content fragment's WebView. choose fires a drawer item by id and
 * then drains the main looper. The tests assume section ids 0 to titles.size-1, followed by share,
 * rate, more apps and about us at titles.size+1 to titles.size+4.
 */
package com.bridalia.manualnudosamarres

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.bridalia.manualnudosamarres.activity.MainActivity
import com.bridalia.manualnudosamarres.admanager.AdManager
import com.bridalia.manualnudosamarres.fragment.MainFragment
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val application = RuntimeEnvironment.getApplication()
    private val urls = application.resources.getStringArray(R.array.navigation_url_list)
    private val titles = application.resources.getStringArray(R.array.navigation_title_list)
    /**
     * The extras start at titles.size+1, so about us, the fourth extra, is titles.size+4; with 3
     * titles it is 7.
     */
    private val aboutUsId = titles.size + 4

    @Before
    fun noAdsCodes() {
        // AdManager is a shared object, so codes left by another test would otherwise carry over
        // and could add a banner or consent card.
        AdManager.setAdsCodes(application, null)
    }

    /**
     * setup() takes the activity through create, start and resume, so the fragment and its WebView
     * exist on return.
     */
    private fun start(intent: Intent = Intent(application, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private val MainActivity.navigation get() = findViewById<NavigationView>(R.id.main_drawer_navigation)
    private val MainActivity.drawer get() = findViewById<DrawerLayout>(R.id.main_drawer_layout)
    private val MainActivity.page
        get() = shadowOf(supportFragmentManager.findFragmentById(R.id.container_drawer_content)!!.view as WebView).lastLoadedUrl

    private fun MainActivity.choose(id: Int) {
        navigation.menu.performIdentifierAction(id, 0)
        // Work posted by the item's action runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Lets the drawer's slide run to its end
    private fun MainActivity.settleDrawer() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After the clock moves a second, computeScroll applies the slide's final position, and
        // the next idle runs anything posted when the drawer settles.
        drawer.computeScroll()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Takes the next started intent off the queue, so two calls in a row read two different
     * starts.
     */
    private fun MainActivity.started() = shadowOf(this).nextStartedActivity

    @Test
    fun mainScreenShowsDrawerAndFirstPage() {
        val activity = start()
        val menu = activity.navigation.menu
        // Sections come first, in the order of the title array.
        assertEquals(titles.toList(), (0 until titles.size).map { menu.getItem(it).title })
        // The extras sit in a submenu right after the sections.
        val extras = menu.getItem(titles.size).subMenu!!
        assertEquals(listOf(R.string.share_app, R.string.rate_app, R.string.more_apps, R.string.about_us).map { activity.getString(it) },
            (0 until extras.size()).map { extras.getItem(it).title })
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container_drawer_content) is MainFragment)
        assertEquals(urls[0], activity.page)
        assertEquals(titles[0], activity.supportActionBar!!.title)
        assertEquals(1, activity.navigation.headerCount)
        // With no ads codes, showConsent is false, so the consent card is gone.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cv_consent).visibility)
    }

    @Test
    fun drawerSectionLoadsItsPage() {
        val activity = start()
        // Opened without animation so it is already open when the section is chosen.
        activity.drawer.openDrawer(GravityCompat.START, false)
        activity.choose(1)
        activity.settleDrawer()
        assertEquals(urls[1], activity.page)
        assertEquals(titles[1], activity.supportActionBar!!.title)
        assertEquals(1, activity.navigation.checkedItem!!.itemId)
        // Choosing a section also closes the drawer.
        assertFalse(activity.drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun externalLinkAndIntentUrlLeaveTheApp() {
        val activity = start()
        // Sections 2 and 3 are expected to leave the app: each starts another activity with its
        // own URL, and the page stays on the first section.
        activity.choose(2)
        assertEquals(Uri.parse(urls[2]), activity.started().data)
        activity.choose(3)
        assertEquals(Uri.parse(urls[3]), activity.started().data)
        assertEquals(urls[0], activity.page)
    }

    @Test
    fun urlHandedInLoads() {
        val url = "https://developer.example/nudos/as-de-guia.html"
        // Two ways in are checked: MainActivity.newIntent and a plain intent whose data is the
        // URL. Each loads that URL with the app name as title.
        for (intent in listOf(MainActivity.newIntent(application, url), Intent(application, MainActivity::class.java).setData(Uri.parse(url)))) {
            val activity = start(intent)
            assertEquals(url, activity.page)
            assertEquals(activity.getString(R.string.app_name), activity.supportActionBar!!.title)
        }
    }

    @Test
    fun shareAppOpensChooser() {
        val activity = start()
        activity.choose(titles.size + 1)
        val chooser = activity.started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent as EXTRA_INTENT. Its text is the description followed
        // directly by the store link.
        val text = (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals(activity.getString(R.string.share_app_description) +
            "https://play.google.com/store/apps/details?id=com.bridalia.manualnudosamarres", text)
    }

    @Test
    fun rateAndMoreAppsOpenTheirPagesOrToast() {
        val activity = start()
        activity.choose(titles.size + 2)
        assertEquals("https://play.google.com/store/apps/details?id=com.bridalia.manualnudosamarres", activity.started().dataString)
        activity.choose(titles.size + 3)
        assertEquals("https://developer.example/moreapps", activity.started().dataString)
        // The website view opens the same more apps page as the drawer item.
        activity.findViewById<View>(R.id.website).performClick()
        assertEquals("https://developer.example/moreapps", activity.started().dataString)

        // With activity checking on, a start no installed activity can take fails, so rate and
        // more apps fall back to their error toasts.
        shadowOf(application).checkActivities(true)
        activity.choose(titles.size + 2)
        assertEquals(activity.getString(R.string.error_rate_app_title), ShadowToast.getTextOfLatestToast())
        activity.choose(titles.size + 3)
        assertEquals(activity.getString(R.string.error_more_apps_title), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aboutUsShowsAndBackHidesIt() {
        val activity = start()
        activity.choose(aboutUsId)
        val aboutUs = activity.findViewById<View>(R.id.about_us)
        assertEquals(View.VISIBLE, aboutUs.visibility)
        assertEquals(activity.getString(R.string.about_us), activity.supportActionBar!!.title)
        assertEquals(aboutUsId, activity.navigation.checkedItem!!.itemId)
        activity.findViewById<View>(R.id.tos_title).performClick()
        assertEquals("https://developer.example/moreapps/privacy", activity.started().dataString)

        // Back hides about us first and restores the first section's title.
        activity.onBackPressed()
        assertEquals(View.GONE, aboutUs.visibility)
        assertEquals(titles[0], activity.supportActionBar!!.title)
    }

    @Test
    fun homeOpensTheDrawerOrTheMainScreen() {
        val activity = start()
        // With the drawer indicator on, home goes to the toggle, which opens the drawer.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        activity.settleDrawer()
        assertTrue(activity.drawer.isDrawerOpen(GravityCompat.START))

        // With the drawer indicator off, the toggle leaves home to MainActivity
        val toggle = MainActivity::class.java.getDeclaredField("mDrawerToggle").also { it.isAccessible = true }
        (toggle.get(activity) as ActionBarDrawerToggle).isDrawerIndicatorEnabled = false
        // Home now restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, checked on the next started
        // intent.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        val intent = activity.started()
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun backClosesDrawerThenPdfThenAsksToLeave() {
        val activity = start()
        activity.drawer.openDrawer(GravityCompat.START, false)
        // Back is handled in order: drawer first, then a visible PDF view, then the exit snackbar.
        activity.onBackPressed()
        activity.settleDrawer()
        assertFalse(activity.drawer.isDrawerOpen(GravityCompat.START))

        val pdf = activity.findViewById<View>(R.id.pdf_view)
        // Made visible directly, as if a PDF were showing.
        pdf.visibility = View.VISIBLE
        activity.onBackPressed()
        assertEquals(View.GONE, pdf.visibility)

        activity.onBackPressed()
        // The snackbar appears only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        val text = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(activity.getString(R.string.main_exit_snackbar), text.text.toString())
        // Showing the snackbar does not finish the activity; only its action does.
        assertFalse(activity.isFinishing)
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertTrue(activity.isFinishing)
    }
}
