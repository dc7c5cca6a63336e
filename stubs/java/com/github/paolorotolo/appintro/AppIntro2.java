// Stand-in for AppIntro's AppIntro2 (com.github.paolorotolo.appintro; the served AppIntro is built on the old
// support library): an activity that shows the added slides one at a time, with Skip (to the last slide), Next,
// and Done on the last slide, which calls onDonePressed. The members WhatsNewActivity calls; views made in code.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class AppIntro2 extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private int current = -1;
    private boolean fadeAnimation;
    private boolean skipButtonEnabled = true;
    private boolean progressButtonEnabled = true;
    private FrameLayout container;
    private Button skipButton;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The subclass adds its slides again on every create, so no fragments are brought back from a saved state.
        super.onCreate(null);
        // Slides are swapped by fragment transactions in a frame, with text buttons and no swiping
        // or page indicator; AppIntro2 pages them in a ViewPager with image buttons and an
        // indicator.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(this);
        skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(v -> showSlide(slides.size() - 1));
        bar.addView(skipButton);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1f));
        nextButton = new Button(this);
        nextButton.setOnClickListener(v -> {
            if (current < slides.size() - 1) {
                showSlide(current + 1);
            } else {
                onDonePressed(slides.get(current));
            }
        });
        bar.addView(nextButton);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateButtons();
    }

    /** Slides are shown in the order they are added; the first one added is shown at once. */
    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        if (current < 0) {
            showSlide(0);
        } else {
            updateButtons();
        }
    }

    public void showStatusBar(boolean show) {
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Slides fade into each other. */
    public void setFadeAnimation() {
        fadeAnimation = true;
    }

    public void showSkipButton(boolean show) {
        skipButtonEnabled = show;
        updateButtons();
    }

    /** Shows or hides the Next/Done button. */
    public void setProgressButtonEnabled(boolean enabled) {
        progressButtonEnabled = enabled;
        updateButtons();
    }

    /** Called with the last slide when Done is pressed. */
    public void onDonePressed(Fragment currentFragment) {
    }

    private void showSlide(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fadeAnimation) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.replace(container.getId(), slides.get(index)).commit();
        current = index;
        updateButtons();
    }

    private void updateButtons() {
        boolean last = current >= slides.size() - 1;
        nextButton.setText(last ? "Done" : "Next");
        nextButton.setVisibility(progressButtonEnabled ? View.VISIBLE : View.INVISIBLE);
        skipButton.setVisibility(skipButtonEnabled && !last ? View.VISIBLE : View.INVISIBLE);
    }
}
