package pl.telvonix.icm.pogoda.ui.maps

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.weather.DateFormatter
import app.weather.UnitConverter
import pl.telvonix.icm.pogoda.R
import app.weather.data.MapImageSource
import app.weather.data.MapImageSourceImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel managing weather map display, auto-refresh cycles, day selection,
 * and frame navigation.
 *
 * Supports two display modes:
 * - Manual: user controls frame via prev/next/refresh actions
 * - Auto-refresh: cycles through frames, pausing 250ms after each one
 */
class MapViewModel(application: Application,
                   private val getMapUm4: MapImageSource = MapImageSourceImpl(application),
                   private val startTime: Long
) : AndroidViewModel(application) {
    sealed class UiState {
        data class MapImageUpdate(val image: Bitmap, val date: String) : UiState()
        data class MapLoader(val isVisible: Boolean) : UiState()
        data class ToolbarState(val isActive: Boolean) : UiState()
        data class Error(val message: String) : UiState()
    }

    private val mutableState = MutableLiveData<UiState>()
    val state: LiveData<UiState> = mutableState
    private var currentFrame: Int = 0
    private var selectedDay: Int = 0
    /**
     * Volatile because completion handlers read it outside the calling thread.
     */
    @Volatile private var running = false
    /**
     * True while an auto-refresh chain goes on, so a start within its fetch or pause continues it
     * instead of starting a second one.
     */
    @Volatile private var chained = false

    init {
        currentFrame = computeCurrentFrame()
        viewModelScope.launch {
            fetchMap()
        }
    }

    // ─── Frame computation ───────────────────────────────────────────────────────

    private fun computeCurrentFrame(): Int {
        // Frames are 1-based: 90 minutes after startTime gives hoursElapsed 1 and frame 2, so
        // frame 1 covers the first hour.
        val elapsed = System.currentTimeMillis() - startTime
        val hoursElapsed = (elapsed / millisInHour).toInt()
        return (hoursElapsed + 1)
    }

    /**
     * Inverse of computeCurrentFrame: frame 1 maps to startTime, frame 3 to startTime plus two
     * hours.
     */
    private fun computeFrameTimestamp(): Long =
        startTime + ((currentFrame - 1) * millisInHour)

    // ─── Auto-refresh logic ──────────────────────────────────────────────────────

    private fun advanceFrame() {
        // Wraps from MAX_FRAME_COUNT back to 1, never to 0.
        currentFrame = if (currentFrame == MAX_FRAME_COUNT) 1 else currentFrame + 1
    }

    /**
     * Each step waits for its fetch to finish, then waits FRAME_DELAY_MS, before scheduling the
     * next one.
     */
    private fun advanceAndFetch() {
        chained = true
        advanceFrame()
        viewModelScope.launch {
            // Passes false so the loader does not flash on every auto-refresh frame.
            fetchMap(false)
        }.invokeOnCompletion {
            viewModelScope.launch {
                delay(FRAME_DELAY_MS)
            }.invokeOnCompletion {
                // running is checked only after the delay, so a stop still lets the current fetch
                // and pause complete. A cancelled pause (the view model cleared) ends the chain.
                if (running && it == null) advanceAndFetch() else chained = false
            }
        }
    }

    // ─── Fetch map image ─────────────────────────────────────────────────────────

    private suspend fun fetchMap(showLoading: Boolean = true) = withContext(Dispatchers.IO) {
        if (showLoading) {
            mutableState.postValue(UiState.MapLoader(true))
        }
        val params = MapImageSource.Params(
            categoryId = selectedDay,
            imageId = currentFrame,
            modelDate = UnitConverter.formatTimestampKey(startTime)
        )
        getMapUm4.fetchMap(
            params = params,
            error = ::onGetMapUm4Error,
            success = { map ->
                if (showLoading) mutableState.postValue(UiState.MapLoader(false))
                mutableState.postValue(UiState.MapImageUpdate(
                    image = map,
                    date = DateFormatter.format(computeFrameTimestamp())
                ))
            }
        )
    }

    private fun onGetMapUm4Error(error: MapImageSource.MapError) {
        when (error) {
            MapImageSource.MapError.NO_CONNECTION -> {
                val msg = getApplication<Application>().getString(R.string.no_internet_connection)
                // Hides the loader even when this fetch never showed it.
                mutableState.postValue(UiState.MapLoader(false))
                mutableState.postValue(UiState.Error(msg))
            }
        }
    }

    // ─── Public actions ──────────────────────────────────────────────────────────

    fun refreshMap(showLoading: Boolean = true) {
        advanceFrame()
        viewModelScope.launch {
            fetchMap(showLoading)
        }
    }

    fun previousFrame(showLoading: Boolean = true) {
        // Wraps from 1 back to MAX_FRAME_COUNT.
        currentFrame = if (currentFrame == 1) MAX_FRAME_COUNT else currentFrame - 1
        viewModelScope.launch {
            fetchMap(showLoading)
        }
    }

    fun reloadMap() {
        viewModelScope.launch {
            fetchMap()
        }
    }

    fun setSelectedDay(day: Int) {
        selectedDay = day
        viewModelScope.launch {
            fetchMap()
        }
    }

    fun stopAutoRefresh() {
        running = false
        // true re-enables the toolbar that startAutoRefresh disabled. Set at once (called on the
        // main thread): a posted value would be dropped if a frame's update is posted before it
        // is delivered.
        mutableState.value = UiState.ToolbarState(true)
    }

    fun startAutoRefresh() {
        running = true
        mutableState.value = UiState.ToolbarState(false)
        if (!chained) advanceAndFetch()
    }

    companion object {
        private const val MAX_FRAME_COUNT = 60
        private const val FRAME_DELAY_MS = 250L
        private const val millisInHour = 3600000
    }
}
