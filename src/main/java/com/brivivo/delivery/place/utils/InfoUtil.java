/*
 * Returns the app's version name, using the application context from AppContext.
 */
package com.brivivo.delivery.place.utils;

import com.brivivo.delivery.place.app.AppContext;

public class InfoUtil {

    public static String getVersionName() {
        return PackageUtils.getAppVersionName(AppContext.getContext());
    }
}
