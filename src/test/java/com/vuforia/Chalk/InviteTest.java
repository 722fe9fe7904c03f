/*
 * Robolectric tests of ReactMessageComposerModule.composeMessage, the invite path from JS. An
 * invite opens an SMS or mail composer, adds an entry to Native's Chalk address book and emits
 * refreshListEvent to JS. A test content provider serves the contacts authority with one raw
 * contact, and shadow package entries register the composer app that each test needs. The tests
 * check the started intent, the last address-book entry, how many refreshes JS received, and the
 * alert when no app can take the invite.
 */
package com.vuforia.Chalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.facebook.react.bridge.WritableNativeMap;
import com.vuforia.chalk.howden.virtualexpert.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    /** The device's contacts: raw contact 7 alone. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor uses the caller's projection, and add() by column name fills only columns
            // in that projection. The alias names used below map onto the generic data columns
            // that getDeviceContact requests.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only raw contact 7 has rows. Any other id gets an empty cursor, which
            // getDeviceContact turns into an empty array.
            if (uri.equals(Data.CONTENT_URI) && selectionArgs[0].equals("7")) {
                cursor.newRow().add(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                        .add(StructuredName.GIVEN_NAME, "Ann").add(StructuredName.FAMILY_NAME, "Lee");
                cursor.newRow().add(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).add(Email.ADDRESS, "ann@example.com");
                cursor.newRow().add(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).add(Phone.NUMBER, "+15550007");
            }
            return cursor;
        }

        /**
         * ContentProvider requires these remaining overrides; the tests only query.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The tests read this same list object for its size and its last element after composing.
     */
    private final List<ChalkContact> addressBook = Native.getChalkAddressBook();
    private ReactMessageComposerModule composer;

    @Before
    public void launch() {
        // Each test cold-starts the app so that the composer module belongs to a fresh React
        // context. The contacts provider is registered after launch.
        AppHost.launch(new Intent());
        composer = AppHost.jsModule(ReactMessageComposerModule.class);
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    /**
     * Registers one composer activity with the given filter. The DEFAULT category is added because
     * implicit activity starts resolve only to filters that carry it.
     */
    private static void installApp(IntentFilter filter) {
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName composerApp = new ComponentName("com.example.composer", "com.example.composer.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(composerApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(composerApp, filter);
    }

    private static void installSmsApp() throws IntentFilter.MalformedMimeTypeException {
        // The SMS composer is registered for VIEW with this MIME type; a text invite resolves only
        // to an activity that accepts it.
        installApp(new IntentFilter(Intent.ACTION_VIEW, "vnd.android-dir/mms-sms"));
    }

    private static WritableNativeMap contact(String key, String value) {
        WritableNativeMap contact = new WritableNativeMap();
        contact.putString(key, value);
        return contact;
    }

    private static Intent composed() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Counts the refreshListEvent calls that JS has received from the current React context.
     */
    private static long refreshes() {
        return AppHost.jsCalls().stream().filter(call -> call.get(2).equals("refreshListEvent")).count();
    }

    private List<String> lastEntry() {
        ChalkContact entry = addressBook.get(addressBook.size() - 1);
        return List.of(entry.rawContactId, entry.givenName, entry.familyName, entry.emailAddress, entry.phoneNumber);
    }

    @Test
    public void textInviteOpensTheSmsComposerAndStoresADirectEntry() throws Exception {
        installSmsApp();
        WritableNativeMap contact = contact("givenName", "Bo");
        contact.putString("familyName", "Ng");

        composer.composeMessage(contact, "text", "+15551234", "Join me on Chalk");

        Intent sms = composed();
        assertEquals("+15551234 Join me on Chalk", sms.getStringExtra("address") + " " + sms.getStringExtra("sms_body"));
        // Without a rawContactId, the entry is stored straight from the map. Missing fields are
        // empty, and the phone number passed to composeMessage is not copied into the entry.
        assertEquals(List.of("", "Bo", "Ng", "", ""), lastEntry());
        assertEquals(1, refreshes());
    }

    @Test
    public void emailInviteOpensTheMailComposerAndKeepsTheAddress() {
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        installApp(mail);

        composer.composeMessage(contact("givenName", "Cy"), "email", "cy@example.com", "Join me on Chalk");

        Intent email = composed();
        assertArrayEquals(new String[] {"cy@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Let's Chalk! Join me on Chalk", email.getStringExtra(Intent.EXTRA_SUBJECT) + " " + email.getStringExtra(Intent.EXTRA_TEXT));
        // For email, the address passed to composeMessage is kept in the entry.
        assertEquals(List.of("", "Cy", "", "cy@example.com", ""), lastEntry());
    }

    @Test
    public void aDeviceContactIsCopiedOnceAndAnUnknownOneAddsNothing() throws Exception {
        installSmsApp();
        composer.composeMessage(contact("rawContactId", "7"), "text", "+15550007", "Join me");
        // Raw contact 7 is read from the provider, so the name, email and phone all come from the
        // device rows.
        assertEquals(List.of("7", "Ann", "Lee", "ann@example.com", "+15550007"), lastEntry());
        int entries = addressBook.size();

        // Composing for the same contact again emits no second refresh. The unknown id 99 emits a
        // refresh but adds no entry, as the size check shows.
        composer.composeMessage(contact("rawContactId", "7"), "text", "+15550007", "Join me");
        assertEquals(1, refreshes());
        composer.composeMessage(contact("rawContactId", "99"), "text", "+15550099", "Join me");
        assertEquals(2, refreshes());
        assertEquals(entries, addressBook.size());
    }

    @Test
    public void withoutAnAppForTheInviteTheAlertShowsAndNothingIsRecorded() {
        int entries = addressBook.size();

        // With no composer app registered, each failing channel shows the failure alert with its
        // own message: one for text and another for email.
        composer.composeMessage(contact("givenName", "Di"), "text", "+15551111", "Join me");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invite_failure_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invite_unable_to_send_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        composer.composeMessage(contact("givenName", "Di"), "email", "di@example.com", "Join me");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invite_unable_to_send_email),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // An unknown channel such as whatsapp starts nothing either.
        composer.composeMessage(contact("givenName", "Di"), "whatsapp", "+15551111", "Join me");

        // None of the failed invites started an activity, added an entry or sent JS a refresh.
        assertNull(composed());
        assertEquals(entries, addressBook.size());
        assertEquals(0, refreshes());
    }
}
