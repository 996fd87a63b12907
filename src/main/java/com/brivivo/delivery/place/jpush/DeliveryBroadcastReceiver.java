/*
 * Turns JPush broadcasts into local notifications. onReceive dispatches on the action string;
 * every action except NOTIFICATION_RECEIVED only logs, and that one hands the extras bundle to
 * processCustomMessage. That method parses the EXTRA JSON into a JpushBean and picks a builder. A
 * non-empty order number selects the "CLGDeliveryOrder" channel, with a custom sound and a tap
 * intent into OrderListActivity; otherwise the "CLGDeliveryDefault" channel is used. These channel
 * ids must match the ones NotificationUtils.initChannel creates.
 */
package com.brivivo.delivery.place.jpush;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.brivivo.delivery.place.HomeActivity;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.bean.JpushBean;
import com.brivivo.delivery.place.core.UserShared;
import com.brivivo.delivery.place.ui.activity.order.OrderListActivity;
import com.brivivo.delivery.place.utils.SharedUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 配送中心的JPush通知接收器
 */
public class DeliveryBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    /**
     * Only jumpToPushAct assigns this field; onReceive's parameter of the same name shadows it.
     */
    Intent intent;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A switch on a null String throws NullPointerException, so a broadcast without an action
        // is logged and dropped before the switch.
        if (intent.getAction() == null) {
            Log.d(TAG, "[MyReceiver] 接收  intent.getAction() : NULL");
            return;
        }
        switch (intent.getAction()) {

            case "cn.jpush.android.intent.REGISTRATION":
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
                break;
            case "cn.jpush.android.intent.MESSAGE_RECEIVED":
                Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                break;
            case "cn.jpush.android.intent.NOTIFICATION_RECEIVED":
                // getInt gives 0 when the key is absent; this id is only logged, and the
                // notification posted below gets its own id.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知ID:" + notifactionId);
                // This is the only branch that posts a notification.
                processCustomMessage(context, bundle);
                break;
            case "cn.jpush.android.intent.NOTIFICATION_OPENED":
                LogUtil.i("用户点开了通知");
                break;
            case "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK":
                Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
                break;
            case "cn.jpush.android.intent.CONNECTION":
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
                break;
            default:
                Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
                break;
        }

    }
    /**
     * A JSON parse failure or a missing "msgId" key leaves messageID empty, and then HomeActivity
     * is started. FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
     * activity. When msgId is present nothing more happens.
     */
    private void jumpToPushAct(Context context, Bundle bundle) {
        String recordJson = bundle.getString("cn.jpush.android.EXTRA");
        LogUtil.i("扩展消息: " + recordJson);
        String messageID = "";
        try {
            JSONObject jsonObject = new JSONObject(recordJson);
            messageID = jsonObject.getString("msgId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (messageID.isEmpty()) {
            LogUtil.i("没有扩展消息");
            intent = new Intent(context, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
    }
    private void processCustomMessage(Context context, Bundle bundle) {
        String message = bundle.getString("cn.jpush.android.MESSAGE");
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        LogUtil.i("xxxxxxxxxxxxxxxxxxxxxxxxxxx message:" + message);
        LogUtil.i("xxxxxxxxxxxxxxxxxxxxxxxxxxx extras:" + extras);
        String ordOrderNo = "";
        String title = "";
        String content = "";
        // Without extras all three strings stay empty. For example, a push with a bare message and
        // no EXTRA lands on the default channel with an empty title and text. The bean's getters
        // may return null, which the order-number check below also handles.
        if (extras != null && !extras.equals("")) {
            JpushBean jpushBean = JSON.parseObject(extras, JpushBean.class);
            ordOrderNo = jpushBean.getOrdOrderNo();
            title = jpushBean.getTitle();
            content = jpushBean.getContent();
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notification;
        // 带订单号的推送使用订单通知渠道，其余使用默认渠道
        if (ordOrderNo != null && !ordOrderNo.equals("")) {
            notification = getOrderBuilder(context, title, content, ordOrderNo);
        } else {
            notification = getDefaultBuilder(context, title, content);
        }

        // The cast keeps the low 32 bits of the millisecond clock, so pushes that arrive in
        // different milliseconds get different ids and stack instead of replacing each other.
        int notifyId = (int) System.currentTimeMillis();
        if (notificationManager == null) {
            LogUtil.e("DeliveryBroadcastReceiver.class processCustomMessage 极光推送 NotificationManager为NULL");
            return;
        }
        notificationManager.notify(notifyId, notification.build());
    }

    /**
     * On Android 8.0 and above, the channel's sound, vibration and importance override these
     * builder values, so they matter only on older versions. The vibration array alternates wait
     * and vibrate times in milliseconds, starting with a wait: 100 off, 200 on, 300 off and so on,
     * 2800 ms in total.
     */
    private NotificationCompat.Builder getOrderBuilder(Context context, String title, String content, String orderNo) {
        NotificationCompat.Builder notification;
        notification = new NotificationCompat.Builder(context, "CLGDeliveryOrder");
        notification
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(content)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE)
                .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                .setContentIntent(getDefaultIntent(context, orderNo))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.falvor1))
                .setSmallIcon(R.mipmap.app_icon);
        return notification;
    }

    /**
     * Uses the same settings as the order builder but without the custom sound. The tap intent
     * wraps an empty Intent with request code 0, so every default notification gets the same
     * PendingIntent.
     */
    private NotificationCompat.Builder getDefaultBuilder(Context context, String title, String content) {
        NotificationCompat.Builder notification;
        notification = new NotificationCompat.Builder(context, "CLGDeliveryDefault");
        notification
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(content)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE)
                .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.mipmap.app_icon);
        return notification;
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing OrderListActivity forward and clears the
     * activities above it.
     */
    private PendingIntent getDefaultIntent(Context context, String ordOrderNo) {
        Intent transferIntent = new Intent(context, OrderListActivity.class);
        transferIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 每次递增请求码，避免多个通知共用同一个PendingIntent
        int requestCode = SharedUtil.readIntMethod(UserShared.FILE_NAME, "JpushIntentRequestCode", 1);
        // The counter defaults to 1 and is incremented before use, so the first order notification
        // uses 2, and a stored 60000 wraps to 1. Distinct request codes keep each notification's
        // PendingIntent separate.
        if (requestCode < 60000) {
            ++requestCode;
        } else {
            requestCode = 1;
        }
        // The value is saved so the next notification continues from it, even in a later process.
        SharedUtil.writeIntMethod(UserShared.FILE_NAME, "JpushIntentRequestCode", requestCode);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, transferIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }
}
