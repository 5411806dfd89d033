/*
 * Hosts a navigation-drawer screen that loads menu-selected addresses into a MainFragment, with an
 * ad banner, an about panel, a PDF view and an optional ad-consent form. onCreate reads any start
 * address from the intent before building the drawer, because setupDrawer uses it to pick the
 * first page. setupMenu fills four parallel arrays (titles, urls, icons, share labels) whose
 * indices are also the menu item ids. selectDrawerItem reads those arrays back by id to choose
 * between a fixed action and a fragment load. Back presses close overlays in a fixed order before
 * asking to exit.
 */
package com.bridalia.manualnudosamarres.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.github.barteksc.pdfviewer.PDFView
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentStatus
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.bridalia.manualnudosamarres.R
import com.bridalia.manualnudosamarres.WebViewAppConfig
import com.bridalia.manualnudosamarres.admanager.AdManager
import com.bridalia.manualnudosamarres.fragment.MainFragment
import com.bridalia.manualnudosamarres.listener.DrawerStateListener
import com.bridalia.manualnudosamarres.listener.LoadUrlListener
import com.bridalia.manualnudosamarres.utility.IntentUtility
import com.bridalia.manualnudosamarres.utils.Utils
import java.net.MalformedURLException
import java.net.URL

class MainActivity : AppCompatActivity(), LoadUrlListener, DrawerStateListener {

    /**
     * The drawer, toggle and navigation view are set in setupDrawer during onCreate, and later
     * callbacks dereference them with !!.
     */
    private var mDrawerLayout: DrawerLayout? = null
    private var mDrawerToggle: ActionBarDrawerToggle? = null
    private var mNavigationView: NavigationView? = null
    /**
     * Start address taken from the EXTRA_URL extra or the intent data; when non-null it replaces
     * the first menu item as the initial page.
     */
    private var mUrl: String? = null
    private var adView: RelativeLayout? = null
    /**
     * titles, shareList, urls and icons are parallel arrays filled by setupMenu; index i in each
     * describes the menu item whose id is i.
     */
    private lateinit var titles: Array<String>
    private lateinit var shareList: Array<String>
    private lateinit var urls: Array<String>
    /**
     * Last item that loaded content, re-checked and used for the toolbar title when the about
     * panel is closed with Back.
     */
    private var lastItem: MenuItem? = null
    private var form: ConsentForm? = null
    private lateinit var icons: Array<Int?>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The intent is read before setupDrawer so that mUrl is already set when the initial page
        // is chosen; the data string, read second, wins if both are present.
        intent.extras?.let { handleExtras(it) }
        intent.dataString?.let { handleData(it) }

        setupActionBar()
        setupDrawer(savedInstanceState)
        setupView()

        adView = findViewById(R.id.adView)
        AdManager.showGoogleAdmob(this, adView)

        checkRateCounter()

        findViewById<TextView>(R.id.website).setOnClickListener {
            Utils.moreApplications(this)
        }

        findViewById<TextView>(R.id.tos_title).setOnClickListener {
            Utils.tosLink(this)
        }

        // When consent is not required, the whole consent card is hidden rather than left without
        // a click handler.
        if(AdManager.showConsent) {
            findViewById<TextView>(R.id.consent_title).setOnClickListener {
                displayConsentForm()
            }
        } else {
            findViewById<CardView>(R.id.cv_consent).visibility = View.GONE
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Results are passed on to whichever fragment currently fills the drawer content
        // container, if there is one.
        supportFragmentManager.findFragmentById(R.id.container_drawer_content)
            ?.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The drawer toggle gets the first chance at the home button; only when it declines does
        // home restart this activity through newIntent with CLEAR_TOP.
        if (mDrawerToggle!!.onOptionsItemSelected(item)) {
            return true
        }

        if (item.itemId == android.R.id.home) {
            startActivity(newIntent(this))
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Brings the toggle icon in line with the drawer state restored after onCreate; this
        // depends on mDrawerToggle having been created in setupDrawer.
        mDrawerToggle!!.syncState()
    }

    override fun onConfigurationChanged(newConfiguration: Configuration) {
        super.onConfigurationChanged(newConfiguration)
        mDrawerToggle!!.onConfigurationChanged(newConfiguration)
    }

    override fun onBackPressed() {
        // Back is consumed by the first open layer found: the drawer, then the about panel, then
        // the PDF view; only when none is showing does a snackbar offer to exit.
        when {
            isDrawerOpen() -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.START)
            }
            findViewById<View>(R.id.about_us).visibility == View.VISIBLE -> {
                findViewById<View>(R.id.about_us).visibility = View.GONE
                lastItem?.isChecked = true
                supportActionBar!!.title = lastItem?.title
            }
            findViewById<PDFView>(R.id.pdf_view).visibility == View.VISIBLE -> {
                findViewById<PDFView>(R.id.pdf_view).visibility = View.GONE
            }
            else -> {
                Snackbar
                    .make(findViewById(R.id.main_coordinator_layout), R.string.main_exit_snackbar, Snackbar.LENGTH_LONG)
                    .setAction(R.string.main_exit_confirm) { super.onBackPressed() }
                    .show()
            }
        }
    }

    // - Events
    // - LoadUrlListener
    override fun onLoadUrl(url: String) {
        // Each URL load reported by the listener triggers an interstitial attempt; the url itself
        // is not used here.
        AdManager.showInterstitialAd()
    }

    // - DrawerStateListener
    override fun isDrawerOpen(): Boolean {
        return mDrawerLayout!!.isDrawerOpen(GravityCompat.START)
    }

    override fun onBackButtonPressed() {
        onBackPressed()
    }

    // - Ui
    private fun setupActionBar() {
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar!!.setDisplayUseLogoEnabled(false)
        supportActionBar!!.setDisplayShowTitleEnabled(true)

        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
    }

    private fun setupDrawer(savedInstanceState: Bundle?) {
        mDrawerLayout = findViewById(R.id.main_drawer_layout)
        mNavigationView = findViewById(R.id.main_drawer_navigation)

        val menu: Menu = findViewById<NavigationView>(R.id.main_drawer_navigation).menu
        val firstItem = setupMenu(menu)

        // Every drawer tap requests an interstitial before the selection is handled, and returning
        // true marks the item as selected.
        findViewById<NavigationView>(R.id.main_drawer_navigation).setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                AdManager.showInterstitialAd()

                selectDrawerItem(item)

                return true
            }
        })

        mDrawerToggle = object : ActionBarDrawerToggle(
            this,
            mDrawerLayout,
            R.string.drawer_open,
            R.string.drawer_close
        ) {
            // Both drawer transitions invalidate the options menu so it is rebuilt for the new
            // drawer state.
            override fun onDrawerClosed(view: View) {
                supportInvalidateOptionsMenu()
            }

            override fun onDrawerOpened(drawerView: View) {
                supportInvalidateOptionsMenu()
            }
        }

        findViewById<DrawerLayout>(R.id.main_drawer_layout).addDrawerListener(mDrawerToggle!!)

        // On recreation the fragment manager restores the previous fragment, so an initial page is
        // chosen only on a fresh start.
        if (savedInstanceState == null) {
            if (mUrl == null) {
                selectDrawerItem(firstItem)
            } else {
                selectDrawerItem(mUrl!!)
            }
        }
    }

    private fun setupMenu(menu: Menu): MenuItem? {
        var firstItem: MenuItem? = null
        var currentMenu: Menu = menu

        val titles: Array<String> = resources.getStringArray(R.array.navigation_title_list)
        val tempListTitle: MutableList<String> = ArrayList(titles.toList())
        // Four fixed entries follow the resource titles after an empty spacer; selectDrawerItem
        // identifies them by their distance from the end, so they must stay last and in this
        // order.
        tempListTitle.add("")
        tempListTitle.add(getString(R.string.share_app))
        tempListTitle.add(getString(R.string.rate_app))
        tempListTitle.add(getString(R.string.more_apps))
        tempListTitle.add(getString(R.string.about_us))
        this.titles = tempListTitle.toTypedArray()

        val urls: Array<String> = resources.getStringArray(R.array.navigation_url_list)
        val tempListUrl: MutableList<String> = ArrayList(urls.toList())
        tempListUrl.add("")
        // The fixed entries get a non-empty url so the loop below adds them as plain items instead
        // of treating them as section headers.
        tempListUrl.add("a")
        tempListUrl.add("a")
        tempListUrl.add("a")
        tempListUrl.add("a")
        this.urls = tempListUrl.toTypedArray()

        val icons = resources.obtainTypedArray(R.array.navigation_icon_list)
        val listIcon: Array<Int?> = arrayOfNulls(icons.length())
        for (i in 0 until icons.length()) {
            // Missing resource ids become -1, the same value used for the spacer entry meaning "no
            // icon".
            listIcon[i] = icons.getResourceId(i, -1)
        }
        val tempListIcon: MutableList<Int?> = ArrayList(listIcon.toList())
        tempListIcon.add(-1)
        tempListIcon.add(R.drawable.ic_action_share)
        tempListIcon.add(R.drawable.ic_action_rate)
        tempListIcon.add(R.drawable.ic_action_more_apps)
        tempListIcon.add(R.drawable.ic_action_about_us)
        this.icons = tempListIcon.toTypedArray()
        // The TypedArray is recycled only after all resource ids have been copied out of it.
        icons.recycle()

        val shareList: Array<String> = resources.getStringArray(R.array.navigation_share_list)
        val tempListShare: MutableList<String> = ArrayList(shareList.toList())
        tempListShare.add("")
        // The four fixed entries all get the same share label; the spacer gets an empty one.
        tempListShare.add("Compartir")
        tempListShare.add("Compartir")
        tempListShare.add("Compartir")
        tempListShare.add("Compartir")
        this.shareList = tempListShare.toTypedArray()

        currentMenu.clear()

        // An empty url starts a new submenu section; following items go into it
        for (item in this.titles.indices) {
            // Any empty url, from resources or the appended spacer, opens a submenu titled by that
            // entry; later items are added to the most recent submenu, with id and order equal to
            // their array index.
            if (this.urls[item] == "") {
                currentMenu = menu.addSubMenu(0, item, item, this.titles[item])
            } else {
                val menuItem = currentMenu.add(0, item, item, this.titles[item])
                if ((this.icons[item] == null) || (this.icons[item] != -1)) {
                    menuItem.setIcon(this.icons[item]!!)
                }
                // The first non-header item becomes the default page and the initial lastItem.
                if (firstItem == null) {
                    firstItem = menuItem
                }
            }
        }

        lastItem = firstItem

        return firstItem
    }

    private fun selectDrawerItem(menuItem: MenuItem?) {
        val itemId = menuItem!!.itemId

        // Ids are array indices, so with 3 resource titles the array has 8 entries: 7 is about, 6
        // more apps, 5 rate, 4 share, and 0 to 2 load content.
        when (itemId) {
            this.titles.size - 1 -> {
                // The about panel is shown over the current content without changing lastItem, so
                // Back can return to the previous title.
                findViewById<View>(R.id.about_us).visibility = View.VISIBLE
                menuItem.isCheckable = true

                mNavigationView!!.setCheckedItem(itemId)
                supportActionBar!!.title = menuItem.title

                mDrawerLayout!!.closeDrawers()
                return
            }
            this.titles.size - 2 -> {
                // More apps, rate and share run their action and leave the drawer, checked item
                // and title unchanged.
                Utils.moreApplications(this)
            }
            this.titles.size - 3 -> {
                Utils.rateApplication(this)
            }
            this.titles.size - 4 -> {
                Utils.shareApplication(this)
            }
            else -> {
                findViewById<View>(R.id.about_us).visibility = View.GONE
                val url = urls[itemId]
                // External links open through IntentUtility and return before lastItem changes, so
                // the current page stays marked as current.
                if(isLinkExternal(url)) {
                    IntentUtility.startWebActivity(this,url)
                    return
                }

                lastItem = menuItem
                // When IntentUtility handles the address itself, no fragment is created, although
                // lastItem has already moved to this item.
                if (IntentUtility.startIntentActivity(this, url)) {
                    return
                }

                val fragment = MainFragment.newInstance(url,shareList[itemId])

                // commitAllowingStateLoss lets the swap run even if state has already been saved.
                supportFragmentManager.beginTransaction().replace(R.id.container_drawer_content, fragment).commitAllowingStateLoss()

                menuItem.isCheckable = true
                mNavigationView!!.setCheckedItem(itemId)
                supportActionBar!!.title = menuItem.title

                mDrawerLayout!!.closeDrawers()
            }
        }
    }

    private fun isLinkExternal(url: String): Boolean {
        // Matching is by substring: any url containing one of the configured entries counts as
        // external.
        for (link in WebViewAppConfig.LINKS_OPENED_IN_EXTERNAL_BROWSER) {
            if (url.contains(link)) {
                return true
            }
        }

        return false
    }

    /**
     * Loads an address that has no menu entry, so -1 is passed to setCheckedItem and the app name
     * is used as the title.
     */
    private fun selectDrawerItem(url: String) {
        if (IntentUtility.startIntentActivity(this, url)) {
            return
        }

        val fragment = MainFragment.newInstance(url,"")
        supportFragmentManager.beginTransaction().replace(R.id.container_drawer_content, fragment).commitAllowingStateLoss()

        mNavigationView!!.setCheckedItem(-1)
        supportActionBar!!.title = getString(R.string.app_name)
        mDrawerLayout!!.closeDrawers()
    }

    // - Data
    private fun handleExtras(extras: Bundle) {
        // The key is checked first so a Bundle without it leaves mUrl unchanged.
        if (extras.containsKey(EXTRA_URL)) {
            mUrl = extras.getString(EXTRA_URL)
        }
    }

    private fun handleData(data: String) {
        mUrl = data
    }

    // - Views
    private fun setupView() {
        val mainDrawerNavigation: NavigationView? = findViewById(R.id.main_drawer_navigation)

        // The header is inflated only when getHeaderView(0) returns null, so a header already
        // declared for the view is not duplicated.
        if (mainDrawerNavigation!!.getHeaderView(0) == null) {
            val header = layoutInflater.inflate(R.layout.navigation_header, mainDrawerNavigation, false)
            mainDrawerNavigation.addHeaderView(header)
        }
    }

    companion object {
        const val EXTRA_URL = "url"

        @JvmStatic
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
            // CLEAR_TOP makes an existing MainActivity in the task come forward with the
            // activities above it removed, instead of a new copy stacking on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }

        @JvmStatic
        fun newIntent(context: Context, url: String): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The address travels under EXTRA_URL, which handleExtras reads back in onCreate.
            intent.putExtra(EXTRA_URL, url)
            return intent
        }
    }

    private fun displayConsentForm() {
        var privacyUrl : URL? = null
        try {
            // A malformed link leaves privacyUrl null, and the builder is then given null.
            privacyUrl = URL(Utils.getTosLink())
        } catch (e: MalformedURLException) {
        }
        form = ConsentForm.Builder(this, privacyUrl)
            .withListener(object : ConsentFormListener() {
                override fun onConsentFormLoaded() {
                    // Consent form loaded successfully.
                    form?.show()
                }

                override fun onConsentFormOpened() {
                    // Consent form was displayed.
                }

                override fun onConsentFormClosed(
                    consentStatus: ConsentStatus, userPrefersAdFree: Boolean?) {
                    // Consent form was closed.
                    val isPersonalized = consentStatus == ConsentStatus.PERSONALIZED
                    AdManager.setIsPersonalized(isPersonalized)
                    AdManager.setAdRequest()
                }

                override fun onConsentFormError(errorDescription: String) {
                    // Consent form error.
                }
            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .build()

        form?.load()
    }

    private fun checkRateCounter() {
    }


}
