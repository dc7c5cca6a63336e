package app.counter

import android.app.Application
import android.content.Context

/**
 * Counts how many times the user enters the application.
 *
 * Every call to [incrementEnterCount] increments the stored counter; once the
 * incremented value reaches 7 it returns true and the counter is no longer stored.
 * [resetCounter] stores -1, after which the counter is no longer incremented.
 */
class EnterCounter(
    private val application: Application
) {

    fun resetCounter() {
        application.getSharedPreferences("enter_counter", Context.MODE_PRIVATE)
            .edit()
            .putInt("enter_counter", -1)
            .apply()
    }

    fun incrementEnterCount() : Boolean {
        val sp = application.getSharedPreferences("enter_counter", Context.MODE_PRIVATE)
        // A missing value reads as 0, so the first call stores 1.
        val currentCounterValue = sp.getInt("enter_counter", 0)
        val incrementedCounterValue = currentCounterValue + 1
        if (incrementedCounterValue == 0) {
            return false
        } else if (incrementedCounterValue == 7) {
            // Returns before storing, so 6 stays stored and every later call returns true again.
            return true
        } else {
            sp.edit()
                .putInt("enter_counter", incrementedCounterValue)
                .apply()

            return false

        }
    }
}
