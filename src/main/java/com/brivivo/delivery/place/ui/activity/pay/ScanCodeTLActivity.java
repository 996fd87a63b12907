/*
 * Shows a QR code for third-party payment and waits for the order to be paid. It reads a PayBean
 * from the "thirdPayVO" extra and shows the amount, with the WeChat or Alipay header and logo
 * picked by the "isWx" extra. A background thread asks the trade_status endpoint every five
 * seconds using the bean's outOrderNo. When data.ordTradeStatus is "Y", it stops the loop and
 * posts message 1. mHander then builds a one-time dialog whose button or dismissal finishes the
 * screen with RESULT_OK. Any other reply leaves the loop running until onDestroy clears flag.
 */
package com.brivivo.delivery.place.ui.activity.pay;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.PayBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.utils.QRCodeUtil;
import com.brivivo.delivery.place.utils.TransformUtil;
import com.brivivo.delivery.place.weight.BackHeadView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

/**
 * 扫码支付界面
 */
public class ScanCodeTLActivity extends BaseActivity {


    @ViewInject(R.id.head)
    BackHeadView head;

    @ViewInject(R.id.iv_logo)
    ImageView iv_logo;

    @ViewInject(R.id.iv_code)
    ImageView iv_code;

    @ViewInject(R.id.tv_money)
    TextView tv_money;

    /**
     * Payment data from the caller. qrCode, thirdPayAmount.amount and outOrderNo are read from it.
     */
    PayBean thirdPayVO;

    /**
     * Picks the header title and logo; false means Alipay.
     */
    boolean isWx;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_scan_code);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this instance's poll loop. Each instance has its own flag.
        flag = false;
    }

    /**
     * Created with the activity, so dialog and finish work posted from the poll thread runs on
     * that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    // Builds the success dialog only once, even if message 1 arrives more than
                    // once.
                    if (alertDialog == null) {
                        alertDialog = DialogUtils.singleDialog(context, "提示", "支付成功,请您 \"稍后\"刷新订单查看", "好的", new DialogUtils.ButtomCallBack() {
                            @Override
                            public void left() {
                            }

                            @Override
                            public void right() {
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void min() {

                            }
                        });
                        // Dismissing the dialog in any way also ends the screen with RESULT_OK, so
                        // the paid result reaches the caller even without the button.
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Drops duplicate success messages still queued.
                mHander.removeMessages(1);
            }
        }
    };
    AlertDialog alertDialog;


    /**
     * Loop condition for the poll thread. True while the screen is open, and cleared on success or
     * in onDestroy.
     */
    boolean flag = true;

    @Override
    protected void addListener() {
        isWx = getIntent().getBooleanExtra("isWx", false);
        // Set before this instance's poll thread starts.
        flag = true;
        head.setBack(1, isWx ? "微信扫码支付" : "支付宝扫码支付", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int position) {
                finish();
            }
        });

        if (isWx) {
            iv_logo.setImageResource(R.drawable.image_btn_wx);
        } else {
            iv_logo.setImageResource(R.drawable.image_btn_zfb);
        }


        // The caller must supply thirdPayVO. An empty qrCode shows a toast and closes the screen
        // before any polling starts.
        thirdPayVO = (PayBean) getIntent().getSerializableExtra("thirdPayVO");
        LogUtil.d("跳转过后收到的数据：" + JsonUtils.Object2Json(thirdPayVO));
        if (TextUtils.isEmpty(thirdPayVO.qrCode)) {
            toast("二维码获取异常");
            finish();
            return;
        }
        tv_money.setText("应付:￥" + thirdPayVO.thirdPayAmount.amount);
        // Renders qrCode as a square bitmap 200dp on each side.
        iv_code.setImageBitmap(QRCodeUtil.createQRImage(thirdPayVO.qrCode, TransformUtil.dip2px(200), TransformUtil.dip2px(200)));
        // Runs until flag turns false, and keeps no count of attempts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (flag) {
                        synchronized (this) {
                            // Waits five seconds before each query, so the first check comes about
                            // five seconds after the code is shown.
                            Thread.sleep(5000);
                            LogUtil.d("模拟等待一次");
                            try {
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("outOrderNo", thirdPayVO.outOrderNo);
                                httpGET("/api/app/partner/order/trade_status", hashMap, new MyRequestCallBack() {
                                    @Override
                                    public void succeed(String info_data) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(info_data);
                                            JSONObject data = jsonObject.optJSONObject("data");
                                            // Only data.ordTradeStatus equal to "Y" counts as
                                            // paid. The top-level "success" field is not read, and
                                            // a reply without data keeps polling.
                                            if (data != null && data.optString("ordTradeStatus").equals("Y")) {
                                                setResult(RESULT_OK);
                                                // Ends the loop after this pass and hands the
                                                // success dialog to the handler.
                                                flag = true;
                                                flag = false;
                                                mHander.sendEmptyMessage(1);
                                            }
                                        } catch (JSONException e) {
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

}
