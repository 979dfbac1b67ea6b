package om.nomnom.mblast.util;

import java.util.HashMap;

import lib.sdk.core.base.analytics.ThinkingDataGoogle;

/**
 * Reports the scripts' events through the app's analytics channel.
 */
public class AnalyticsUtil {

    /**
     * Both overloads end here, so this is the one place the analytics channel is called.
     */
    public static void onEvent(String eventName, HashMap<String, Object> properties) {
        ThinkingDataGoogle.getInstance().logWithProperties(eventName, properties);
    }

    /** A plain value goes as the property "value"; none when it is null or empty. */
    public static void onEvent(String eventName, String value) {
        HashMap<String, Object> properties = new HashMap<>();
        if (value != null && !value.isEmpty()) {
            properties.put("value", value);
        }
        // The event is still sent when there is no value, with an empty property map.
        onEvent(eventName, properties);
    }
}
