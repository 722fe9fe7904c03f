package com.vuforia.Chalk;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Exposed to JS as "LoginNative". JS reports through it whether its login process has a logged-in
 * user.
 */
public class ReactLoginModule extends ReactContextBaseJavaModule {
    private static volatile boolean reactLoginProcessIsUserLoggedIn = false;

    public ReactLoginModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LoginNative";
    }

    @ReactMethod
    public void setReactLoginProcessIsUserLoggedIn(boolean isUserLoggedIn) {
        reactLoginProcessIsUserLoggedIn = isUserLoggedIn;
    }

    public static boolean getReactLoginProcessIsUserLoggedIn() {
        return reactLoginProcessIsUserLoggedIn;
    }
}
