// Stand-in for React Native, the JS host runtime, that a desktop JVM can't load (see README).
// The root view keeps the JS app's name and launch properties.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private String jsModuleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        jsModuleName = moduleName;
        appProperties = initialProperties;
        reactInstanceManager.createReactContextIfNeeded();
    }

    public void unmountReactApplication() {
        jsModuleName = null;
        appProperties = null;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }
}
