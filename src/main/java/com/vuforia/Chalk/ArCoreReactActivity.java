/*
 * Hosts the React Native UI in an abstract activity and tracks ARCore availability for it. Three
 * static state wrappers hold the support, install and enable state. checkArCoreAvailability or
 * requestArCoreInstall moves them forward on each resume, and each real change is logged and
 * reported to analytics through Native. After each check, a background task waits up to ten
 * seconds for the permission module to be marked ready, then asks it to push an install status
 * event to JavaScript. Launch intents are stored as pending in onCreate or onNewIntent and
 * consumed in onResume, which applies lock-screen flags and then either forwards an invite link on
 * a worker thread or switches the cloud environment.
 */
package com.vuforia.Chalk;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.view.WindowManager;

import com.facebook.react.ReactRootView;
import com.google.ar.core.ArCoreApk;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;
import com.vuforia.chalk.howden.virtualexpert.R;

import java.util.Locale;

/**
 * Only a task-root instance registers itself as the static instance and builds the React root;
 * subclasses must supply sendLoginEvent.
 */
public abstract class ArCoreReactActivity extends ChalkActivityBase {
    /**
     * Read once at class load; onCreate compares it to one exact manufacturer string to show the
     * unsupported-device dialog.
     */
    private static final String manufacturer = Build.MANUFACTURER;
    /**
     * Assigned in onCreate only by the task-root activity, so it stays null until such an activity
     * has been created.
     */
    private static ArCoreReactActivity instance = null;

    // Current state of AR Core support on the device
    enum ArCoreSupportState {
        UNKNOWN,
        UNSUPPORTED,
        SUPPORTED
    }

    /**
     * REQUIRE_UPDATE covers a missing APK, an outdated APK, a declined install and a package that
     * cannot be found. INSTALL_REQUESTED makes onResume call requestArCoreInstall instead of a
     * fresh availability check.
     */
    enum ArCoreInstallState {
        UNKNOWN,
        REQUIRE_UPDATE,
        INSTALL_REQUESTED,
        INSTALLED
    }

    enum ArCoreEnableState {
        UNKNOWN,
        ENABLED,
        DISABLED
    }

    // Wrapper class for holding the state of AR core initialization steps
    // which also tracks and logs state change and allows sending data to telemetry
    static class ArCoreStateWrapper {
        /**
         * Holds one of the three enums; it is typed Object so that one wrapper class can serve all
         * three kinds of state.
         */
        protected Object value;
        ArCoreStateWrapper(Object initState) { value = initState; }
        Object getValue() { return value; }

        /**
         * A non-empty errorMessage forces a report even when the state is unchanged, so repeated
         * failures still reach analytics. Example: installState at UNKNOWN updated with INSTALLED,
         * "Install Check", "" logs "Install Check: ARCoreInstallState Changed (UNKNOWN ->
         * INSTALLED)" and reports the current support state, INSTALLED and the current enable
         * state.
         */
        void updateState(Object newState, String stepName, String errorMessage) {
            // No need to do anything if state is unchanged
            if (newState == value && errorMessage.isEmpty()) return;

            // The snapshot is read from the three shared wrappers, not from this one, and the
            // branch below replaces only the slot whose type matches the new value.
            ArCoreSupportState supportState = (ArCoreSupportState) ArCoreReactActivity.supportState.getValue();
            ArCoreInstallState installState = (ArCoreInstallState) ArCoreReactActivity.installState.getValue();
            ArCoreEnableState enableState = (ArCoreEnableState) ArCoreReactActivity.enableState.getValue();

            String stateType = "";
            if (newState instanceof ArCoreSupportState) {
                supportState = (ArCoreSupportState) newState;
                stateType = "ARCoreSupportState";
            }
            else if (newState instanceof ArCoreInstallState) {
                installState = (ArCoreInstallState) newState;
                stateType = "ARCoreInstallState";
            }
            else if (newState instanceof ArCoreEnableState) {
                enableState = (ArCoreEnableState) newState;
                stateType = "ARCoreEnableState";
            }
            else {
                // A value of any other type leaves this wrapper unchanged and sends nothing to
                // analytics.
                ChalkLogger.critical("Detected uses of unsupported ARCoreStateWrapper type");
                return;
            }

            String stateChangeMessage = String.format("%s: %s Changed (%s -> %s)",
                    stepName, stateType, value, newState);

            ChalkLogger.debug(String.format("%s%nCurrent state: %s, %s, %s", stateChangeMessage,
                    supportState.toString(), installState.toString(), enableState.toString()));

            // Assigned only after the message has been built, so the old value still appears on
            // the left of the arrow.
            value = newState;

            Native.sendARCoreInstallationAnalytics(
                    supportState.toString(), installState.toString(), enableState.toString(),
                    stateChangeMessage, errorMessage);
        }

    }

    // AR Core state shared across the app
    final static ArCoreStateWrapper supportState = new ArCoreStateWrapper(ArCoreSupportState.UNKNOWN);
    /**
     * These are static, so they outlive activity recreation and are seen by every instance; each
     * starts at UNKNOWN once per process.
     */
    final static ArCoreStateWrapper installState = new ArCoreStateWrapper(ArCoreInstallState.UNKNOWN);
    final static ArCoreStateWrapper enableState = new ArCoreStateWrapper(ArCoreEnableState.UNKNOWN);

    /**
     * Static, so readiness reported through one activity instance also releases waits started by
     * another.
     */
    private static final ConditionVariable permissionReadyCondition = new ConditionVariable();
    private ReactRootView reactRootView;
    /**
     * Holds the intent from onCreate or onNewIntent until onResume; processPendingIntent sets it
     * back to null so each intent is handled only once.
     */
    private Intent pendingIntent = null;

    /**
     * Runs on its own thread, started once per invite link by handleInviteLink.
     */
    static class DeepLinkRunnable implements Runnable {
        final String link;
        final String source;
        final String inviteeUuid;

        public DeepLinkRunnable(String link, String source, String inviteeUuid) {
            this.link = link;
            this.source = source;
            this.inviteeUuid = inviteeUuid;
        }

        @Override
        public void run() {
            // Login is attempted for every source, but its result is checked only for "fcm"; links
            // from other sources, including the default "manual", go straight to forwarding.
            boolean isUserLoggedIn = Native.tryLogin();

            if (source.equals("fcm")) {
                if (!isUserLoggedIn) {
                    ChalkLogger.info("Drops deeplink trigger received from fcm push notification because login is required but the user is not logged in.");

                    // Deregister the invitee's push token unless the React login process reports a logged-in user
                    if (!ReactLoginModule.getReactLoginProcessIsUserLoggedIn())
                        Native.deregisterThisDevicePushNotificationTokenForUUID(inviteeUuid);

                    return;
                }

                // Drop notifications meant for a user other than the one logged in
                if (!Native.getAuthenticatedUserUUID().equals(inviteeUuid)) {
                    // The token of the intended invitee is deregistered here too, so this device
                    // stops receiving that user's notifications.
                    ChalkLogger.info("Drops deeplink trigger received from fcm push notification because it's not intended for current user.");
                    Native.deregisterThisDevicePushNotificationTokenForUUID(inviteeUuid);
                    return;
                }
            }

            // With qcc link, we will try to request join call
            // with deep link params by forwarding the link to RN
            if (ReactCallInitModule.getInstance() == null) {
                // The link is dropped without a retry; it was already removed from the pending
                // intent before this thread started.
                ChalkLogger.error("ReactCallInitModule.getInstance() is null. Failed to deeplink into QCC join session.\n");
                return;
            }
            // Forwards the full link string; joining the call is left to the React side.
            ReactCallInitModule.getInstance().sendDeeplinkQCC(link);
        }
    }

    /**
     * Passed to React as a launch property. startReactApp clears it for an anonymous user, and a
     * null value selects "InitialLoadingScreen" as the default route.
     */
    static Bundle authenticatedUser;

    /**
     * Read from the serializable extra "deepLinkType"; Undefined and a missing value are both
     * ignored.
     */
    public enum DeepLinkType {
        Undefined,
        Qcc,
        SoftConfigure,
    }

    /**
     * Both stay empty strings until a setter is called; no shown code clears them again.
     */
    private String authToken = "";
    private String userUuid = "";

    /**
     * Keeps onResume from registering the same receiver twice; onStop resets it after
     * unregistering.
     */
    private boolean receiverRegistered = false;

    public abstract void sendLoginEvent(String firstName, String lastName, String email, String phone);

    /**
     * Only logs. If login cannot be confirmed, the dismiss event is ignored entirely.
     */
    private final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Native.tryLogin()) {
                ChalkLogger.error("DismissNotificationReceiver: Not able to verify login process completed, ignore missed call notification dismiss event");
                return;
            }

            if (intent.getBooleanExtra("dismissedMissedCallNotification", false)) {
                ChalkLogger.debug("Received dismiss intent from missed call notification");
            }
        }
    };

    /**
     * Returns at once; the event is sent later from a background thread, after the permission
     * module is ready or ten seconds have passed.
     */
    private void sendArCoreInstallUpdate() {
        ChalkLogger.debug("Sending ARCore install status update event to RN");
        // Wait for the permission module on a background thread
        AsyncTask.execute(() -> waitForPermissionModule());
    }

    /**
     * The first call, while the state is not INSTALL_REQUESTED, passes true so the library can
     * prompt for installation. A call on resume after that passes false, so the library reports
     * the outcome of the earlier request instead of prompting again.
     */
    public void requestArCoreInstall() {
        ArCoreInstallState currentState = (ArCoreInstallState)installState.getValue();
        // If install has not been requested yet, ask user to update.
        // Otherwise handle cancel and try again logic with returned status code.
        boolean currentlyRequestingInstall = (currentState == ArCoreInstallState.INSTALL_REQUESTED);
        boolean shouldAskForUpdate = !currentlyRequestingInstall;

        // UNKNOWN support and null install leave the respective state untouched
        ArCoreSupportState support = ArCoreSupportState.UNKNOWN;
        // Example: a declined install leaves support at UNKNOWN, so only installState moves, to
        // REQUIRE_UPDATE, with the message "ARCore installation declined by user".
        ArCoreInstallState install = null;
        String stepName = "Install Request";
        String infoMessage = "";

        try {
            // USER_ALREADY_INFORMED skips the library's own explanation screen, and REQUIRED makes
            // ARCore mandatory for the request.
            ArCoreApk.InstallStatus requestStatus = ArCoreApk.getInstance().requestInstall(this,
                    shouldAskForUpdate, ArCoreApk.InstallBehavior.REQUIRED, ArCoreApk.UserMessageType.USER_ALREADY_INFORMED);

            switch (requestStatus) {
                case INSTALLED:
                    // install success
                    install = ArCoreInstallState.INSTALLED;
                    stepName = "ARCore Installation";
                break;
                case INSTALL_REQUESTED:
                    install = ArCoreInstallState.INSTALL_REQUESTED;
                    stepName = "ARCore Installation";
                break;
                // Neither wrapper is updated in this case; analytics is called directly, and
                // JavaScript is still notified below.
                default:
                    ChalkLogger.critical("Unknown ARCore install/update error. All cases should have been handled above. This should not happen!");
                    Native.sendARCoreInstallationAnalytics(getSupportState().toString(), requestStatus.toString(), ArCoreEnableState.UNKNOWN.toString(), "Install Request", "Unknown ARCore install/update error");
            }

        } catch (UnavailableUserDeclinedInstallationException e) {
            ChalkLogger.info("User declined ARCore installation");
            // Moving away from INSTALL_REQUESTED means the next resume runs an availability check
            // instead of another install request.
            install = ArCoreInstallState.REQUIRE_UPDATE;
            infoMessage = "ARCore installation declined by user";
        } catch (UnavailableDeviceNotCompatibleException e) {
            ChalkLogger.error("UnavailableDeviceNotCompatibleException: This should have been checked before this method is called.");
            // Only support is changed; the install state keeps its previous value.
            support = ArCoreSupportState.UNSUPPORTED;
            infoMessage = "UnavailableDeviceNotCompatibleException";
        }

        // stepName becomes "ARCore Installation" only when a status was returned; after an
        // exception it stays "Install Request".
        if (install != null) { installState.updateState(install, stepName, infoMessage); }
        if (support != ArCoreSupportState.UNKNOWN) { supportState.updateState(support, "Install Request", infoMessage); }

        // Notify JS to process change
        sendArCoreInstallUpdate();
    }

    /**
     * Value 1 clears and value 2 sets the same four window flags that keep the screen on and show
     * the activity over the lock screen. The extra is then removed from the intent itself, which
     * may be the activity's own launch intent.
     */
    private void applyLockScreenFlag(Intent intent) {
        if (intent.getExtras() == null) { return; }

        // The extra must be an Integer when present; any other type fails this cast.
        Integer lockScreenFlag = (Integer) intent.getExtras().get("lockScreenFlag");
        if (lockScreenFlag == null) { return; }

        if (lockScreenFlag == 1) { // clear flags
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        else if (lockScreenFlag == 2) { // set flags
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        else {
            ChalkLogger.error("Received unrecognized lock screen flag!");
        }

        intent.removeExtra("lockScreenFlag");
    }

    /**
     * Example outcomes: SUPPORTED_APK_TOO_OLD gives SUPPORTED and REQUIRE_UPDATE,
     * SUPPORTED_INSTALLED gives SUPPORTED and INSTALLED, and UNSUPPORTED_DEVICE_NOT_CAPABLE gives
     * UNSUPPORTED and leaves the install state untouched.
     */
    private void checkArCoreAvailability() {
        ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(this);
        if (availability.isTransient() || availability == ArCoreApk.Availability.UNKNOWN_CHECKING) {
            // While the result is still being checked, this polls again every 200 ms on the
            // calling thread's looper; no state changes and no event is sent until a final answer
            // arrives.
            new Handler().postDelayed(this::checkArCoreAvailability, 200);
        }
        else if (availability.isUnknown()) {
            // An unknown error or time-out is reported to analytics only; the states are not
            // changed and JavaScript is not notified.
            ChalkLogger.error("Unable to see check ARCore support");
            Native.sendARCoreInstallationAnalytics(getSupportState().toString(), getInstallState().toString(), enableState.getValue().toString(), "Support Check", "Unable to see check ARCore support");
        }
        else {
            supportState.updateState(
                    availability.isSupported() ? ArCoreSupportState.SUPPORTED : ArCoreSupportState.UNSUPPORTED,
                    "Support Check", "");

            if (availability == ArCoreApk.Availability.SUPPORTED_APK_TOO_OLD ||
                    availability == ArCoreApk.Availability.SUPPORTED_NOT_INSTALLED) {
                installState.updateState(ArCoreInstallState.REQUIRE_UPDATE, "Install Check", "");
            }
            else if(availability.isSupported()) {
                installState.updateState(ArCoreInstallState.INSTALLED, "Install Check", "");
            }

            ChalkLogger.debug("ARCore is support status: " + availability);

            // Notify JS to process change
            sendArCoreInstallUpdate();
        }
    }

    /**
     * Static helper used by the cloud-environment dialog's button.
     */
    static void killApp(ArCoreReactActivity instance) {
        instance.terminateProcess();
    }

    /**
     * The dialog cannot be cancelled, and its only button ends the process, so the new environment
     * is used from the next start.
     */
    private void showCloudEnvironmentDialog(String env) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                ArCoreReactActivity.this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertBuilder.setTitle("Switching cloud environment to " + env.toUpperCase(Locale.getDefault()));
        alertBuilder.setMessage("Restart app to take effect")
                .setCancelable(false)
                .setPositiveButton("Kill app", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                       ArCoreReactActivity.killApp(ArCoreReactActivity.this);
                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * The dialog has no buttons and cannot be cancelled; onCreate still goes on to start the React
     * app behind it.
     */
    private void showRealWearNotSupportedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ArCoreReactActivity.this);
        builder
                .setTitle(R.string.realwear_not_support_title)
                .setMessage(R.string.realwear_not_support_message)
                .setCancelable(false);
        builder.show();
    }

    /**
     * finishAndRemoveTask drops the task, then System.exit(0) ends the process, discarding all
     * static state, including the ARCore wrappers.
     */
    private void terminateProcess() {
        finishAndRemoveTask();
        System.exit(0);
    }

    /**
     * Most flags are passed as the strings "YES" or "NO"; ENABLE_DEVELOPER_OPTIONS is the only
     * boolean. Example: an intent carrying demoSession=true and no other extras yields demoSession
     * "YES" and "NO" for the other flags.
     */
    private Bundle buildLaunchArguments() {
        Bundle initialProperties = new Bundle();
        initialProperties.putSerializable("buildInfoString", ChalkApplication.getBuildInfo());
        initialProperties.putBundle("authenticatedUser", authenticatedUser);

        // A non-empty initialRoute from the launch intent wins. For PostCallSurveyScreen, the
        // prior call ID and role are copied as well, and are null if those extras are missing.
        if (this.getIntent().hasExtra("initialRoute") && !this.getIntent().getStringExtra("initialRoute").equals("")) {
            // Check if coming from a call, ask for call ID as well
            initialProperties.putString("initialRoute", this.getIntent().getStringExtra("initialRoute"));
            if (this.getIntent().getStringExtra("initialRoute").equals("PostCallSurveyScreen")) {
                initialProperties.putString("priorCallId", this.getIntent().getStringExtra("priorCallId"));
                initialProperties.putString("priorCallRole", this.getIntent().getStringExtra("priorCallRole"));
            }
        }
        else {
            // Without a route in the intent, the route follows login state: "HomeScreen" when a
            // user bundle is present.
            String initialRoute = authenticatedUser == null ? "InitialLoadingScreen" : "HomeScreen";
            initialProperties.putString("initialRoute", initialRoute);
        }


        // evaluation time up
        String evaluationTimeUp = "NO";
        if (this.getIntent().getBooleanExtra("evaluationTimeUp", false)) {
            evaluationTimeUp = "YES";
        }
        initialProperties.putString("evaluationTimeUp", evaluationTimeUp);

        // need camera access
        String needCameraAccess = "NO";
        if (this.getIntent().getBooleanExtra("needCameraAccess", false)) {
            needCameraAccess = "YES";
        }
        initialProperties.putString("needCameraAccess", needCameraAccess);

        // last call summary parameter
        String lastSessionId = this.getIntent().getStringExtra("lastSessionId");
        // A missing extra is turned into an empty string so React always receives a string.
        if (lastSessionId == null) {
            lastSessionId = "";
        }
        initialProperties.putString("lastSessionId", lastSessionId);

        // should show session rating
        String shouldShowSessionRating = "NO";
        if (this.getIntent().getBooleanExtra("shouldShowSessionRating", false)) {
            shouldShowSessionRating = "YES";
        }
        initialProperties.putString("shouldShowSessionRating", shouldShowSessionRating);

        String demoSession = "NO";
        if (this.getIntent().getBooleanExtra("demoSession", false)) {
            demoSession = "YES";
        }
        initialProperties.putString("demoSession", demoSession);

        String connectionBroken = "NO";
        if (this.getIntent().getBooleanExtra("connectionBroken", false)) {
            connectionBroken = "YES";
        }
        initialProperties.putString("connectionBroken", connectionBroken);

        String isARSupported = "NO";
        if (Native.isDeviceVerifiedToSupportARMode()) {
            isARSupported = "YES";
        }
        initialProperties.putString("isARSupported", isARSupported);

        // botMode is fixed to "NO" here, while the three bot values read below are still passed
        // through.
        initialProperties.putString("botMode", "NO");
        String botEmail = SystemPropertyHelper.getProperty("", "-DCHALK_BOT_MODE_EMAIL");
        String botPass = SystemPropertyHelper.getProperty("", "-DCHALK_BOT_MODE_PASS");
        String botAutoCallUser = SystemPropertyHelper.getProperty("", "-DCHALK_BOT_MODE_AUTO_CALL_USER");

        initialProperties.putString("botModeEmail", botEmail);
        initialProperties.putString("botModePass", botPass);
        initialProperties.putString("botModeAutoCallUser", botAutoCallUser);

        // configuration info
        String configAuthData = Native.getAuthInfo();
        String configEndpointURL = Native.getPortalAPIBaseURL();
        String configNetworkTestURL = Native.getNetworkTestURL();
        boolean configEnableDevOptions = Native.enableDeveloperOptions();
        String cloudEnvironment = Native.getCloudEnvironment();
        initialProperties.putString("LEGACY_CHALK_AUTH_INFO", configAuthData);
        initialProperties.putString("cloudEnvironment", cloudEnvironment);
        initialProperties.putString("PORTAL_API_BASE_URL", configEndpointURL);
        initialProperties.putString("NETWORK_TEST_URL", configNetworkTestURL);
        initialProperties.putBoolean("ENABLE_DEVELOPER_OPTIONS", configEnableDevOptions);
        return initialProperties;
    }

    /**
     * Returns null until a task-root instance has been created.
     */
    public static ArCoreReactActivity getInstance() {
        return instance;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    /**
     * Both update methods only delegate to the plain setters.
     */
    public void updateAuthToken(String authToken) {
        setAuthToken(authToken);
    }

    public void updateUserUuid(String userUuid) {
        setUserUuid(userUuid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second instance launched into an existing task finishes before it registers itself or
        // starts React, so only one React root is built. Its onDestroy then finds no root to
        // unmount.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        instance = this;
        Native.setDeviceInfoJson(DeviceInfoProvider.buildDeviceInfoJson(this));

        if (manufacturer.equals("RealWear inc.")) {
            Native.sendRealWearAppIncorrectAnalytics();
            showRealWearNotSupportedDialog();
        }

        startReactApp();

        // Stored after the React root exists; the intent is handled in onResume, once the app is
        // visible.
        pendingIntent = this.getIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unmounting after super.onDestroy releases the React root only if this instance created
        // one.
        unmountReactRoot();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent() still returns the launch intent used by
        // buildLaunchArguments; this new intent is handled in onResume.
        pendingIntent = intent;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the UI only when unmountReactRoot has cleared the root.
        if (reactRootView == null)
            startReactApp();

        // Re-check the state of AR Core every time the app is resumed
        if(getInstallState() != ArCoreInstallState.INSTALL_REQUESTED)
            checkArCoreAvailability();
        else {
            requestArCoreInstall();
        }

        if (!receiverRegistered) {
            // Dynamically register to receive dismiss intents from missed call notifications
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(dismissReceiver, new IntentFilter("com.vuforia.Chalk.NOTIFICATION_DISMISSED"), Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(dismissReceiver, new IntentFilter("com.vuforia.Chalk.NOTIFICATION_DISMISSED"));
            // Set only after a successful registration; onStop unregisters and resets it.
            receiverRegistered = true;
        }

        // Runs last, after the React root and the ARCore check have been started.
        processPendingIntent();
    }

    /**
     * Opening lets current and future waiters through until close is called again.
     */
    public void setPermissionModuleReady(boolean isReady) {
        if (isReady)
            permissionReadyCondition.open();
        else
            permissionReadyCondition.close();
    }

    /**
     * Loops until the condition opens or ten seconds have passed. Example: if the module becomes
     * ready after 3 s, block returns true and the loop ends. If it never does, the loop exits at
     * 10,000 ms with result false, and the event is still sent if a module instance exists.
     */
    private static void waitForPermissionModule() {
        long currentTimestamp = System.currentTimeMillis();
        long timeout = System.currentTimeMillis() + 10000;
        ChalkLogger.debug("Waiting for ReactPermissionModule to init");

        boolean result = false;
        while (!result && System.currentTimeMillis() - currentTimestamp < 10000)
            result = permissionReadyCondition.block(timeout - System.currentTimeMillis());
        ChalkLogger.debug("ReactPermissionModule is initialized");

        ReactPermissionModule instance = ReactPermissionModule.getInstance();
        if (instance != null)
            instance.sendARCoreInstallStatusUpdateEvent();
    }

    private void startReactApp() {
        // An anonymous user is treated as logged out, so the default route becomes
        // "InitialLoadingScreen".
        if (authenticatedUser != null && authenticatedUser.getBoolean("anonymous"))
            authenticatedUser = null;

        Bundle initialProperties = buildLaunchArguments();

        reactRootView = new ReactRootView(this);
        reactRootView.setBackgroundColor(Color.WHITE);

        // The string must match the name of the component registered on the JavaScript side; the
        // shared instance manager comes from ReactPackageHolder.
        reactRootView.startReactApplication(ReactPackageHolder.getReactInstanceManager(), "ChalkMain", initialProperties);

        setContentView(reactRootView);
    }

    private void processPendingIntent() {
        if (pendingIntent == null) return;

        // Lock-screen flags are applied before the deep link is handled, since handling an invite
        // link starts work off the main thread.
        applyLockScreenFlag(pendingIntent);
        handleDeepLink(pendingIntent);

        pendingIntent = null;
    }

    private void handleDeepLink(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;

        // A value that is not a DeepLinkType fails this cast.
        DeepLinkType deepLinkType = (DeepLinkType) bundle.getSerializable("deepLinkType");
        if (deepLinkType == null) return;

        switch (deepLinkType) {
            case Qcc:
                handleInviteLink(bundle);
                break;
            case SoftConfigure:
                handleSoftConfigureLink(bundle);
                break;
            default:
                break;
        }
    }

    private void handleInviteLink(Bundle bundle) {
        // The link must be stored as a Uri; a missing link ends handling quietly.
        Uri link = (Uri) bundle.get("link");
        if (link == null ){
            return;
        }

        // Defaults: source "manual" and an empty invitee UUID, which skip the push-notification
        // checks in DeepLinkRunnable.
        String source = bundle.getString("source", "manual");
        String inviteeUuid = bundle.getString("inviteeUUID", "");

        // The bundle is a copy of the extras: remove the link from the intent, so that a recreated activity doesn't join again
        pendingIntent.removeExtra("link");

        // The values are captured first, so removing the extra does not affect this thread.
        Thread deepLinkThread = new Thread(new DeepLinkRunnable(link.toString(), source, inviteeUuid));
        deepLinkThread.start();
    }

    /**
     * Example: "/dev?access_code=x" gives environment "dev" with code "x"; "/prod" gives "prod"
     * with an empty code; "/dev" without the parameter is rejected.
     */
    private void handleSoftConfigureLink(Bundle bundle) {
        Uri link = (Uri) bundle.get("link");
        if (link == null) {
            return;
        }

        // The link path names the cloud environment; non-prod links also need an access_code parameter
        String path = link.getPath();
        if (path == null || path.isEmpty()) {
            ChalkLogger.debug("Set cloud environment fails - No environment provided");
            return;
        }
        // For the path "/", this gives an empty environment name, which is not "prod" and so needs
        // an access code.
        String env = path.substring(1); // skip the first `/` character
        String code = "";
        if (!env.equals("prod")) {
            code = link.getQueryParameter("access_code");
            if (code == null) {
                ChalkLogger.debug("Set cloud environment fails - No access code provided for non-prod environment");
                return;
            }
        }

        // The environment is stored before the dialog appears; the dialog only asks for a restart.
        Native.setCloudEnvironment(env, code);

        showCloudEnvironmentDialog(env);
    }

    protected void unmountReactRoot() {
        // The null check makes repeated calls harmless and skips instances that never started
        // React.
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
            // Only the activity that started the React app releases it; a finished second instance leaves it running
            ReactPackageHolder.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiverRegistered) {
            try {
                // A receiver that is not registered throws here; the exception is logged, and the
                // flag is reset either way so onResume registers again.
                unregisterReceiver(dismissReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            receiverRegistered = false;
        }
    }

    String getAuthToken() {
        return authToken;
    }

    public String getUserUuid() {
        return userUuid;
    }

    /**
     * Only ArCoreInstallState values are passed to this wrapper by the shown code, so the cast
     * holds.
     */
    public ArCoreInstallState getInstallState() {
        // We will cast it to ARCoreInstallState since this is the only value passed inside
        return (ArCoreInstallState) installState.getValue();
    }

    public ArCoreSupportState getSupportState() {
        // We will cast it to ARCoreSupportState since this is the only value passed inside
        return (ArCoreSupportState) supportState.getValue();
    }

    /**
     * Also updates enableState as a side effect. Example: with the install state at
     * REQUIRE_UPDATE, this records DISABLED and returns false without querying the package
     * manager.
     */
    public boolean isArCoreEnabled() {
        // Enable check relies on install state for accurately checking.
        // We will mark state as DISABLED if the install state is not confirmed
        ArCoreInstallState currentState = (ArCoreInstallState) installState.getValue();
        if (currentState != ArCoreInstallState.INSTALLED) {
            enableState.updateState(ArCoreEnableState.DISABLED,"Enable Check", "");
            return false;
        }

        // Read the enabled flag of the ARCore package from the package manager
        PackageManager manager = getPackageManager();
        try {
            // Looks up the ARCore package by its package name with no extra flags; the enabled
            // field reflects whether the package is enabled on the device.
            ApplicationInfo info = manager.getApplicationInfo("com.google.ar.core", 0);
            boolean isEnabled = info.enabled;
            enableState.updateState(isEnabled ? ArCoreEnableState.ENABLED : ArCoreEnableState.DISABLED,"Enable Check", "");
            return isEnabled;
        } catch (PackageManager.NameNotFoundException e) {
            // package not found
            ChalkLogger.critical("Could not find ARCore even though app thinks that it's installed?! This should not happen!");
            // The enable state is left unchanged on this path, and the next resume runs a new
            // availability check, which can overwrite this install state.
            installState.updateState(ArCoreInstallState.REQUIRE_UPDATE, "Enable Check", "Could not find ARCore even though app thinks that it's installed");
        }

        return false;
    }
}
