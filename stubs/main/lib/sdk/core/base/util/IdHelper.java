// Stand-in for the maker's SDK (not available): ids kept in the app's shared preferences.
package lib.sdk.core.base.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class IdHelper {

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
