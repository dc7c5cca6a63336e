/*
 * Shows the forecaster's latest comment fetched from a web page. CommentLoadTask downloads and
 * parses the page off the UI thread, keeping both an HTML version for display and a plain-text
 * version for translation. On success it fills the text view; on failure it shows a retry
 * snackbar. When the device language isn't Polish, a link opens the text in a web translator.
 * Pull-to-refresh and retry both start a new task through fetchComment.
 */
package pl.telvonix.icm.pogoda.ui;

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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import pl.telvonix.icm.pogoda.R;

public class ForecasterCommentActivity extends AppCompatActivity {

    LinearLayout loadingView;
    LinearLayout contentView;
    TextView commentView;

    FirebaseAnalytics analytics;

    private class CommentLoadTask extends AsyncTask<String, Void, String>{

        /**
         * These fields are written in doInBackground and read in onPostExecute; each fetch uses a
         * new task, so they start empty every time.
         */
        boolean failed = false;
        String commentText = "";
        String commentHtml = "";

        @Override
        protected String doInBackground(String... urls) {
            try{
                Document posts = Jsoup.connect("https://old.meteo.pl/komentarze/index1.php").get();
                // The fourth div on the page is taken as the comment. Its inner HTML is kept for
                // display with links.
                commentHtml = posts.getElementsByTag("div").get(3).html().trim();
                // For the plain text, paragraph tags are removed and newlines become a marker
                // first, because Jsoup's ownText collapses whitespace. Afterwards a marker
                // followed by a space becomes a blank line and other markers are removed. For
                // example, "a\n b" becomes "a@NEWLINE@ b" and then "a\n\nb".
                commentText = Jsoup.parse(posts.outerHtml().replace("<p> ", "").replace("</p>", "").replace("\n", "@NEWLINE@")).getElementsByTag("div").get(3).ownText().replace("@NEWLINE@ ", "\n\n").replace("@NEWLINE@", "").trim(); // pobierz opublikowana pierwsza notke
            }catch(IOException ex){
                ex.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String param) {
            loadingView.setVisibility(View.GONE);
            if(failed){
                // The snackbar stays until its retry action is used, and retry starts a fresh
                // task.
                Snackbar.make(findViewById(R.id.main_layout), R.string.alert_connection_error, Snackbar.LENGTH_INDEFINITE).setAction(R.string.hint_retry, this::retry).show();
            }else{
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                commentView.setText(Html.fromHtml(commentHtml));
                commentView.setMovementMethod(LinkMovementMethod.getInstance());
                // offer a translation when the device language isn't Polish
                if(!Locale.getDefault().getLanguage().equals("pl")){
                    showTranslateLink(true, commentText);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            loadingView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }

        private void retry(View view){
            fetchComment();
        }

    }

    /**
     * The spinner is stopped at once because the task's own loading view shows progress.
     * fetchComment returns as soon as the task is queued, so refresh is enabled again straight
     * away. The translate link is hidden until the new comment arrives.
     */
    private void onRefreshComment(SwipeRefreshLayout commentRefreshLayout){
        showTranslateLink(false, null);
        commentRefreshLayout.setRefreshing(false);
        commentRefreshLayout.setEnabled(false);
        fetchComment();
        commentRefreshLayout.setEnabled(true);
    }

    private void openUrl(String url, View view){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void fetchComment(){
        CommentLoadTask commentLoadTask = new CommentLoadTask();
        commentLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showTranslateLink(boolean visible, String comment){
        LinearLayout translateLayout = findViewById(R.id.translate_layout);
        LinearLayout googleTranslate = findViewById(R.id.translator);
        if(visible){
            // The comment text, encoded, is appended after the "#pl/en/" fragment of the link.
            String translateLink = "https://translate.google.com/#pl/en/" + Uri.encode(comment);
            translateLayout.setVisibility(View.VISIBLE);
            googleTranslate.setOnClickListener((view) -> openUrl(translateLink, view));
        }else{
            translateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int color;
        if(LocaleHelper.isNightMode(this)){
            color = getResources().getColor(R.color.colorPrimaryDark_night);
            setTheme(R.style.ThemeSelector_Night);
        }else{
            color = getResources().getColor(R.color.colorPrimaryDark);
        }
        // The theme is set before super.onCreate so the inflated layout uses it.
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_forecaster_comment);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        // These views must be found before fetchComment, since the task's callbacks use them.
        commentView = findViewById(R.id.text_comment);
        contentView = findViewById(R.id.forecaster_comment_content);
        loadingView = findViewById(R.id.loading_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.comment_title);

        SwipeRefreshLayout commentRefreshLayout = findViewById(R.id.comment_refresh_layout);
        commentRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        commentRefreshLayout.setOnRefreshListener(() -> onRefreshComment(commentRefreshLayout));

        fetchComment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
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
