// Stand-in for Play Core's ReviewInfo (com.google.android.play.core.review); the Play Store is absent here. The
// token handed from requestReviewFlow to launchReviewFlow.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
