/*
 * Shows a spinning dialog while it checks whether the order in the "orderID" extra has been paid.
 * It does this by polling the trade_status endpoint on a background thread once a second. A paid
 * reply posts message 1 to mHander, which finishes with RESULT_OK. Five unpaid replies, a request
 * error, a tap on the cancel image or the back key post message 2, which finishes with RESULE_DIS.
 * The poll loop runs while the static flag is true: addListener sets it, and the finish paths and
 * onDestroy clear it.
 */
package com.brivivo.delivery.place.ui.activity.pay;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.utils.DensityUtils;
import com.brivivo.delivery.place.weight.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class PayReturnDialogActivity extends BaseActivity{

    private ImageView loadingImage;
    private AnimationDrawable adProgressSpinner;
    private RelativeLayout backLayout;
    protected LoadingDialog loading;
    /**
     * Result code for every exit that is not a confirmed payment.
     */
    public static final int RESULE_DIS = 1025;
    private String orderID = "";
    /**
     * Counts unpaid replies. The fifth one ends polling.
     */
    private int httpNum = 0;

    private ImageView loadingDis;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay_return_dialog);

        loadingImage= findViewById(R.id.loading_img);
        backLayout= findViewById(R.id.dialog_Back);
        loadingDis= findViewById(R.id.loadingDis);
        // Sizes the dialog box to 80% of screen width and 30% of height; for example, 1080x1920
        // gives 864x576.
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) backLayout.getLayoutParams();
        layoutParams.width= (int) (DensityUtils.getScreenW(this)*0.8);
        layoutParams.height= (int) (DensityUtils.getScreenH(this)*0.3);
        backLayout.setLayoutParams(layoutParams);
        // The cast requires the drawable of loading_img to be an AnimationDrawable.
        adProgressSpinner = (AnimationDrawable) loadingImage.getDrawable();
        show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the loop condition so the poll thread stops at its next check. flag is static, so
        // this one value covers every instance.
        flag = false;
    }

    @SuppressLint("HandlerLeak")
    Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Paid: stops the spinner and finishes with RESULT_OK.
                    case 1:
                        dismiss();
                        setResult(RESULT_OK);
                        finish();
                        break;
                    // Not paid or cancelled: stops the spinner, clears flag so polling ends, and
                    // finishes with RESULE_DIS.
                    case 2:
                        dismiss();
                        setResult(RESULE_DIS);
                        flag = true;
                        flag = false;
                        finish();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Drops any queued cancel messages after each handled message. Repeated taps or
                // back presses are then handled once, and a cancel queued behind message 1 cannot
                // replace the paid result.
                mHander.removeMessages(2);
            }
        }
    };

    /**
     * Starts the frame animation only if it is not already running; dismiss() mirrors this.
     */
    public void show() {
        if (adProgressSpinner != null) {
            if (!adProgressSpinner.isRunning()) {
                adProgressSpinner.start();
            }
        }
    }


    public void dismiss() {
        if (adProgressSpinner != null) {
            if (adProgressSpinner.isRunning()) {
                adProgressSpinner.stop();
            }
        }
    }

    @Override
    protected void addListener() {
        super.addListener();
        // Set before the poll thread starts so its loop begins running.
        flag = true;
        orderID = getIntent().getStringExtra("orderID");
        // Without an order id no polling starts and the cancel image gets no listener; the back
        // key still closes the screen.
        if (TextUtils.isEmpty(orderID)) {
            toast("订单号获取失败");
            return;
        }
        retTryOrderState();
        loadingDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHander.sendEmptyMessage(2);
            }
        });
    }

    static boolean flag = true;

    /**
     * Each pass sleeps first, so the first status query goes out about one second after the screen
     * opens.
     */
    private void retTryOrderState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (flag) {
                        synchronized (this) {
                            Thread.sleep(1000);
                            LogUtil.d("模拟等待一次");
                            try {
                                Map<String, String> paramsMap = new HashMap<>();
                                paramsMap.put("outOrderNo", orderID);
                                PayReturnDialogActivity.this.httpGET("/api/app/partner/order/trade_status", paramsMap, new MyRequestCallBack() {

                                    @Override
                                    public void error(String s) {
                                        super.error(s);
                                        // A failed request ends polling at once and closes the
                                        // screen as not paid.
                                        flag = false;
                                        mHander.sendEmptyMessage(2);
                                    }

                                    @Override
                                    public void succeed(String info_data) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(info_data);
                                            // Paid only when "success" is true and
                                            // data.ordTradeStatus is exactly "Y". A reply without
                                            // data counts as unpaid.
                                            if (jsonObject.optBoolean("success")
                                                    && jsonObject.optJSONObject("data") != null
                                                    && jsonObject.optJSONObject("data").optString("ordTradeStatus").equals("Y")) {
                                                setResult(RESULT_OK);
                                                flag = true;
                                                flag = false;
                                                mHander.sendEmptyMessage(1);
                                            } else {
                                                // For example, unpaid replies one to four keep the
                                                // loop going, and the fifth makes httpNum 5, which
                                                // stops polling and closes as not paid.
                                                httpNum++;
                                                if (httpNum >= 5) {
                                                    flag = true;
                                                    flag = false;
                                                    mHander.sendEmptyMessage(2);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            // A reply that cannot be parsed is neither counted nor
                                            // treated as paid, so polling continues.
                                            e.printStackTrace();
                                        }
                                    }
                                }, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Takes over the back key so it closes through message 2 with RESULE_DIS, not through the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            mHander.sendEmptyMessage(2);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
