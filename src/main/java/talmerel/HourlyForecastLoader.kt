package talmerel

import android.app.Application
import app.city.HourlyForecast
import app.model.WeatherSnapshot
import app.repository.ForecastRepository

object HourlyForecastLoader {

    /**
     * Builds the hourly records for a point from the forecast cached for it. Without a cached
     * forecast the result is null.
     */
    @JvmStatic
    fun getHourlyForecast(latitude: Double, longitude: Double): List<*>? {
        // The caller passes no context, so the running application is asked for.
        val application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
        var hourlyForecast: List<*>? = null

        ForecastRepository(application).loadCachedForecast(ForecastRepository.ModelDbPoint(latitude, longitude), {}) { modelDb ->
            hourlyForecast = HourlyForecast(application, WeatherSnapshot(modelDb, latitude, longitude), System.currentTimeMillis()).items
        }
        return hourlyForecast
    }
}
