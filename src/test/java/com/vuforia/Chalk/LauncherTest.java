/*
 * Checks, under Robolectric, how the launcher activity starts the JS app named ChalkMain. It
 * covers the launch properties it passes, the route chosen when none is given, what a second
 * instance that is not task root does, the lock-screen window flags and the teardown on destroy.
 * Each test first sets state through Native's static setters or
 * ArCoreReactActivity.authenticatedUser, then launches through AppHost. It reads the results back
 * from the activity's root view, its window attributes and ReactPackageHolder's shared instance
 * manager.
 */
package com.vuforia.Chalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
import static android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * ORing the four flags gives one mask: masking the window flags with it yields the mask itself
     * only when all four are set, and zero only when all four are clear.
     */
    private static final int LOCK_SCREEN = FLAG_KEEP_SCREEN_ON | FLAG_SHOW_WHEN_LOCKED | FLAG_DISMISS_KEYGUARD | FLAG_TURN_SCREEN_ON;

    @Test
    public void launchStartsChalkMainWithPropertiesFromTheIntentAndTheHost() {
        // Only the email is set here, so the launch is expected to pass it as botModeEmail while
        // botModePass comes through as an empty string.
        ShadowSystemProperties.override("-DCHALK_BOT_MODE_EMAIL", "bot@example.com");
        Native.setDeviceVerifiedToSupportARMode(true);
        Native.setCloudEnvironment("dev", "42");
        Intent intent = new Intent().putExtra("initialRoute", "PostCallSurveyScreen").putExtra("priorCallId", "call-1")
                .putExtra("priorCallRole", "expert").putExtra("evaluationTimeUp", true);

        ReactRootView root = AppHost.rootView(AppHost.launch(intent).get());

        assertEquals("ChalkMain", root.getJSModuleName());
        Bundle properties = root.getAppProperties();
        // Boolean inputs arrive as "YES" or "NO" strings: evaluationTimeUp=true gives "YES", the
        // verified AR flag gives isARSupported "YES", and needCameraAccess, never set, gives "NO".
        for (String[] expected : new String[][] {{"initialRoute", "PostCallSurveyScreen"}, {"priorCallId", "call-1"},
                {"priorCallRole", "expert"}, {"evaluationTimeUp", "YES"}, {"needCameraAccess", "NO"}, {"lastSessionId", ""},
                {"isARSupported", "YES"}, {"botModeEmail", "bot@example.com"}, {"botModePass", ""}, {"cloudEnvironment", "dev"},
                {"PORTAL_API_BASE_URL", Native.getPortalAPIBaseURL()}, {"buildInfoString", "1.0 (1)"}}) {
            // The key doubles as the assertion message, so a failure names the property that
            // differed.
            assertEquals(expected[0], expected[1], properties.getString(expected[0]));
        }
        // Unlike the other flags, this one is stored as a real boolean rather than a "YES" string.
        assertTrue(properties.getBoolean("ENABLE_DEVELOPER_OPTIONS"));
    }

    @Test
    public void withoutARouteAUserStartsAtHomeAndAnAnonymousOneAtLoading() {
        Bundle user = new Bundle();
        ArCoreReactActivity.authenticatedUser = user;
        // With a user bundle that has no anonymous flag and no initialRoute extra, the launch
        // picks HomeScreen.
        assertEquals("HomeScreen", AppHost.rootView(AppHost.launch(new Intent()).get()).getAppProperties().getString("initialRoute"));

        // This changes the same Bundle instance already assigned to authenticatedUser, so the next
        // launch sees an anonymous user.
        user.putBoolean("anonymous", true);
        // An empty initialRoute is treated like a missing one, so the choice still falls to the
        // user check.
        Bundle properties = AppHost.rootView(AppHost.launch(new Intent().putExtra("initialRoute", "")).get()).getAppProperties();
        assertEquals("InitialLoadingScreen", properties.getString("initialRoute"));
        // An anonymous user's bundle is not passed on to JS.
        assertNull(properties.getBundle("authenticatedUser"));
    }

    @Test
    public void aSecondInstanceThatIsNotTaskRootFinishesAndLeavesTheRootsReactInstance() {
        AppHost.launch(new Intent());
        ReactInstanceManager shared = ReactPackageHolder.getReactInstanceManager();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class);
        // With isTaskRoot false, create is expected to finish the activity without giving it a
        // root view.
        shadowOf(second.get()).setIsTaskRoot(false);
        assertTrue(second.create().get().isFinishing());
        assertNull(AppHost.rootView(second.get()));

        // Destroying the finished duplicate must leave the first launch's manager in the holder,
        // with its React context still alive.
        second.destroy();
        assertSame(shared, ReactPackageHolder.getReactInstanceManager());
        assertNotNull(shared.getCurrentReactContext());
    }

    @Test
    public void lockScreenFlagSetsOrClearsTheWindowFlags() {
        ActivityController<MainActivity> launcher = AppHost.launch(new Intent().putExtra("lockScreenFlag", 2));
        assertEquals(LOCK_SCREEN, launcher.get().getWindow().getAttributes().flags & LOCK_SCREEN);

        // A new intent is delivered between pause and resume, the order Android uses for an
        // activity already running; flag 1 clears all four window flags.
        launcher.pause().newIntent(new Intent().putExtra("lockScreenFlag", 1)).resume();
        assertEquals(0, launcher.get().getWindow().getAttributes().flags & LOCK_SCREEN);

        launcher.pause().newIntent(new Intent().putExtra("lockScreenFlag", 3)).resume();
        // Flag 3 matches neither known value, so only a log line is expected.
        assertTrue(AppHost.logged("Received unrecognized lock screen flag!"));
    }

    @Test
    public void destroyUnmountsTheRootAndReleasesTheReactInstance() {
        ActivityController<MainActivity> launcher = AppHost.launch(new Intent());
        ReactRootView root = AppHost.rootView(launcher.get());
        ReactInstanceManager manager = ReactPackageHolder.getReactInstanceManager();

        // In ReactInstanceManager, destroy nulls the current context, and unmounting the root
        // nulls its module name; afterwards the holder hands out a different manager.
        launcher.pause().stop().destroy();

        assertNull(root.getJSModuleName());
        assertNull(manager.getCurrentReactContext());
        assertNotSame(manager, ReactPackageHolder.getReactInstanceManager());
    }
}
