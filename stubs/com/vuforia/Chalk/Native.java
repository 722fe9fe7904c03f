// Stand-in for the JNI face of the app's C++ engine and cloud client (calls, sign-in, push
// registration, analytics, cloud settings, the Chalk address book), which is not in this source.
// It keeps that state in memory; the engine's own flows (sign-in, calls, AR verification) are not
// here, so plain calls set those states.
package com.vuforia.Chalk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Native {
    private static volatile String authenticatedUserUUID = "";
    private static volatile boolean makingOrInCall = false;
    private static volatile boolean deviceVerifiedToSupportARMode = false;
    private static volatile String cloudEnvironment = "prod";
    private static volatile String cloudAccessCode = "";
    private static volatile String deviceInfoJson = "";
    private static final List<String> analyticsEvents = new CopyOnWriteArrayList<>();
    private static final List<String> deregisteredPushTokenUUIDs = new CopyOnWriteArrayList<>();
    private static final List<ChalkContact> chalkAddressBook = new CopyOnWriteArrayList<>();

    private Native() {
    }

    // Sign-in, calls and AR verification: the states that the engine's flows would set

    public static void signIn(String userUUID) {
        authenticatedUserUUID = userUUID;
    }

    public static void signOut() {
        authenticatedUserUUID = "";
    }

    public static void setMakingORInCall(boolean inCall) {
        makingOrInCall = inCall;
    }

    public static void setDeviceVerifiedToSupportARMode(boolean verified) {
        deviceVerifiedToSupportARMode = verified;
    }

    /** True while a user is signed in. */
    public static boolean tryLogin() {
        return !authenticatedUserUUID.isEmpty();
    }

    public static String getAuthenticatedUserUUID() {
        return authenticatedUserUUID;
    }

    public static String getAuthInfo() {
        return tryLogin() ? "{\"userUUID\":\"" + authenticatedUserUUID + "\"}" : "{}";
    }

    public static boolean isMakingORInCall() {
        return makingOrInCall;
    }

    public static boolean isDeviceVerifiedToSupportARMode() {
        return deviceVerifiedToSupportARMode;
    }

    // Push registration

    public static void deregisterThisDevicePushNotificationTokenForUUID(String uuid) {
        deregisteredPushTokenUUIDs.add(uuid);
    }

    public static List<String> getDeregisteredPushTokenUUIDs() {
        return deregisteredPushTokenUUIDs;
    }

    // Cloud settings: the URLs derive from the environment and point at this machine

    public static void setCloudEnvironment(String environment, String accessCode) {
        cloudEnvironment = environment;
        cloudAccessCode = accessCode;
    }

    public static String getCloudEnvironment() {
        return cloudEnvironment;
    }

    public static String getCloudAccessCode() {
        return cloudAccessCode;
    }

    public static String getPortalAPIBaseURL() {
        return "http://localhost/" + cloudEnvironment + "/api/";
    }

    public static String getNetworkTestURL() {
        return "http://localhost/" + cloudEnvironment + "/network-test";
    }

    public static boolean enableDeveloperOptions() {
        return !cloudEnvironment.equals("prod");
    }

    public static void setDeviceInfoJson(String json) {
        deviceInfoJson = json;
    }

    public static String getDeviceInfoJson() {
        return deviceInfoJson;
    }

    // Analytics: each event kept in order as "name: values"

    public static void sendARCoreInstallationAnalytics(String supportState, String installState, String enableState,
                                                       String stateChange, String error) {
        analyticsEvents.add("ARCoreInstallation: " + String.join(", ", supportState, installState, enableState, stateChange, error));
    }

    public static void sendRealWearAppIncorrectAnalytics() {
        analyticsEvents.add("RealWearAppIncorrect: ");
    }

    public static void sendPNReceivedAnalytics(String type) {
        analyticsEvents.add("PNReceived: " + type);
    }

    public static List<String> getAnalyticsEvents() {
        return analyticsEvents;
    }

    // The Chalk address book

    public static boolean isUserInChalkAddressBook(String rawContactId) {
        for (ChalkContact contact : chalkAddressBook) {
            if (contact.rawContactId.equals(rawContactId)) return true;
        }
        return false;
    }

    public static void insertInvitedUserIntoChalkAddressBook(ChalkContact contact) {
        chalkAddressBook.add(contact);
    }

    public static void insertDirectEntryUserIntoChalkAddressBook(String emailAddress, String givenName, String familyName) {
        chalkAddressBook.add(new ChalkContact("", givenName, familyName, emailAddress, ""));
    }

    public static List<ChalkContact> getChalkAddressBook() {
        return chalkAddressBook;
    }
}
