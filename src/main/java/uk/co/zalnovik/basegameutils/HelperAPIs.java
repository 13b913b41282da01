/*
 * Reports the device's Android SDK level, read from Build.VERSION.SDK_INT.
 */
package uk.co.zalnovik.basegameutils;

import android.os.Build;

public class HelperAPIs {

    /**
     * The platform's SDK level.
     */
    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }
}
