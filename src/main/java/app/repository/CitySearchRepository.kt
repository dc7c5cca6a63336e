/*
 * Looks up city suggestions from the Photon geocoding service and stores a chosen city as a JSON
 * file under the app's files directory. searchCities builds a new OkHttp and Retrofit client on
 * every call. It runs the request synchronously, so the calling thread blocks until the reply
 * arrives. The outcome is reported through either the error or the success callback. cacheCity
 * writes one file per city into filesDir/cities and passes the name it used to its callback.
 */
package app.repository

import android.app.Application
import citysearch.CitySuggestions
import geocode.City
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.OkHttpClient
import org.json.JSONObject
import pl.telvonix.icm.pogoda.api.photon.ApiService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.io.IOException

class CitySearchRepository(
    private val application: Application
) {

    enum class SearchError {
        NO_CONNECTION, SERVER_ERROR
    }

    fun searchCities(query: String, boundaries: String, limit: Int, language: String, osmTag: String, error: (SearchError) -> Unit, success: (CitySuggestions) -> Unit) {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        val okHttpClient = OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor).build()

        val retrofit = Retrofit.Builder()
            .baseUrl("https://photon.komoot.io/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()

        val apiService = retrofit.create(ApiService::class.java)

        try {
            // execute() blocks the current thread. An IOException is turned into NO_CONNECTION,
            // and any other exception propagates to the caller.
            val response = apiService.getCitySuggestion(query, boundaries, limit, language, osmTag).execute()

            // Any non-2xx status is reported as SERVER_ERROR; the body is not inspected.
            when (response.isSuccessful) {
                true -> {
                    success(CitySuggestions.fromResponse(response.body()!!))
                }
                false -> {
                    error(SearchError.SERVER_ERROR)
                }
            }
        } catch (_: IOException) {
            error(SearchError.NO_CONNECTION)
        }
    }

    fun cacheCity(city: City, success: (cityName: String) -> Unit) {
        // joinToString uses ", " as the separator. Name "Gdańsk" with details "Pomorskie" gives
        // "Gdańsk, Pomorskie", and null details gives "Gdańsk, " with a trailing separator.
        val cityName = listOf(city.name, city.details ?: "").joinToString()
        val latitude = city.latitude
        val longitude = city.longitude

        val cityJson = JSONObject()
            .put("city_name", cityName)
            .put("pure_city_name", city.name)
            .put("latitude", latitude.toString())
            .put("longitude", longitude.toString())
            .toString()

        val citiesCacheDir = File("${application.applicationContext.filesDir}/cities")
        // mkdir creates only the last directory level, which is enough here because filesDir
        // already exists.
        if (!citiesCacheDir.exists()) citiesCacheDir.mkdir()

        val cityFile = File(citiesCacheDir, "$cityName.json")
        // If the name resolves outside the cities directory, for example through "../", nothing is
        // written and success is not called.
        if (!isInsideDir(citiesCacheDir, cityFile)) return

        cityFile.writeText(cityJson)

        success(cityName)
    }

    private fun isInsideDir(dir: File, file: File): Boolean {
        // The trailing separator keeps a sibling such as "cities2" from passing the prefix test.
        val dirPath = dir.canonicalPath + File.separator
        return file.canonicalPath.startsWith(dirPath)
    }

}
