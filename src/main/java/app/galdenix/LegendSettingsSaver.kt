/*
 * Stores the legend switch in the private legend_settings preferences under is_legend_enabled, the
 * pair that LegendSettingsLoader reads back.
 */
package app.galdenix

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import app.city2.LegendSettings

class LegendSettingsSaver(
    private val application: Application
) {

    /**
     * Writes through apply, so the value is stored asynchronously.
     */
    private fun SharedPreferences.putBoolean(key: String, value: Boolean) = edit().putBoolean(key, value).apply()

    /**
     * Each call opens the preferences by name. With apply, the new value is visible to readers in
     * the same process before it reaches disk.
     */
    fun saveLegendSettings(legendSettings: LegendSettings) {
        val sharedPreferences = application.getSharedPreferences("legend_settings", Context.MODE_PRIVATE)

        // A null legendEnabled leaves the stored value as it was rather than clearing it.
        legendSettings.isLegendEnabled?.let { isLegendEnabled -> sharedPreferences.putBoolean("is_legend_enabled", isLegendEnabled) }
    }

}
