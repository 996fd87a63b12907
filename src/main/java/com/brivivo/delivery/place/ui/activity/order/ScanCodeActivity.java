/*
 * Shows a payment QR code for a third-party payment and waits for the server to confirm it.
 * addListener reads the isWx and thirdPayVO extras, sets the title and logo for WeChat or Alipay,
 * draws thirdPayVO.qrCode and starts a background thread that queries the trade-status endpoint
 * for outOrderNo every five seconds. When the server reports status Y, the callback sets
 * RESULT_OK, clears flag to end the loop and sends message 1 to mHander, which builds the success
 * dialog on the main thread. Confirming or dismissing that dialog finishes the activity with
 * RESULT_OK, so the caller learns of the payment through onActivityResult.
 */
package com.brivivo.delivery.place.ui.activity.order;

import android.app.Activity;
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

public class ScanCodeActivity extends BaseActivity {
    @ViewInject(R.id.head)
    BackHeadView head;

    @ViewInject(R.id.iv_logo)
    ImageView iv_logo;

    @ViewInject(R.id.tv_money)
    TextView tv_money;

    @ViewInject(R.id.iv_code)
    ImageView iv_code;

    /**
     * One per instance, so another instance's start or destroy cannot revive or stop this one's
     * polling thread. The thread runs while it is true. It is set true in addListener and cleared
     * on destroy or on confirmed payment.
     */
    boolean flag = true;

    /**
     * Picks WeChat (true) or Alipay (false) for the title and logo; it comes from the isWx extra
     * and defaults to false when the extra is absent.
     */
    boolean isWx;

    /**
     * Holds the success dialog so that only the first success message creates it and later ones
     * leave it alone.
     */
    AlertDialog alertDialog;

    /**
     * Payment data from the caller: qrCode feeds the image and outOrderNo feeds the status query.
     */
    PayBean thirdPayVO;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_scan_code);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop checks flag only before each five-second sleep, so clearing it here stops the
        // thread after at most one more wait and request.
        flag = false;
    }

    @Override
    protected void addListener() {
        isWx = getIntent().getBooleanExtra("isWx", false);
        // Set before this instance's polling thread starts.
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

        thirdPayVO = (PayBean) getIntent().getSerializableExtra("thirdPayVO");
        LogUtil.d("跳转过后收到的数据：" + JsonUtils.Object2Json(thirdPayVO));

        // TextUtils.isEmpty treats null and "" alike, and either one ends the screen here, before
        // the polling thread is created.
        if (TextUtils.isEmpty(thirdPayVO.qrCode)) {
            toast("二维码获取异常");
            finish();
            return;
        }


        // The amount string is shown exactly as the server sent it, with no reformatting.
        tv_money.setText("应付:¥" + thirdPayVO.thirdPayAmount.amount);

        // The bitmap is square, with 200dp converted to pixels for both width and height.
        iv_code.setImageBitmap(QRCodeUtil
                .createQRImage(thirdPayVO.qrCode, TransformUtil.dip2px(200), TransformUtil.dip2px(200)));

        // 每 5 秒轮询一次订单支付状态
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first status request goes out only after the first five-second sleep,
                    // not at once.
                    while (flag) {
                        synchronized (this) {
                            Thread.sleep(5000);
                            LogUtil.d("模拟等待一次");

                            try {
                                HashMap<String, String> parms = new HashMap<>();
                                // Only outOrderNo is sent; the reply is read in succeed below.
                                parms.put("outOrderNo", thirdPayVO.outOrderNo);
                                httpGET("/api/app/partner/order/trade_status", parms, new MyRequestCallBack() {
                                            @Override
                                            public void succeed(String info_data) {
                                                try {
                                                    JSONObject object = new JSONObject(info_data);
                                                    JSONObject data = object.optJSONObject("data");
                                                    if (data != null) {
                                                        // optString returns an empty string for a missing
                                                        // field, so only an explicit Y ends polling; any
                                                        // other status, or a reply with no data object,
                                                        // leaves the loop running.
                                                        if (data.optString("ordTradeStatus").equals("Y")) {//付款成功了
                                                            setResult(Activity.RESULT_OK);
                                                            flag = true;
                                                            flag = false;
                                                            // Message code 1 is the only case mHander handles.
                                                            mHander.sendEmptyMessage(1);
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        , false
                                );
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

    /**
     * Created along with the activity on the main thread, so handleMessage also runs there and can
     * build the dialog.
     */
    Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {

                switch (msg.what) {
                    case 1:
                        if (alertDialog == null) {
                            alertDialog = DialogUtils.singleDialog(context, "提示", "支付成功,请您 \"稍后\"刷新订单查看", "好的", new DialogUtils.ButtomCallBack() {
                                @Override
                                public void left() {

                                }

                                @Override
                                public void right() {
                                    // RESULT_OK is set again here, although it was already set
                                    // when status Y arrived.
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void min() {

                                }
                            });
                            // Dismissing the dialog in any way also finishes with RESULT_OK, so
                            // the screen closes after a confirmed payment whichever way the dialog
                            // goes.
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            });
                        }

                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even if building the dialog threw, and drops any success messages still
                // queued.
                mHander.removeMessages(1);
            }
        }
    };

}
