/*
 * Receives Firebase Cloud Messaging data messages and turns join-alert pushes into a high-priority
 * notification that opens a session-join deep link. onMessageReceived logs the priorities and
 * passes the data map to handlePushNotification. That method refreshes device info in the native
 * layer and reports the push type for analytics. It then posts the notification only for type
 * JOIN_ALERT with a qcc field, and only when Native.isMakingORInCall returns false, waking the
 * screen first. onNewToken only logs the token.
 */
package com.vuforia.Chalk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.vuforia.chalk.howden.virtualexpert.R;

import java.util.Map;

public class MessagingService extends FirebaseMessagingService {

    /**
     * ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, so the lock can be released at once;
     * ON_AFTER_RELEASE resets the user-activity timer on release, which keeps the screen lit a
     * little longer.
     */
    private void wakeDevice() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        int levelAndFlags = (PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE);

        PowerManager.WakeLock screenLock = powerManager.newWakeLock(levelAndFlags, "fcm");
        screenLock.acquire();
        screenLock.release();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The delivered priority can be lower than the requested one, so logging both shows
        // whether FCM downgraded the message.
        ChalkLogger.info("Remote message received with requested priority: " + remoteMessage.getOriginalPriority() + ", actual priority: " + remoteMessage.getPriority());
        handlePushNotification(remoteMessage.getData());
    }

    @Override
    public void onNewToken(String token) {
        ChalkLogger.info("A new token for the default Firebase project has generated: " + token);
    }

    public void handlePushNotification(Map pushNotificationMap) {
        ChalkLogger.debug("MessagingService.handlePushNotification");
        // Device info is sent to the native layer on every push, whatever its type, before the
        // analytics call.
        String deviceInfoJson = DeviceInfoProvider.buildDeviceInfoJson(this);
        Native.setDeviceInfoJson(deviceInfoJson);

        // A missing type key gives null. It is reported to analytics as an empty string and fails
        // the JOIN_ALERT check, so such a push is only counted.
        String pnType = (String) pushNotificationMap.get("type");
        Native.sendPNReceivedAnalytics(pnType == null ? "" : pnType);

        if (pnType != null && pnType.equals("JOIN_ALERT")) {
            String qcc = (String) pushNotificationMap.get("qcc");
            if (qcc == null) {
                ChalkLogger.warning("MessagingService - dropping push notification - remote message doesn't contain expected qcc field");
                return;
            }

            // Alerts that arrive while this returns true are dropped, not queued.
            if (Native.isMakingORInCall()) {
                ChalkLogger.warning("MessagingService - dropping push notification - can't handle join alert if user is already in a session");
                return;
            }

            wakeDevice();
            // title, body and inviteeUUID are not checked and may be null when passed on.
            String title = (String) pushNotificationMap.get("title");
            String body = (String) pushNotificationMap.get("body");
            String inviteeUUID = (String) pushNotificationMap.get("inviteeUUID");
            showJoinAlertNotification(title, body, qcc, inviteeUUID);
        }
    }

    public void showJoinAlertNotification(String title, String body, String qcc, String inviteeUUID) {
        // Creating a channel whose ID already exists does not add a second one, so this can run on
        // every alert.
        NotificationChannel notificationChannel = new NotificationChannel("JOIN_ALERT", "join alert", NotificationManager.IMPORTANCE_HIGH);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(notificationChannel);

        Intent deepLinkIntent = new Intent(this, DeepLinkJoinSessionActivity.class);
        Uri schemeUri = new Uri.Builder()
               .scheme("vuforiachalk")
               .authority("joinsession")
               .path("/" + qcc)
               .build();
        deepLinkIntent.setData(schemeUri);
        deepLinkIntent.putExtra("source", "fcm");
        deepLinkIntent.putExtra("inviteeUUID", inviteeUUID);
        // NEW_TASK is required to start an activity from a service context. CLEAR_TASK clears the
        // task the activity is launched into.
        deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With request code 0, a later alert for the same URI reuses this PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its extras. FLAG_IMMUTABLE keeps the receiving app from
        // changing it.
        PendingIntent deepLinkPendingIntent = PendingIntent.getActivity(
                this,
                0,
                deepLinkIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(this, "JOIN_ALERT")
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_CALL)
                .setContentIntent(deepLinkPendingIntent);
        // A fixed ID means each new join alert replaces the one already shown instead of stacking.
        int notificationId = 1;

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        notificationManagerCompat.notify(notificationId, builder.build());
    }
}
