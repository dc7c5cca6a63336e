/*
 * Shows the background-location rationale dialog and reports the choice through callbacks.
 * @JvmStatic lets Java call it as a static method. Each button, and a cancel, runs one of the two
 * callbacks.
 */
package app.weather

import android.app.Activity
import android.app.AlertDialog
import pl.telvonix.icm.pogoda.R

object PermissionRequester {
    // Explains why location is needed all the time; dismissing the dialog counts as declining.
    @JvmStatic
    fun showPermissionDialog(activity: Activity, accept: () -> Unit, decline: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.background_location_title)
            .setMessage(R.string.background_location_rationale)
            .setPositiveButton(R.string.background_location_allow) { _, _ -> accept() }
            .setNegativeButton(R.string.background_location_deny) { _, _ -> decline() }
            .setOnCancelListener { decline() }
            .show()
    }
}
