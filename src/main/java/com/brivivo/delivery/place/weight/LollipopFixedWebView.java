/*
 * Builds a WebView on a context whose creation depends on the API level.
 */
package com.brivivo.delivery.place.weight;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that works around the Android 5.0/5.1 crash when inflated with an AppCompat context.
 */
public class LollipopFixedWebView extends WebView {
    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(fixedContext(context), attrs);
    }

    private static Context fixedContext(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            // On API levels 21 and 22 only, the view gets a new context that
            // createConfigurationContext derives from the given one with an empty Configuration.
            // On every other level, the caller's context is used as it is.
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
