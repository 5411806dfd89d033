/*
 * Shows one page in a WebView built from the fragment's arguments and links it to the host
 * activity. The activity must implement LoadUrlListener and DrawerStateListener, or the casts
 * fail. Clicked links go to IntentUtility first for non-web schemes; web links are reported to the
 * activity and then loaded by the WebView. Back walks the page history unless the drawer is open,
 * then passes to the activity. The share item lives in Utils.menuShare and starts hidden; page
 * calls through AIWebInterface toggle it, and choosing it calls Utils.shareImage.
 */
package com.bridalia.manualnudosamarres.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.bridalia.manualnudosamarres.R
import com.bridalia.manualnudosamarres.listener.DrawerStateListener
import com.bridalia.manualnudosamarres.listener.LoadUrlListener
import com.bridalia.manualnudosamarres.utility.IntentUtility
import com.bridalia.manualnudosamarres.utils.AIWebInterface
import com.bridalia.manualnudosamarres.utils.Utils

class MainFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the share item never exists.
        setHasOptionsMenu(true)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = inflater.inflate(R.layout.fragment_main, container, false) as WebView
        Utils.context = requireActivity()

        webView.settings.javaScriptEnabled = true
        // The page reaches this object under the name AIWebInterface, which needs the JavaScript
        // setting above.
        webView.addJavascriptInterface(AIWebInterface(requireContext()), "AIWebInterface")
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning true keeps the WebView from loading a URL another app has taken.
                if (IntentUtility.startIntentActivity(requireContext(), url)) {
                    return true
                }
                (activity as LoadUrlListener).onLoadUrl(url)
                return false
            }
        }

        webView.setOnKeyListener { _, keyCode, event ->
            if (keyCode != KeyEvent.KEYCODE_BACK || event.action != KeyEvent.ACTION_DOWN) {
                // Other keys, and the key-up of back, pass on unhandled.
                return@setOnKeyListener false
            }
            val drawerStateListener = activity as DrawerStateListener
            // While the drawer is open, back goes to the activity even if the page has history.
            if (webView.canGoBack() && !drawerStateListener.isDrawerOpen()) {
                webView.goBack()
            } else {
                drawerStateListener.onBackButtonPressed()
            }
            // Consuming the event stops the same back press from being handled again.
            true
        }

        // A missing url argument throws here; newInstance always sets one.
        webView.loadUrl(requireArguments().getString(ARG_URL)!!)
        return webView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        Utils.menuShare = menu.add(requireArguments().getString(ARG_SHARE))
        Utils.menuShare.setIcon(R.drawable.ic_action_share)
        Utils.menuShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // Hidden until page code reports an image URL.
        Utils.menuShare.isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The item is matched against the instance kept in Utils, since menu.add with only a title
        // gives it no id.
        if (item == Utils.menuShare) {
            Utils.shareImage(requireActivity())
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_SHARE = "share"

        @JvmStatic
        fun newInstance(url: String, share: String): MainFragment {
            val fragment = MainFragment()
            val arguments = Bundle()
            arguments.putString(ARG_URL, url)
            arguments.putString(ARG_SHARE, share)
            fragment.arguments = arguments
            return fragment
        }
    }
}
