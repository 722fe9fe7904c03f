/*
 * Links ARCore between JS and the current ArCoreReactActivity. JS calls requestArCoreInstall,
 * which runs on the activity's UI thread. Native code calls sendARCoreInstallStatusUpdateEvent to
 * push the support state, the install state and the enabled flag to JS. Both methods do nothing
 * when no activity instance exists.
 */
package com.vuforia.Chalk;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

/**
 * Exposed to JS as "PermissionNative". JS asks through it for the ARCore install, and it sends JS
 * the ARCore states.
 */
public class ReactPermissionModule extends ReactContextBaseJavaModule {
    private static ReactPermissionModule instance;

    public ReactPermissionModule(ReactApplicationContext reactContext) {
        super(reactContext);
        instance = this;
        // The activity waits for this module before it sends the ARCore states.
        ArCoreReactActivity activity = ArCoreReactActivity.getInstance();
        // When no activity exists yet, this constructor leaves the ready flag unset.
        if (activity != null) activity.setPermissionModuleReady(true);
    }

    public static ReactPermissionModule getInstance() {
        return instance;
    }

    @Override
    public String getName() {
        return "PermissionNative";
    }

    @ReactMethod
    public void requestArCoreInstall() {
        ArCoreReactActivity activity = ArCoreReactActivity.getInstance();
        if (activity != null) activity.runOnUiThread(activity::requestArCoreInstall);
    }

    public void sendARCoreInstallStatusUpdateEvent() {
        ArCoreReactActivity activity = ArCoreReactActivity.getInstance();
        if (activity == null) return;
        WritableMap status = new WritableNativeMap();
        // The states are sent as their toString names, such as SUPPORTED or INSTALL_REQUESTED;
        // ArCoreTest compares against these names.
        status.putString("supportState", activity.getSupportState().toString());
        status.putString("installState", activity.getInstallState().toString());
        status.putBoolean("isArCoreEnabled", activity.isArCoreEnabled());
        getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class).emit("ARCoreInstallStatusUpdateEvent", status);
    }
}
