/*
 * Robolectric tests of the splash screen. After its delay it routes to login or to the home of the
 * stored role. Before routing it checks the version and can offer an optional or a forced update.
 * The update tests raise the backend's version and then follow the download. A file that is not
 * signed like the app is rejected with a toast. A failed download closes its dialogs. A matching
 * file leads through the unknown-sources settings to an install intent. The role tests log in
 * first so the splash finds a stored session.
 */
package com.brivivo.delivery.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.brivivo.delivery.place.ui.activity.PlashActivity;
import com.brivivo.delivery.place.ui.activity.driver.DriverActivity;
import com.brivivo.delivery.place.ui.activity.sell.SellActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.State;

public class StartTest extends AppCase {

    @Test
    public void withoutLoginTheSplashOpensLoginAfterItsDelay() {
        // No login is stored, so the splash can only route to the login screen.
        start(PlashActivity.class);
        settle(1000);
        // Nothing has started at 1 s, but by 3 s the login screen has, so the splash delay lies
        // between the two.
        assertNull(nextIntent());
        settle(2000);
        Intent intent = nextIntent();
        assertEquals(LoginNewActivity.class.getName(), intent.getComponent().getClassName());
    }

    /**
     * Kept by updateDialog so the install test can hand the settings result back to that same
     * splash.
     */
    PlashActivity plash;

    /**
     * Has the backend offer code 2, name 1.1, then starts a splash and waits for its update
     * AlertDialog; forceUpdate 0 gives the optional dialog and 1 the forced one.
     */
    private AlertDialog updateDialog(int forceUpdate) {
        backend.state.version.versionCode = 2;
        backend.state.version.versionName = "1.1";
        backend.state.version.forceUpdate = forceUpdate;
        plash = start(PlashActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Shared ending for a download that fails the signature check: the toast, a progress dialog
     * whose max is 4096, an empty Downloads folder and every dialog closed.
     */
    private void assertDownloadRejected() {
        waitUntil(() -> toast() != null);
        assertEquals("安装包校验失败,请到应用市场或者官网下载最新版本", toast());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(4096, progress.getMax());
        assertEquals(0, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).list().length);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Waits 3 s, past the splash delay, to show that a rejected download leaves the splash
        // without routing anywhere.
        settle(3000);
        assertNull(nextIntent());
    }

    @Test
    public void optionalUpdateCanBeSkippedToTheRouting() {
        AlertDialog dialog = updateDialog(0);
        assertTrue(textOf(dialog.getWindow().getDecorView(), android.R.id.message).startsWith("本次版本:1.1\n文件大小:"));
        assertEquals("跳过本次", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // In the optional dialog the positive button skips the update, so routing goes on after
        // the usual delay.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(2600);
        assertEquals(LoginNewActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void optionalUpdateDownloadsAndRejectsAFileNotSignedLikeTheApp() {
        AlertDialog dialog = updateDialog(0);
        assertEquals("更新", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // No archive info is registered for the download here, unlike the install test, so the
        // app's signature check cannot match it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertDownloadRejected();
    }

    @Test
    public void forcedUpdateCannotBeSkipped() {
        AlertDialog dialog = updateDialog(1);
        assertTrue(textOf(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle).startsWith("强制更新"));
        // A forced update can't be dismissed and hides the negative button, so its only button,
        // the positive one, starts the download.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertDownloadRejected();
    }

    @Test
    public void aFailedDownloadClosesItsDialogAndSaysSo() {
        AlertDialog dialog = updateDialog(1);
        // This backend flag makes the download fail, so the app shows the failure toast instead of
        // checking a file.
        backend.down = true;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> toast() != null);
        assertEquals("下载失败,请到应用市场或者官网下载最新版本", toast());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void installsOnceInstallsAreAllowedEvenIfSettingsIsLeftWithBack() {
        PackageManager pm = app.getPackageManager();
        // The installed app and the archive get the same signature, so the downloaded file passes
        // the check.
        Signature[] signed = {new Signature("0102")};
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = signed;
        PackageInfo apk = new PackageInfo();
        apk.packageName = app.getPackageName();
        apk.signatures = signed;
        // the download is named after the second it is saved in
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().toPath()); // Download lies in it, as on a device
        // The file is named by the pattern yyyy_MM_dd_HH_mm_ss at the moment it is saved, which
        // can't be known ahead. The loop therefore registers the archive under the name for each
        // of the next 30 seconds.
        for (int i = 0; i < 30; i++)
            shadowOf(pm).setPackageArchiveInfo(dir + "/" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date(System.currentTimeMillis() + i * 1000L)) + ".apk", apk);
        updateDialog(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent settings = nextIntent();
        // Installs are not allowed yet, so the app first opens the unknown-sources settings.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        shadowOf(pm).setCanRequestPackageInstalls(true);
        // Installs become allowed, but the result comes back CANCELED, as when Settings is left
        // with Back; the next intent must still be the package installer's.
        shadowOf(plash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("application/vnd.android.package-archive", nextIntent().getType());
    }

    /**
     * Starts a fresh splash, waits past its delay and returns the class it routed to; this needs a
     * started activity, or nextIntent() is null.
     */
    private String routedFromSplash() {
        start(PlashActivity.class);
        settle(2600);
        return nextIntent().getComponent().getClassName();
    }

    @Test
    public void theStoredRoleRoutesToItsHome() {
        // Each account's role maps to a home class; the home is checked once after login and once
        // more when the splash routes from the stored role.
        Object[][] homes = {{"driver1", DriverActivity.class}, {"partner", HomeActivity.class}, {"manager", SellActivity.class}};
        for (Object[] home : homes) {
            assertEquals(home[1], login((String) home[0]).getClass());
            assertEquals(((Class<?>) home[1]).getName(), routedFromSplash());
        }
    }

    @Test
    public void anUnknownRoleIsSentBackToLogin() {
        // CASHIER matches none of the homes, so the login is refused with a toast, the login
        // screen stays open and nothing starts.
        for (State.User u : backend.state.users) if (u.account.equals("operate")) u.roleCode = "CASHIER";
        LoginNewActivity login = start(LoginNewActivity.class);
        text(login, R.id.et_account, "operate");
        text(login, R.id.et_password, "123456");
        login.findViewById(R.id.tv_login).performClick();
        waitUntil(() -> toast() != null);
        assertEquals("数据异常,请重新登录", toast());
        assertFalse(login.isFinishing());
        assertNull(nextIntent());
        // Clears the login's toast so the check below sees only the one the splash shows for the
        // same stored role.
        ShadowToast.reset();
        assertEquals(LoginNewActivity.class.getName(), routedFromSplash());
        assertEquals("数据异常,请重新登录", toast());
    }
}
