/*
 * Looks up the forecast grid point for a city and postal code without reading any page body. It
 * requests a URL built by MeteoCoordinatesUrl, with redirects turned off, and reads the col and
 * row query parameters from the Location header of the 3xx answer. The blocking call runs on the
 * IO dispatcher, so callers may suspend from any thread, and network errors from execute propagate
 * to them. The result is a MeteoPoint holding both values as strings, or null when no redirect is
 * given.
 */
package app.geo

import app.meteo.MeteoPoint
import app.storage.MeteoCoordinatesUrl

import android.net.Uri

import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request

class CoordinatesLoader(private val getMeteoCoordinatesUrl: MeteoCoordinatesUrl = MeteoCoordinatesUrl()) {
    suspend fun fetchCoordinates(city: String, postalCode: String): MeteoPoint? {
        // The whole block, URL building included, runs on Dispatchers.IO, and its last value
        // becomes the function's result.
        return withContext(Dispatchers.IO) {
            val url = getMeteoCoordinatesUrl.buildUrl(city, postalCode)

            val client = OkHttpClient.Builder()
                .connectionSpecs(
                    listOf(
                        ConnectionSpec.MODERN_TLS,
                        ConnectionSpec.COMPATIBLE_TLS,
                        ConnectionSpec.CLEARTEXT
                    )
                )
                .followRedirects(false)
                .followSslRedirects(false)
                .build()

            val request = Request.Builder()
                .url(url)
                .addHeader(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.0000.000 Safari/537.36"
                )
                .build()

            val response = FirebasePerfOkHttpClient.execute(client.newCall(request))
            // Only the status code and headers are used, so the body is released straight away and
            // those fields stay readable afterwards.
            response.close()
            // The grid point is taken from the query of the redirect target
            if (response.code / 100 == 3) {
                val urlRedirected =
                    response.headers["Location"]?.let { Uri.parse(it) }
                if (urlRedirected != null) {
                    // For a Location ending in "?row=406&col=250" this yields MeteoPoint("250",
                    // "406"). A parameter that is absent becomes "0" and does not cause a null
                    // result.
                    val col = urlRedirected.getQueryParameter("col") ?: "0"
                    val row = urlRedirected.getQueryParameter("row") ?: "0"

                    return@withContext MeteoPoint(col, row)
                }
            }
            // A status outside 300–399, or no readable Location on the response, yields
            // null.
            return@withContext null
        }

    }
}
