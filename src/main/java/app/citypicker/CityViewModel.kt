/*
 * Drives a city picker screen: it turns predefined entries, history, GPS fixes and typed queries
 * into a chosen city, which is added to history and stored as the default, and it reports each
 * outcome by posting a UiState to a LiveData. Typing goes through search, which cancels the
 * previous job. Empty input lists history plus predefined cities; other input waits 500 ms and
 * then queries the search source, whose callbacks post results on the main thread. Remote places
 * and GPS fixes have their latitude and longitude projected by gps2XYProvider into integer points
 * before saving, and a null projection or an exception becomes an Error state.
 */
package app.citypicker

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.cityhistory.CityHistoryLoader
import app.cityhistory.CityHistorySaver
import app.city.PlaceName
import app.city2.City
import app.city2.toCsv
import app.gps.Gps2XYProvider
import app.place.NamedPlace
import app.storage.CityCsvReader
import app.storage.DefaultCityWriter
import app.weather.data.CitySearchSource
import app.weather.data.CitySearchSourceImpl
import java.text.DecimalFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.telvonix.icm.pogoda.R

/**
This [ViewModel] can
1. Load the predefined [City]s
2. Search for a [City] by name / coordinates via GPS
3. Save the default [City]

The results are published through [state].
*/
class CityViewModel(
    private val application: Application,
    private val getCities: CityCsvReader = CityCsvReader(application.applicationContext),
    private val setDefaultCity: DefaultCityWriter = DefaultCityWriter(application.applicationContext),
    private val addCityToHistory: CityHistorySaver = CityHistorySaver(application),
    private val getCityHistory: CityHistoryLoader = CityHistoryLoader(application),
    private val getCitySuggestions: CitySearchSource = CitySearchSourceImpl(application),
    private val gps2XYProvider: Gps2XYProvider = Gps2XYProvider(),
) : AndroidViewModel(application) {

    /**
     * The running [search] job.
     * It gets cancelled when a new [search] is started.
     */
    private var searchJob: Job? = null

    /**
     * Written only inside this class, always through value, so every write has to happen on the
     * main thread.
     */
    private val mutableState = MutableLiveData<UiState>()
    val state: LiveData<UiState> = mutableState

    /**
     * Local entries are saved synchronously on the caller's thread; remote entries are projected
     * and saved in a viewModelScope coroutine.
     */
    fun selectCity(cityEntry: NamedPlace) {
        when (cityEntry) {
            is NamedPlace.LocalPlace -> {
                // pointX and pointY must be integer strings here, because this toInt sits outside
                // any try and throws otherwise.
                val city = City(cityEntry.name, cityEntry.pointX.toInt(), cityEntry.pointY.toInt())
                addCityToHistory.saveCity(city)
                // History comes first, then the default city, and only then the state, so an
                // observer of CitySaved sees both writes done.
                setDefaultCity.saveDefaultCity(city.toCsv())
                mutableState.value = UiState.CitySaved(city.toCsv())
            }
            is NamedPlace.RemotePlace -> {
                viewModelScope.launch {
                    try {
                        // A null result means the coordinates could not be projected; any
                        // exception from here to the save maps to the coords-to-name error
                        // instead.
                        val projection = gps2XYProvider.convert(
                            cityEntry.latitude,
                            cityEntry.longitude
                        )
                        if (projection != null) {
                            // Joins with the default ", " separator, e.g. name "Sopot" and details
                            // "(54.44, 18.56)" give "Sopot, (54.44, 18.56)"; null details leave
                            // just the name.
                            val name = listOfNotNull(
                                cityEntry.name,
                                cityEntry.details
                            ).joinToString()
                            val city = City(name,
                                projection.pointX.toInt(),
                                projection.pointY.toInt())
                            addCityToHistory.saveCity(city)
                            setDefaultCity.saveDefaultCity(city.toCsv())
                            mutableState.value = UiState.CitySaved(city.toCsv())
                        } else {
                            mutableState.value =
                                UiState.Error(application.getString(R.string.error_gps_p2k))
                        }
                    } catch (e: Exception) {
                        mutableState.value =
                            UiState.Error(application.getString(R.string.error_gps_coords2name))
                    }
                }
            }
        }
    }

    /**
    Gets back to the initial mode where the list displays the predefined [City]s.
    */
    fun resetSearch() {
        // Besides restoring the local list, this cancels a pending remote query.
        search("")
    }

    fun requestGpsPermissions() {
        mutableState.value = UiState.RequestGpsPermissions
    }

    fun onGpsLocation(latitude: Double, longitude: Double) {
        viewModelScope.launch {
            val name = withContext(Dispatchers.IO) {
                try {
                    // Runs on the IO dispatcher, and any exception is turned into a null name.
                    PlaceName(latitude.toString(), longitude.toString()).name
                } catch (e: Exception) {
                    null
                }
            }
            withContext(Dispatchers.Main) {
                if (name == null) {
                    mutableState.value = UiState.Error(application.getString(R.string.error_gps_coords2name))
                } else {
                    // Keeps up to two decimals, e.g. 52.2297 and 21.0122 give "(52.23, 21.01)";
                    // the default locale decides the decimal separator.
                    val sanitizedCoords = DecimalFormat("#.##").let {
                        "(${it.format(latitude)}, ${it.format(longitude)})"
                    }
                    // The rounded coordinates go in as details, so the saved name becomes the
                    // place name followed by them.
                    selectCity(
                        NamedPlace.RemotePlace(name, sanitizedCoords, latitude.toString(), longitude.toString())
                    )
                }
            }
        }
    }

    fun requestGps() {
        mutableState.value = UiState.RequestGps
    }

    /**
    An empty [input] lists the history and the predefined [City]s,
    any other [input] is looked up remotely after a short delay.
    */
    fun search(input: String) {
        // Cancelling here makes the 500 ms delay a debounce, so only the last input typed within
        // that window reaches the search source.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // Only the exact empty string counts; whitespace-only input is sent to the remote
            // search.
            if (input == "") {
                mutableState.value = UiState.LocalSearchResults(loadAllCities())
            } else {
                // wait for further typing before querying
                delay(500)
                loadSuggestions(input)
            }
        }
    }

    /**
     * History entries come first with the flag true, then the predefined ones with false;
     * duplicates between the two lists are kept.
     */
    private suspend fun loadAllCities() = withContext(Dispatchers.IO) {
        (getCityHistory.loadCities().map {
            NamedPlace.LocalPlace(it.name, it.x.toString(), it.y.toString(), true)
        } + getCities.readCities().map {
            NamedPlace.LocalPlace(it.name, it.x.toString(), it.y.toString(), false)
        }
            )
    }

    private suspend fun loadSuggestions(query: String) {
        withContext(Dispatchers.IO) {
            // Any other language code, e.g. "pl", maps to DEFAULT.
            val language = Locale.getDefault().language.let {
                when (it) {
                    "en" -> CitySearchSource.Language.ENGLISH
                    "de" -> CitySearchSource.Language.GERMAN
                    else -> CitySearchSource.Language.DEFAULT
                }
            }
            getCitySuggestions.searchCities(
                CitySearchSource.CitySearchParams(query, language),
                {
                    // This runs inside searchJob, so cancelling searchJob drops this update.
                    launch {
                        withContext(Dispatchers.Main) {
                            mutableState.value =
                                UiState.Error(application.getString(R.string.error_gps_coords2name))
                        }
                    }
                },
                {
                    // Each suggestion keeps its name and details and turns its coordinates into
                    // strings for selectCity.
                    launch {
                        withContext(Dispatchers.Main) {
                            mutableState.value = UiState.RemoteSearchResults(
                                it.suggestions.map { suggestion ->
                                    NamedPlace.RemotePlace(suggestion.name,
                                        suggestion.details,
                                        suggestion.latitude.toString(),
                                        suggestion.longitude.toString())
                                })
                        }
                    }
                }
            )
        }
    }

    /**
     * Every screen update goes through one of these states; RequestGps and RequestGpsPermissions
     * carry no data and only ask the view to act.
     */
    sealed class UiState {
        data class LocalSearchResults(val cities: List<NamedPlace>) : UiState()
        data class RemoteSearchResults(val cities: List<NamedPlace>) : UiState()
        data object RequestGps : UiState()
        data object RequestGpsPermissions : UiState()
        data class CitySaved(val cityCsv: String) : UiState()
        data class Error(val message: String) : UiState()
    }

}
