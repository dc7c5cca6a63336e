/*
 * Drives the meteogram screen. refresh reads the default city and the legend setting and shows
 * loading. A coroutine then fetches the newest run timestamp, builds the map URL for the city's
 * grid x/y and downloads the image. If the legend is on, it widens the image with a
 * language-matched banner on the left. Every outcome is published through state as one
 * MeteogramState, ending as an error screen or a meteogram screen. setLegendEnabled saves the
 * setting and runs the same path again. The collaborators are constructor parameters with defaults
 * built from the application, so other instances can be passed in.
 */
package app.calbevex

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import app.city2.City
import app.city2.LegendSettings
import app.galdenix.LegendSettingsLoader
import app.galdenix.LegendSettingsSaver
import app.valvino.LatestRunDateFetcher
import app.valvino.MeteogramUrlBuilder
import app.valvino.MeteogramUrlBuilder.MapLanguage
import app.storage.DefaultCityReader

import java.net.URL
import java.util.Locale

import pl.telvonix.icm.pogoda.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MeteogramViewModel(
    application: Application,
    private val getDefaultCity: DefaultCityReader = DefaultCityReader(application),
    private val getNewestMeteogramTimestamp: LatestRunDateFetcher = LatestRunDateFetcher(),
    private val getMeteogramUrl: MeteogramUrlBuilder = MeteogramUrlBuilder(),
    private val getLegendSettings: LegendSettingsLoader = LegendSettingsLoader(application),
    private val setLegendSettings: LegendSettingsSaver = LegendSettingsSaver(application),
) : AndroidViewModel(application) {

    /**
     * Only this class writes to it, while state exposes it read-only. It holds no value until the
     * first refresh.
     */
    private val mutableState = MutableLiveData<MeteogramState>()
    val state: LiveData<MeteogramState> = mutableState

    /**
     * Reads the city and the legend setting on the calling thread and sets state with setValue
     * right away, so it has to be called on the main thread.
     */
    fun refresh() {
        val defaultCity = getDefaultCity.loadDefaultCity()
        val legendSettings = getLegendSettings.loadLegendSettings()

        // A missing city ends here with an error screen, without a loading state and without any
        // fetch.
        if (defaultCity == null) {
            val message: String = getApplication<Application>().getString(R.string.townNotSet)
            mutableState.setValue(MeteogramState.SetErrorScreen(message))
            return
        }

        // Loading is shown before the coroutine starts, and a later error or meteogram state
        // replaces it.
        mutableState.setValue(MeteogramState.LoadingState)
        loadMeteogram(defaultCity, legendSettings.isLegendEnabled)
    }

    /**
     * apply in the saver updates the in-memory preferences at once, and the loader reads the same
     * named preferences, so the refresh that follows already sees the new value.
     */
    fun setLegendEnabled(enabled : Boolean) {
        setLegendSettings.saveLegendSettings(LegendSettings(enabled))
        // Reloads the whole meteogram so the banner is added or removed.
        refresh()
    }

    private fun prependBanner(bitmap: Bitmap): Bitmap {
        // The banner is decoded again on every call, so a locale change is picked up on the next
        // load.
        val banner = loadBannerResource()

        val bannerWidth = banner.width
        val mapWidth = bitmap.width
        val height = bitmap.height

        // Output width is banner plus map, and height comes from the map only. A taller banner is
        // cut off, and a shorter one leaves a transparent strip below it. For example, a 200 px
        // banner and an 800x600 map give a 1000x600 image.
        val result = Bitmap.createBitmap(bannerWidth + mapWidth, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)

        // The banner sits at the left edge and the map is shifted right by the banner's width, so
        // the two never overlap.
        canvas.drawBitmap(banner, 0f, 0f, null)
        canvas.drawBitmap(bitmap, bannerWidth.toFloat(), 0f, null)

        return result
    }

    private fun loadBannerResource(): Bitmap {
        val language = Locale.getDefault().language

        val resId = if (language == "pl") R.drawable.citymeteo_legend_pl else R.drawable.citymeteo_legend_en

        return BitmapFactory.decodeResource(getApplication<Application>().resources, resId)
    }

    /**
     * Returns null for any failure. That covers a malformed URL, a network error, or a stream
     * BitmapFactory cannot decode.
     */
    private suspend fun downloadBitmap(url: String): Bitmap? = withContext(Dispatchers.IO) {
        try {
            val connection = URL(url).openConnection()
            connection.connect()
            connection.getInputStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
    }

    // Any failure while fetching the timestamp is reported as a missing timestamp
    private suspend fun fetchNewestTimestamp(): String? = withContext(Dispatchers.IO) {
        try {
            getNewestMeteogramTimestamp.fetchLatestRunDate()
        } catch (_: Exception) {
            null
        }
    }

    /**
     * isLegendEnabled is passed in rather than read here, so this load uses the value that refresh
     * captured.
     */
    private fun loadMeteogram(city: City, isLegendEnabled: Boolean?) {
        // viewModelScope runs on the main dispatcher, so the setValue calls after each withContext
        // return to the main thread, which setValue requires. Each call launches its own load, so
        // if loads overlap, whichever finishes last sets the state.
        viewModelScope.launch {
            // No timestamp is cached, so every load asks for the newest run again.
            val timestamp = fetchNewestTimestamp()

            if (timestamp == null) {
                val message: String = getApplication<Application>().getString(R.string.errorMessage)
                mutableState.setValue(MeteogramState.SetErrorScreen(message))
                return@launch
            }

            // Only a Polish locale gets the PL map and every other locale gets EN, matching the
            // banner choice in loadBannerResource.
            val lang: MapLanguage =
                if (Locale.getDefault().language == "pl") MapLanguage.PL else MapLanguage.EN

            // The city's x becomes the col parameter and y the row parameter of the map address.
            val url = getMeteogramUrl.buildMapUrl(
                x = city.x.toString(),
                y = city.y.toString(),
                dateTime = timestamp,
                language = lang,
            )

            val bitmap = downloadBitmap(url)

            // Both failure paths show the same errorMessage text, so the screen cannot tell a
            // missing timestamp from a failed download.
            if (bitmap == null) {

                val message: String = getApplication<Application>().getString(R.string.errorMessage)
                mutableState.setValue(MeteogramState.SetErrorScreen(message))

            } else {

                // A null legend setting counts as disabled, both for the banner and for the flag
                // in the state.
                val finalImage = if (isLegendEnabled == true) prependBanner(bitmap) else bitmap

                mutableState.setValue(
                    MeteogramState.SetMeteoScreen(
                        image = finalImage,
                        cityName = city.name,
                        isLegendEnabled = isLegendEnabled ?: false
                    )
                )
            }
        }
    }

    sealed class MeteogramState {
        object LoadingState : MeteogramState()
        data class SetErrorScreen(val message: String) : MeteogramState()
        data class SetMeteoScreen(val image: Bitmap, val cityName: String, val isLegendEnabled: Boolean) : MeteogramState()
    }
}
