package com.vuforia.Chalk;

import android.app.Activity;

/**
 * Joins an activity to the React host: the instance manager follows its resume and pause.
 */
public abstract class ChalkActivityBase extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        ReactPackageHolder.getReactInstanceManager().onHostResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReactPackageHolder.getReactInstanceManager().onHostPause(this);
    }
}
