/*
 * Counts down once per service creation for PayVerificationPop's code duration. It broadcasts the
 * remaining whole seconds each second and sends an end broadcast when time runs out, then stops
 * itself.
 */
package com.brivivo.delivery.place.weight.rxjava;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.brivivo.delivery.place.weight.PayVerificationPop;

public class CountDownService extends Service {
    CountDownTimer mCountDownTimer;

    @Override
    public void onCreate() {
        super.onCreate();

        // The timer is built in onCreate, so start requests to a running service do not restart
        // it.
        mCountDownTimer = new CountDownTimer(PayVerificationPop.CODE_TIME_MILLI, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Intent countDownIntent = new Intent(PayVerificationPop.COUNTDOWN_INNER);
                // The cast applies before the division, so 59998 ms gives 59 seconds.
                countDownIntent.putExtra(PayVerificationPop.COUNTDOWN_TIME, (int) millisUntilFinished / 1000);
                sendBroadcast(countDownIntent);
            }

            @Override
            public void onFinish() {
                Intent countDownIntent = new Intent(PayVerificationPop.COUNTDOWN_END);
                sendBroadcast(countDownIntent);
                // stopSelf leads to onDestroy, which cancels and clears the timer.
                stopSelf();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding.
        return null;
    }

    @Override
    public void onDestroy() {
        if (mCountDownTimer != null) {
            // Cancelling stops further ticks if the service is destroyed early.
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroy();
    }
}
