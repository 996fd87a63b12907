/*
 * Registers the two notification channels that DeliveryBroadcastReceiver posts to, only on Android
 * 8.0 and above, where channels exist. initChannel first reads the existing order channel and
 * shows a toast if the user has set its importance to none. It then creates the high-importance
 * order channel and the default-importance channel. The stored Context supplies the system
 * service, the toast and the sound URI.
 */
package com.brivivo.delivery.place.jpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.brivivo.delivery.place.R;

public class NotificationUtils {
    Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    public void initChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // On a first run the channel does not exist yet, so this lookup returns null and
                // no warning appears.
                android.app.NotificationChannel channel = notificationManager.getNotificationChannel("CLGDeliveryOrder");
                if (channel != null) {
                    if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                        Toast.makeText(context, "您已关闭菜乐购分站消息通知，不能接受订单等相关内容，请到设置中开启", Toast.LENGTH_SHORT).show();
                    }
                }

                //区分通知为2类：订单通知、默认通知
                createOrderNotificationChannel(notificationManager,
                        "CLGDeliveryOrder",
                        "订单通知",
                        NotificationManager.IMPORTANCE_HIGH);

                // Default importance plays a sound but does not pop up on screen, unlike the
                // high-importance order channel.
                createDefaultNotificationChannel(notificationManager,
                        "CLGDeliveryDefault",
                        "默认通知",
                        NotificationManager.IMPORTANCE_DEFAULT);
            }
        }
    }

    /**
     * Creating a channel whose id already exists keeps the importance, sound and vibration already
     * set on the device and updates only the name and description. Changes to the settings below
     * therefore reach only devices where the channel is new.
     */
    private void createOrderNotificationChannel(android.app.NotificationManager notificationManager, String id, CharSequence name, int importance) {

        // 初始化Notification Channel 实例
        android.app.NotificationChannel notificationChannel = new android.app.NotificationChannel(id, name, importance);

        notificationChannel.setDescription("发出提示音并且在屏幕上弹出通知");
        // 设置是否开启指示灯
        notificationChannel.enableLights(true);
        // 设置通知出现时的震动（如果 android 设备支持的话）
        notificationChannel.enableVibration(true);
        // 设置震动模式
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        // 设置锁屏是否可见
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationChannel.canShowBadge();
        notificationChannel.shouldShowLights();
        // 设置通知提示音
        notificationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.falvor1), null);
        notificationManager.createNotificationChannel(notificationChannel);
    }


    /**
     * No sound is set, so this channel keeps the system default notification sound.
     */
    private void createDefaultNotificationChannel(android.app.NotificationManager notificationManager, String id, CharSequence name, int importance) {

        // 初始化Notification Channel 实例
        android.app.NotificationChannel notificationChannel = new android.app.NotificationChannel(id, name, importance);

        notificationChannel.setDescription("默认通知");
        // 设置是否开启指示灯
        notificationChannel.enableLights(true);
        // 设置通知出现时的震动（如果 android 设备支持的话）
        notificationChannel.enableVibration(true);
        // 设置震动模式
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        // 设置锁屏是否可见
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationChannel.canShowBadge();
        notificationChannel.shouldShowLights();

        notificationManager.createNotificationChannel(notificationChannel);
    }


}
