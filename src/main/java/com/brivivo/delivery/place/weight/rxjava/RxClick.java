package com.brivivo.delivery.place.weight.rxjava;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

public class RxClick {

    /**
     * Passes on the first click, then ignores clicks for the given number of seconds.
     */
    public static void proxyOnClickListener(final int seconds, View view, final RxThrottleClick click) {
        view.setOnClickListener(new View.OnClickListener() {
            long last = -seconds * 1000L;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (now - last >= seconds * 1000L) {
                    last = now;
                    click.onClick(v);
                }
            }
        });
    }

    /**
     * Starts the SMS-code countdown. CountDownService counts its own 60 s and broadcasts the ticks
     * that the button's screen applies (PayVerificationPop.CountDownReceiver).
     */
    public static void startTime(Activity activity, TextView button, int seconds) {
        activity.startService(new Intent(activity, CountDownService.class));
    }
}
