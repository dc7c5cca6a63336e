package pl.telvonix.icm.pogoda.api.meteo

import pl.telvonix.icm.pogoda.api.meteo.request.GetLatestForecastRequest
import pl.telvonix.icm.pogoda.api.meteo.response.GetLatestForecastResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiService {

    // The latest model run, in UNIX seconds.
    @GET("api/forecast/latest-timestamp")
    fun getLatestTimestamp(): Call<Long>

    @POST("api/forecast/latest")
    fun getLatestForecast(@Body request: GetLatestForecastRequest): Call<GetLatestForecastResponse>
}
