/*
 * Downloads a forecast chart image, places a bundled legend beside it and shows the result in a
 * zoomable image view. onCreate reads the date and grid coordinates from the intent into fields,
 * then starts ChartLoadTask. The task shows the progress layout, builds the image off the main
 * thread, and then either displays it or shows a snackbar whose retry action starts a new task.
 * forecastDate, column and row are shared by onCreate and every task run.
 */
package pl.telvonix.icm.pogoda.ui;

import app.city.BitmapDownloader;

import app.weather.AnalyticsLogger;
import app.weather.LocaleHelper;
import app.weather.UnitConverter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ortiz.touchview.TouchImageView;

import pl.telvonix.icm.pogoda.R;

public class StandardChartsActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the intent extras and read by each ChartLoadTask run to build the
     * request.
     */
    private String forecastDate;
    private String column;
    private String row;

    FirebaseAnalytics analytics;

    private class ChartLoadTask extends AsyncTask<Void, Void, Void> {

        private Bitmap legendBitmap;

        private Bitmap chartBitmap;

        private Bitmap combinedBitmap;

        /**
         * Reset in onPreExecute; any exception in doInBackground sets it, and onPostExecute then
         * skips displaying the image.
         */
        private boolean failed;

        @Override
        protected void onPreExecute() {
            this.failed = false;

            LinearLayout progressLayout = findViewById(R.id.progressLayout);
            RelativeLayout contentLayout = findViewById(R.id.contentLayout);
            progressLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }

        protected Void doInBackground(Void... args) {
            String ntype = "0u";

            try {
                this.legendBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.legenda_poziomo_u);

                // The request carries forecastDate, column and row along with a fixed type and
                // language.
                BitmapDownloader bitmapDownloader = new BitmapDownloader("https://old.meteo.pl/um/metco/mgram_pict.php?ntype=" + ntype + "&fdate=" + forecastDate + "&col=" + column + "&row=" + row + "&lang=pl");
                this.chartBitmap = bitmapDownloader.fetchBitmap();

                // concatenate legend and chart
                this.combinedBitmap = this.concatenate(this.legendBitmap, this.chartBitmap);
            } catch (Exception e) {
                this.failed = true;
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            LinearLayout progressLayout = findViewById(R.id.progressLayout);
            RelativeLayout contentLayout = findViewById(R.id.contentLayout);

            // On failure the content layout stays hidden and only the snackbar with its retry
            // action remains.
            if (this.failed) {
                progressLayout.setVisibility(View.GONE);

                showSnackbar(getResources().getString(R.string.could_not_load_data));
                return;
            }

            displayChart(this.combinedBitmap);

            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Draws the chart first and the legend to its right. Width is the sum of both widths;
         * height and config come from the second bitmap only. Example: a 700x500 chart and a
         * 120x400 legend give an 820x500 result with the legend starting at x=700 and the area
         * below it left uncovered; a legend taller than the chart is clipped.
         */
        private Bitmap concatenate(Bitmap bitmapFirst, Bitmap bitmapSecond) {
            Bitmap bitmapResult = Bitmap.createBitmap(bitmapSecond.getWidth() + bitmapFirst.getWidth(), bitmapSecond.getHeight(), bitmapSecond.getConfig());
            Canvas canvas = new Canvas(bitmapResult);
            canvas.drawBitmap(bitmapSecond, new Matrix(), null);
            canvas.drawBitmap(bitmapFirst, bitmapSecond.getWidth(), 0, null);

            return bitmapResult;
        }
    }

    /**
     * Takes a View so it can be the snackbar retry listener; a new task is made on each call
     * because an AsyncTask instance runs only once.
     */
    private void loadChart(View view) {
        ChartLoadTask chartLoadTask = new ChartLoadTask();
        chartLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void displayChart(Bitmap combinedBitmap) {
        TouchImageView imageView = findViewById(R.id.chartImage);
        imageView.setImageBitmap(combinedBitmap);
        imageView.P(0f, 0f);
    }

    /**
     * LENGTH_INDEFINITE keeps the message until the user acts or it is replaced; it is anchored to
     * the content layout.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.contentLayout), message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.retry, this::loadChart).setActionTextColor(getResources().getColor(R.color.colorAccent)).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int color;
        if (LocaleHelper.isNightMode(this)) {
            color = this.getResources().getColor(R.color.colorPrimary);
            this.setTheme(R.style.ActivityThemeBlack);
        } else {
            color = this.getResources().getColor(R.color.colorPrimaryDay);
        }

        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.standard_charts_layout);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));

        // add back arrow to toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(getString(R.string.charts));

        // check intent for parameters
        if ((!getIntent().hasExtra("model_date")) || (!getIntent().hasExtra("x")) || (!getIntent().hasExtra("y"))) {
            // Without all three extras no task is started here and only the snackbar is shown.
            showSnackbar(getString(R.string.could_not_load_data));
            return;
        }

        // The default 0 is never used, since the extra was checked above; formatTimestampKey turns
        // the timestamp into the date string used in the request.
        this.forecastDate = UnitConverter.formatTimestampKey(getIntent().getLongExtra("model_date", 0));
        this.column = getIntent().getStringExtra("x");
        this.row = getIntent().getStringExtra("y");

        // load chart
        ChartLoadTask chartLoadTask = new ChartLoadTask();
        chartLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsLogger.Companion.logScreenView(analytics, this.getClass().getSimpleName());
    }
}
