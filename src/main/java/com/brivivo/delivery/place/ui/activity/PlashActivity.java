/*
 * Runs a splash screen that asks for storage and location permissions, checks a remote version
 * endpoint for a newer build, and then either routes the user by the stored role or takes them
 * through downloading, verifying and installing an update APK. Control flows initView →
 * showPermission → judgeIntent, which leads either to enterVersionOs for routing or to the update
 * dialogs → showDownLoad → goDownLoad → install. Three fields carry state between these callbacks.
 * progressDialog is the dialog currently on screen. isGoMain decides whether closing the
 * optional-update dialog still routes. apkFile carries the verified download across the round trip
 * to the system settings screen for installing unknown apps.
 */
package com.brivivo.delivery.place.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.brivivo.delivery.place.HomeActivity;
import com.brivivo.delivery.place.LoginNewActivity;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.UpdateBean;
import com.brivivo.delivery.place.ui.activity.driver.DriverActivity;
import com.brivivo.delivery.place.ui.activity.sell.SellActivity;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.utils.PackageUtils;
import com.brivivo.delivery.place.utils.SizeConverter;
import com.brivivo.delivery.place.utils.TimeUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("CheckResult")
public class PlashActivity extends BaseActivity {

    /**
     * Marked for xUtils view injection; this view is used only as the handler that posts the
     * delayed routing task.
     */
    @ViewInject(R.id.iv_bg)
    ImageView iv_bg;
    /**
     * Holds the waiting dialog from showDownLoad first, then the horizontal download dialog that
     * goDownLoad puts in its place, so each step can dismiss whichever one is showing.
     */
    ProgressDialog progressDialog;
    /**
     * Starts true; only the update button of the optional dialog clears it, so the dismiss
     * listener routes onward unless a download has begun.
     */
    boolean isGoMain = true;
    private static int REQUEST_PERMISSION_CODE = 0x00000003;
    /**
     * Stays null until a download passes the signature check; onActivityResult reads it after the
     * unknown-sources settings screen returns.
     */
    private File apkFile = null;

    @Override
    protected void initView(Bundle savedInstanceState) {

        // The layout is set before the permission request that starts the version-check chain.
        setContentView(R.layout.activity_plash);
        showPermission();

    }

    /**
     * Waits 2500 ms, posted on the image view, then routes by token and role. An empty token goes
     * to login. DRIVER opens the driver screen, OPERATE or PARTNER opens the home screen, and
     * SALER or SALER_MANAGER opens the sell screen. Any other non-empty role opens login with a
     * toast and does not finish the splash. An empty role opens login. For example, a token with
     * role "PARTNER" starts HomeActivity and finishes the splash.
     */
    private void enterVersionOs() {
        iv_bg.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The token is checked first, so a missing token sends the user to login whatever
                // the role holds.
                if (TextUtils.isEmpty(app.token)) {
                    startActivity(new Intent(context, LoginNewActivity.class));
                    finish();
                    return;
                }
                if (!TextUtils.isEmpty(app.roleCode)) {
                    if (app.roleCode.equals("DRIVER")) {
                        startActivity(new Intent(context, DriverActivity.class));
                        finish();
                    } else if (app.roleCode.equals("OPERATE") || app.roleCode.equals("PARTNER")) {
                        startActivity(new Intent(context, HomeActivity.class));
                        finish();
                    } else if (app.roleCode.equals("SALER") || app.roleCode.equals("SALER_MANAGER")) {
                        startActivity(new Intent(context, SellActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(context, LoginNewActivity.class));
                        toast("数据异常,请重新登录");
                    }
                } else {
                    startActivity(new Intent(context, LoginNewActivity.class));
                    finish();
                }
            }
        }, 2500);
    }

    /**
     * On API 23 and up, requests the three permissions at runtime. Both the grant and the deny
     * callback continue to judgeIntent, so the version check runs either way. Below API 23
     * permissions are granted at install time, so it goes straight on.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void showPermission() {
        // Android 6.0以后动态申请读写内存权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(context)
                    .runtime()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            judgeIntent();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            judgeIntent();
                        }
                    }).start();
        } else {
            judgeIntent();
        }

    }

    private void judgeIntent() {
        // Queries the version endpoint with client type "partner". A network or API error falls
        // back to routing, so the splash does not stall when the check fails.
        EasyHttp.get("/api/versionsPlus")
                .params("appClientsType", "partner")
                .baseUrl("http://version.updates.example")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        enterVersionOs();
                    }

                    @Override
                    public void onSuccess(String t) {
                        // The response wraps the version record in its data field, which the rest
                        // of this callback reads.
                        final UpdateBean updateBean = JsonUtils.parseJson(t, UpdateBean.class);

                        UpdateBean b = updateBean.data;
                        // An update is offered only when the remote versionCode is strictly
                        // greater than the installed one. For example, remote 12 against installed
                        // 11 shows a dialog, while 11 against 11 goes straight to routing.
                        if (b.versionCode > PackageUtils.getAppVersionCode(context)) {
                            //有升级
                            if (b.forceUpdate == 1) {
                                //强制升级
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("强制更新:最新时间 (" + TimeUtils.getTime(b.updateTime) + ")");
                                builder.setMessage("本次版本:" + b.versionCode + "\n文件大小:" + SizeConverter.BTrim.convert(b.fileSize) + "\n" + b.updateMsg);
                                // The forced dialog cannot be cancelled and has only the update
                                // button, with no routing path, so the user cannot get past the
                                // splash without downloading.
                                builder.setCancelable(false);
                                builder.setPositiveButton("更新", (dialog, which) -> {
                                    showDownLoad(b);
                                }).create().show();

                            } else {
                                //不强制升级
                                DialogUtils.twoDialog(context, "更新提示:最新时间 (" + TimeUtils.getTime(b.updateTime) + ")",
                                                "本次版本:" + b.versionName + "\n文件大小:" + SizeConverter.BTrim.convert(b.fileSize) + "\n" + b.updateMsg,
                                                "更新", "跳过本次", new DialogUtils.ButtomCallBack() {
                                            // Clears isGoMain before starting the download so the
                                            // dismiss listener below does not also route away from
                                            // this screen.
                                            @Override
                                            public void left() {
                                                isGoMain = false;
                                                showDownLoad(b);
                                            }

                                            // Skipping does nothing here; any routing for this
                                            // choice comes from the dismiss listener.
                                            @Override
                                            public void right() {

                                            }

                                            @Override
                                            public void min() {

                                            }
                                        })
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // Routes only when the update button was not
                                                // pressed.
                                                if (isGoMain) {
                                                    enterVersionOs();
                                                }
                                            }
                                        });
                            }

                        } else {
                            enterVersionOs();
                        }
                    }
                });
    }

    /**
     * Shows a non-cancelable waiting dialog, then requests storage permission. The rationale
     * dialog lets the user continue or cancel the request. A grant hands off to goDownLoad. A
     * denial closes the waiting dialog and offers a retry that calls this method again.
     */
    private void showDownLoad(final UpdateBean b) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("鲜达分站");
        progressDialog.setMessage("等待下载...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        AndPermission.with(context)
                .runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale((context, data, executor) -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("下载文件权限");
                    builder.setMessage("储存权限用于下载保存新版本文件,是否继续授权？");
                    builder.setCancelable(false);
                    builder.setPositiveButton("同意", (dialog, which) -> executor.execute());
                    builder.setNegativeButton("拒绝", (dialog, which) -> executor.cancel());
                    builder.create().show();
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        goDownLoad(b);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // The waiting dialog goes before the refusal notice; a retry shows a new one.
                        progressDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("下载文件权限");
                        builder.setMessage("新版本下载必须权限，拒绝将无法使用下载任务下载新版本,请到应用市场或者官网下载最新版本,获取同意下载权限继续下载");
                        builder.setCancelable(false);
                        // The retry goes through this method again, so a fresh waiting dialog and
                        // permission request follow.
                        builder.setPositiveButton("获取权限并下载", (dialog, which) -> showDownLoad(b));
                        builder.create().show();

                    }
                })
                .start();

    }

    private void goDownLoad(UpdateBean b) {
        // The download dialog replaces the waiting one that showDownLoad put up.
        progressDialog.dismiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("鲜达分站");
        progressDialog.setMessage("运营端正在下载中...");
        progressDialog.setCancelable(false);
        // Progress is counted in bytes, so the maximum is the reported file size cast to int,
        // matching the byte count that onLoading passes in.
        progressDialog.setMax((int) b.fileSize);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

        RequestParams params = new RequestParams(b.url);

        params.setAutoResume(true);//断点续传

        // Saves to the public Downloads directory. The file name is a timestamp in the pattern
        // yyyy_MM_dd_HH_mm_ss plus ".apk", so each attempt writes a new file.
        String urlpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";

        String urlTime = TimeUtils.getTime(System.currentTimeMillis(), new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")) + ".apk";
        params.setSaveFilePath(urlpath + urlTime);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // current is the number of bytes received so far, on the same scale as the maximum
                // set above.
                progressDialog.setProgress((int) current);
            }

            @Override
            public void onSuccess(File result) {
                // The APK must carry this app's package name and signatures before any install
                // starts; a file that fails the check is deleted and the dialog closed.
                if (!isSignedLikeThisApp(result)) {
                    progressDialog.dismiss();
                    result.delete();
                    toast("安装包校验失败,请到应用市场或者官网下载最新版本");
                    return;
                }
                progressDialog.setMessage("下载已完成请确认安装,如果没有弹出自动安装,则请到:\n" + urlpath + urlTime + " 手动安装");

                // Kept so onActivityResult can install it once the unknown-sources permission
                // comes back.
                apkFile = result;
                // From API 26 the app needs the per-app unknown-sources permission; without it the
                // user is sent to settings, and with it the install starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                    if (!haveInstallPermission) {
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        // The request code 10086 is matched in onActivityResult.
                        startActivityForResult(intent, 10086);
                    } else {
                        installApp8(result);
                    }
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri apkFileUri = FileProvider.getUriForFile(getApplicationContext(), "com.brivivo.delivery.place.android7.fileprovider", result);
                        i.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                        if (result.exists()) {
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            String type = getMIMEType(result);
                            i.setDataAndType(Uri.fromFile(result), type);
                        }
                    } else {
                        i.setDataAndType(Uri.parse("file://" + result.getPath().toString()), "application/vnd.android.package-archive");
                    }

                    // Catches the case where no activity can handle the install intent, and tells
                    // the user to install by hand.
                    try {

                        startActivity(i);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        toast("没有找到打开此类文件的程序:请手动安装或者重新下载");
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed download closes the non-cancelable dialog instead of leaving the app stuck.
                progressDialog.dismiss();
                toast("下载失败,请到应用市场或者官网下载最新版本");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Returns true only if the archive parses, has at least one signature, declares this app's
     * package name, and its set of signatures equals the installed app's set. Comparing sets makes
     * the check ignore signature order.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // A missing signature array on the installed package counts as a mismatch.
            return own.signatures != null
                    && new HashSet<>(Arrays.asList(own.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Takes the text after the last dot, lowercased, and looks it up in MimeTypeMap. For
     * "update.apk", lastIndexOf gives 6, so the extension is "apk". A name with no dot gives -1 +
     * 1 = 0, so the whole name is used as the extension.
     */
    public String getMIMEType(File file) {
        String fileName = file.getName();
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen returns RESULT_CANCELED on back even when the user allowed installs,
        // so only the permission itself is checked.
        if (requestCode == 10086) {
            // If the permission is now granted, installs the kept file. Otherwise a dialog can
            // reopen settings with the same request code, so the loop repeats until the user
            // allows or refuses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (haveInstallPermission) {
                    if (apkFile != null) {
                        installApp8(apkFile);
                    } else {
                        toast("安装应用失败,请到应用市场下载或者文件夹重新安装");
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("安装未知应用权限");
                    builder.setMessage("安装未知应用权限用于安装已下载的未知应用");
                    builder.setCancelable(false);
                    builder.setPositiveButton("去同意", (dialog, which) -> {
                        Uri packageURI = Uri.parse("package:" + context.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        context.startActivityForResult(intent, 10086);
                    });
                    builder.setNegativeButton("拒绝", (dialog, which) -> {
                        toast("您已拒绝安装未知应用权限，请到系统设置里面打开权限并重新安装升级");
                    });
                    builder.create().show();
                }
            }
        }
    }

    /**
     * Null input only shows a failure toast. Otherwise the APK is sent as a FileProvider content
     * URI with a read grant. The intent is started from the base context rather than an activity,
     * which requires FLAG_ACTIVITY_NEW_TASK.
     */
    private void installApp8(File address) {


        if (address == null) {
            toast("安装应用失败,请到应用市场下载或者文件夹重新安装");
            return;
        }
        // 通过意图安装apk文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkFileUri = FileProvider.getUriForFile(getApplicationContext(), "com.brivivo.delivery.place.android7.fileprovider", address);
        intent.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getBaseContext().startActivity(intent);
    }
}
