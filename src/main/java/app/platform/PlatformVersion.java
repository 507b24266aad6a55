package app.platform;

import java.lang.reflect.Field;

/**
 * SDK level of the platform the code runs on, read once from android.os.Build.VERSION.SDK_INT by
 * reflection. Null when that field cannot be read (not on Android).
 */
public final class PlatformVersion {

    public static final Integer sdkVersion = readSdkVersion();

    private PlatformVersion() {
    }

    private static Integer readSdkVersion() {
        try {
            Field field = Class.forName("android.os.Build$VERSION").getField("SDK_INT");
            Object value = field.get(null);
            // Any value that is not a positive Integer counts as unknown.
            if (value instanceof Integer && (Integer) value > 0) {
                return (Integer) value;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
