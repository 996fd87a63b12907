/*
 * Base screen that each activity extends: onCreate tints the status bar, registers the screen with
 * ActivityCollector, builds the loading dialog, runs the subclass's initView, injects views,
 * subscribes to the "finish" broadcast and finally calls addListener. The GET and POST helpers add
 * the saved token and an "isign" signature header. They record each request so onDestroy can
 * cancel it, and send server failures either to a single logout prompt (code "401") or to a
 * message dialog. The home screens need back pressed twice within 1500 ms before they hand over to
 * the launcher.
 */
package com.brivivo.delivery.place.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.brivivo.delivery.place.HomeActivity;
import com.brivivo.delivery.place.LoginNewActivity;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.app.AppConfig;
import com.brivivo.delivery.place.app.SampleApplicationLike;
import com.brivivo.delivery.place.bean.BaseBean;
import com.brivivo.delivery.place.core.UserShared;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.ui.activity.driver.DriverActivity;
import com.brivivo.delivery.place.ui.activity.sell.SellActivity;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.GlideEngine;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.utils.SharedUtil;
import com.brivivo.delivery.place.utils.SignUtil;
import com.brivivo.delivery.place.utils.StatusBarUtils;
import com.brivivo.delivery.place.weight.dialog.LoadingDialog;
import com.brivivo.delivery.place.weight.xList.XListView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.ProgressDialogCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.model.HttpHeaders;
import com.zhouyou.http.model.HttpParams;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;
import com.zhouyou.http.subsciber.IProgressDialog;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.x;

/**
 * 描述 ： fragemt activity 基类 <br/>
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate; toasts, dialogs and the instanceof checks that pick out
     * the home screens all read it.
     */
    public Activity context;
    /**
     * Created lazily by getIpd and reused by every request that asks for a loading dialog.
     */
    private IProgressDialog ipd;
    /**
     * Non-null once a logout prompt has been built; showLogOutDialog returns early while it is
     * set, and onDestroy dismisses it.
     */
    private AlertDialog logOutDialog;

    /**
     * The adapter reads the loading field each time getDialog is called, so once onDestroy clears
     * loading it hands the request library null instead of a dialog.
     */
    protected IProgressDialog getIpd() {
        if (ipd == null) {
            ipd = new IProgressDialog() {
                @Override
                public Dialog getDialog() {
                    return loading;
                }
            };
        }
        return ipd;
    }

    /**
     * Its token and siteId fields feed the request headers, the signature and the push cleanup in
     * jpushOut.
     */
    public SampleApplicationLike app;// Application

    protected LoadingDialog loading;

    /**
     * Time of the last back press on a home screen; starting at 0 makes the first press always
     * count as more than 1500 ms ago.
     */
    private long mCurrentTime = 0;//首页双击返回
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(0xff0099ff);
        context = this;
        // Registering lets exitAppNotKill's finishAll reach this screen; onDestroy removes it
        // again.
        ActivityCollector.addActivity(this);
        app = SampleApplicationLike.getContext();
        loading = new LoadingDialog(this, true);
        // initView runs before the xUtils injection on the next line, so annotated view fields are
        // filled only after initView returns.
        initView(savedInstanceState);
        x.view().inject(this); // 注入view和事件
        //全局广播，finish所有activity
        IntentFilter mFilter = new IntentFilter();
        // The same action string is sent by the "退出" button of the logout prompt and by unLogin,
        // so either one closes every open screen.
        mFilter.addAction("finish");
        registerReceiver(mFinishReceiver, mFilter);

        // Runs last, after injection, so overrides can use the injected views; the default does
        // nothing.
        addListener();
    }

    protected void addListener() {
    }

    @Override
    public void onBackPressed() {
        // Only these three screens get the double-press rule; every other screen goes back
        // normally.
        if (context instanceof HomeActivity || context instanceof DriverActivity|| context instanceof SellActivity) {
            onKeyBack();
        } else {
            super.onBackPressed();
        }
    }

    public void onKeyBack() {
        // Example: a press at t shows the toast; a second press at t+1000 opens the launcher; a
        // second press at t+2000 instead shows the toast again and restarts the window.
        if (System.currentTimeMillis() - mCurrentTime > 1500) {
            toast("再按一次返回桌面");
            mCurrentTime = System.currentTimeMillis();
        } else {
            // Sends the user to the launcher rather than finishing, so this screen stays in its
            // task.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    /**
     * Uses the context field, so call it only after onCreate has run.
     */
    public void toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**初始化页面*/
    protected abstract void initView(Bundle savedInstanceState);

    @Override
    protected void onDestroy() {
        // Disposes every request recorded through needCancel, then empties the list.
        if (disposables != null) {
            for (Disposable d : disposables) {
                EasyHttp.cancelSubscription(d);
            }
            disposables.clear();
        }

        // The request callbacks test loading for null before dismissing it, and getIpd's adapter
        // returns null from now on.
        loading = null;
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mFinishReceiver);
        ActivityCollector.removeActivity(this);
        if (logOutDialog != null) logOutDialog.dismiss();
        super.onDestroy();
    }


    /**
     * Every launch made through this class, including callPhone and the launcher intent in
     * onKeyBack, plays the slide-in animation.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.tran_in_2_left, R.anim.tran_in_2_right);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.tran_in_2_left, R.anim.tran_in_2_right);
    }

    /**
     * The slide-out animation is skipped for HomeActivity and DriverActivity, but SellActivity
     * still gets it.
     */
    @Override
    public void finish() {
        super.finish();
        if (!(context instanceof HomeActivity) && !(context instanceof DriverActivity)) {
            overridePendingTransition(R.anim.tran_out_2_left, R.anim.tran_out_2_right);
        }
    }

    //收到 finish 广播时关闭当前页面
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            if ("finish".equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * Starts as an empty list; needCancel recreates it if a subclass has set it to null.
     */
    protected List<Disposable> disposables = new ArrayList<>();

    //需要取消请求
    protected void needCancel(Disposable d) {
        if (disposables == null) {
            disposables = new ArrayList<>();
        }
        disposables.add(d);
    }

    /**
     * dataMap is cast to HashMap, so any other Map type throws here. The token is written into the
     * caller's map, so it is both signed and sent as a query parameter, and the map remains
     * changed after the call.
     */
    public void httpGET(String url, Map<String, String> dataMap, final MyRequestCallBack callBack, boolean showLoading) {
        final HttpHeaders headers = new HttpHeaders();

        //添加签名和token
        HashMap<String, String> signMap = (HashMap<String, String>) dataMap;
        if (!TextUtils.isEmpty(app.token)) {//判断token
            signMap.put("token", app.token);
            headers.put("token", app.token);
        }

        final String signature = SignUtil.getSignature(signMap, AppConfig.SIGN_KEY);
        headers.put("isign", signature);

        // Paths are prefixed with AppConfig.VERSION; the loading dialog is attached only when
        // showLoading is true.
        Disposable disposable = EasyHttp.get(AppConfig.VERSION + url)
                .params(dataMap)
                .headers(headers)
                .execute(new ProgressDialogCallBack<String>(showLoading ? getIpd() : null) {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        callBack.finish();
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        callBack.error(e.getMessage());
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        // On success the raw response text goes to succeed. A "401" code opens the
                        // logout prompt and calls neither succeed nor error; any other failure
                        // shows the server message and calls error with the raw text only when
                        // that dialog is dismissed.
                        BaseBean baseBean = JsonUtils.parseJson(data, BaseBean.class);
                        if (baseBean.success) {
                            callBack.succeed(data);
                        } else {
                            if (baseBean.code.equals("401")) {
                                showLogOutDialog(baseBean.message);
                            } else {
                                DialogUtils.singleDialog(context, "提示",
                                        baseBean.message, "确定", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        callBack.error(data);
                                    }
                                });
                            }
                        }
                    }
                });

        needCancel(disposable);
    }

    /**
     * Same request and signing as httpGET, but on a server failure error is called at once, before
     * any dialog and also for "401", and the message dialog does not delay it.
     */
    public void httpGetPolling(String url, Map<String, String> dataMap, final MyRequestCallBack callBack, boolean showLoading) {
        final HttpHeaders headers = new HttpHeaders();
        //添加签名和token
        HashMap<String, String> signMap = (HashMap<String, String>) dataMap;
        //添加token
        if (!TextUtils.isEmpty(app.token)) {
            signMap.put("token", app.token);
            headers.put("token", app.token);
        }

        String signature = SignUtil.getSignature(signMap, AppConfig.SIGN_KEY);
        headers.put("isign", signature);

        Disposable disposable = EasyHttp.get(AppConfig.VERSION + url).
                params(dataMap).
                headers(headers).
                execute(new ProgressDialogCallBack<String>(showLoading ? getIpd() : null) {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        callBack.finish();
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        callBack.error(e.getMessage());
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        BaseBean baseBean = JsonUtils.parseJson(data, BaseBean.class);
                        if (baseBean.success) {
                            callBack.succeed(data);
                        } else {
                            // Fires before the code is examined, so callers learn of the failure
                            // even when the logout prompt is already open.
                            callBack.error(data);
                            if (baseBean.code.equals("401")) {
                                showLogOutDialog(baseBean.message);
                            } else {
                                DialogUtils.singleDialog(context, "提示",
                                        baseBean.message, "确定", null);
                            }
                        }
                    }
                });

        needCancel(disposable);
    }

    /**这是一个默认的 请求，使用body，isign值使用baodata的值*/
    public void httpPOST(String url, String bodyData, MyRequestCallBack callBack, boolean showLoading) {
        httpPOST(url, new HttpParams(), bodyData, callBack, showLoading);
    }

    /**
     * The signature covers only "data" mapped to bodyData plus the token, never the params. The
     * body is a JSON object holding bodyData as a string: bodyData {"id":1} is sent as
     * {"data":"{\"id\":1}"}.
     */
    public void httpPOST(String url, HttpParams params, String bodyData, final MyRequestCallBack callBack, boolean showLoading) {
        final HttpHeaders headers = new HttpHeaders();

        //添加签名值
        Map<String, String> signMap = new HashMap<>();
        signMap.put("data", bodyData);

        //添加token
        if (!TextUtils.isEmpty(app.token)) {
            signMap.put("token", app.token);
            headers.put("token", app.token);
        }

        final String signature = SignUtil.getSignature(signMap, AppConfig.SIGN_KEY);
        headers.put("isign", signature);

        // The wrapper's key matches the "data" key in signMap, so the signed value and the sent
        // value are the same bodyData string.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", bodyData);

        Disposable disposable = EasyHttp.post(AppConfig.VERSION + url).
                params(params).
                upJson(JsonUtils.Object2Json(jsonObject)).
                headers(headers).
                execute(new ProgressDialogCallBack<String>(showLoading ? getIpd() : null) {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        callBack.finish();
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        callBack.error(e.getMessage());
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        BaseBean baseBean = JsonUtils.parseJson(data, BaseBean.class);
                        if (baseBean.success) {
                            callBack.succeed(data);
                        } else {
                            if (baseBean.code.equals("401")) {
                                showLogOutDialog(baseBean.message);
                            } else {
                                DialogUtils.singleDialog(context, "提示",
                                        baseBean.message, "确定", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        callBack.error(data);
                                    }
                                });
                            }
                        }
                    }
                });

        needCancel(disposable);
    }


    /**
     * Ends both the pull-to-refresh and the load-more states and shows "刚刚" as the refresh time;
     * call it after a list request finishes.
     */
    protected void lvLoadSucceed(XListView x) {
        x.stopRefresh();
        x.stopLoadMore();
        x.setRefreshTime("刚刚");
    }

    /**
     * 设置主题
     */
    protected void setMsTheme() {
        // Makes the status bar transparent with the content fitted below it; if dark status-bar
        // text cannot be set, it falls back to a semi-transparent black tint.
        StatusBarUtils.setRootViewFitsSystemWindows(this, true);
        StatusBarUtils.setTransparent(this);
        //沉浸式状态栏 防遮挡
        if (!StatusBarUtils.setStatusBarDarkTheme(this, true)) {
            //noinspection deprecation
            StatusBarUtils.setColor(this, 0x55000000);
        }
    }

    /**
     * 选择照片
     */
    protected void selectPic(int imageMax) {
        // imageMax caps how many images can be picked; the selection returns to onActivityResult
        // with request code PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(new GlideEngine())
                .maxSelectNum(imageMax)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    protected void callPhone(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        phoneIntent.setData(data);
        startActivity(phoneIntent);
    }

    private void showLogOutDialog(String message) {
        // logOutDialog is never set back to null, so each screen builds the prompt at most once
        // even when many 401 responses arrive.
        if (logOutDialog != null) return;
        logOutDialog = DialogUtils.twoDialog(context, "提示", message, "退出", "重新登录", new DialogUtils.ButtomCallBack() {
            @Override
            public void min() {
            }

            @Override
            public void left() {//退出app
                // Closes every screen whose receiver is registered, without starting the login
                // page.
                sendBroadcast(new Intent("finish"));
            }

            @Override
            public void right() {//退出到登录页
                unLogin();
            }
        });
        // Taps outside the dialog cannot dismiss it, so the user must pick one of the two buttons.
        logOutDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Clears the push alias and tags, drops the token so later requests carry none, wipes the user
     * preferences, opens the login page and then broadcasts "finish" so every open screen closes.
     */
    protected void unLogin() {
        //清空推送的别名，Tag
        jpushOut();
        //清空token
        app.token = null;
        //清除SharedPreferences，保留手机号
        String phone = SharedUtil.readStringMethod(UserShared.FILE_NAME, UserShared.USER_PHONE, "");
        // The phone number is read before the file is removed and written back afterwards, so it
        // is the only user value that survives logout.
        SharedUtil.removeSharedMethod(UserShared.FILE_NAME);
        SharedUtil.writeStringMethod(UserShared.FILE_NAME, UserShared.USER_PHONE, phone);
        //1.跳转登录页
        startActivity(new Intent(context, LoginNewActivity.class));
        //2.finish所有的页面
        sendBroadcast(new Intent("finish"));
    }


    /**
     * Removes the push alias and the tag equal to app.siteId, both under AppConfig.sequence as the
     * sequence number.
     */
    private void jpushOut() {
        //清除推送的别名，和tag
        JPushInterface.deleteAlias(getApplicationContext(), AppConfig.sequence);
        Set<String> tags = new HashSet<>();

        tags.add(app.siteId);
        JPushInterface.deleteTags(getApplicationContext(), AppConfig.sequence, tags);
    }

    /**
     * 不闪退，仅关闭activity
     */
    public void exitAppNotKill() {
        // Finishes every screen held by ActivityCollector without stopping the process.
        ActivityCollector.finishAll();
    }

    public boolean notEmpty(Object val) {
        return !isEmpty(val);
    }

    /**
     * Counts as empty: null, "", a zero-length array, and an empty Collection, Map, SparseArray,
     * SparseBooleanArray or SparseIntArray. Anything else, including " " or the number 0, is not
     * empty.
     */
    public boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof String && obj.toString().length() <= 0) {
            return true;
        }
        if (obj.getClass().isArray() && Array.getLength(obj) <= 0) {
            return true;
        }
        if (obj instanceof Collection<?> && ((Collection) obj).isEmpty()) {
            return true;
        }
        if (obj instanceof Map<?, ?> && ((Map) obj).isEmpty()) {
            return true;
        }
        if (obj instanceof SparseArray<?> && ((SparseArray<?>) obj).size() <= 0) {
            return true;
        }
        if (obj instanceof SparseBooleanArray && ((SparseBooleanArray) obj).size() <= 0) {
            return true;
        }
        if (obj instanceof SparseIntArray && ((SparseIntArray) obj).size() <= 0) {
            return true;
        }
        return false;
    }


}
