package com.brivivo.delivery.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.brivivo.delivery.place.ui.activity.PlashActivity;
import com.brivivo.delivery.place.ui.activity.driver.DriverActivity;
import com.brivivo.delivery.place.ui.activity.sell.SellActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

public class StartTest extends AppCase {

    @Test
    public void withoutLoginTheSplashOpensLoginAfterItsDelay() {
        start(PlashActivity.class);
        settle(1000);
        assertNull(nextIntent());
        settle(2000);
        Intent intent = nextIntent();
        assertEquals(LoginNewActivity.class.getName(), intent.getComponent().getClassName());
    }

    private AlertDialog updateDialog(int forceUpdate) {
        backend.state.version.versionCode = 2;
        backend.state.version.versionName = "1.1";
        backend.state.version.forceUpdate = forceUpdate;
        start(PlashActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void assertDownloadRejected() {
        waitUntil(() -> toast() != null);
        assertEquals("安装包校验失败,请到应用市场或者官网下载最新版本", toast());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(4096, progress.getMax());
        assertEquals(0, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).list().length);
        settle(3000);
        assertNull(nextIntent());
    }

    @Test
    public void optionalUpdateCanBeSkippedToTheRouting() {
        AlertDialog dialog = updateDialog(0);
        assertTrue(textOf(dialog.getWindow().getDecorView(), android.R.id.message).startsWith("本次版本:1.1\n文件大小:"));
        assertEquals("跳过本次", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(2600);
        assertEquals(LoginNewActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void optionalUpdateDownloadsAndRejectsAFileNotSignedLikeTheApp() {
        AlertDialog dialog = updateDialog(0);
        assertEquals("更新", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertDownloadRejected();
    }

    @Test
    public void forcedUpdateCannotBeSkipped() {
        AlertDialog dialog = updateDialog(1);
        assertTrue(textOf(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle).startsWith("强制更新"));
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertDownloadRejected();
    }

    private String routedFromSplash() {
        start(PlashActivity.class);
        settle(2600);
        return nextIntent().getComponent().getClassName();
    }

    @Test
    public void theStoredRoleRoutesToItsHome() {
        Object[][] homes = {{"driver1", DriverActivity.class}, {"partner", HomeActivity.class}, {"manager", SellActivity.class}};
        for (Object[] home : homes) {
            assertEquals(home[1], login((String) home[0]).getClass());
            assertEquals(((Class<?>) home[1]).getName(), routedFromSplash());
        }
    }

    @Test
    public void anUnknownRoleIsSentBackToLogin() {
        for (State.User u : backend.state.users) if (u.account.equals("operate")) u.roleCode = "CASHIER";
        LoginNewActivity login = start(LoginNewActivity.class);
        text(login, R.id.et_account, "operate");
        text(login, R.id.et_password, "123456");
        login.findViewById(R.id.tv_login).performClick();
        waitUntil(() -> toast() != null);
        assertEquals("数据异常,请重新登录", toast());
        assertFalse(login.isFinishing());
        assertNull(nextIntent());
        ShadowToast.reset();
        assertEquals(LoginNewActivity.class.getName(), routedFromSplash());
        assertEquals("数据异常,请重新登录", toast());
    }
}
