/*
 * Hosts the game. On creation it first publishes itself through ActivityProvider, then initializes
 * the GooglePayManager singleton with itself, so anything billing setup reaches through
 * ActivityProvider already finds the activity.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

import app.googlepay.GooglePayManager;
import om.nomnom.mblast.util.ActivityProvider;

/**
 * The activity the game runs in.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityProvider.setActivity(this);
        GooglePayManager.getInstance().initialize(this);
    }
}
