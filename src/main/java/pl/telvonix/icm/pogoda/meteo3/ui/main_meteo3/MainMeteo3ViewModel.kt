/*
 * Decides which screen the activity shows and whether to ask for a Play review. load may save a
 * passed city, reads the default city and raises the entry counter. It then emits SetSearchScreen
 * when no city exists, otherwise SetMeteoScreen, each carrying the counter's flag.
 * finishLoadingDelayed later forces the meteo screen, and markReviewViewed resets the counter.
 */
package pl.telvonix.icm.pogoda.meteo3.ui.main_meteo3

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.storage.DefaultCityReader
import app.storage.DefaultCityWriter
import app.counter.EnterCounter

class MainMeteo3ViewModel(
    application: Application,
    private val getDefaultCity: DefaultCityReader = DefaultCityReader(application),
    private val setDefaultCity: DefaultCityWriter = DefaultCityWriter(application),
    private val getGooglePlayReviewViewingStatus: EnterCounter = EnterCounter(application)
) : AndroidViewModel(application) {

    private val stateMutable = MutableLiveData<ViewState>()
    val state: LiveData<ViewState> = stateMutable

    fun load(cityCsv: String?) {
        // Saving first lets the read below see the passed city.
        if (cityCsv != null) {
            setDefaultCity.saveDefaultCity(cityCsv)
        }

        val currentCity = getDefaultCity.loadDefaultCity()
        // Called on every load, so each entry raises the count. The returned flag goes unchanged
        // into the emitted state.
        val requestGooglePlayReview = getGooglePlayReviewViewingStatus.incrementEnterCount()

        // Assigning value requires the main thread.
        stateMutable.value = if (currentCity == null) {
            ViewState.SetSearchScreen(requestGooglePlayReview)
        } else {
            ViewState.SetMeteoScreen(requestGooglePlayReview)
        }
    }

    fun markReviewViewed() {
        getGooglePlayReviewViewingStatus.resetCounter()
    }

    fun finishLoadingDelayed() {
        viewModelScope.launch {
            // Launched in viewModelScope, so the pending switch is cancelled if the view model is
            // cleared before the 500 ms pass.
            delay(500)
            // Passing false keeps this switch from starting another review prompt.
            stateMutable.value = ViewState.SetMeteoScreen(false)
        }
    }

    sealed interface ViewState {
        val requestGooglePlayReview: Boolean

        data class SetSearchScreen(override val requestGooglePlayReview: Boolean) : ViewState
        data class SetMeteoScreen(override val requestGooglePlayReview: Boolean) : ViewState
    }
}
