// Stand-in for AppIntro's SliderPage (com.github.paolorotolo.appintro.model; the served AppIntro is built on the
// old support library and lacks this class): the contents of one slide, as WhatsNewActivity sets them.
package com.github.paolorotolo.appintro.model;

public class SliderPage {
    private CharSequence title;
    private CharSequence description;
    private int imageDrawable;
    private int bgColor;

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    /** Drawable resource id of the slide's image, 0 for none. */
    public int getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(int imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }
}
