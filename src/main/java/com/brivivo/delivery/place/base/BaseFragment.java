/*
 * Base fragment that inflates a subclass's view, binds it with xUtils injection, wires listeners
 * once the view exists and calls initData on every resume. It also sends signed GET and POST
 * requests through EasyHttp. Each request's signature goes in an "isign" header together with any
 * session token. A failed server result is shown in a dialog, or in a logout dialog when the code
 * is "401". Every request's Disposable is kept in a shared list, and all of them are cancelled in
 * onDestroy along with the logout dialog.
 */
package com.brivivo.delivery.place.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.brivivo.delivery.place.LoginNewActivity;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.app.AppConfig;
import com.brivivo.delivery.place.app.SampleApplicationLike;
import com.brivivo.delivery.place.bean.BaseBean;
import com.brivivo.delivery.place.core.UserShared;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.utils.SharedUtil;
import com.brivivo.delivery.place.utils.SignUtil;
import com.brivivo.delivery.place.weight.dialog.LoadingDialog;
import com.brivivo.delivery.place.weight.xList.XListView;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.ProgressDialogCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.model.HttpHeaders;
import com.zhouyou.http.model.HttpParams;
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

import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * Subclasses must supply initView; the other hooks default to doing nothing.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Created in onCreate. It is shown through getIpd as the request progress dialog and dismissed
     * again in every request's completion and error callbacks.
     */
    protected LoadingDialog loading;
    /**
     * Taken from getActivity() in onCreate, so it is null until then; toast checks for that, but
     * the request callbacks and startActivity overrides do not.
     */
    protected FragmentActivity activity;
    protected SampleApplicationLike app;
    protected View rootView;
    /**
     * Once assigned, showLogOutDialog returns early, so at most one logout prompt exists per
     * fragment.
     */
    private AlertDialog logOutDialog;
    /**
     * Tracks the last value passed to setUserVisibleHint.
     */
    protected boolean isVisible;
    protected boolean isPrepared;
    private IProgressDialog ipd; // 加载框可自定义
    /**
     * Requests registered through needCancel; emptied in onDestroy after each one is cancelled.
     */
    protected List<Disposable> disposables = new ArrayList<>();

    /**
     * Built lazily. getDialog reads the loading field each time it is called, so it returns
     * whatever dialog is current at that moment.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass view must exist before injection, because x.view().inject binds annotated
        // fields and listeners against rootView.
        rootView = initView(inflater);
        x.view().inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so views injected there are available to subclasses'
        // addListener.
        addListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so activity, app and loading are ready before any
        // view or request code uses them.
        activity = getActivity();
        app = SampleApplicationLike.getContext();
        loading = new LoadingDialog(activity, true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The flag is updated and the hook fires before the superclass records the hint.
        if (isVisibleToUser) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;

            onInvisible();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    protected abstract View initView(LayoutInflater inflater);

    protected void addListener() {
    }

    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not once, so data is reloaded each time the fragment comes back to
        // the foreground.
        initData();
    }

    public void toast(String msg) {
        // Without an activity there is no Context for a Toast, so the message is only logged.
        if (activity != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        } else
            LogUtil.e("fragment " + this.getClass().getName() + "==null，不打印" + msg);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The custom slide animation is applied after every launch from this fragment.
        activity.overridePendingTransition(R.anim.tran_in_2_left, R.anim.tran_in_2_right);
    }

    protected Map<String, String> getParamsMap() {
        return new HashMap<>();
    }

    /**
     * 添加需要统一取消的请求
     */
    protected void needCancel(Disposable d) {
        // Recreates the list if a subclass set it to null.
        if (disposables == null)
            disposables = new ArrayList<>();
        disposables.add(d);
    }

    public void httpGET(String url, Map<String, String> dataMap, final MyRequestCallBack callBack, boolean showLoading) {
        HttpHeaders headers = new HttpHeaders();
        // dataMap must really be a HashMap for this cast. signMap is the same object, so the token
        // added below is also sent as a query parameter, and the signature covers exactly the
        // parameters sent.
        HashMap<String, String> signMap = (HashMap<String, String>) dataMap;
        if (notEmpty(app.token)) {
            signMap.put("token", app.token);
            headers.put("token", app.token);
        }
        // The signature is computed over all parameters, including the token when present, using
        // AppConfig.SIGN_KEY, and travels in the "isign" header.
        String signature = SignUtil.getSignature(signMap, AppConfig.SIGN_KEY);

        headers.put("isign", signature);

        // Every path is prefixed with AppConfig.VERSION.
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
                        // finish is called first, then the loading dialog is closed if it is still
                        // showing.
                        super.onCompleted();
                        callBack.finish();
                        if (loading != null && loading.isShowing())
                            loading.dismiss();
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Transport and parse failures reach the caller as the exception message,
                        // not the raw body.
                        callBack.error(e.getMessage());
                        LogUtil.i("GET 请求 error :\nmessage:" + e.getMessage() + "\ncode:" + e.getCode());
                        if (loading != null && loading.isShowing())
                            loading.dismiss();
                    }

                    @Override
                    public void onSuccess(final String data) {
                        // A response with success false is not passed to succeed. Code "401" opens
                        // the logout prompt; any other code shows the server message and calls
                        // error with the raw body only after that dialog is dismissed.
                        BaseBean baseBean = JsonUtils.parseJson(data, BaseBean.class);
                        if (baseBean.success)
                            callBack.succeed(data);
                        else {
                            if (baseBean.code.equals("401")) {
                                showLogOutDialog(baseBean.message);
                            } else {
                                DialogUtils.singleDialog(activity, "提示", baseBean.message, "确定", null)
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        callBack.error(data);
                                    }
                                });
                            }
                        }
                    }
                });
        // Kept so onDestroy can cancel it if the fragment dies first.
        needCancel(disposable);
    }

    public void httpPOST(String url, String bodyData, final MyRequestCallBack callBack, boolean showLoading) {
        // Uses empty query parameters, so only the JSON body and headers carry data.
        httpPOST(url, new HttpParams(), bodyData, callBack, showLoading);
    }

    public void httpPOST(String url, HttpParams params, String bodyData, final MyRequestCallBack callBack, boolean showLoading) {
        HttpHeaders headers = new HttpHeaders();
        // The signature covers "data" and "token", but the JSON body holds only "data"; the token
        // reaches the server through the header.
        Map<String, String> bodyMap = new HashMap<>();

        bodyMap.put("data", bodyData);
        if (notEmpty(app.token)) {
            bodyMap.put("token", app.token);
            headers.put("token", app.token);
        }
        String signature = SignUtil.getSignature(bodyMap, AppConfig.SIGN_KEY);

        headers.put("isign", signature);

        JSONObject jsonObject = new JSONObject();
        // The request body is the object {"data": bodyData}, so bodyData is sent as a single
        // string field.
        jsonObject.put("data", bodyData);
        Disposable disposable = EasyHttp.post(AppConfig.VERSION + url)
                .params(params)
                .upJson(JsonUtils.Object2Json(jsonObject))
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
                        if (loading != null && loading.isShowing())
                            loading.dismiss();
                    }

                    @Override
                    public void onError(ApiException e) {
                        callBack.error(e.getMessage());
                        LogUtil.i("POST 请求 error :\nmessage:" + e.getMessage() + "\ncode:" + e.getCode());
                        if (loading != null && loading.isShowing())
                            loading.dismiss();
                    }

                    @Override
                    public void onSuccess(final String data) {
                        // Same handling as in httpGET: 401 leads to the logout prompt, other
                        // failures show a dialog and call error on dismiss.
                        BaseBean baseBean = JsonUtils.parseJson(data, BaseBean.class);
                        if (baseBean.success)
                            callBack.succeed(data);
                        else {
                            if (baseBean.code.equals("401")) {
                                showLogOutDialog(baseBean.message);
                            } else {
                                DialogUtils.singleDialog(activity, "提示", baseBean.message, "确定", null)
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        callBack.error(data);
                                    }
                                });
                            }
                        }
                    }
                });
        // Registered for cancellation in onDestroy, like GET requests.
        needCancel(disposable);
    }

    /**
     * Ends both pull-to-refresh and load-more states and labels the refresh time "刚刚" ("just
     * now").
     */
    protected void lvLoadSucceed(XListView x) {
        x.stopRefresh();
        x.stopLoadMore();
        x.setRefreshTime("刚刚");
    }

    /**
     * Negation of isEmpty, so null, "" and empty containers all give false.
     */
    public boolean notEmpty(Object val) {
        return !isEmpty(val);
    }

    protected void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * 判断是否为空
     */
    public boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        } else if ((obj instanceof String) && (obj.toString().length() <= 0)) {
            return true;
        } else if (obj.getClass().isArray() && Array.getLength(obj) <= 0) {
            return true;
        } else if (obj instanceof Collection && ((Collection) obj).isEmpty()) {
            return true;
        } else if (obj instanceof Map && ((Map) obj).isEmpty()) {
            return true;
        } else if (obj instanceof SparseArray && ((SparseArray) obj).size() <= 0) {
            return true;
        } else if (obj instanceof SparseBooleanArray && ((SparseBooleanArray) obj).size() <= 0) {
            return true;
        } else if (obj instanceof SparseIntArray && ((SparseIntArray) obj).size() <= 0)
            return true;
        return false;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // The same transition as startActivity, so screens opened for a result animate the same
        // way.
        activity.overridePendingTransition(R.anim.tran_in_2_left, R.anim.tran_in_2_right);
    }

    protected void unLogin() {
        jpushOut();
        app.token = null;
        // The saved phone number is read before the file is cleared and then written back, so only
        // the phone survives logout.
        String s = SharedUtil.readStringMethod(UserShared.FILE_NAME, UserShared.USER_PHONE, "");

        SharedUtil.removeSharedMethod(UserShared.FILE_NAME);
        SharedUtil.writeStringMethod(UserShared.FILE_NAME, UserShared.USER_PHONE, s);

        // The login screen is started before the "finish" broadcast goes out.
        startActivity(new Intent(activity, LoginNewActivity.class));
        activity.sendBroadcast(new Intent("finish"));
    }

    /**
     * 注销极光推送， 1、注销别名 2， 注销标签(siteId)
     */
    private void jpushOut() {
        // Removes both the push alias and the tag holding app.siteId, each with the same
        // AppConfig.sequence.
        JPushInterface.deleteAlias(activity.getApplicationContext(), AppConfig.sequence);
        Set<String> tags = new HashSet<String>();
        tags.add(app.siteId);
        JPushInterface.deleteTags(activity.getApplicationContext(), AppConfig.sequence, tags);
    }

    private void showLogOutDialog(String message) {
        // A prompt already exists, so repeated 401 responses do not stack dialogs.
        if (logOutDialog != null) return;
        logOutDialog = DialogUtils.twoDialog(activity, "提示", message, "退出", "重新登录", new DialogUtils.ButtomCallBack() {
            @Override
            public void left() {
                // "退出" (exit) only broadcasts "finish", while "重新登录" (log in again) runs the full
                // unLogin sequence.
                activity.sendBroadcast(new Intent("finish"));
            }

            @Override
            public void right() {
                unLogin();
            }

            @Override
            public void min() {

            }
        });
        // The user must pick one of the two buttons, since touching outside does not close the
        // prompt.
        logOutDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled so their callbacks do not touch a destroyed fragment.
        for (Disposable d : disposables) EasyHttp.cancelSubscription(d);
        // Cleared after cancelling so the cancelled disposables are not held on to.
        disposables.clear();
        if (logOutDialog != null) {
            // Dismissed so the dialog window is not left attached to the activity after the
            // fragment is destroyed.
            logOutDialog.dismiss();
        }
        super.onDestroy();
    }
}
