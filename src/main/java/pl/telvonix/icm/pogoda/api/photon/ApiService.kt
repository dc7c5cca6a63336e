package pl.telvonix.icm.pogoda.api.photon

import pl.telvonix.icm.pogoda.api.photon.response.GetCitySuggestion
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {

    @GET("api")
    fun getCitySuggestion(
        @Query("q") query: String,
        @Query("bbox") boundaries: String,
        @Query("limit") limit: Int,
        @Query("lang") language: String,
        @Query("osm_tag") osmTag: String
    ): Call<GetCitySuggestion>
}
