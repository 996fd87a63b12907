/*
 * Opens the phone dialer with the number filled in; with ACTION_DIAL, the user places the call.
 */
package com.brivivo.delivery.place.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CallUtils {

    /**
     * 打开拨号界面
     */
    public static void callPhone(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }
}
