package com.vuforia.Chalk;

import com.facebook.react.ReactInstanceManager;

import java.util.Arrays;

/**
 * Holds the app's React instance, built once with the app's native modules.
 */
public final class ReactPackageHolder {
    private static ReactInstanceManager reactInstanceManager;

    private ReactPackageHolder() {
    }

    public static synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = ReactInstanceManager.builder()
                    .setApplication(ChalkApplication.getInstance())
                    .addPackage(reactContext -> Arrays.asList(
                            new ReactMessageComposerModule(reactContext),
                            new ReactCallInitModule(reactContext),
                            new ReactPermissionModule(reactContext),
                            new ReactLoginModule(reactContext),
                            new ReactContactManagementModule(reactContext)))
                    .build();
        }
        return reactInstanceManager;
    }

    /** Destroys the React instance, so that the next start builds a new one. */
    public static synchronized void release() {
        if (reactInstanceManager != null) {
            reactInstanceManager.destroy();
            reactInstanceManager = null;
        }
    }
}
