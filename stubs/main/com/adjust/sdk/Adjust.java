// Stand-in for the Adjust SDK (an ad/attribution service, not rebuilt): logs each tracked event
// under the tag "Adjust".
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

    public static void trackEvent(AdjustEvent event) {
        // Only logs, unlike Adjust, which sends the event.
        Log.i("Adjust", "trackEvent " + event.eventToken + " " + event.revenue + " " + event.currency);
    }
}
