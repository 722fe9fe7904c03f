// Stand-in for React Native, the JS host runtime, that a desktop JVM can't load (see README).
// What Java sends to JS modules is kept in order, so a run can read what JS received;
// getCurrentActivity is the activity last resumed.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<List<Object>> jsCalls = new CopyOnWriteArrayList<>();
    private List<NativeModule> nativeModules = new ArrayList<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** Each call on the returned module is kept as [module name, method name, arguments...]. */
    public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(Proxy.newProxyInstance(moduleInterface.getClassLoader(),
                new Class<?>[] {moduleInterface}, (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>(List.of(moduleInterface.getSimpleName(), method.getName()));
                    if (args != null) call.addAll(Arrays.asList(args));
                    jsCalls.add(call);
                    return null;
                }));
    }

    public List<List<Object>> getJSCalls() {
        return jsCalls;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : nativeModules) {
            if (moduleInterface.isInstance(module)) return moduleInterface.cast(module);
        }
        return null;
    }

    public void setNativeModules(List<NativeModule> modules) {
        nativeModules = modules;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
