/*
 * Fetches forecasts from the meteo.pl mobile API and caches each one as a JSON file under
 * filesDir/model_db_cache. fetchLatestTimestamp yields the newest model run time in milliseconds.
 * fetchForecast takes that timestamp and a point, requests the fixed parameter list, and converts
 * the reply into a ModelDb. It caches the result before calling success. loadCachedForecast reads
 * the file for the same point. Both cache paths name files by coordinates rounded to two decimals,
 * so nearby points share one file. Network calls use execute() and block the calling thread.
 */
package app.repository

import android.app.Application
import app.model2.ModelDb
import app.weather.DateFormatter
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import pl.telvonix.icm.pogoda.api.meteo.ApiService
import pl.telvonix.icm.pogoda.api.meteo.model.Point
import pl.telvonix.icm.pogoda.api.meteo.request.GetLatestForecastRequest
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import kotlin.math.round

class ForecastRepository(
    private val application: Application
) {

    /**
     * Coordinates used both in forecast requests and, after rounding, as the cache file key.
     */
    data class ModelDbPoint(
        val latitude: Double,
        val longitude: Double
    ) {
        fun rounded(): ModelDbPoint {
            val roundTo = 100.0

            // Rounds to two decimals: 52.2297 × 100 = 5222.97, which rounds to 5223 and becomes
            // 52.23; 21.0122 becomes 21.01.
            return ModelDbPoint(round(latitude * roundTo) / roundTo, round(longitude * roundTo) / roundTo)
        }
    }

    enum class ForecastError {
        NO_CONNECTION, SERVER_ERROR, FORECAST_NOT_AVAILABLE, NO_CACHE
    }

    companion object {

        /**
         * Parameter names sent unchanged with every forecast request.
         */
        private val forecastParameters = listOf(
            "airtmp_point", "grdtmp_point", "dwptmp_point", "wchill_point",
            "storm_strength_max", "pcpttl_aver", "pcpttl_max", "pcpttl_type_max", "pcpttlprob_point",
            "realhum_aver", "slpres_aver", "wind10_dr_deg_true_prev_point", "wind10_sd_true_prev_point", "wind_gust_max",
            "visibl_min",
            "cldtot_aver", "fog_max",
        )

    }

    fun loadCachedForecast(point: ModelDbPoint, error: (error: ForecastError) -> Unit, success: (modelDb: ModelDb) -> Unit) {
        val point = point.rounded()
        val latitude = point.latitude
        val longitude = point.longitude

        val modelDbCacheDir = File("${application.applicationContext.filesDir}/model_db_cache")

        // The file name is built from the Doubles' toString, for example "52.23,21.01.json"; a
        // whole value appears as "21.0".
        val modelDbFile = File("${modelDbCacheDir}/$latitude,$longitude.json")

        if (modelDbFile.exists()) {
            // A file that exists but cannot be parsed is reported the same way as a missing one,
            // as NO_CACHE.
            val modelDb = ModelDb.factory.fromJson2(modelDbFile.readText())

            if (modelDb != null) {
                success(modelDb)
            } else {
                error(ForecastError.NO_CACHE)
            }
        } else {
            error(ForecastError.NO_CACHE)
        }
    }

    /**
     * timestamp is in milliseconds, as returned by fetchLatestTimestamp. It is also handed to
     * fromForecastResponse unchanged.
     */
    fun fetchForecast(timestamp: Long, point: ModelDbPoint, error: (error: ForecastError) -> Unit, success: (modelDb: ModelDb) -> Unit) {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        val okHttpClient = OkHttpClient.Builder()
            // Every request carries an encoded User-Agent built from the timestamp
            .addInterceptor { chain ->
                val originalRequest: Request = chain.request()
                val requestWithUserAgent: Request = originalRequest.newBuilder()
                    .header("User-Agent", DateFormatter.toUserAgent("pl.example.icm.pogoda|$timestamp"))
                    .build()

                chain.proceed(requestWithUserAgent)
            }
            .addInterceptor(httpLoggingInterceptor)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl("https://srv-mapp.meteo.pl/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()

        val apiService = retrofit.create(ApiService::class.java)

        try {
            // The request carries the timestamp in seconds (timestamp / 1000) and the unrounded
            // point; only the cache file uses the rounded point.
            val response = apiService.getLatestForecast(GetLatestForecastRequest(timestamp / 1000, forecastParameters, Point(point.latitude, point.longitude))).execute()
            // Any 2xx code is success, 400 means FORECAST_NOT_AVAILABLE, and every other code
            // becomes SERVER_ERROR.
            when (response.code()) {
                in 200..299 -> {
                    val modelDb = ModelDb.factory.fromForecastResponse(response.body()!!, timestamp)
                    // The cache is written before success is called. An IOException while writing
                    // is caught below and reported as NO_CONNECTION.
                    cacheForecast(point, modelDb)

                    success(modelDb)
                }
                HttpURLConnection.HTTP_BAD_REQUEST -> {
                    error(ForecastError.FORECAST_NOT_AVAILABLE)
                }
                else -> {
                    error(ForecastError.SERVER_ERROR)
                }
            }
        } catch (_: IOException) {
            error(ForecastError.NO_CONNECTION)
        }
    }

    fun fetchLatestTimestamp(error: (error: ForecastError) -> Unit, success: (timestamp: Long) -> Unit) {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(httpLoggingInterceptor)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl("https://srv-mapp.meteo.pl/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()

        val apiService = retrofit.create(ApiService::class.java)

        try {
            val response = apiService.getLatestTimestamp().execute()

            // Multiplies the body value by 1000 to get milliseconds, matching the division in
            // fetchForecast: 1700000000 becomes 1700000000000. A null body leaves timestamp null,
            // which is reported as SERVER_ERROR.
            val timestamp: Long? = response.body()?.toLong()?.times(1000)

            when (response.isSuccessful && timestamp != null) {
                true -> {
                    success(timestamp)
                }
                false -> {
                    error(ForecastError.SERVER_ERROR)
                }
            }
        } catch (_: IOException) {
            error(ForecastError.NO_CONNECTION)
        }
    }

    private fun cacheForecast(point: ModelDbPoint, modelDb: ModelDb) {
        // Uses the same rounding as loadCachedForecast, so a later lookup for this point finds
        // this file.
        val point = point.rounded()
        val latitude = point.latitude
        val longitude = point.longitude

        val modelDbCacheDir = File("${application.applicationContext.filesDir}/model_db_cache")
        if (!modelDbCacheDir.exists()) modelDbCacheDir.mkdir()

        // writeText replaces any earlier forecast cached for the same rounded point.
        File("${modelDbCacheDir}/$latitude,$longitude.json").writeText(ModelDb.factory.toJson2(modelDb))
    }

}
