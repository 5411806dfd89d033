/*
 * Launch screen. It fetches the ads codes from WebViewAppConfig.ADS_CODES_URL with Retrofit and
 * passes the result to AdManager, or null if the fetch failed. It then calls Utils.getJsonFile.
 * Both callbacks run on the main thread and end in start, so the next step happens whether or not
 * the fetch worked.
 */
package com.bridalia.manualnudosamarres.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bridalia.manualnudosamarres.WebViewAppConfig
import com.bridalia.manualnudosamarres.admanager.AdManager
import com.bridalia.manualnudosamarres.models.AdsCodesResponse
import com.bridalia.manualnudosamarres.utils.APIService
import com.bridalia.manualnudosamarres.utils.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// The launcher: fetches the ads codes, then Utils.getJsonFile opens the main screen
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val url = WebViewAppConfig.ADS_CODES_URL
        Retrofit.Builder()
            .baseUrl(url.substringBeforeLast('/') + "/")
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(ContextCompat.getMainExecutor(this))
            .build()
            .create(APIService::class.java)
            .getAdsCodes(url)
            .enqueue(object : Callback<AdsCodesResponse> {
                override fun onResponse(call: Call<AdsCodesResponse>, response: Response<AdsCodesResponse>) {
                    // body() is null for a non-2xx response, so an HTTP error takes the same null
                    // path as a network failure.
                    start(response.body())
                }

                override fun onFailure(call: Call<AdsCodesResponse>, t: Throwable) {
                    start(null)
                }
            })
    }

    private fun start(adsCodes: AdsCodesResponse?) {
        // AdManager is reset with the new codes before Utils.getJsonFile runs.
        AdManager.setAdsCodes(this, adsCodes)
        Utils.getJsonFile(this)
    }
}
