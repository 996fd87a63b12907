/*
 * Drives the app's push receiver with broadcasts shaped like the push client's, then checks what
 * it posts through Robolectric's shadow NotificationManager. Each test sends intents through jpush
 * and then reads the posted notification's channel, title, text and tap target. A received
 * notification that carries an order number goes to the order channel, which has its own sound.
 * Other received notifications go to the default channel. Registration, custom messages and opened
 * notifications post nothing.
 */
package com.brivivo.delivery.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivivo.delivery.place.ui.activity.order.OrderListActivity;

import java.util.List;

import org.junit.Test;

public class PushTest extends AppCase {

    /**
     * Reads every notification posted so far from the shadow of the system NotificationManager.
     * The tests take index 0 because each of them posts only one.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Sends a broadcast to the app's receiver as the JPush client does. */
    private void jpush(String action, String extra, String value) {
        // The action and the extra key get the client's prefixes. Both the category and the
        // package are the app's own package, and setPackage keeps delivery inside this app. settle
        // then lets the receiver run before the test reads notifications.
        app.sendBroadcast(new Intent("cn.jpush.android.intent." + action).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("cn.jpush.android." + extra, value));
        settle(10);
    }

    @Test
    public void anOrderPushRingsOnTheOrderChannelAndOpensTheOrderList() throws Exception {
        login("operate");
        jpush("NOTIFICATION_RECEIVED", "EXTRA", "{\"ordOrderNo\":\"DD100001\",\"title\":\"新订单\",\"content\":\"您有一笔新订单待审核\"}");
        Notification n = notifications().get(0);
        assertEquals("CLGDeliveryOrder", n.getChannelId());
        assertEquals("新订单", shadowOf(n).getContentTitle());
        assertEquals("您有一笔新订单待审核", shadowOf(n).getContentText());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The order channel's sound must be the bundled raw resource, addressed by an
        // android.resource URI built from the package name and the resource id.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.falvor1),
                nm.getNotificationChannel("CLGDeliveryOrder").getSound());
        // Sending the content intent is what a tap on the notification does, and it must start the
        // order list.
        n.contentIntent.send();
        assertEquals(OrderListActivity.class, next().getClass());
    }

    @Test
    public void onlyAReceivedNotificationPostsAndOneWithoutAnOrderUsesTheDefaultChannel() {
        // Registration, a custom message and an opened notification all arrive without any login,
        // and none of them may post anything.
        jpush("REGISTRATION", "REGISTRATION_ID", "1a0018970a1b2c3d");
        jpush("MESSAGE_RECEIVED", "MESSAGE", "hello");
        jpush("NOTIFICATION_OPENED", "EXTRA", "{\"ordOrderNo\":\"DD100001\"}");
        assertTrue(notifications().isEmpty());
        // Without ordOrderNo in the extra, the received notification falls back to the default
        // channel but still takes its title from the JSON.
        jpush("NOTIFICATION_RECEIVED", "EXTRA", "{\"title\":\"公告\",\"content\":\"明日停配一天\"}");
        assertEquals("CLGDeliveryDefault", notifications().get(0).getChannelId());
        assertEquals("公告", shadowOf(notifications().get(0)).getContentTitle());
    }
}
