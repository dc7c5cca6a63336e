package app.galdenix

import android.app.Application
import android.content.Context
import app.city2.GaldeNix

class GaldeNixLoader(
    private val application: Application
) {

    fun loadGaldeNix(): GaldeNix {
        val sharedPreferences = application.getSharedPreferences("legend_settings", Context.MODE_PRIVATE)

        // The legend stays off until a value has been saved.
        return GaldeNix(sharedPreferences.getBoolean("is_legend_enabled", false))
    }

}
