/*
 * Robolectric UI tests for the personal profile area, run against an in-process backend whose
 * users and tokens the tests read and change directly. The person helper logs in, opens the
 * profile from the home header and returns only once the name has loaded, and editPassword builds
 * on it to fill the three password fields and submit. The tests check the profile text for two
 * accounts, the order in which password fields are validated, and that a successful change empties
 * the backend's token store and accepts only the new password. They also cover the about screen's
 * agreement, dial and update actions, and that the update layouts expose every view Bugly looks up
 * by tag.
 */
package com.brivivo.delivery.place;

import static com.brivivo.delivery.place.SessionTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.brivivo.delivery.place.ui.activity.person.SettingActivity;
import com.tencent.bugly.beta.Beta;

import org.junit.Test;

import server.State;

public class PersonTest extends AppCase {

    /**
     * Profile text arrives from the backend after the activity starts, so this waits for a
     * non-empty tv_name; an assertion made earlier would read blank fields.
     */
    private Activity person(String account) {
        Activity home = login(account);
        click(home, R.id.rl_head);
        Activity person = next();
        waitUntil(() -> !textOf(person.getWindow().getDecorView(), R.id.tv_name).isEmpty());
        return person;
    }

    @Test
    public void profileShowsTheSignedInAccount() {
        Activity operate = person("operate");
        assertEquals("王运营", textOf(operate, R.id.tv_name));
        assertEquals("运营", textOf(operate, R.id.tv_image_msg));
        // The five profile fields are joined with single spaces so one assertion checks all of
        // them in order.
        assertEquals("城东合伙人 operate 13800000103 运营组 运营", textOf(operate, R.id.tv_partnerName) + " " + textOf(operate, R.id.tv_account)
                + " " + textOf(operate, R.id.tv_mobile) + " " + textOf(operate, R.id.tv_groupName) + " " + textOf(operate, R.id.tv_roleName));
        // The partner's name is changed in backend state before that account logs in, so the
        // avatar label must come from the server's userName rather than from anything cached on
        // the first login.
        for (State.User u : backend.state.users) if (u.account.equals("partner")) u.userName = "老赵";
        // Runs the pending main-looper work left by the first login before the second one starts.
        settle(0);
        Activity partner = person("partner");
        assertEquals("老赵", textOf(partner, R.id.tv_image_msg));
        assertEquals("合伙人", textOf(partner, R.id.tv_roleName));
    }

    /**
     * Fills old, new and repeated passwords in that order and presses tv_next once, so each test
     * can check the first message the form produces.
     */
    private Activity editPassword(String old, String nw, String again) {
        Activity person = person("operate");
        click(person, R.id.rl_updat_password);
        Activity edit = next();
        text(edit, R.id.et_old_password, old);
        text(edit, R.id.et_new_password, nw);
        text(edit, R.id.et_new_re_password, again);
        click(edit, R.id.tv_next);
        return edit;
    }

    @Test
    public void changePasswordChecksItsFields() {
        // Starting from three empty fields, each later step fills one more field and reads the
        // next toast, which shows the checks run in field order and stop at the first failure.
        Activity edit = editPassword("", "", "");
        assertEquals("请输入旧密码", toast());
        text(edit, R.id.et_old_password, "123456");
        click(edit, R.id.tv_next);
        assertEquals("请输入新密码", toast());
        text(edit, R.id.et_new_password, "abc123");
        click(edit, R.id.tv_next);
        assertEquals("请输入重复新密码", toast());
        text(edit, R.id.et_new_re_password, "abc124");
        click(edit, R.id.tv_next);
        // The mismatch is reported as a toast, so it is caught on the device; only a wrong old
        // password reaches the backend, and that answer comes back as a dialog instead.
        assertEquals("两次密码不一致", toast());
        text(edit, R.id.et_old_password, "000000");
        text(edit, R.id.et_new_re_password, "abc123");
        click(edit, R.id.tv_next);
        assertEquals("原密码错误", message(dialog()));
    }

    @Test
    public void aChangedPasswordEndsTheSessionAndOnlyTheNewOneLogsIn() {
        editPassword("123456", "abc123", "abc123");
        AlertDialog done = dialog();
        assertEquals("修改密码成功,重新登录", message(done));
        // Confirming the success dialog logs out; settle lets that finish before the token store
        // is checked.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        assertTrue(backend.state.tokens.isEmpty());
        Activity login = next();
        // The login screen comes back with the account already filled in, so only the password has
        // to be typed.
        assertEquals("operate", textOf(login, R.id.et_account));
        text(login, R.id.et_password, "123456");
        click(login, R.id.tv_login);
        assertEquals("密码错误", message(dialog()));
        text(login, R.id.et_password, "abc123");
        click(login, R.id.tv_login);
        // A successful login finishes the login screen and starts HomeActivity, which is read from
        // the next started intent.
        waitUntil(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionTheAgreementAndTheSupportLine() {
        Activity person = person("operate");
        person.findViewById(R.id.head_right_img).performClick();
        Activity about = next();
        assertEquals("当前版本: 1.0", textOf(about, R.id.set_version));
        click(about, R.id.set_Protocol);
        WebView page = next().findViewById(R.id.activity_setagreement_webview);
        // The agreement opens in a WebView; the shadow records the last URL it was asked to load.
        assertEquals("http://static.delivery.example/pages/agreement.html", shadowOf(page).getLastLoadedUrl());
        click(about, R.id.set_Contact);
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
        // After a second of simulated time the update check has started no activity, so nextIntent
        // returns null.
        click(about, R.id.set_checkUpdate);
        settle(1000);
        assertNull(nextIntent());
    }

    @Test
    public void buglyGetsUpgradeLayoutsWithTheViewsItAndTheAppLookUp() {
        // The update layouts are inflated with a started SettingActivity's inflater rather than
        // the application's.
        LayoutInflater inflater = LayoutInflater.from(start(SettingActivity.class));
        View upgrade = inflater.inflate(Beta.upgradeDialogLayoutId, null);
        // Bugly finds its views by these tags, so each one must be present in the inflated layout.
        for (String tag : new String[]{Beta.TAG_TITLE, Beta.TAG_UPGRADE_INFO, Beta.TAG_UPGRADE_FEATURE, Beta.TAG_CONFIRM_BUTTON})
            assertNotNull(tag, upgrade.findViewWithTag(tag));
        // The view tagged as the cancel button has to be the very view the app's update_cancelBtn
        // id names.
        assertSame(upgrade.findViewById(R.id.update_cancelBtn), upgrade.findViewWithTag(Beta.TAG_CANCEL_BUTTON));
        // update_allLayout must sit inside a LinearLayout, since its layout params are of that
        // type.
        assertTrue(upgrade.findViewById(R.id.update_allLayout).getLayoutParams() instanceof LinearLayout.LayoutParams);
        View tip = inflater.inflate(Beta.tipsDialogLayoutId, null);
        for (String tag : new String[]{Beta.TAG_TITLE, Beta.TAG_TIP_MESSAGE, Beta.TAG_CANCEL_BUTTON, Beta.TAG_CONFIRM_BUTTON})
            assertNotNull(tag, tip.findViewWithTag(tag));
    }
}
