/*
 * Shows a feedback screen that loads help text in the background and offers a card that opens an
 * email app. onCreate applies the day or night theme, wires the card to sendEmail and starts
 * FaqLoadTask. The task's onPreExecute shows the progress layout, doInBackground fetches the text
 * for the device language, and onPostExecute swaps progress for the scroll view and fills the
 * message view. The task uses the activity's progressLayout and contentScroll, so both are looked
 * up before it is started. onResume logs a screen view.
 */
package pl.telvonix.icm.pogoda.ui;

import app.city.BitmapDownloader;

import app.weather.AnalyticsLogger;
import app.weather.LocaleHelper;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import pl.telvonix.icm.pogoda.R;

public class SendFeedbackActivity extends AppCompatActivity {

    FirebaseAnalytics analytics;

    LinearLayout progressLayout;

    ScrollView contentScroll;

    /**
     * ACTION_SENDTO with a mailto URI limits the choice to email apps; the subject comes from a
     * string resource and no body is set. The View parameter lets this method serve as the card's
     * click listener.
     */
    private void sendEmail(View view) {
        Intent intentMail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "mobile@forecast-service.example", null));
        intentMail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_feedback_title));

        startActivity(intentMail);
    }





    /**
     * setTheme must run before super.onCreate and setContentView so the night theme applies to the
     * inflated views; the action bar color is picked in the same branch.
     */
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

        setContentView(R.layout.send_feedback);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.send_feedback);

        progressLayout = findViewById(R.id.progressLayout);
        contentScroll = findViewById(R.id.contentScroll);

        CardView emailFeedbackDialog = findViewById(R.id.emailFeedbackDialog);
        emailFeedbackDialog.setOnClickListener(this::sendEmail);

        // The thread pool executor lets the download run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        FaqLoadTask faqLoadTask = new FaqLoadTask();
        faqLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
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

    /**
     * Passes its outcome through the error and faqText fields, written in doInBackground and read
     * in onPostExecute on the main thread; the String result is always null and never read.
     */
    private class FaqLoadTask extends AsyncTask<String, Void, String> {

        boolean error = false;

        String faqText = "";

        protected String doInBackground(String... args) {
            try {
                // Only the language part of the default locale is sent, so a Polish locale gives
                // "pl" in the query.
                String languageCode = Locale.getDefault().getLanguage();
                BitmapDownloader fileDownloader = new BitmapDownloader("https://api.forecast-dev.example/pogodaicm/sendFeedbackFAQ.php?lang=" + languageCode);

                faqText = fileDownloader.fetchString();
            } catch (Exception e) {
                e.printStackTrace();
                error = true;
            }
            return null;
        }

        protected void onPostExecute(String result) {
            TextView messageView = findViewById(R.id.message);

            // Content is made visible before the branch, so both the error text and the fetched
            // text appear in the scroll view.
            progressLayout.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);

            if (error) {
                messageView.setText(Html.fromHtml(getResources().getString(R.string.send_feedback_dialog_error)));
                return;
            }

            progressLayout.setVisibility(View.GONE);

            // The fetched text is rendered as HTML, and LinkMovementMethod makes its links respond
            // to taps.
            messageView.setText(Html.fromHtml(faqText));
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.GONE);
        }
    }
}
