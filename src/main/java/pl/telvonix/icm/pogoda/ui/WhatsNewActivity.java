/*
 * Shows a full-screen sequence of eight slides built with AppIntro2 and closes when the user
 * presses Done. Each slide takes its title, description, image and background colour from app
 * resources. onCreate creates the analytics instance before building the slides. onResume, which
 * the lifecycle always runs after onCreate, uses that instance to log a screen view each time the
 * activity comes to the front.
 */
package pl.telvonix.icm.pogoda.ui;

import app.weather.AnalyticsLogger;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;
import com.google.firebase.analytics.FirebaseAnalytics;

import pl.telvonix.icm.pogoda.R;

public class WhatsNewActivity extends AppIntro2 {

    FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else in onCreate, because onResume reads this field right after
        // onCreate returns.
        analytics = FirebaseAnalytics.getInstance(this);

        // Hides the status bar and uses a fade transition between slides.
        showStatusBar(false);
        setFadeAnimation();

        // Each slide gets a freshly created SliderPage, so setting values for one slide never
        // touches a page already passed to addSlide.
        SliderPage sliderPage = new SliderPage();
        sliderPage.setTitle(getString(R.string.summary));
        sliderPage.setDescription(getString(R.string.new_card_view_description));
        sliderPage.setImageDrawable(R.drawable.ic_card_view);
        // Resources.getColor resolves the colour resource to an ARGB int used as this slide's
        // background; the later slides do the same with their own colours.
        sliderPage.setBgColor(this.getResources().getColor(R.color.primary));
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(getString(R.string.chart_colors_title));
        sliderPage.setDescription(getString(R.string.chart_colors_description));
        sliderPage.setImageDrawable(R.drawable.vector_temperature_signed);
        sliderPage.setBgColor(this.getResources().getColor(R.color.um_cloud));
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(getString(R.string.separators));
        sliderPage.setDescription(getString(R.string.separators_description));
        sliderPage.setImageDrawable(R.drawable.ic_separator);
        sliderPage.setBgColor(this.getResources().getColor(R.color.um_wind));
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(getString(R.string.bottom_altitude_shortcut));
        sliderPage.setDescription(getString(R.string.bottom_altitude_shortcut_description));
        sliderPage.setImageDrawable(R.drawable.ic_degrees_c);
        sliderPage.setBgColor(this.getResources().getColor(R.color.um_temperature));
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(getString(R.string.im_days_ago_title));
        sliderPage.setDescription(getString(R.string.im_days_ago_description));
        sliderPage.setImageDrawable(R.drawable.ic_viewpager);
        sliderPage.setBgColor(this.getResources().getColor(R.color.um_grey));
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(getString(R.string.better_localization));
        sliderPage.setDescription(getString(R.string.better_localization_description));
        sliderPage.setImageDrawable(R.drawable.ic_internationalization);
        sliderPage.setBgColor(this.getResources().getColor(R.color.um_pause));
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(getString(R.string.image));
        sliderPage.setDescription(getString(R.string.image_description));
        sliderPage.setImageDrawable(R.drawable.ic_image);
        sliderPage.setBgColor(this.getResources().getColor(R.color.um_cloud));
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(getString(R.string.feedback));
        sliderPage.setDescription(getString(R.string.feedback_description));
        sliderPage.setImageDrawable(R.drawable.ic_whats_new);
        sliderPage.setBgColor(this.getResources().getColor(R.color.um_temperature_low));
        addSlide(AppIntroFragment.newInstance(sliderPage));

        // With the skip button hidden and the progress button enabled, the only way to leave
        // through the library's buttons is to reach the last slide and press Done.
        showSkipButton(false);
        setProgressButtonEnabled(true);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The logged name is the class's simple name, WhatsNewActivity. Coming back to this screen
        // from another screen or app logs the view again.
        AnalyticsLogger.Companion.logScreenView(analytics, this.getClass().getSimpleName());
    }
}
