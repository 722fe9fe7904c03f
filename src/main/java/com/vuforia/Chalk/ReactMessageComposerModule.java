/*
 * React Native bridge module, registered as "MessageComposerNative", that sends an invite by text
 * or email through another app and then records the invitee in the native address book.
 * composeMessage builds an SMS or mailto intent and checks that some activity can handle it. If
 * one can, it starts that activity and records the contact; if not, it shows an alert dialog on
 * the current activity. Recording either inserts a device contact found by rawContactId or adds a
 * direct entry built from name fields, then emits refreshListEvent to JavaScript.
 */
package com.vuforia.Chalk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.vuforia.chalk.howden.virtualexpert.R;

import java.util.List;

public class ReactMessageComposerModule extends ReactContextBaseJavaModule{

    /**
     * Used for the package manager, for starting activities, for the current activity that dialogs
     * need, and for emitting events to JavaScript.
     */
    private ReactContext applicationContext;

    public ReactMessageComposerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.applicationContext = reactContext;
    }

    @Override
    public String getName() {
        return "MessageComposerNative";
    }

    /**
     * Empty stubs. React Native's NativeEventEmitter calls addListener and removeListeners on the
     * module, and sendEvent emits regardless of them.
     */
    @ReactMethod
    public void removeListeners(Integer count) {
    }

    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void composeMessage(ReadableMap contact, String inviteType, String inviteDestination, String inviteBody) {

        // Any inviteType other than "text" or "email" does nothing at all.
        if(inviteType.equals("text")) {

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.putExtra("address", inviteDestination);
            intent.putExtra("sms_body", inviteBody);
            // This MIME type targets the messaging app; the recipient and text go in as the
            // "address" and "sms_body" extras.
            intent.setType("vnd.android-dir/mms-sms");
            // Needed because the activity is started from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PackageManager pm = applicationContext.getPackageManager();
            // Checking for a handler first avoids the ActivityNotFoundException that startActivity
            // would throw when no app can take the intent.
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (activities.size() > 0) {

                applicationContext.startActivity(intent);
                // The contact is recorded once the composer opens, whether or not the user
                // actually sends the message.
                addInvitedContactToChalkAddressBook(contact, inviteType, inviteDestination);

            } else {

                AlertDialog.Builder alertBox = new AlertDialog.Builder(applicationContext.getCurrentActivity());
                alertBox.setTitle(R.string.invite_failure_alert).setMessage(R.string.invite_unable_to_send_text).setPositiveButton(R.string.alert_ok ,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // just acknowledge the message
                    }
                });
                alertBox.show();
            }

        } else if (inviteType.equals("email")) {

            String emailAddresses[] = {inviteDestination};
            Intent intent = new Intent(Intent.ACTION_SENDTO);

            // The bare mailto: data limits matching apps to email clients; the recipient goes in
            // EXTRA_EMAIL as an array instead.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Let's Chalk!");
            intent.putExtra(Intent.EXTRA_TEXT, inviteBody);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PackageManager pm = applicationContext.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (activities.size() > 0) {

                applicationContext.startActivity(intent);
                addInvitedContactToChalkAddressBook(contact, inviteType, inviteDestination);

            } else {

                AlertDialog.Builder alertBox = new AlertDialog.Builder(applicationContext.getCurrentActivity());
                alertBox.setTitle(R.string.invite_failure_alert).setMessage(R.string.invite_unable_to_send_email).setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // just acknowledge the message
                    }
                });
                alertBox.show();
            }
        }
    }

    private void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        // Goes out through RCTNativeAppEventEmitter; refreshListEvent is sent with null params.
        reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit(eventName, params);
    }

    /**
     * Adds the invitee to the native address book unless they are already there, then tells
     * JavaScript to refresh its list.
     */
    private void addInvitedContactToChalkAddressBook(ReadableMap contact, String inviteType, String inviteDestination) {
        // rawContactId stays empty when the key is absent, which selects the direct-entry branch.
        // A key holding null returns early, with no insert and no refresh event.
        String rawContactId = "";
        if (contact.hasKey("rawContactId")) rawContactId = contact.getString("rawContactId");
        if (rawContactId == null) return;
        if (!rawContactId.isEmpty()) {
            boolean inChalkAddressBook = Native.isUserInChalkAddressBook(rawContactId);
            // An existing entry returns before sendEvent, so no refresh event is emitted.
            if (inChalkAddressBook) return;

            ReadableNativeArray contacts = ReactContactManagementModule.getInstance().getDeviceContact(rawContactId);
            // Only exactly one match is inserted; zero or several matches just log a warning.
            if (contacts != null && contacts.size() == 1) {
                ReadableNativeMap map = contacts.getMap(0);
                if (map != null) {
                    ChalkContact chalkContact = ChalkContact.fromReadableNativeMap(map);
                    Native.insertInvitedUserIntoChalkAddressBook(chalkContact);
                }
            } else {
                ChalkLogger.warning("addInvitedContactToChalkAddressBook: Contact has a raw contact ID but not found in the address book");
            }
        } else {
            // Missing name keys stay empty. For a text invite the email is empty and the phone
            // number is not stored in this entry.
            String first_name = "";
            if (contact.hasKey("givenName")) first_name = contact.getString("givenName");
            String last_name = "";
            if (contact.hasKey("familyName")) last_name = contact.getString("familyName");

            String email_address = "";
            if (inviteType.equals("email")) email_address = inviteDestination;

            Native.insertDirectEntryUserIntoChalkAddressBook(email_address, first_name, last_name);
        }

        // Reached after every insert and also after the not-found warning, so the list refreshes
        // even when nothing was added.
        sendEvent(applicationContext,"refreshListEvent", null);
    }
}
