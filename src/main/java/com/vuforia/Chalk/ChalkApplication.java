package com.vuforia.Chalk;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The manifest's application. It keeps its instance for the parts that have no context of their
 * own.
 */
public class ChalkApplication extends Application {
    private static ChalkApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ChalkApplication getInstance() {
        return instance;
    }

    /** The version name and code, as "name (code)". */
    public static String getBuildInfo() {
        try {
            PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
            return info.versionName + " (" + info.getLongVersionCode() + ")";
        } catch (PackageManager.NameNotFoundException e) {
            ChalkLogger.error("Unable to read the app's own package info");
            return "";
        }
    }
}
