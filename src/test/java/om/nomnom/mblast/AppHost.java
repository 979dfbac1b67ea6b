package om.nomnom.mblast;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adjust.android.sdk.callback.AdjustCallbackManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as the program does: Robolectric builds MBApplication, then AppActivity. */
public abstract class AppHost {
    protected AppActivity activity;

    @Before
    public void startApp() {
        // setup() runs create, start and resume; Robolectric has already built MBApplication, so
        // ConfigBean is loaded.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void finishDelayedWork() {
        // GooglePayManager's singleton outlives the test: let its delayed pending-purchase reset run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Messages of Log calls captured by Robolectric under this tag, oldest first.
     */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs what is due on the main looper and gives background work a moment. */
    public static void settle() throws InterruptedException {
        // idleFor advances the fake clock by 100 ms without waiting; the real sleep lets
        // background threads progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(50);
    }

    /** The data of the nth (from 1) callback to the game named method, waiting for it up to 10 s. */
    public static String awaitCallback(String method, int nth) throws InterruptedException {
        for (int round = 0; round < 200; round++) {
            int seen = 0;
            for (String message : logs(AdjustCallbackManager.TAG)) {
                // The name must be followed by a space, so "paid" never matches "paidError".
                if (message.startsWith(method + " ") && ++seen == nth) {
                    return message.substring(method.length() + 1);
                }
            }
            settle();
        }
        throw new AssertionError("no callback " + method + " #" + nth + " in " + logs(AdjustCallbackManager.TAG));
    }
}
