/*
 * Builds a JSON string holding the manufacturer, the model, the Android release and
 * ChalkApplication.getBuildInfo's "name (code)" text.
 */
package com.vuforia.Chalk;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes the device and the app for the native core.
 */
public final class DeviceInfoProvider {
    private DeviceInfoProvider() {
    }

    public static String buildDeviceInfoJson(Context context) {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("manufacturer", Build.MANUFACTURER);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("androidVersion", Build.VERSION.RELEASE);
            deviceInfo.put("appVersion", ChalkApplication.getBuildInfo());
        } catch (JSONException e) {
            ChalkLogger.error("Unable to build the device info: " + e.getMessage());
        }
        return deviceInfo.toString();
    }
}
