/*
 * Robolectric tests of the login session. Logging in stores the token, role and phone in the
 * UserShared preferences and sets the push alias and tags. Each way out, whether an expired token
 * or the log-out dialog, clears all of these except the phone and returns to the login screen.
 * Tests drive the activities through the AppCase helpers against the test backend. They make a
 * session expire by clearing the backend's tokens. Calling settle(0) before clicks and logins lets
 * earlier work finish and keeps clicks apart, so that none is dropped.
 */
package com.brivivo.delivery.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import cn.jpush.android.api.JPushInterface;

import com.brivivo.delivery.place.app.SampleApplicationLike;
import com.brivivo.delivery.place.bean.HomeBean;
import com.brivivo.delivery.place.core.UserShared;
import com.brivivo.delivery.place.ui.activity.PlashActivity;
import com.brivivo.delivery.place.ui.activity.sell.SellActivity;
import com.brivivo.delivery.place.utils.SharedUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SessionTest extends AppCase {

    /**
     * Reads a saved value with "" as the fallback, so the log-out checks can compare an emptied
     * key and a missing one alike against "".
     */
    static String stored(String key) {
        return SharedUtil.readStringMethod(UserShared.FILE_NAME, key, "");
    }

    /** Clicks as a user does: xUtils drops a click that comes within 300 ms of the one before. */
    static void click(Activity a, int id) {
        settle(0);
        a.findViewById(id).performClick();
    }

    /** Asserts the stored login is gone but the phone, and the login screen opens with it. */
    void assertLoggedOut(String phone, Activity... closed) {
        // Settles first so the log-out work has run before anything is checked.
        settle(0);
        assertNull(SampleApplicationLike.getContext().token);
        assertEquals("", stored(UserShared.USER_TOKEN));
        assertEquals("", stored(UserShared.roleCode));
        assertEquals(phone, stored(UserShared.USER_PHONE));
        // The JPush stub sets alias to null only in deleteAlias, so null here shows that the alias
        // was removed.
        assertNull(JPushInterface.alias);
        for (Activity a : closed) assertTrue(a.isFinishing());
        assertEquals(phone, textOf(next().getWindow().getDecorView(), R.id.et_account));
    }

    @Test
    public void loginStoresTheSessionAndOpensTheRoleHome() {
        // The "saler" account's role takes it to SellActivity rather than HomeActivity.
        assertTrue(login("saler") instanceof SellActivity);
        SampleApplicationLike s = SampleApplicationLike.getContext();
        assertEquals("SALER", s.roleCode);
        assertEquals(s.token, stored(UserShared.USER_TOKEN));
        assertEquals("saler", stored(UserShared.USER_PHONE));
        // U105 and S1 are the alias and a tag that the test expects for this account; the JPush
        // stub keeps them in its static fields.
        assertEquals("U105", JPushInterface.alias);
        assertTrue(JPushInterface.tags.contains("S1"));
        assertFalse(s.isTrial);
    }

    @Test
    public void loginChecksEmptyFieldsAndAWrongPassword() {
        LoginNewActivity login = start(LoginNewActivity.class);
        click(login, R.id.tv_login);
        // The empty account is reported before the password is looked at, and only as a toast.
        assertEquals("请输入账号", toast());
        text(login, R.id.et_account, "operate");
        click(login, R.id.tv_login);
        assertEquals("请输入密码", toast());
        text(login, R.id.et_password, "654321");
        click(login, R.id.tv_login);
        // A wrong password comes back as a dialog, not a toast, and the screen stays open with no
        // token stored.
        assertEquals("密码错误", message(dialog()));
        assertFalse(login.isFinishing());
        assertEquals("", stored(UserShared.USER_TOKEN));
    }

    /**
     * Joins the names of the home grid's tiles in adapter order, separated by spaces, such as "订单
     * 代下单".
     */
    private static String tiles(Activity home) {
        GridView grid = home.findViewById(R.id.nsgv);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.append(((HomeBean) grid.getAdapter().getItem(i)).name).append(' ');
        return names.toString().trim();
    }

    @Test
    public void aTrialUserMeetsTheTrialLimits() {
        Activity full = login("operate");
        // The full account gets five tiles and the tv_down view; the trial account below loses the
        // last tile, 特权, and tv_down is hidden.
        assertEquals("订单 代下单 创建退单 零售下单 特权", tiles(full));
        assertEquals(View.VISIBLE, full.findViewById(R.id.tv_down).getVisibility());
        settle(0);
        Activity trial = login("trial");
        assertTrue(SampleApplicationLike.getContext().isTrial);
        assertEquals("PROBATION", stored(UserShared.siteUserType));
        assertEquals("订单 代下单 创建退单 零售下单", tiles(trial));
        assertEquals(View.GONE, trial.findViewById(R.id.tv_down).getVisibility());
    }

    @Test
    public void homeTileSwitchesThePagerAndBackAsksTwiceToLeave() {
        HomeActivity home = (HomeActivity) login("operate");
        assertEquals(4, home.getVp().getAdapter().getCount());
        ((GridView) home.findViewById(R.id.nsgv)).getChildAt(1).findViewById(R.id.tv).performClick();
        // The pager has 4 pages for 5 tiles, and the tile at index 1 (代下单) opens page 2, so tile
        // and page indices don't line up one to one.
        assertEquals(2, home.getVp().getCurrentItem());
        home.onBackPressed();
        assertEquals("再按一次返回桌面", toast());
        home.onBackPressed();
        // The second Back sends a HOME intent instead of finishing, so the home activity stays
        // alive.
        assertTrue(nextIntent().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(home.isFinishing());
    }

    @Test
    public void anExpiredSessionOffersToLogInAgainKeepingOnlyThePhone() {
        Activity home = login("operate");
        // With the backend's tokens cleared, the stored token no longer counts as a session, so
        // the next request meets an expired login.
        backend.state.tokens.clear();
        click(home, R.id.rl_head);
        // The head click opens the person screen; its request finds the expired token and raises
        // the dialog.
        Activity person = next();
        AlertDialog d = dialog();
        assertEquals("登录已过期,请重新登录", message(d));
        assertEquals("重新登录", d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the person screen and the home under it must be finishing.
        assertLoggedOut("operate", person, home);
    }

    @Test
    public void anExpiredStoredSessionOnTheHomePagesCanCloseTheApp() {
        login("operate");
        backend.state.tokens.clear();
        start(PlashActivity.class);
        // 2600 ms is past the splash delay, which StartTest places between 1 s and 3 s; the stored
        // session routes to the home, whose requests then find the token expired.
        settle(2600);
        Activity home = next();
        AlertDialog d = dialog();
        // On a home page the expiry dialog also offers 退出; it finishes the home and starts
        // nothing, so the app closes.
        assertEquals("退出", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(0);
        assertTrue(home.isFinishing());
        assertNull(nextIntent());
    }

    @Test
    public void aHomeClosedBeforeItsPagesRepliesShowsNothingOfThem() {
        login("operate");
        settle(0);
        backend.state.tokens.clear();
        // The activity is set up and destroyed inside the block, so every reply arrives only after
        // the destroy.
        synchronized (backend.state) { // holds the replies until the home is gone
            Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
        }
        settle(0);
        // No AlertDialog may be showing, so an expiry reply for a destroyed home raises no dialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(x -> x instanceof AlertDialog && x.isShowing()));
    }

    @Test
    public void logOutFromThePersonDriverAndSellScreens() {
        // operate's home is HomeActivity, where log-out sits on the person screen's tv_next;
        // driver1 and saler log out from their own home's iv_back.
        for (String account : new String[]{"operate", "driver1", "saler"}) {
            settle(0);
            Activity home = login(account);
            Activity screen = home;
            if (home instanceof HomeActivity) {
                click(home, R.id.rl_head);
                screen = next();
            }
            click(screen, screen == home ? R.id.iv_back : R.id.tv_next);
            AlertDialog d = dialog();
            assertEquals("您确定要退出吗？退出过后将清空您的基本信息", message(d));
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Here the positive button is the one that stays; the negative button, tapped next,
            // confirms the log-out.
            assertFalse(screen.isFinishing());
            click(screen, screen == home ? R.id.iv_back : R.id.tv_next);
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertLoggedOut(account, screen, home);
        }
    }
}
