/*
 * Reads the legend switch from the legend_settings preferences, the same file and key that
 * LegendSettingsSaver writes, and wraps it in LegendSettings.
 */
package app.galdenix

import android.app.Application
import android.content.Context
import app.city2.LegendSettings

class LegendSettingsLoader(
    private val application: Application
) {

    fun loadLegendSettings(): LegendSettings {
        val sharedPreferences = application.getSharedPreferences("legend_settings", Context.MODE_PRIVATE)

        // The legend stays off until a value has been saved.
        return LegendSettings(sharedPreferences.getBoolean("is_legend_enabled", false))
    }

}
