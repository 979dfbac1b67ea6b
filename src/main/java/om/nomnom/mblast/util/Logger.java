/*
 * Forwards error and warning messages to the Android log under the caller's tag.
 */
package om.nomnom.mblast.util;

import android.util.Log;

public class Logger {

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
