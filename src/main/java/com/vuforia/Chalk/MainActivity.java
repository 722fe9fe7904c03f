package com.vuforia.Chalk;

/**
 * The launcher activity, which hosts the JS app.
 */
public class MainActivity extends ArCoreReactActivity {
    @Override
    public void sendLoginEvent(String firstName, String lastName, String email, String phone) {
        ChalkLogger.info("User logged in: " + firstName + " " + lastName);
    }
}
