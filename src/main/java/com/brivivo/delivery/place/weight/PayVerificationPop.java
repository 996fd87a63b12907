/*
 * A bottom popup that checks a phone number by SMS code: it dims the host activity, asks the
 * server to send a code, then submits the entered code and notifies a listener on success. The
 * constructor shows the window at once, registers CountDownReceiver for the two countdown actions,
 * and wires the buttons through setView. Closing the popup restores the window's opacity and
 * unregisters that receiver in doDismiss. While the receiver is registered, countdown broadcasts
 * disable the code button and show the seconds left, and the end broadcast restores it.
 */
package com.brivivo.delivery.place.weight;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.utils.DensityUtils;
import com.brivivo.delivery.place.utils.ProveUtil;
import com.brivivo.delivery.place.weight.rxjava.RxClick;
import com.brivivo.delivery.place.weight.rxjava.RxThrottleClick;

import java.util.HashMap;
import java.util.Map;

public class PayVerificationPop extends PopupWindow {
    /**
     * Broadcast actions and the extra key that CountDownReceiver reacts to; COUNTDOWN_TIME carries
     * the remaining seconds as an int.
     */
    public static String COUNTDOWN_INNER = "countdown_inner";
    public static String COUNTDOWN_END = "countdown_end";
    public static String COUNTDOWN_TIME = "countdown_time";

    public static final long CODE_TIME_MILLI = 60 * 1000;

    private VerificationSuccessListener verificationSuccessListener;
    private BaseActivity activity;

    TextView codeBtn;

    private CountDownReceiver timeReceiver;

    private long codeTime = 60;
    private String mchId = "";
    private String bizUserID = "";
    private String mobile = "";

    /**
     * The Activity must be a BaseActivity, because toasts and HTTP requests go through it; any
     * other Activity fails the cast. mobile is only the initial text of the phone field.
     */
    public PayVerificationPop(final Activity context, View showView, String mchID, String bizUserID, String mobile) {
        super(context);
        activity = (BaseActivity) context;
        mchId = mchID;
        this.bizUserID = bizUserID;
        this.mobile = mobile;

        // Halves the alpha of the whole activity window while the popup is open; onDismiss sets it
        // back to 1.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.5f;
        context.getWindow().setAttributes(lp);

        timeReceiver = new CountDownReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(COUNTDOWN_INNER);
        intentFilter.addAction(COUNTDOWN_END);
        activity.registerReceiver(timeReceiver, intentFilter);

        View view = LayoutInflater.from(context).inflate(R.layout.pop_pay_verification, null);

        setContentView(view);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is half of DensityUtils.getScreenH, e.g. 1920 gives 960.
        setHeight(DensityUtils.getScreenH(context) / 2);//设置弹出窗体的高

        setFocusable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style_down_to_up);


        // A background drawable, even a transparent one, lets outside touches reach the popup so
        // that setOutsideTouchable can close it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        showAtLocation(showView, Gravity.BOTTOM, 0, 0);


        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
                doDismiss();
            }
        });

        setView(view);
    }

    public void setVerificationSuccessListener(VerificationSuccessListener mVerificationSuccessListener) {
        verificationSuccessListener = mVerificationSuccessListener;
    }

    private void setView(final View view) {
        EditText mobileEdit = view.findViewById(R.id.popPayVerification_MobileEdit);
        EditText codeEdit = view.findViewById(R.id.popPayVerification_CodeEdit);
        codeBtn = view.findViewById(R.id.popPayVerification_getCode);
        TextView saveBtn = view.findViewById(R.id.popPayVerification_Btn);

        mobileEdit.setText(mobile);


        RxClick.proxyOnClickListener(2, codeBtn, new RxThrottleClick() {
            @Override
            public void onClick(View view) {
                // The phone number is reread from the field on each tap, so getCode and
                // goVerification send the edited number rather than the constructor value.
                mobile = mobileEdit.getText().toString().trim();
                // Checks run in order, empty first and then format, and the first failure shows a
                // toast and returns before any request is made.
                if (activity.isEmpty(mobile)) {
                    activity.toast("请填写联系电话");
                    return;
                }
                if (!ProveUtil.isMobile2(mobile)) {
                    activity.toast("请填写正确的联系电话");
                    return;
                }
                getCode();
            }
        });

        RxClick.proxyOnClickListener(2, saveBtn, new RxThrottleClick() {
            @Override
            public void onClick(View view) {
                mobile = mobileEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                if (activity.isEmpty(mobile)) {
                    activity.toast("请填写联系电话");
                    return;
                }
                if (!ProveUtil.isMobile2(mobile)) {
                    activity.toast("请填写正确的联系电话");
                    return;
                }
                if (activity.isEmpty(code)) {
                    activity.toast("请填写验证码");
                    return;
                }

                goVerification(code);
            }
        });
    }

    /**
     * Requests an SMS code for the current mobile, sending mchId under the userId key.
     */
    private void getCode() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userPhone", mobile);
        paramsMap.put("bizUserId", bizUserID);
        paramsMap.put("userId", mchId);
        paramsMap.put("memberType", "3");
        paramsMap.put("source", "1");
        activity.httpGET("/api/app/member/sendCode", paramsMap, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                activity.toast("验证码获取成功");
                // The countdown starts only after a successful response, so a failed request
                // leaves the button clickable.
                RxClick.startTime(activity, codeBtn, 60);
            }
        }, true);
    }

    /**
     * Submits the code with the current mobile; on success the listener runs before dismiss, and
     * dismiss then triggers onDismiss.
     */
    private void goVerification(String code) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("phone", mobile);
        paramsMap.put("bizUserId", bizUserID);
        paramsMap.put("code", code);
        activity.httpGET("/api/app/member/vaildCode", paramsMap, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                activity.toast("已成功认证");
                if (verificationSuccessListener != null) {
                    verificationSuccessListener.onSuccessClick();
                }
                dismiss();
            }
        }, true);
    }

    /**
     * 注销倒计时广播
     */
    private void doDismiss() {
        // Runs from onDismiss, so the receiver stays registered for exactly the time this popup is
        // shown.
        if (timeReceiver != null) {
            activity.unregisterReceiver(timeReceiver);
        }
    }

    public interface VerificationSuccessListener {
        void onSuccessClick();
    }

    /**
     * An inner class so it can update codeBtn directly; it acts only on the two countdown actions
     * and ignores all others.
     */
    public class CountDownReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (COUNTDOWN_INNER.equals(action)) {
                codeBtn.setEnabled(false);
                // A missing COUNTDOWN_TIME extra shows -1; with 42 the label starts with 42
                // followed by the resend suffix.
                codeBtn.setText(intent.getIntExtra(COUNTDOWN_TIME, -1) + "s后重新发送");
                codeBtn.setTextColor(context.getResources().getColor(R.color.colorAccent_new));
                codeBtn.setBackgroundResource(R.drawable.rectangle_e5);
            } else if (COUNTDOWN_END.equals(action)) {
                // The end action re-enables the button and restores its label, white text and
                // original background.
                codeBtn.setEnabled(true);
                codeBtn.setText("获取手机验证码");
                codeBtn.setTextColor(context.getResources().getColor(R.color.white));
                codeBtn.setBackgroundResource(R.drawable.rectangle_0099ff);
            }
        }
    }
}
