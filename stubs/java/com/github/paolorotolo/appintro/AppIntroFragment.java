// Stand-in for AppIntro's AppIntroFragment (com.github.paolorotolo.appintro; the served AppIntro is built on the
// old support library): one slide, its title, image and description on its background colour, built in code.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.model.SliderPage;

public class AppIntroFragment extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_DRAWABLE = "drawable";
    private static final String ARG_BG_COLOR = "bg_color";

    public static AppIntroFragment newInstance(SliderPage sliderPage) {
        Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, sliderPage.getTitle());
        args.putCharSequence(ARG_DESCRIPTION, sliderPage.getDescription());
        args.putInt(ARG_DRAWABLE, sliderPage.getImageDrawable());
        args.putInt(ARG_BG_COLOR, sliderPage.getBgColor());
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(args.getInt(ARG_BG_COLOR));

        TextView title = new TextView(requireContext());
        title.setText(args.getCharSequence(ARG_TITLE));
        // Title and description are always white here; the library applies the page's title and
        // description colours when they are set.
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        title.setGravity(Gravity.CENTER);
        layout.addView(title);

        if (args.getInt(ARG_DRAWABLE) != 0) {
            ImageView image = new ImageView(requireContext());
            image.setImageResource(args.getInt(ARG_DRAWABLE));
            image.setPadding(0, padding, 0, padding);
            layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f));
        }

        TextView description = new TextView(requireContext());
        description.setText(args.getCharSequence(ARG_DESCRIPTION));
        description.setTextColor(Color.WHITE);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        description.setGravity(Gravity.CENTER);
        layout.addView(description);
        return layout;
    }
}
