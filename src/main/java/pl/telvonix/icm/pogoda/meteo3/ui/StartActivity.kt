/*
 * On launch, broadcasts a widget update and then opens the startup activity chosen in shared
 * preferences. It sets FLAG_ACTIVITY_CLEAR_TOP on the launch intent.
 */
package pl.telvonix.icm.pogoda.meteo3.ui

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import databinding.StartLayoutBinding
import pl.telvonix.icm.pogoda.meteo3.appwidget.calbevex.WidgetCalbevex
import pl.telvonix.icm.pogoda.meteo3.ui.main_meteo3.MainMeteo3Activity
import pl.telvonix.icm.pogoda.ui.MainActivity

class StartActivity : AppCompatActivity() {

    private lateinit var binding: StartLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = StartLayoutBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // Asks WidgetCalbevex to refresh its widgets each time the app is started through this
        // screen.
        val intent = Intent(this, WidgetCalbevex::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        sendBroadcast(intent)

        val prefs: SharedPreferences = getSharedPreferences("com.example.forecast_preferences", Context.MODE_PRIVATE)
        // A missing key yields "homepage", which matches neither check below.
        val defaultStartupScreen = prefs.getString("default_startup_screen", "homepage")
        val isStartupMeteo3 = defaultStartupScreen == "meteo3"
        val isStartupMeteo2 = defaultStartupScreen == "meteo2"
        // Only "meteo2" selects MainActivity. "meteo3", the "homepage" default and any other
        // stored value all open MainMeteo3Activity.
        val startClass = if (isStartupMeteo3) MainMeteo3Activity::class.java
        else if (isStartupMeteo2) MainActivity::class.java
        else MainMeteo3Activity::class.java

        val startIntent = Intent(applicationContext, startClass)

        // If the target activity is already in the task, the activities above it are removed
        // rather than stacked on top.
        startIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(startIntent)
    }

}
