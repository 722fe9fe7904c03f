/*
 * Feeds RemoteMessages to MessagingService.onMessageReceived and checks the notifications posted,
 * read through Robolectric's NotificationManager shadow. It also checks the analytics and
 * push-token deregistration lists that Native keeps in memory, and the deeplinkQCC event sent to
 * JS. A join alert's notification tap is launched into the app, and the outcome depends on
 * Native's signed-in UUID compared with the message's inviteeUUID, and on ReactLoginModule's
 * logged-in flag.
 */
package com.vuforia.Chalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private static List<Notification> notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static void receive(Map<String, String> data) {
        // Each call sets up a fresh service through Robolectric; "chalk" is only the address given
        // to the message builder.
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage.Builder("chalk").setData(data).build());
    }

    /** Receives a join alert for the invitee and taps its notification; returns the tap's intent. */
    private static Intent joinAlertTapped(String qcc, String inviteeUUID) {
        receive(Map.of("type", "JOIN_ALERT", "qcc", qcc, "title", "Join " + qcc, "body", "Ann calls", "inviteeUUID", inviteeUUID));
        // getSavedIntent recovers the intent wrapped in the notification's PendingIntent, which is
        // what a tap would send.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        // Launching the opened tap intent plays the user's tap on the notification.
        AppHost.launch(DeepLinkTest.open(tap));
        return tap;
    }

    @Test
    public void joinAlertPostsANotificationWhoseTapJoinsForTheSignedInUser() throws InterruptedException {
        Native.signIn("u1");
        Intent tap = joinAlertTapped("QCC1", "u1");

        assertTrue(Native.getAnalyticsEvents().contains("PNReceived: JOIN_ALERT"));
        Notification notification = notifications().get(0);
        assertEquals("Join QCC1", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ann calls", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("fcm", tap.getStringExtra("source"));
        // Because the signed-in UUID u1 matches the invitee, the qcc reaches JS as a joinsession
        // deeplink.
        assertEquals("vuforiachalk://joinsession/QCC1", AppHost.awaitJsEvent("deeplinkQCC"));
    }

    @Test
    public void joinLinkNotForTheSignedInUserIsDroppedAndDeregisteredUnlessJsHasAUser() throws InterruptedException {
        Native.signIn("u2");
        // The invitee u1 differs from the signed-in u2, so the link is dropped and u1's token
        // deregistered.
        joinAlertTapped("QCC2", "u1");
        assertDroppedWithTokenDeregistered("u1");

        Native.signOut();
        // With nobody signed in, Native.tryLogin is false, and the invite for u3 is dropped the
        // same way.
        joinAlertTapped("QCC3", "u3");
        assertDroppedWithTokenDeregistered("u3");

        // JS now reports a logged-in user while Native still has none, so the link is dropped with
        // a log line but u4's token is kept.
        AppHost.jsModule(ReactLoginModule.class).setReactLoginProcessIsUserLoggedIn(true);
        joinAlertTapped("QCC4", "u4");
        assertTrue(AppHost.await(() -> AppHost.logged("Drops deeplink trigger received from fcm push notification"
                + " because login is required but the user is not logged in.")));
        assertFalse(Native.getDeregisteredPushTokenUUIDs().contains("u4"));
        assertNull(AppHost.awaitJsEvent("deeplinkQCC"));
    }

    private static void assertDroppedWithTokenDeregistered(String inviteeUUID) throws InterruptedException {
        assertTrue(AppHost.await(() -> Native.getDeregisteredPushTokenUUIDs().contains(inviteeUUID)));
        assertNull(AppHost.awaitJsEvent("deeplinkQCC"));
    }

    @Test
    public void messagesWithoutQccOrDuringACallPostNothingYetAllAreCounted() {
        // The list is Native's live list, so the slice from before to the end holds only this
        // test's events.
        List<String> events = Native.getAnalyticsEvents();
        int before = events.size();
        receive(Map.of("type", "JOIN_ALERT"));
        Native.setMakingORInCall(true);
        receive(Map.of("type", "JOIN_ALERT", "qcc", "QCC5"));
        // Cleared again so that only the second message arrives during a call.
        Native.setMakingORInCall(false);
        receive(Map.of("title", "no type"));

        assertTrue(notifications().isEmpty());
        // Each of the three messages is counted, and a message without a type is recorded with an
        // empty type after the colon.
        assertEquals(List.of("PNReceived: JOIN_ALERT", "PNReceived: JOIN_ALERT", "PNReceived: "), events.subList(before, events.size()));
    }
}
