package com.bribezo.utils;

import android.os.Build;

/**
 * Device facts saved on the Parse installation.
 */
public class DeviceUtils {

    /**
     * Manufacturer and model, e.g. "Google Pixel 8".
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The Android release, e.g. "15".
     */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
