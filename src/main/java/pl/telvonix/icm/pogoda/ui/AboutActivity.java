/*
 * Shows the about screen. It picks the night or day theme and action-bar colour before the layout
 * is inflated, and writes the installed package's version name into the version label. The Up
 * button closes the screen, and each resume logs a screen view to Firebase Analytics.
 */
package pl.telvonix.icm.pogoda.ui;

import app.weather.AnalyticsLogger;
import app.weather.LocaleHelper;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import pl.telvonix.icm.pogoda.R;

/**
 * Informacje o aplikacji
 */
public class AboutActivity extends AppCompatActivity {

    FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it; the action-bar colour is chosen in the same branch and applied once the bar exists.
        int color;
        if (LocaleHelper.isNightMode(this)) {
            color = getResources().getColor(R.color.colorPrimaryDark_night);
            setTheme(R.style.ThemeSelector_Night);
        } else {
            color = getResources().getColor(R.color.colorPrimaryDark);
        }
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_about);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));

        try {
            // The version is read from this app's own package entry. If the lookup fails, the
            // stack trace is printed and the label keeps whatever text the layout gives it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            TextView tv = findViewById(R.id.text_version);
            tv.setText("v. " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.action_about);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume(){
        super.onResume();
        AnalyticsLogger.Companion.logScreenView(analytics, this.getClass().getSimpleName());
    }
}
