// Stand-in for Play Core's in-app review (an app-store service, not rebuilt).
package com.google.android.play.core.review;

public class ReviewInfo {
}
