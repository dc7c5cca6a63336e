/*
 * Maps a latitude and longitude to a model grid point through two blocking Retrofit calls on the
 * IO dispatcher. The first fetches the newest run timestamp, and the second fetches that run's
 * forecast at the coordinate. The meteorogram x/y of the forecast become a MeteogramPoint and then
 * a MeteoPoint of strings.
 */
package app.gps

import app.meteo.MeteoPoint
import calbevex.MeteogramPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.telvonix.icm.pogoda.api.meteo.ApiService
import pl.telvonix.icm.pogoda.api.meteo.model.Point
import pl.telvonix.icm.pogoda.api.meteo.request.GetLatestForecastRequest
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Finds the model grid point of a coordinate: the latest forecast for it carries the point's
 * meteorogram x/y.
 */
class Gps2XYProvider {

    /**
     * Null when there is no forecast for the point, e.g. outside the model area; network errors
     * are thrown.
     */
    suspend fun convert(latitude: String, longitude: String): MeteoPoint? = withContext(Dispatchers.IO) {
        // A new Retrofit client is built on every call.
        val apiService = Retrofit.Builder()
            .baseUrl("https://srv-mapp.meteo.pl/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)

        val timestamp = apiService.getLatestTimestamp().execute().body() ?: return@withContext null
        val request = GetLatestForecastRequest(timestamp, listOf("airtmp_point"), Point(latitude.toDouble(), longitude.toDouble()))
        val forecast = apiService.getLatestForecast(request).execute().body() ?: return@withContext null

        val point = MeteogramPoint.fromMeteorogram(forecast.data.airtmp_point.meteorogram)
        MeteoPoint(point.x.toString(), point.y.toString())
    }
}
