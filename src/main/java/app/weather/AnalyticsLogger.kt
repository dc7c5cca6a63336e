/*
 * Sends screen_view events to Firebase Analytics through a companion function, so callers use
 * AnalyticsLogger.logScreenView without an instance and pass in the FirebaseAnalytics to log with.
 */
package app.weather

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsLogger {
    companion object {
        // Logs a screen_view event; the class name is also the screen name.
        fun logScreenView(analytics: FirebaseAnalytics, screenName: String) {
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenName)
            analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
        }
    }
}
