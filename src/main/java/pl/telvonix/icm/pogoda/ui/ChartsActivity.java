/*
 * Draws nine hourly forecast charts for either a saved city or the last known location. onCreate
 * starts ChartsLoadTask. Its background step runs readForecast, which finds the coordinates and
 * grid x/y, and then readSeries, which fills one Entry list per quantity and sets the shared
 * highlightIndex, timeStep and startTime. onPostExecute then hands each list to drawChart on the
 * UI thread. DateValueFormatter and TwoLineXAxisRenderer turn x values back into two-line time
 * labels from the same timeStep and startTime, and the menu action passes the model date and grid
 * x/y on to StandardChartsActivity.
 */
package pl.telvonix.icm.pogoda.ui;

import app.city.UnitFormat;

import app.model.WeatherSnapshot;
import app.model2.ModelDb;
import app.repository.ForecastRepository;
import app.weather.AnalyticsLogger;
import app.weather.LocaleHelper;
import app.weather.UnitConverter;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

import kotlin.Unit;

import obdebex.StandardParam;

import org.json.JSONException;
import org.json.JSONObject;

import pl.telvonix.icm.pogoda.R;

public class ChartsActivity extends AppCompatActivity {

    /**
     * These lists stay null until readForecast gets past reading the location; if it throws before
     * that, drawChart hides every card.
     */
    private List<Entry> temperatures;
    private List<Entry> rainfall;
    private List<Entry> cloudCover;
    private List<Entry> pressures;
    private List<Entry> windSpeeds;
    private List<Entry> humidities;
    private List<Entry> dewPoints;
    private List<Entry> visibility;
    private List<Entry> windGusts;
    /**
     * This is an x value, not a list position: 7 x steps per forecast hour counted from the first
     * timestamp.
     */
    private int highlightIndex;
    private int timeStep;
    private long startTime;
    private long modelDate;
    /**
     * Grid coordinates as strings, either from the location file or from the city JSON; they are
     * forwarded unchanged to StandardChartsActivity.
     */
    private String cityX;
    private String cityY;
    private Menu menu;

    FirebaseAnalytics analytics;

    /**
     * Odczytuje dane z pliku
     *
     * @param city nazwa miasta
     */
    private void readForecast(String city) throws FileNotFoundException, JSONException {
        double latitude;
        double longitude;
        // odczyt x i y
        if (city.equals("CURRENT_LOCATION")) {
            File cityFile = new File(getFilesDir() + "/last_xy/last_xy.txt");
            Scanner xyScanner = new Scanner(cityFile);
            String[] xy = xyScanner.useDelimiter("\\Z").next().trim().split(",");
            xyScanner.close();
            cityX = xy[0];
            cityY = xy[1];
            // The last position is kept as "latitude,longitude,name".
            Scanner gpsScanner = new Scanner(new File(getFilesDir() + "/last_gps/last_gps.txt"));
            String[] gps = gpsScanner.useDelimiter("\\Z").next().trim().split(",");
            gpsScanner.close();
            latitude = Double.parseDouble(gps[0]);
            longitude = Double.parseDouble(gps[1]);
        } else {
            // A saved city's file is named after the city; latitude and longitude are kept as
            // strings in it and parsed to double here.
            File cityFile = new File(getFilesDir() + "/cities/" + city + ".json");
            Scanner cityScanner = new Scanner(cityFile);
            String data = cityScanner.useDelimiter("\\Z").next();
            cityScanner.close();
            JSONObject json = new JSONObject(data);
            latitude = Double.parseDouble(json.getString("latitude"));
            longitude = Double.parseDouble(json.getString("longitude"));
            String x = json.getString("x");
            String y = json.getString("y");
            cityX = x;
            cityY = y;
        }

        // The lists are allocated fresh on each call, so an earlier load never leaks into the
        // charts; they stay empty if no cached forecast is delivered.
        this.temperatures = new ArrayList<>();
        this.rainfall = new ArrayList<>();
        this.cloudCover = new ArrayList<>();
        this.pressures = new ArrayList<>();
        this.windSpeeds = new ArrayList<>();
        this.humidities = new ArrayList<>();
        this.dewPoints = new ArrayList<>();
        this.visibility = new ArrayList<>();
        this.windGusts = new ArrayList<>();

        // UnitFormat gives each value in the chosen unit; with "." as the separator its text
        // parses as a float. The user's separator is put back afterwards.
        String separator = PreferenceManager.getDefaultSharedPreferences(this).getString("double_separator", ",");
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("double_separator", ".").apply();
        try {
            // The forecast cached for this point by its last load; without one the series stay
            // empty.
            new ForecastRepository(getApplication()).loadCachedForecast(new ForecastRepository.ModelDbPoint(latitude, longitude), error -> null, db -> readSeries(db, latitude, longitude));
        } finally {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("double_separator", separator).apply();
        }
    }

    /**
     * One entry per forecast hour from the first one. At timeStep 540, 7 x steps make one hour
     * (UnitConverter.calculateTimeOffset), so hour i sits at x = 7 * i.
     */
    private Unit readSeries(ModelDb db, double latitude, double longitude) {
        // Every series is sampled at the same hourly times, so all charts share one x scale. The
        // span is taken from the air-temperature parameter: first + interval × (count − 1). For
        // example, 49 hourly values give last = first + 48 h, 49 entries and x = 0..336. With no
        // values, last falls before first and the loop adds nothing.
        WeatherSnapshot snapshot = new WeatherSnapshot(db, latitude, longitude);
        StandardParam airTemperature = db.getAirTemperaturePoint();
        long first = airTemperature.getFirstTimestamp();
        long last = first + airTemperature.getDataInterval() * (airTemperature.getData().size() - 1);
        int x = 0;
        for (long time = first; time <= last; time += DateUtils.HOUR_IN_MILLIS, x += 7) {
            // air temperature
            temperatures.add(new Entry(x, Float.parseFloat(UnitFormat.formatTemperature(this, snapshot.temperature.valueAt(time), false))));
            // precipitation, mm/h
            rainfall.add(new Entry(x, (float) snapshot.rainfallHistory.nearestValueAt(time)));
            // total cloud cover, %
            cloudCover.add(new Entry(x, snapshot.cloudCover.valueAt(time)));
            // sea-level pressure, hPa
            pressures.add(new Entry(x, Float.parseFloat(UnitFormat.formatPressure(this, snapshot.pressure.valueAt(time), false))));
            // wind speed at 10 m
            windSpeeds.add(new Entry(x, Float.parseFloat(UnitFormat.formatWind(this, snapshot.windHistory.nearestValueAt(time), false))));
            // relative humidity, %
            humidities.add(new Entry(x, (float) snapshot.humidity.valueAt(time)));
            // dew point
            dewPoints.add(new Entry(x, Float.parseFloat(UnitFormat.formatTemperature(this, snapshot.dewPoint.valueAt(time), false))));
            // visibility, km
            visibility.add(new Entry(x, Float.parseFloat(UnitFormat.formatVisibility(this, snapshot.visibility.valueAt(time), false))));
            // wind gusts
            windGusts.add(new Entry(x, Float.parseFloat(UnitFormat.formatWind(this, snapshot.windGust.valueAt(time), false))));
        }
        // The hour that is running now.
        highlightIndex = 7 * (int) ((System.currentTimeMillis() - first) / DateUtils.HOUR_IN_MILLIS);
        // This must match the 7-steps-per-hour spacing used above, because DateValueFormatter and
        // the axis granularity both read it.
        timeStep = 540;
        // DateValueFormatter adds the zone offset back.
        startTime = first - TimeZone.getDefault().getOffset(first);
        modelDate = db.getModelUpdateTimestamp();
        return null;
    }

    /**
     * A null list means readForecast failed before allocating the series, so the whole card is
     * hidden. An empty list leaves the card visible with a configured but empty chart. A yLimit of
     * null lets the library choose the axis minimum, and 0f pins the bottom at zero.
     */
    private void drawChart(CardView layout, LineChart chart, List<Entry> data, int color, Float yLimit) {
        if (data == null) {
            layout.setVisibility(View.GONE);
            return;
        }

        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleXEnabled(true);
        // Only horizontal zoom and drag are allowed; the y range stays fixed.
        chart.setScaleYEnabled(false);
        chart.setDoubleTapToZoomEnabled(true);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getDescription().setEnabled(false);
        // Tap and drag highlighting are off, so the only highlight shown is the current hour set
        // below.
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        // The custom renderer needs labels containing one newline, as DateValueFormatter produces
        // them.
        chart.setXAxisRenderer(new TwoLineXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));

        XAxis xAxis = chart.getXAxis();
        xAxis.enableGridDashedLine(20f, 20f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new DateValueFormatter());
        xAxis.setLabelRotationAngle(-45.0f);
        xAxis.setGranularityEnabled(true);
        // The label spacing is derived from the same timeStep the data and formatter use.
        xAxis.setGranularity(UnitConverter.getRadiusForLayout(timeStep));

        xAxis.setLabelCount(15);

        YAxis axisLeft = chart.getAxisLeft();

        if (yLimit != null) axisLeft.setAxisMinimum(yLimit);

        if (LocaleHelper.isNightMode(this)) {
            xAxis.setTextColor(getResources().getColor(R.color.colorWhite));
            axisLeft.setTextColor(getResources().getColor(R.color.colorWhite));
        }

        if (data.size() > 0) {
            LineDataSet graphSet = new LineDataSet(data, "label");
            graphSet.setColor(color);
            graphSet.setFillColor(color);
            graphSet.setFillAlpha(85); // jak mocno ma byc wykreskowane
            graphSet.setDrawFilled(true);
            graphSet.setDrawValues(false);
            graphSet.setLineWidth(2f);
            graphSet.setDrawCircles(false);
            graphSet.setHighlightEnabled(true);
            graphSet.setHighlightLineWidth(1f);
            graphSet.setHighLightColor(getResources().getColor(R.color.colorTransparentWhite));
            graphSet.enableDashedHighlightLine(5, 5, 0);

            chart.setData(new LineData(graphSet));
            // highlightValue takes the x value (highlightIndex) and data set 0, the only set in
            // this chart.
            chart.highlightValue(highlightIndex, 0);
            chart.animateX(500); // animacja rysowania systemowa

            chart.invalidate();
        }

    }

    private void bindLabels() {
        TextView temperaturePlot = findViewById(R.id.settings_temp_label);
        TextView rainfallPlot = findViewById(R.id.settings_rain_label);
        TextView cloudcoverPlot = findViewById(R.id.settings_cloud_label);
        TextView pressuresPlot = findViewById(R.id.settings_press_label);
        TextView windPlot = findViewById(R.id.settings_wind_label);
        TextView gustPlot = findViewById(R.id.settings_gust_label);
        TextView visibilityPlot = findViewById(R.id.settings_visibility_label);
        TextView humidityPlot = findViewById(R.id.settings_humidity_label);
        TextView dewpointPlot = findViewById(R.id.settings_dewpoint_label);

        // Formatting zero with the unit included and taking the second space-separated token gives
        // the unit text alone; for example, "0 hPa" becomes "[hPa]". This relies on UnitFormat
        // putting exactly one space between value and unit.
        String tempUnit = "[" + UnitFormat.formatTemperature(this, 0.0, true).split(" ")[1] + "]";
        String pressureUnit = "[" + UnitFormat.formatPressure(this, 0.0, true).split(" ")[1] + "]";
        String windUnit = "[" + UnitFormat.formatWind(this, 0.0, true).split(" ")[1] + "]";
        String gustUnit = "[" + UnitFormat.formatWind(this, 0.0, true).split(" ")[1] + "]";
        String visibilityUnit = "[" + UnitFormat.formatVisibility(this, 0.0, true).split(" ")[1] + "]";

        temperaturePlot.setText(getString(R.string.settings_temperature) + " " + tempUnit);
        rainfallPlot.setText(getString(R.string.settings_rainfall) + " [mm/h]");
        cloudcoverPlot.setText(getString(R.string.settings_cloud_coverage) + " [%]");
        pressuresPlot.setText(getString(R.string.settings_pressure) + " " + pressureUnit);
        windPlot.setText(getString(R.string.settings_wind_speed) + " " + windUnit);
        gustPlot.setText(getString(R.string.settings_wind_gust) + " " + gustUnit);
        visibilityPlot.setText(getString(R.string.settings_visibility) + " " + visibilityUnit);
        humidityPlot.setText(getString(R.string.settings_humidity) + " [%]");
        dewpointPlot.setText(getString(R.string.settings_dewpoint) + " " + tempUnit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the inflated layout uses it.
        int color;
        if (LocaleHelper.isNightMode(this)) {
            color = getResources().getColor(R.color.colorPrimaryDark_night);
            setTheme(R.style.ThemeSelector_Night);
        } else {
            color = getResources().getColor(R.color.colorPrimaryDark);
        }
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_charts);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.action_charts));

        // Labels depend only on unit preferences, so they are set before the data loads.
        bindLabels();

        // The task's fields look up the loading and scroll views when it is constructed, so it
        // must be created after setContentView.
        ChartsLoadTask chartsLoadTask = new ChartsLoadTask();

        // An intent with city_name charts that city and model; without it the last known location
        // is used and model stays null.
        if (getIntent().hasExtra("city_name")) {
            chartsLoadTask.setCityName(getIntent().getStringExtra("city_name"));
            chartsLoadTask.setModel(getIntent().getStringExtra("model"));
        } else {
            chartsLoadTask.setCityName("CURRENT_LOCATION");
        }

        chartsLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.charts, menu);
        // The menu is kept so onPostExecute can show the standard-charts item once data has
        // loaded; if loading finishes before the menu exists, the item is not shown by that step.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_standard:
                // modelDate and the grid coordinates come from the last load; if it failed, they
                // are still 0 and null when passed on.
                Intent intent = new Intent(this, StandardChartsActivity.class);
                intent.putExtra("model_date", modelDate);
                intent.putExtra("model", getIntent().getStringExtra("model"));
                intent.putExtra("x", cityX);
                intent.putExtra("y", cityY);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsLogger.Companion.logScreenView(analytics, this.getClass().getSimpleName());
    }

    /**
     * The background step only fills fields of the activity, and onPostExecute reads them on the
     * UI thread after it returns. Because any exception is only printed, the charts are drawn from
     * whatever state readForecast reached.
     */
    private class ChartsLoadTask extends AsyncTask<Void, Void, Void> {
        private String cityName;
        private String model;
        private LinearLayout loadingLayout = findViewById(R.id.loading_layout);
        private ScrollView contentScroll = findViewById(R.id.charts_view);

        public void setCityName(String value) {
            this.cityName = value;
        }

        public void setModel(String value) {
            this.model = value;
        }

        @Override
        protected void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                readForecast(cityName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            loadingLayout.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);

            // rysowanie opadów
            CardView rainfallLayout = findViewById(R.id.rainfall_layout);
            LineChart rainfallChart = findViewById(R.id.rainfall_chart);
            drawChart(rainfallLayout, rainfallChart, rainfall, getResources().getColor(R.color.colorPrimaryDark), null);

            // rysowanie zachmurzenia
            CardView cloudsLayout = findViewById(R.id.clouds_layout);
            LineChart cloudsChart = findViewById(R.id.clouds_chart);
            drawChart(cloudsLayout, cloudsChart, cloudCover, getResources().getColor(R.color.colorCloudCover), 0f);

            // rysowanie wilgotności
            CardView humidityLayout = findViewById(R.id.humidity_layout);
            LineChart humidityChart = findViewById(R.id.humidity_chart);
            drawChart(humidityLayout, humidityChart, humidities, getResources().getColor(R.color.colorHumidity), 0f);

            // rysowanie wiatru
            CardView windLayout = findViewById(R.id.wind_layout);
            LineChart windChart = findViewById(R.id.wind_chart);
            drawChart(windLayout, windChart, windSpeeds, getResources().getColor(R.color.colorWind), null);

            // rysowanie wykresu dewpoint
            CardView dewpointLayout = findViewById(R.id.dewpoint_layout);
            LineChart dewpointChart = findViewById(R.id.dewpoint_chart);
            drawChart(dewpointLayout, dewpointChart, dewPoints, getResources().getColor(R.color.colorDewPoint), null);

            // rysowanie wykresu widoczności
            CardView visibilityLayout = findViewById(R.id.visibility_layout);
            LineChart visibilityChart = findViewById(R.id.visibility_chart);
            drawChart(visibilityLayout, visibilityChart, visibility, getResources().getColor(R.color.colorVisibility), 0f);

            // rysowanie wykresu porywów wiatru
            CardView gustLayout = findViewById(R.id.gust_layout);
            LineChart gustChart = findViewById(R.id.gust_chart);
            drawChart(gustLayout, gustChart, windGusts, getResources().getColor(R.color.colorWindGust), 0f);

            // rysowanie ciśnienia
            CardView pressuresLayout = findViewById(R.id.pressures_layout);
            LineChart pressuresChart = findViewById(R.id.pressures_chart);
            drawChart(pressuresLayout, pressuresChart, pressures, getResources().getColor(R.color.colorHumidity), 0f);

            // rysowanie wykresu temperatur
            CardView temperaturesLayout = findViewById(R.id.temperatures_layout);
            LineChart temperaturesChart = findViewById(R.id.temperatures_chart);
            drawChart(temperaturesLayout, temperaturesChart, temperatures, getResources().getColor(R.color.colorAccent), null);

            if (menu != null) {
                menu.findItem(R.id.action_standard).setVisible(true);
            }
        }
    }

    private class DateValueFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            // x is turned back into a timestamp through calculateTimeOffset with the same timeStep
            // and startTime that readSeries set. The zone offset removed there is added back. The
            // pattern puts time and date on two lines, which TwoLineXAxisRenderer splits.
            Date date = new Date(UnitConverter.calculateTimeOffset(timeStep, startTime, (int) value) + TimeZone.getDefault().getOffset(startTime));
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm\ndd.MM", Locale.US);
            return formatter.format(date);
        }
    }

    private class TwoLineXAxisRenderer extends XAxisRenderer {

        public TwoLineXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis,
                                    Transformer trans) {
            super(viewPortHandler, xAxis, trans);
        }

        @Override
        protected void drawLabel(Canvas c, String formattedLabel,
                                 float x, float y, MPPointF anchor, float angleDegrees) {
            // The label is split on the newline from DateValueFormatter; a label without one would
            // make line[1] out of bounds. The second line is shifted by one text height right and
            // down so it sits beside the first under the -45° rotation.
            String line[] = formattedLabel.split("\n");
            Utils.drawXAxisValue(c, line[0], x, y, mAxisLabelPaint, anchor, angleDegrees);
            Utils.drawXAxisValue(c, line[1], x + mAxisLabelPaint.getTextSize(), y + mAxisLabelPaint.getTextSize(), mAxisLabelPaint, anchor, angleDegrees);
        }
    }
}
