/*
 * Robolectric tests that send vuforiachalk links through the system's intent resolution to
 * DeepLinkJoinSessionActivity, then on to MainActivity, and check what JS and Native receive. They
 * cover three cases: a join link that reaches JS only once, soft-configure links that change the
 * cloud environment, and the missed-call dismiss broadcast, which is handled only while the
 * activity is resumed.
 */
package com.vuforia.Chalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /** Opens the link as the system does; returns the intent that the deep-link activity hands on. */
    static Intent open(Intent view) {
        // Resolving first checks that the manifest routes the link to the deep-link activity. That
        // activity must then have finished itself, and the intent it started is what the test
        // passes to MainActivity.
        assertEquals(DeepLinkJoinSessionActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Activity deepLink = Robolectric.buildActivity(DeepLinkJoinSessionActivity.class, view).setup().get();
        assertTrue(deepLink.isFinishing());
        return shadowOf(deepLink).getNextStartedActivity();
    }

    static Intent open(String link) {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Test
    public void browserJoinLinkReachesJsOnce() throws InterruptedException {
        Native.signOut();
        ActivityController<MainActivity> launcher = AppHost.launch(open("vuforiachalk://joinsession/ABC123"));
        assertEquals("vuforiachalk://joinsession/ABC123", AppHost.awaitJsEvent("deeplinkQCC"));

        // After the activity is recreated, no deeplinkQCC event is found, so the link is not
        // delivered twice. The null comes only after awaitJsEvent's full five-second wait.
        launcher.recreate();
        assertNull(AppHost.awaitJsEvent("deeplinkQCC"));
    }

    @Test
    public void softConfigureLinkSetsTheCloudEnvironmentOnlyWithAnAccessCode() {
        ActivityController<MainActivity> launcher = AppHost.launch(new Intent());

        launcher.pause().newIntent(open("vuforiachalk://softconfigure/dev")).resume();
        // A soft-configure link without an access code leaves the environment at prod.
        assertEquals("prod", Native.getCloudEnvironment());

        launcher.pause().newIntent(open("vuforiachalk://softconfigure/dev?access_code=42")).resume();
        // With access_code, the environment switches to dev, the code is stored, and an alert
        // announces the switch.
        assertEquals("dev 42", Native.getCloudEnvironment() + " " + Native.getCloudAccessCode());
        assertEquals("Switching cloud environment to DEV", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // A soft-configure link with no environment path leaves dev in place.
        launcher.pause().newIntent(open("vuforiachalk://softconfigure")).resume();
        assertEquals("dev", Native.getCloudEnvironment());
    }

    @Test
    public void missedCallDismissIsReceivedWhileResumedOnly() {
        String received = "Received dismiss intent from missed call notification";
        Native.signIn("u1");
        ActivityController<MainActivity> launcher = AppHost.launch(new Intent());
        Intent dismissed = new Intent("com.vuforia.Chalk.NOTIFICATION_DISMISSED").putExtra("dismissedMissedCallNotification", true);

        launcher.get().sendBroadcast(dismissed);
        // Idling the main looper delivers the broadcast before the log is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.logged(received));

        launcher.pause().stop();
        // Clearing the log means that only a message logged after stop could match.
        ShadowLog.clear();
        launcher.get().sendBroadcast(dismissed);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppHost.logged(received));
    }
}
