/*
 * Static helpers read the installed versionName from the package manager, and the manufacturer,
 * model and OS release from Build.
 */
package com.valvalio.sfa.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;

/**
 * The device and app details that SendDeviceInfo sends and SettingActivity shows.
 */
public class DeviceInfo {

    /**
     * A failed package lookup surfaces as the checked exception. IntroActivity's catch then
     * handles it like a failed version check.
     */
    public static String getAppVersion(Context context) throws PackageManager.NameNotFoundException, UnsupportedEncodingException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static String getDeviceName() {
        // Manufacturer and model, joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
