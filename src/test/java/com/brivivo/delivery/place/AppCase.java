package com.brivivo.delivery.place;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;
import server.State;

/**
 * Runs each test against a fresh backend stand-in reached through the JVM proxy properties, with the
 * manifest's permissions granted, and gives the waits that network replies on worker threads need.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        // xUtils drops an @Event click within 300 ms of the last one; a test clicks faster than a user.
        Field quick = Class.forName("org.xutils.view.EventListenerManager").getDeclaredField("AVOID_QUICK_EVENT_SET");
        quick.setAccessible(true);
        ((Set<?>) quick.get(null)).clear();
        backend = Backend.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Idles the main looper until the condition holds, letting replies from worker threads arrive. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the replies that are due and lets the main looper run the given time on. */
    protected static void settle(long millis) {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app, cls));
    }

    /** Starts the activity the app last asked to start, as the system would. */
    protected Activity next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected Intent nextIntent() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Logs in on the login screen, as a user does, and returns the home screen it opens. */
    protected Activity login(String account) {
        LoginNewActivity login = start(LoginNewActivity.class);
        text(login, R.id.et_account, account);
        text(login, R.id.et_password, "123456");
        login.findViewById(R.id.tv_login).performClick();
        waitUntil(login::isFinishing);
        return next();
    }

    protected static void text(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    protected static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String textOf(Activity a, int id) {
        return textOf(a.getWindow().getDecorView(), id);
    }

    /** Waits for the app's (androidx) alert dialog to show and returns it. */
    protected static AlertDialog dialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(AlertDialog d) {
        return textOf(d.getWindow().getDecorView(), android.R.id.message);
    }

    /** The latest dialog's message, without waiting; "" when there is none. */
    protected static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Adds n products on sale, named NEW0, NEW1 and so on, for lists longer than a page. */
    protected void addProducts(int n) {
        for (int i = 0; i < n; i++) {
            State.Product p = new State.Product();
            p.ssuCode = p.barCode = p.ssuName = "NEW" + i;
            backend.state.products.add(p);
        }
    }

    /** Adds copies of the order, numbered DD2000 followed by from, from + 1 and so on. */
    protected void copies(String no, int from, int count) {
        for (int i = from; i < from + count; i++) {
            State.Order o = JSON.parseObject(JSON.toJSONString(backend.state.order(no)), State.Order.class);
            o.ordOrderNo = "DD2000" + i;
            backend.state.orders.add(o);
        }
    }

    /** Taps the list's "加载更多" footer while the backend is down, waits for it to read so again, then taps it with the backend back. */
    protected void loadMoreAfterAFailure(ListView lv) {
        TextView footer = (TextView) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        backend.down = true;
        footer.performClick();
        waitUntil(() -> footer.getText().toString().equals("加载更多"));
        backend.down = false;
        footer.performClick();
    }
}
