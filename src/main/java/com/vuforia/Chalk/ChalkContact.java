/*
 * Holds one address-book contact as five final strings. fromReadableNativeMap builds one from the
 * map that getDeviceContact produces, so a key missing from that map becomes an empty string
 * rather than null; a contact with no email row is one example.
 */
package com.vuforia.Chalk;

import com.facebook.react.bridge.ReadableNativeMap;

/**
 * A contact of the Chalk address book.
 */
public class ChalkContact {
    public final String rawContactId;
    public final String givenName;
    public final String familyName;
    public final String emailAddress;
    public final String phoneNumber;

    public ChalkContact(String rawContactId, String givenName, String familyName, String emailAddress, String phoneNumber) {
        this.rawContactId = rawContactId;
        this.givenName = givenName;
        this.familyName = familyName;
        this.emailAddress = emailAddress;
        this.phoneNumber = phoneNumber;
    }

    /** From a map of ReactContactManagementModule.getDeviceContact; a missing value is empty. */
    public static ChalkContact fromReadableNativeMap(ReadableNativeMap map) {
        return new ChalkContact(value(map, "rawContactId"), value(map, "givenName"), value(map, "familyName"),
                value(map, "emailAddress"), value(map, "phoneNumber"));
    }

    private static String value(ReadableNativeMap map, String key) {
        // A key that is present but holds null also gives an empty string, so a ChalkContact built
        // by fromReadableNativeMap has no null field.
        return map.hasKey(key) && map.getString(key) != null ? map.getString(key) : "";
    }
}
