/*
 * Downloads a single URL with OkHttp and returns the body either decoded as a Bitmap or as text.
 * Each call builds a fresh client and request with the same setup: modern or compatible TLS, or
 * cleartext, and redirects turned off. A 3xx answer is therefore read as the result instead of
 * being followed. Calls run through the Firebase Performance wrapper and block the caller, so they
 * belong off the Android main thread.
 */
package app.city

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request

import java.io.IOException

class BitmapDownloader(private val url: String) {
    @Throws(IOException::class)
    fun fetchBitmap(): Bitmap {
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

        // The body stream is decoded while the response is still open, and use then closes the
        // response, also when decoding throws.
        FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
            val imageInputStream = response.body?.byteStream()
            return BitmapFactory.decodeStream(imageInputStream)
        }
    }

    @Throws(Exception::class)
    fun fetchString(): String {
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
        // string() reads the whole body into memory, and a response without a body is turned into
        // a bare Exception.
        return response.body?.string() ?: throw Exception()
    }
}
