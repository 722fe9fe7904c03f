package com.vuforia.Chalk;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric as its Android host (mvn -q test -Dtest=Start): launches the
 * launcher activity that the manifest names, then prints the JS app and its launch properties.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        ChalkApplication app = (ChalkApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher: " + launch.getComponent().getClassName());
        ReactRootView root = AppHost.rootView(AppHost.launch(launch).get());
        System.out.println("JS app: " + root.getJSModuleName());
        Bundle properties = root.getAppProperties();
        for (String key : properties.keySet()) {
            System.out.println("  " + key + " = " + properties.get(key));
        }
    }
}
