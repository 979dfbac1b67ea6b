package om.nomnom.mblast.util;

import android.os.Looper;

import lib.sdk.core.base.MainHandler;

public class ThreadUtil {

    /** Runs the task on the main thread: at once when already there, else posted to it. */
    public static void runOnMainThread(Runnable task) {
        // On the main thread the task has run before this returns; from any other thread it runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MainHandler.getInstance().post(task);
        }
    }
}
