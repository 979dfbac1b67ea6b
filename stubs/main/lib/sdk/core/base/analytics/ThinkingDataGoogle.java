// Stand-in for the maker's analytics SDK (an analytics service, not rebuilt): logs each event
// with its properties as JSON under the tag "ThinkingData".
package lib.sdk.core.base.analytics;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class ThinkingDataGoogle {
    private static final ThinkingDataGoogle INSTANCE = new ThinkingDataGoogle();

    public static ThinkingDataGoogle getInstance() {
        return INSTANCE;
    }

    public void logWithProperties(String event, Map<String, Object> properties) {
        Log.i("ThinkingData", event + " " + new JSONObject(properties));
    }
}
