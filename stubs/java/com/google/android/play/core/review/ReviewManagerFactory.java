// Stand-in for Play Core's ReviewManagerFactory (com.google.android.play.core.review); the Play Store is absent
// here. The member MainMeteo3Activity calls.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
