package om.nomnom.mblast.util;

import android.widget.Toast;

import om.nomnom.mblast.MBApplication;

public class ToastUtil {

    /** Shows the text as a short toast; callable from any thread. */
    public static void show(final String text) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so no activity is needed, only
                // MBApplication.onCreate.
                Toast.makeText(MBApplication.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
