// Stand-in for Play Core's ReviewManager (com.google.android.play.core.review); the Play Store is absent here, so
// the review flow completes at once without showing anything. The members MainMeteo3Activity calls.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Tasks.forResult(null);
    }
}
