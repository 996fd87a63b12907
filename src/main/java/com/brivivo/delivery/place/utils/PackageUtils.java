/*
 * Reads this app's own PackageInfo to give its version code and version name, and returns its
 * package name.
 */
package com.brivivo.delivery.place.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrows as an unchecked exception, so callers need no try block; the lookup is only
            // for the running app's own package.
            throw new IllegalStateException(e);
        }
    }

    public static int getAppVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getAppVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
