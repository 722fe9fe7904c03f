/*
 * Robolectric tests of how ArCoreReactActivity reports the ARCore support, install and enable
 * states. The results are checked in the ARCoreInstallStatusUpdateEvent that JS receives, in the
 * activity's getters, and in the analytics events that Native records. Each test fakes the ARCore
 * package in the shadow package manager, cold-starts MainActivity through AppHost.launch, and
 * waits for the event, which arrives on another thread.
 */
package com.vuforia.Chalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.facebook.react.bridge.ReadableMap;
import com.google.ar.core.InstallActivity;
import com.vuforia.Chalk.ArCoreReactActivity.ArCoreInstallState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ArCoreTest {
    private static final String STATUS_EVENT = "ARCoreInstallStatusUpdateEvent";

    @Before
    public void statesStartUnknown() {
        // These holders are static and outlive each test. Without this reset, the "UNKNOWN -> ..."
        // transitions asserted below would start from whatever state the previous test left.
        ArCoreReactActivity.supportState.value = ArCoreReactActivity.ArCoreSupportState.UNKNOWN;
        ArCoreReactActivity.installState.value = ArCoreInstallState.UNKNOWN;
        ArCoreReactActivity.enableState.value = ArCoreReactActivity.ArCoreEnableState.UNKNOWN;
    }

    /**
     * Registers com.google.ar.core with a version code and an application enabled flag. The tests
     * call it a second time to flip the enabled flag while the activity is running.
     */
    private static void installArCore(boolean enabled) {
        PackageInfo arCore = new PackageInfo();
        arCore.packageName = "com.google.ar.core";
        arCore.setLongVersionCode(262080300L);
        arCore.applicationInfo = new ApplicationInfo();
        arCore.applicationInfo.packageName = arCore.packageName;
        arCore.applicationInfo.enabled = enabled;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(arCore);
    }

    /**
     * Matches by substring, so the expected text only needs to appear inside a recorded event.
     */
    private static boolean analyticsHas(String stateChange) {
        return Native.getAnalyticsEvents().stream().anyMatch(event -> event.contains(stateChange));
    }

    @Test
    public void resumeWithArCoreInstalledTellsJsItIsSupportedAndInstalled() throws InterruptedException {
        installArCore(true);
        AppHost.launch(new Intent());

        ReadableMap status = (ReadableMap) AppHost.awaitJsEvent(STATUS_EVENT);
        assertEquals("SUPPORTED INSTALLED", status.getString("supportState") + " " + status.getString("installState"));
        assertTrue(status.getBoolean("isArCoreEnabled"));
        assertTrue(analyticsHas("Support Check: ARCoreSupportState Changed (UNKNOWN -> SUPPORTED)"));
        assertTrue(analyticsHas("Install Check: ARCoreInstallState Changed (UNKNOWN -> INSTALLED)"));
    }

    @Test
    public void installRequestFromJsFollowsArCoreAndIsRequestedAgainOnResume() throws InterruptedException {
        ActivityController<MainActivity> launcher = AppHost.launch(new Intent());
        // With no ARCore package faked, the support check fails and records this analytics text.
        assertTrue(analyticsHas("Support Check, Unable to see check ARCore support"));

        AppHost.jsModule(ReactPermissionModule.class).requestArCoreInstall();
        // An install request from JS starts ARCore's InstallActivity, and JS is then told
        // INSTALL_REQUESTED with ARCore not enabled.
        assertEquals(InstallActivity.class.getName(), shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());
        ReadableMap status = (ReadableMap) AppHost.awaitJsEvent(STATUS_EVENT);
        assertEquals("INSTALL_REQUESTED", status.getString("installState"));
        assertFalse(status.getBoolean("isArCoreEnabled"));

        installArCore(true);
        // Pausing and resuming after ARCore appears makes the activity check the install again,
        // which moves the state from INSTALL_REQUESTED to INSTALLED.
        launcher.pause().resume();
        assertEquals(ArCoreInstallState.INSTALLED, launcher.get().getInstallState());
        assertTrue(analyticsHas("ARCore Installation: ARCoreInstallState Changed (INSTALL_REQUESTED -> INSTALLED)"));
    }

    @Test
    public void arCoreIsEnabledOnlyWhenInstalledAndItsPackageIsEnabled() throws InterruptedException {
        installArCore(false);
        MainActivity activity = AppHost.launch(new Intent()).get();
        AppHost.awaitJsEvent(STATUS_EVENT);
        assertFalse(activity.isArCoreEnabled());

        installArCore(true);
        assertTrue(activity.isArCoreEnabled());

        // With the package deleted, isArCoreEnabled is false both before and after
        // getInstallState. The install state then reads REQUIRE_UPDATE and the static enable state
        // reads DISABLED.
        shadowOf(activity.getPackageManager()).deletePackage("com.google.ar.core");
        assertFalse(activity.isArCoreEnabled());
        assertEquals(ArCoreInstallState.REQUIRE_UPDATE, activity.getInstallState());
        assertFalse(activity.isArCoreEnabled());
        assertEquals(ArCoreReactActivity.ArCoreEnableState.DISABLED, ArCoreReactActivity.enableState.getValue());
    }
}
