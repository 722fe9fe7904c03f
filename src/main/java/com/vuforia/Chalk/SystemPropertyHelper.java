package com.vuforia.Chalk;

/**
 * Reads Android system properties. android.os.SystemProperties is not public API, so it is reached
 * through reflection.
 */
public final class SystemPropertyHelper {
    private SystemPropertyHelper() {
    }

    /** The system property called name, or defaultValue when it is not set. */
    public static String getProperty(String defaultValue, String name) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class)
                    .invoke(null, name, defaultValue);
        } catch (ReflectiveOperationException e) {
            ChalkLogger.error("Unable to read system property " + name);
            return defaultValue;
        }
    }
}
