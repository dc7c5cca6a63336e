/*
 * Shows the full details of one forecast entry picked from a list passed in the intent. onCreate
 * reads the entry type, city name, list position and a parcelable list of WeatherRecord. It then
 * fills the header, two weather icons, temperature, description and measured values through
 * UnitFormat, WeatherText and WindText. When SummaryText finds the entry notable, it also shows a
 * warning card with the built warning text. Any exception while filling the screen, such as a
 * missing extra or a position outside the list, logs the error and closes the activity.
 */
package pl.telvonix.icm.pogoda.ui;

import app.city.UnitFormat;

import app.weather.AnalyticsLogger;
import app.weather.LocaleHelper;
import app.weather.SummaryText;
import app.weather.WeatherText;
import app.weather.WindText;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.github.pwittchen.weathericonview.WeatherIconView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import app.model.WeatherRecord;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.widgets.NonScalableWeatherIconView;

public class WeatherExplorerActivity extends AppCompatActivity {

    FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night theme is applied before super.onCreate so it takes effect on inflation; it has
        // no action bar, and the toolbar set below takes that role.
        if (LocaleHelper.isNightMode(this)) {
            this.setTheme(R.style.ActivityThemeBlackNoActionBar);
        }

        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.weather_explorer_layout);

        // The variable names describe the value written into each view, while the view ids differ.
        // For example, the temperature goes into the view with id windSummary and the dew point
        // into rainfallSummary, so edits must follow the variables, not the ids.
        TextView dayNameText = findViewById(R.id.dayName);
        TextView dayDateText = findViewById(R.id.dayDate);
        TextView cityNameText = findViewById(R.id.cityName);
        WeatherIconView iconView = findViewById(R.id.weatherIcon);
        NonScalableWeatherIconView biggerIconView = findViewById(R.id.weatherIconBigger);
        TextView temperatureValueText = findViewById(R.id.windSummary);
        TextView descriptionText = findViewById(R.id.description);
        TextView feelsLikeValueText = findViewById(R.id.feelsLikeSummary);
        TextView dewPointValueText = findViewById(R.id.rainfallSummary);
        TextView groundTemperatureValueText = findViewById(R.id.snowfallSummary);
        TextView precipitationValueText = findViewById(R.id.pressureSummary);
        TextView precipitationMaxValueText = findViewById(R.id.cloudiness);
        TextView precipitationChanceValueText = findViewById(R.id.thunder);
        TextView humidityValueText = findViewById(R.id.temperature925Summary);
        TextView pressureValueText = findViewById(R.id.dewPoint);
        TextView windValueText = findViewById(R.id.humidity);
        TextView windGustValueText = findViewById(R.id.uvLevel);
        TextView windDirectionValueText = findViewById(R.id.visibility);
        TextView visibilityValueText = findViewById(R.id.solarRadiation);
        TextView fogValueText = findViewById(R.id.clearSkyValue);
        TextView cloudCoverValueText = findViewById(R.id.completenessValue);
        CardView warningCard = findViewById(R.id.weatherWarningCard);
        TextView warnings = findViewById(R.id.warnings);

        // All setup after the view lookups is inside this try, so a failure at any point ends in
        // finish.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // add back arrow to toolbar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The toolbar shows no title; the header text comes from the dayName and dayDate
            // views.
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // get supplied arguments
            Bundle extras = getIntent().getExtras();
            // A missing "type" extra gives null, and type.equals then throws, which the catch
            // turns into finish; a missing "element" gives 0, the first entry.
            String type = extras.getString("type");
            String cityName = extras.getString("cityname");
            int position = extras.getInt("element");
            List<WeatherRecord> weatherRecords = extras.getParcelableArrayList("um_list");

            // display title
            if (type.equals("day_summary")) {
                // For "day_summary" entries the header is a tendency text built from the entry's
                // day part; other types use the entry's time label.
                dayNameText.setText(WeatherText.describeTendency(this, weatherRecords.get(position).getDayPart()));
            } else {
                dayNameText.setText(weatherRecords.get(position).getTimeLabel());
            }
            // display day date
            dayDateText.setText(weatherRecords.get(position).getDayLabel());
            // display city name
            cityNameText.setText(cityName);
            // display icon
            iconView.setIconResource(WindText.getWeatherDescription(this, weatherRecords.get(position).getSunrise(), weatherRecords.get(position).getSunset(), weatherRecords.get(position).getTimeLabel(), weatherRecords.get(position).getTemperature(), weatherRecords.get(position).getFog(), weatherRecords.get(position).getPrecipitation(), weatherRecords.get(position).getStormLevel(), weatherRecords.get(position).getWindSpeed(), weatherRecords.get(position).getCloudCover()));

            // Both icon views receive the same resource, computed from sunrise, sunset, time
            // label, temperature, fog, precipitation, storm level, wind speed and cloud cover.
            biggerIconView.setIconResource(WindText.getWeatherDescription(this, weatherRecords.get(position).getSunrise(), weatherRecords.get(position).getSunset(), weatherRecords.get(position).getTimeLabel(), weatherRecords.get(position).getTemperature(), weatherRecords.get(position).getFog(), weatherRecords.get(position).getPrecipitation(), weatherRecords.get(position).getStormLevel(), weatherRecords.get(position).getWindSpeed(), weatherRecords.get(position).getCloudCover()));

            String temperatureDisplay = UnitFormat.formatTemperature(this, weatherRecords.get(position).getTemperature(), true);

            temperatureValueText.setText(temperatureDisplay);
            String description = WeatherText.describeWeather(
                    this,
                    weatherRecords.get(position).getCloudCover(),
                    weatherRecords.get(position).getFog(),
                    weatherRecords.get(position).getPrecipitation(),
                    weatherRecords.get(position).getStormLevel(),
                    weatherRecords.get(position).getTemperature(),
                    weatherRecords.get(position).getWindSpeed()
            );
            descriptionText.setText(description);

            String feelsLikeDisplay = UnitFormat.formatTemperature(this, weatherRecords.get(position).getFeelsLike(), true);

            // display feels like
            feelsLikeValueText.setText(feelsLikeDisplay);

            String dewPointDisplay = UnitFormat.formatTemperature(this, weatherRecords.get(position).getDewPoint(), true);

            // display dew point
            dewPointValueText.setText(dewPointDisplay);

            String groundTemperatureDisplay = UnitFormat.formatTemperature(this, weatherRecords.get(position).getGroundTemperature(), true);
            groundTemperatureValueText.setText(groundTemperatureDisplay);

            // Precipitation and its maximum both use formatRainfall; every UnitFormat call here
            // passes true except the humidity one.
            String precipitationDisplay = UnitFormat.formatRainfall(this, weatherRecords.get(position).getPrecipitation(), true);
            precipitationValueText.setText(precipitationDisplay);

            String precipitationMaxDisplay = UnitFormat.formatRainfall(this, weatherRecords.get(position).getPrecipitationMax(), true);
            precipitationMaxValueText.setText(precipitationMaxDisplay);

            // Chance, fog and cloud cover are integers shown with a percent sign appended
            // directly, so 40 becomes "40%", without going through UnitFormat.
            int precipitationChance = weatherRecords.get(position).getPrecipitationChance();
            precipitationChanceValueText.setText(precipitationChance + "%");

            // Humidity goes through formatNumber with false, and its percent sign is added here.
            String humidityDisplay = UnitFormat.formatNumber(this, weatherRecords.get(position).getHumidity(), false) + "%";
            humidityValueText.setText(humidityDisplay);

            String pressureDisplay = UnitFormat.formatPressure(this, weatherRecords.get(position).getPressure(), true);
            pressureValueText.setText(pressureDisplay);

            String windDisplay = UnitFormat.formatWind(this, weatherRecords.get(position).getWindSpeed(), true);
            windValueText.setText(windDisplay);

            String windGustDisplay = UnitFormat.formatWind(this, weatherRecords.get(position).getWindGust(), true);
            windGustValueText.setText(windGustDisplay);

            // Wind direction is shown twice from the same value: as a name from getDirectionName
            // here and as an arrow icon from getDirectionIcon below.
            String windDirectionDisplay = WindText.getDirectionName(this, weatherRecords.get(position).getWindDirection());
            windDirectionValueText.setText(windDirectionDisplay);

            String visibilityDisplay = UnitFormat.formatVisibility(this, weatherRecords.get(position).getVisibility(), true);
            visibilityValueText.setText(visibilityDisplay);


            int fog = weatherRecords.get(position).getFog();
            fogValueText.setText(fog + "%");

            int cloudCover = weatherRecords.get(position).getCloudCover();
            cloudCoverValueText.setText(cloudCover + "%");

            // display wind direction arrow
            WeatherIconView directionIconView = findViewById(R.id.directionArrow);
            // When SummaryText.isNotable is false, the warning card is left untouched, so its
            // visibility comes from the layout. The warning text uses the same five values as that
            // check, prefixed with the weather_conditions string.
            directionIconView.setIconResource(WindText.getDirectionIcon(this, weatherRecords.get(position).getWindDirection()));

            // weather warnings
            if (SummaryText.isNotable(weatherRecords.get(position).getFog(), weatherRecords.get(position).getPrecipitation(), weatherRecords.get(position).getTemperature(), weatherRecords.get(position).getWindSpeed(), weatherRecords.get(position).getStormLevel())) {

                // show warning card
                warningCard.setVisibility(View.VISIBLE);

                // display warnings
                warnings.setText(this.getString(R.string.weather_conditions) + " " + SummaryText.buildWarnings(this, weatherRecords.get(position).getFog(), weatherRecords.get(position).getPrecipitation(), weatherRecords.get(position).getTemperature(), weatherRecords.get(position).getWindSpeed(), weatherRecords.get(position).getStormLevel()));
            }
        } catch (Exception e) {
            // With bad or missing extras the screen opens and closes at once, leaving only the
            // stack trace in the log.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                // After finish the switch is left and the super result is still returned for the
                // home item.
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        // Logs a screen view under the class's simple name each time the activity resumes.
        super.onResume();

        AnalyticsLogger.Companion.logScreenView(analytics, this.getClass().getSimpleName());
    }
}
