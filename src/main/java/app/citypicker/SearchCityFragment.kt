/*
 * Lets the user pick a city either by typing a query or by locating the device. Typed text and
 * taps on results go to CityViewModel, and each UiState it publishes comes back through
 * onViewStateChange, which fills the list, shows an error, starts the permission prompt or a
 * location request, or returns the chosen city as a fragment result. Location takes two steps: the
 * locate button calls requestGpsPermissions, a RequestGpsPermissions state opens the system
 * prompt, and a grant calls requestGps. A RequestGps state then starts a one-time fix that
 * requestLocation passes to onGpsLocation. While a selection or location is pending, the loader
 * replaces the content.
 */
package app.citypicker

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.DividerItemDecoration
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import pl.telvonix.icm.pogoda.R
import app.weather.AnalyticsLogger
import app.utils.KeyboardUtils
import app.databinding.FragmentSearchCityBinding
import app.citypicker.CityViewModel.UiState

/**
 * Fragment to search cities
 */


class SearchCityFragment : Fragment() {

    private lateinit var binding: FragmentSearchCityBinding

    private lateinit var analytics: FirebaseAnalytics

    private lateinit var locationPermissionRequest: ActivityResultLauncher<Array<String>>

    /**
     * Created on first use and held by this fragment object, so it lasts only as long as that
     * object.
     */
    private val viewModel by lazy { CityViewModel(requireActivity().application) }

    private val adapter by lazy {
        // The keyboard is hidden only while both the view and the context exist. The loader stays
        // up until a later state; Error hides it again.
        CityAdapter { city ->
            view?.let{
                context?.let { ctx -> KeyboardUtils.hideKeyboard(ctx, it) }
            }
            setLoaderVisible(true)
            viewModel.selectCity(city)
        }
    }

    /**
     * The launcher is registered here because activity result callbacks must be registered before
     * the fragment is created; launchPermissionRequest only launches it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Register the permissions callback, which handles the user's response to the
        // system permissions dialog. Save the return value, an instance of
        // ActivityResultLauncher, as an instance variable.
        locationPermissionRequest =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
                when {
                    // Fine and coarse grants lead to the same call; if both are denied nothing
                    // happens and the screen stays as it was.
                    permissions[Manifest.permission.ACCESS_FINE_LOCATION] ?: false -> {
                        // Precise location access granted.
                        viewModel.requestGps()
                    }
                    permissions[Manifest.permission.ACCESS_COARSE_LOCATION] ?: false -> {
                        // Only approximate location access granted.
                        viewModel.requestGps()
                    }
                    else -> Unit
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only inflates the layout; the binding is attached to this view in onViewCreated.
        return inflater.inflate(R.layout.fragment_search_city, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentSearchCityBinding.bind(view)
        analytics = FirebaseAnalytics.getInstance(requireContext())
        // The observer is tied to the view lifecycle, so it gets no states while no view exists
        // and is removed together with the view.
        viewModel.state.observe(viewLifecycleOwner, ::onViewStateChange)
        setupSearchField()
        setupRecyclerView()
        setupLocateButton()
        // This runs last, after the observer, search field and list exist, so any state it
        // produces can be shown.
        viewModel.resetSearch()
    }

    private fun setupLocateButton() {
        // fusedLocationClient is a lateinit set here; requestLocation and onDestroyView depend on
        // this having run first.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        binding.locateButton.setOnClickListener { viewModel.requestGpsPermissions() }
    }

    private fun setupSearchField() {
        binding.searchField.apply {
            requestFocus()
            setShowSoftInputOnFocus(true)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Each change sends the whole current text, not just the edit, so the view
                    // model gets one full query per change.
                    viewModel.search(s.toString())
                }

                override fun afterTextChanged(s: Editable?) = Unit
            })
        }
    }

    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            adapter = this@SearchCityFragment.adapter
            addItemDecoration(DividerItemDecoration(context,DividerItemDecoration.VERTICAL))
        }
    }

    /**
     * For CitySaved, this class's full name is the result key and the city goes under "city_csv",
     * so only a listener registered with that same key receives it.
     */
    private fun onViewStateChange(viewState: UiState) {
        when (viewState) {
            is UiState.Error -> {
                setLoaderVisible(false)
                Snackbar.make(binding.root, viewState.message, Snackbar.LENGTH_LONG).show()
            }
            is UiState.CitySaved -> setFragmentResult(
                SearchCityFragment::class.java.name,
                Bundle().apply { putString("city_csv", viewState.cityCsv) }
            )
            is UiState.RemoteSearchResults -> adapter.submitList(viewState.cities)
            is UiState.LocalSearchResults -> adapter.submitList(viewState.cities)
            is UiState.RequestGps -> requestLocation()
            is UiState.RequestGpsPermissions -> launchPermissionRequest()
        }
    }

    private lateinit var fusedLocationClient: FusedLocationProviderClient

    private var locationCallback: LocationListener? = null

    @SuppressLint("MissingPermission")
    private fun requestLocation() {
        setLoaderVisible(true)
        // Asks for high-accuracy updates every 5000 ms, but the listener below removes itself
        // after the first location, so only one fix is used.
        val locationRequest = LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 5000).build()
        val locationCallback = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                viewModel.onGpsLocation(location.latitude, location.longitude)
                fusedLocationClient.removeLocationUpdates(this)
            }
        }
        // Any earlier request is cancelled before the new listener replaces it, so repeated
        // requests never leave two stored listeners running.
        this.locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        this.locationCallback = locationCallback
        // Updates arrive on the main looper, so onGpsLocation is called on the UI thread.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback , Looper.getMainLooper())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without a fix by now, the request would outlive the view.
        locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
    }


    private fun launchPermissionRequest() {
        locationPermissionRequest.launch(arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    private fun setLoaderVisible(isVisible: Boolean) {
        // The loader and the content layout are always shown opposite each other.
        binding.loader.isVisible = isVisible
        binding.layout.isVisible = !isVisible
    }

    override fun onResume() {
        super.onResume()
        // This is logged on every resume, so each return to this screen counts as another view.
        AnalyticsLogger.logScreenView(
            analytics,
            SearchCityFragment::class.java.simpleName
        )
    }

    companion object {

        /**
         * Takes no arguments and sets no bundle; the fragment needs none to start.
         */
        fun newInstance() = SearchCityFragment()
    }

}
