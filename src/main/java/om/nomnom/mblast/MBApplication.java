/*
 * Keeps the application context in a static field for code that has no Context of its own. At
 * startup it reads the asset config.json as UTF-8 JSON into ConfigBean, and stops the launch when
 * the asset cannot be opened or parsed.
 */
package om.nomnom.mblast;

import android.app.Application;
import android.content.Context;

import com.adjust.android.sdk.model.ConfigBean;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class MBApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The billing config ships with the app as an asset.
        try (InputStreamReader reader = new InputStreamReader(getAssets().open("config.json"), StandardCharsets.UTF_8)) {
            ConfigBean.setConfig(new Gson().fromJson(reader, ConfigBean.class));
        } catch (Exception e) {
            throw new IllegalStateException("config.json", e);
        }
    }
}
