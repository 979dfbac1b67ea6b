// Stand-in for the maker's SDK (not available): hands results to the game's scripts, whose engine
// is not here, so each callback is logged as "method data" under the tag "callbackToGame".
package com.adjust.android.sdk.callback;

import android.util.Log;

public class AdjustCallbackManager {
    public static final String TAG = "callbackToGame";
    private static final AdjustCallbackManager INSTANCE = new AdjustCallbackManager();

    public static AdjustCallbackManager getInstance() {
        return INSTANCE;
    }

    public void callbackToGame(String method, String data) {
        Log.i(TAG, method + " " + data);
    }
}
