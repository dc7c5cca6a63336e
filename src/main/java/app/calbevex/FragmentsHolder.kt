/*
 * Shows one meteogram screen and switches it among three layouts: a loader, an error message and
 * the meteogram image. The fragment is created through the companion factory, and onAttach
 * registers the settings launcher. onViewCreated then binds the layout, wires the toolbar menu,
 * observes the view model's state and asks it to refresh. Each state that arrives goes through
 * onViewStateChanged to one show method, which leaves exactly one layout visible. A legend toggle
 * is sent to the view model, and the check mark follows the next meteogram state. A settings
 * result of OK recreates the host activity.
 */
package app.calbevex

import app.databinding.HolderFragmentsBinding
import app.weather.AnalyticsLogger

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.firebase.analytics.FirebaseAnalytics

import pl.telvonix.icm.pogoda.R
import pl.telvonix.icm.pogoda.ui.SettingsActivity

class FragmentsHolder : Fragment() {
    /**
     * Built directly on first use, so each fragment instance owns its own view model. The first
     * access must come after attachment, because requireActivity throws when the fragment has no
     * activity.
     */
    private val viewModel: MeteogramViewModel by lazy {
        MeteogramViewModel(requireActivity().application)
    }
    /**
     * Assigned in onViewCreated, and every show method and onResume read it, so none of them may
     * run before the view exists.
     */
    private lateinit var binding: HolderFragmentsBinding
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * Must be registered before the fragment reaches STARTED, which is why onAttach does it and
     * not a click handler.
     */
    private lateinit var settingsActivityLauncher: ActivityResultLauncher<Intent>

    companion object Factory {
        fun create(): FragmentsHolder = FragmentsHolder()
    }

    private fun openSettings() {
        val settingsIntent = Intent(requireContext(), SettingsActivity::class.java)
        settingsActivityLauncher.launch(settingsIntent)
    }

    private fun showError(errorTxt: String) {
        binding.layoutLoader.visibility = View.GONE
        binding.layoutError.visibility = View.VISIBLE
        binding.layoutMeteo.visibility = View.GONE
        binding.textError.text = errorTxt
    }

    private fun showLoading() {
        binding.layoutLoader.visibility = View.VISIBLE
        binding.layoutError.visibility = View.GONE
        binding.layoutMeteo.visibility = View.GONE
    }

    private fun showMeteo(image: Bitmap, cityName: String, isLegendEnabled: Boolean) {
        binding.layoutLoader.visibility = View.GONE
        binding.layoutError.visibility = View.GONE
        binding.layoutMeteo.visibility = View.VISIBLE
        binding.imageMeteo.setImageBitmap(image)
        binding.textCityName.text = cityName
        // The check mark mirrors the state's legend flag, so a toggle takes effect only once the
        // view model publishes it.
        binding.toolbar.menu.findItem(R.id.legend_menu).isChecked = isLegendEnabled
    }

    private fun setupMenu() {
        binding.toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.settings_menu -> openSettings()
                // Sends the inverse of the current check. The check mark itself changes only when
                // showMeteo applies the next SetMeteoScreen.
                R.id.legend_menu -> viewModel.setLegendEnabled(!item.isChecked)
            }
            // Returning true marks every click as handled, including ids that match neither
            // branch.
            return@setOnMenuItemClickListener true
        }
    }

    /**
     * Routes each state to its matching show method; it runs for every value the view model emits
     * while the view is alive.
     */
    private fun onViewStateChanged(state: MeteogramViewModel.MeteogramState) = when (state) {
        is MeteogramViewModel.MeteogramState.LoadingState -> showLoading()
        is MeteogramViewModel.MeteogramState.SetErrorScreen -> showError(state.message)
        is MeteogramViewModel.MeteogramState.SetMeteoScreen -> showMeteo(
            state.image,
            state.cityName,
            state.isLegendEnabled
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        settingsActivityLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    // Any result other than OK, such as backing out of settings, leaves the
                    // current screen untouched.
                    requireActivity().recreate()
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated without attaching it, and the binding is created from it later in
        // onViewCreated.
        return inflater.inflate(R.layout.holder_fragments, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = HolderFragmentsBinding.bind(view)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        setupMenu()
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so the show
        // methods never touch a stale binding.
        viewModel.state.observe(viewLifecycleOwner, ::onViewStateChanged)
        // Called after the observer is in place, so the states this refresh produces reach the
        // screen.
        viewModel.refresh()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsLogger.logScreenView(mFirebaseAnalytics, FragmentsHolder::class.java.simpleName)
        // Reapplied on every resume, not only once when the view is created.
        binding.toolbar.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.colorPrimaryTrans
            )
        )
    }
}
