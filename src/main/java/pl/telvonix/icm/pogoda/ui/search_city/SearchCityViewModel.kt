/*
 * Drives a city search screen by turning each query into one SearchState, held in LiveData for the
 * screen to observe. search runs the lookup on the IO dispatcher through the injected search
 * source and maps its results or error onto that state. An empty query resets to Idle, and each
 * new query cancels the one before it. selectCity hands the city to the names source and passes
 * that source's result to the router.
 */
package pl.telvonix.icm.pogoda.ui.search_city

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.callback.Callback
import app.weather.data.CitySearchSource
import app.weather.data.CitySearchSource.SearchError
import app.weather.data.CitySearchSourceImpl
import app.weather.data.CityNamesSource
import app.weather.data.CityNamesSourceImpl
import geocode.City
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.telvonix.icm.pogoda.R

class SearchCityViewModel(
    application: Application,
    private val language: String,
    private val getCitySuggestions: CitySearchSource = CitySearchSourceImpl(application),
    private val saveCity: CityNamesSource = CityNamesSourceImpl(application)
) : AndroidViewModel(application) {

    /**
     * Idle is both the starting state and the state an empty query returns to; Error carries text
     * already resolved from string resources.
     */
    sealed class SearchState {
        object Idle : SearchState()
        object Loading : SearchState()
        object NoResults : SearchState()
        data class Error(val message: String) : SearchState()
        data class FoundResults(val results: List<City>) : SearchState()
    }

    private val stateLiveData = MutableLiveData<SearchState>()
    /**
     * Exposed as read-only LiveData, so only this view model can change the state.
     */
    val state: LiveData<SearchState> = stateLiveData

    init {
        // Posts Idle so observers have a state before the first query.
        stateLiveData.postValue(SearchState.Idle)
    }

    private fun onGetCitySuggestionsError(error: SearchError){
        // The when has no else branch, so a new SearchError value will not compile until it gets a
        // message here.
        val message = when (error) {
            SearchError.NO_CONNECTION -> getApplication<Application>().getString(R.string.network_error)
            SearchError.SERVER_ERROR -> getApplication<Application>().getString(R.string.server_error)
        }
        stateLiveData.postValue(SearchState.Error(message))
    }

    fun goBack(router: Callback){
        router.onBack()
    }

    /**
     * Holds the coroutine of the latest non-empty query, or null before the first one, so the next
     * call can cancel it.
     */
    private var searchJob: Job? = null
    fun search(query: String){
        // An empty query cancels the search in progress and returns to Idle without calling the
        // search source.
        if(query.isEmpty()){
            searchJob?.cancel()
            stateLiveData.postValue(SearchState.Idle)
        } else {
            // Cancels the previous search's coroutine before launching a new one, so at most one
            // search job is held at a time. The request itself blocks and is not interrupted, so a
            // cancelled search drops its answer.
            searchJob?.cancel()
            searchJob = viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    // Runs on an IO thread, so postValue is required; setValue throws when called
                    // off the main thread.
                    stateLiveData.postValue(SearchState.Loading)
                    // The error callback also checks isActive, so a cancelled search posts neither
                    // an error nor results.
                    getCitySuggestions.searchCities(
                            CitySearchSource.CitySearchParams(query, CitySearchSource.Language.fromCode(language)),
                            { if (isActive) onGetCitySuggestionsError(it) }
                    ){
                        if (!isActive) return@searchCities
                        // An empty suggestion list becomes NoResults instead of an empty
                        // FoundResults.
                        if (it.suggestions.isNotEmpty()){
                            stateLiveData.postValue(SearchState.FoundResults(it.suggestions))
                        } else {
                            stateLiveData.postValue(SearchState.NoResults)
                        }
                    }
                }
            }
        }
    }

    fun selectCity(selectedCity: City, router: Callback){
        // The router is called only from the names source's callback, with the value that source
        // produces for selectedCity.
        saveCity.fetchCityNames(CityNamesSource.CityNamesParams(selectedCity)) { cityName ->
            router.onCitySelected(cityName)
        }
    }

}
