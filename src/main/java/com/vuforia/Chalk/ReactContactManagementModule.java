/*
 * Looks up one raw contact in the ContactsContract Data table and flattens its name, email and
 * phone rows into one map, in the shape that ChalkContact.fromReadableNativeMap reads. Like the
 * other modules, it keeps its latest instance in a static field for callers outside React. The
 * result array holds zero maps when no row matches and one map otherwise.
 */
package com.vuforia.Chalk;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

/**
 * Exposed to JS as "ContactManagementNative". It reads contacts from the device.
 */
public class ReactContactManagementModule extends ReactContextBaseJavaModule {
    private static ReactContactManagementModule instance;

    public ReactContactManagementModule(ReactApplicationContext reactContext) {
        super(reactContext);
        instance = this;
    }

    public static ReactContactManagementModule getInstance() {
        return instance;
    }

    @Override
    public String getName() {
        return "ContactManagementNative";
    }

    /**
     * The device contact with this raw contact id: one map per contact found, with rawContactId,
     * givenName, familyName, emailAddress and phoneNumber.
     */
    public ReadableNativeArray getDeviceContact(String rawContactId) {
        WritableNativeArray contacts = new WritableNativeArray();
        // Stays null until the first row arrives. That is why an unknown id gives an empty array,
        // not a map that holds only the id.
        WritableNativeMap contact = null;
        // Try-with-resources closes the cursor even when a column lookup throws. The projection
        // asks only for the MIME type and the generic DATA1 to DATA3 columns. GIVEN_NAME,
        // FAMILY_NAME, ADDRESS and NUMBER are aliases of those columns, so getColumnIndexOrThrow
        // finds them.
        try (Cursor cursor = getReactApplicationContext().getContentResolver().query(Data.CONTENT_URI,
                new String[] {Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3},
                Data.RAW_CONTACT_ID + " = ?", new String[] {rawContactId}, null)) {
            // A null cursor from the resolver skips the loop and leads to an empty result.
            while (cursor != null && cursor.moveToNext()) {
                if (contact == null) {
                    contact = new WritableNativeMap();
                    contact.putString("rawContactId", rawContactId);
                }
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(Data.MIMETYPE));
                // Rows of other MIME types are ignored. When several rows share a type, the last
                // one read overwrites the earlier value; two phone rows leave only the second
                // number.
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.putString("givenName", cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.GIVEN_NAME)));
                    contact.putString("familyName", cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.FAMILY_NAME)));
                } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.putString("emailAddress", cursor.getString(cursor.getColumnIndexOrThrow(Email.ADDRESS)));
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.putString("phoneNumber", cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER)));
                }
            }
        }
        if (contact != null) contacts.pushMap(contact);
        return contacts;
    }
}
