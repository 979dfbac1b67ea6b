package om.nomnom.mblast.util;

import android.app.Activity;

/**
 * Holds the activity the game runs in, for the script-side actions.
 */
public class ActivityProvider {
    private static Activity activity;

    /**
     * Null until AppActivity.onCreate sets it; afterwards it holds the activity created last.
     */
    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity current) {
        activity = current;
    }
}
