/*
 * Retrofit GET call aimed at whatever full URL is passed in, parsed as AdsCodesResponse.
 */
package com.bridalia.manualnudosamarres.utils

import com.bridalia.manualnudosamarres.models.AdsCodesResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface APIService {
    @GET
    fun getAdsCodes(@Url url: String): Call<AdsCodesResponse>
}
