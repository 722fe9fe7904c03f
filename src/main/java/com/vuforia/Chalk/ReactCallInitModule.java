/*
 * Native module that keeps its latest instance in a static field, so native code without a React
 * context can reach it. It forwards a join-session link to JS as the deeplinkQCC event through
 * RCTNativeAppEventEmitter.
 */
package com.vuforia.Chalk;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

/**
 * Exposed to JS as "CallInitNative". It hands join-session deep links to JS, which requests the
 * join.
 */
public class ReactCallInitModule extends ReactContextBaseJavaModule {
    private static ReactCallInitModule instance;

    public ReactCallInitModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Each construction overwrites the stored instance, so getInstance returns the module of
        // the latest React context.
        instance = this;
    }

    public static ReactCallInitModule getInstance() {
        return instance;
    }

    @Override
    public String getName() {
        return "CallInitNative";
    }

    public void sendDeeplinkQCC(String link) {
        getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class).emit("deeplinkQCC", link);
    }
}
