package com.vuforia.Chalk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** The app on its Robolectric host, and what JS receives from it. */
final class AppHost {
    private AppHost() {
    }

    /** A cold start of the launcher activity, on a device without the Play Store's install service. */
    static ActivityController<MainActivity> launch(Intent intent) {
        ReactPackageHolder.release();
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.play.core.install.BIND_INSTALL_SERVICE");
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static ReactRootView rootView(MainActivity activity) {
        return (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static <T extends NativeModule> T jsModule(Class<T> moduleClass) {
        return ReactPackageHolder.getReactInstanceManager().getCurrentReactContext().getNativeModule(moduleClass);
    }

    /** Each as [module, method, event name, data]. */
    static List<List<Object>> jsCalls() {
        return ReactPackageHolder.getReactInstanceManager().getCurrentReactContext().getJSCalls();
    }

    /** Waits up to five seconds for what another thread does. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** The data of the first event of that name that JS receives within five seconds, or null. */
    static Object awaitJsEvent(String eventName) throws InterruptedException {
        Supplier<Optional<List<Object>>> event = () -> jsCalls().stream().filter(call -> call.get(2).equals(eventName)).findFirst();
        await(() -> event.get().isPresent());
        return event.get().map(call -> call.get(3)).orElse(null);
    }

    static boolean logged(String message) {
        return ShadowLog.getLogsForTag("Chalk").stream().anyMatch(log -> log.msg.equals(message));
    }
}
