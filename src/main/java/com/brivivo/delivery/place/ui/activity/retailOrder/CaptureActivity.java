/*
 * Runs a barcode scanning screen that sends each scanned code to a server in one of two modes
 * chosen by intent extras: retail, which queries an order endpoint and merges the returned
 * products into the static RetailOrderActivity.scanList, or cart, which posts the code with a
 * merchant id and name. Codes come from the camera through CaptureHelper, from a gallery image
 * decoded on a background thread, or from a manual entry screen. After every server reply,
 * mHandler message 1 restarts decoding after CODE_RESTART ms. The server's message is shown in a
 * top banner that fades in, then fades out 10 seconds later through mHandler message 0. initView
 * must run first, because it builds mCaptureHelper, which every lifecycle callback then uses.
 */
package com.brivivo.delivery.place.ui.activity.retailOrder;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.animator.FadeInDownAnimator;
import com.brivivo.delivery.place.animator.FadeOutDownAnimator;
import com.brivivo.delivery.place.animator.YoYo;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.RetailCodeBean;
import com.brivivo.delivery.place.bean.RetailOrderBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.google.zxing.Result;
import com.hyy.zxing.CaptureHelper;
import com.hyy.zxing.OnCaptureCallback;
import com.hyy.zxing.ViewfinderView;
import com.hyy.zxing.camera.CameraManager;
import com.hyy.zxing.decode.DecodeImgCallback;
import com.hyy.zxing.decode.DecodeImgThread;
import com.hyy.zxing.decode.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * @描述: 零售一体化/企业集采 扫码
 */
public class CaptureActivity extends BaseActivity implements OnCaptureCallback, View.OnClickListener {
    /**
     * Banner for the server's reply text; showTopText fills it and the YoYo animations show and
     * hide it.
     */
    private AppCompatTextView topShowText;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    /**
     * Never reassigned in this class, so initCaptureHelper always turns on full-screen scanning
     * for both the helper and the viewfinder.
     */
    private boolean isFull = true;
    /**
     * Built by initCaptureHelper during initUI; onResume, onPause, onDestroy and onTouchEvent all
     * dereference it, so it must exist before they run.
     */
    private CaptureHelper mCaptureHelper;
    /**
     * Delay in milliseconds before mHandler message 1 restarts preview and decoding after a server
     * response.
     */
    public static final long CODE_RESTART = 1500;//自动重启解析
    //扫码
    private LinearLayoutCompat scanCode_lightLayout, scanCode_albumLayout;
    private AppCompatTextView scanCode_lightTv;
    private AppCompatImageView scan_backIv;
    private AppCompatTextView scan_inputCodeTv;

    /**
     * Intent extra holding KEY_SCAN_SINGLE or KEY_SCAN_CONTINUOUS; it defaults to continuous when
     * absent.
     */
    public static final String KEY_SCAN_TYPE = "KEY_SCAN_TYPE";
    public static final String KEY_SCAN_FUNCTION = "KEY_SCAN_FUNCTION";//扫码功能： 1  零售订单扫码   2  加入购物车扫码
    /**
     * Merchant extras, read only when the function is KEY_SCAN_CART, and forwarded to the manual
     * input screen.
     */
    public static final String KEY_SCAN_CART_MCH_ID = "KEY_SCAN_CART_MCH_ID";
    public static final String KEY_SCAN_CART_MCH_NAME = "KEY_SCAN_CART_MCH_NAME";
    /**
     * KEY_SCAN_RETAIL and KEY_SCAN_SINGLE are both 1, but they are values of different extras, so
     * they are never compared with each other.
     */
    public static final int KEY_SCAN_RETAIL = 1;
    public static final int KEY_SCAN_CART = 2;
    public static final int KEY_SCAN_SINGLE = 1;//单次扫码
    public static final int KEY_SCAN_CONTINUOUS = 2;//连续扫码
    /**
     * Request code for the manual input screen; the gallery picker uses the literal 10 instead.
     */
    public static final int REQUEST_INPUT_CODE = 1234;

    public static final String KEY_RESULT = "SCAN_RESULT";

    /**
     * These defaults remain in force when the activity starts without an intent.
     */
    private int SCAN_FUNCTION = KEY_SCAN_RETAIL; // 扫码功能
    private String MCH_ID = "";
    private String MCH_NAME = "";
    private int SCAN_TYPE = KEY_SCAN_CONTINUOUS; //连续扫码

    private List<RetailOrderBean.AppSsuListVoListBean> dataList = new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        // getLayoutId and isContentView are overridable hooks; here isContentView returns true, so
        // the layout is always set.
        int layoutId = getLayoutId();
        if (this.isContentView(layoutId)) {
            this.setContentView(layoutId);
        }
        initUI();
        // Called only after initUI, because initUI is where the helper is created.
        mCaptureHelper.onCreate();
    }

    public void initUI() {
        Intent intent = getIntent();
        if (intent != null) {
            SCAN_TYPE = intent.getIntExtra(KEY_SCAN_TYPE, KEY_SCAN_CONTINUOUS);
            SCAN_FUNCTION = intent.getIntExtra(KEY_SCAN_FUNCTION, KEY_SCAN_RETAIL);
            if (SCAN_FUNCTION == KEY_SCAN_CART) {
                // Replaces the "" defaults with whatever the extras hold, which may be nothing if
                // the caller omitted them.
                MCH_ID = intent.getStringExtra(KEY_SCAN_CART_MCH_ID);
                MCH_NAME = intent.getStringExtra(KEY_SCAN_CART_MCH_NAME);
            }
        }
        surfaceView = (SurfaceView) findViewById(getSurfaceViewId());
        int viewFinderViewId = getViewfinderViewId();
        // A zero id skips the lookup and leaves viewfinderView null.
        if (viewFinderViewId != 0) {
            viewfinderView = (ViewfinderView) findViewById(viewFinderViewId);
        }
        scanCode_lightLayout = findViewById(R.id.scanCode_lightLayout);
        scanCode_lightTv = findViewById(R.id.scanCode_lightTv);
        scanCode_albumLayout = findViewById(R.id.scanCode_albumLayout);
        scan_backIv = findViewById(R.id.scan_back);
        scan_inputCodeTv = findViewById(R.id.scan_inputCode);
        scanCode_lightLayout.setOnClickListener(this);
        scanCode_albumLayout.setOnClickListener(this);
        scan_backIv.setOnClickListener(this);
        scan_inputCodeTv.setOnClickListener(this);
        topShowText = findViewById(R.id.topShowText);

        // The flash toggle is shown only when the system reports a camera flash feature.
        if (isSupportCameraLedFlash(getPackageManager())) {
            scanCode_lightLayout.setVisibility(View.VISIBLE);
        } else {
            scanCode_lightLayout.setVisibility(View.GONE);
        }
        // 初始化 CaptureHelper
        initCaptureHelper();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.scanCode_lightLayout) {
            // The handler passed here is the one whose messages update the flash icon through
            // switchFlashImg.
            mCaptureHelper.getCameraManager().switchFlashLight(handler);//切换闪光灯
        } else if (i == R.id.scanCode_albumLayout) {
            Intent innerIntent = new Intent();
            innerIntent.setAction("android.intent.action.PICK");
            innerIntent.setType("image/*");
            // Request code 10 is matched in onActivityResult to decode the picked image.
            startActivityForResult(innerIntent, 10);

        } else if (i == R.id.scan_back) {
            finish();

        } else if (i == R.id.scan_inputCode) {
            // Passes the scan function and merchant so the input screen can submit in the same
            // mode; a RESULT_OK from it is passed on to this activity's caller.
            Intent inputIntent = new Intent(context, InputBarCodeActivity.class);
            inputIntent.putExtra(KEY_SCAN_FUNCTION, SCAN_FUNCTION);
            inputIntent.putExtra(KEY_SCAN_CART_MCH_ID, MCH_ID);
            inputIntent.putExtra(KEY_SCAN_CART_MCH_NAME, MCH_NAME);
            startActivityForResult(inputIntent, REQUEST_INPUT_CODE);
        }
    }

    /**
     * Any message delivered here is treated as a flash state and passed to switchFlashImg as
     * msg.what.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (handler != null) {
                switchFlashImg(msg.what);
                return true;
            }
            return false;
        }
    });

    /**
     * 默认的 CaptureHelper 配置
     * 需要自定义配置可重写实现
     */
    public void initCaptureHelper() {
        mCaptureHelper = new CaptureHelper(this, surfaceView, viewfinderView);
        // In continuous mode the helper keeps scanning but does not restart by itself; restarting
        // is driven only by mHandler message 1 after each server reply.
        if (SCAN_TYPE == KEY_SCAN_CONTINUOUS) {
            mCaptureHelper.continuousScan(true);// 连续扫描
            mCaptureHelper.autoRestartPreviewAndDecode(false);// 关闭自动重启扫描
        }
        mCaptureHelper.playBeep(true);
        mCaptureHelper.vibrate(true);
        mCaptureHelper.supportAutoZoom(true);  // 支持自动缩放  //二维码太小时可以使用
        mCaptureHelper.supportLuminanceInvert(true);// 支持暗色
        mCaptureHelper.supportVerticalCode(true);// 支持扫垂直条码
        if (isFull) {
            mCaptureHelper.fullScreenScan(true);
            viewfinderView.setFullScreenScan(true);
        }
        mCaptureHelper.setOnCaptureCallback(this);
    }

    /**
     * 判断是否支持闪光灯
     */
    public static boolean isSupportCameraLedFlash(PackageManager pm) {
        if (pm != null) {
            FeatureInfo[] features = pm.getSystemAvailableFeatures();
            if (features != null) {
                for (FeatureInfo f : features) {
                    if (f != null && PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 切换闪光灯图片
     *
     * @param what 闪光灯状态
     */
    public void switchFlashImg(int what) {
        // A what of 8 selects the "on" icon, and every other value selects "off".
        if (what == 8) {
            scanCode_lightTv.setBackgroundResource(R.drawable.icon_scan_light_on);
        } else {
            scanCode_lightTv.setBackgroundResource(R.drawable.icon_scan_light_off);
        }
    }

    /**
     * Hook that lets a subclass skip setContentView; this version always returns true.
     */
    public boolean isContentView(int layoutResID) {
        return true;
    }

    public int getLayoutId() {
        return R.layout.zxl_capture;
    }

    public int getViewfinderViewId() {
        return R.id.viewfinderView;
    }

    public int getSurfaceViewId() {
        return R.id.surfaceView;
    }

    public CaptureHelper getCaptureHelper() {
        return mCaptureHelper;
    }

    /**
     * Same as getCaptureHelper().getCameraManager().
     */
    @Deprecated
    public CameraManager getCameraManager() {
        return mCaptureHelper.getCameraManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCaptureHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCaptureHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCaptureHelper.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the helper first, then to normal activity handling.
        mCaptureHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onResultCallback(String result) {
        // Auto-restart is turned off for each result, so decoding resumes only when mHandler's
        // delayed message 1 arrives. An unknown SCAN_FUNCTION falls through to default, which
        // sends nothing and posts no restart. The method returns true only in continuous mode.
        mCaptureHelper.autoRestartPreviewAndDecode(false);
        switch (SCAN_FUNCTION) {
            case KEY_SCAN_RETAIL:
                addRetailOrder(result);
                break;
            case KEY_SCAN_CART:
                addCart(result);
                break;
            default:
                break;
        }
        return SCAN_TYPE == KEY_SCAN_CONTINUOUS;
    }


    // 返回扫码结果
    private void addRetailOrder(String barCode) {
        // Sent as query parameters of a GET request, unlike the cart mode's JSON POST body.
        Map<String, String> map = new HashMap<>();
        map.put("cartOrderSource", "PARTNER");
        map.put("ssuBarCode", barCode);

        httpGET("/api/app/partner/ordercart/retailqueryBarCartUp", map, new MyRequestCallBack() {
            @Override
            public void error(String msg) {
                // 没请求到数据的话继续返回扫描页面
                mHandler.sendEmptyMessageDelayed(1, CODE_RESTART);
            }

            @Override
            public void succeed(String info_data) {
                // Parses the reply with fastjson. On success the first returned product is merged
                // into the shared scan list, RESULT_OK is set for the caller, and the server's
                // message is shown.
                RetailCodeBean bean = JSON.parseObject(info_data, RetailCodeBean.class);
                if (notEmpty(bean)) {
                    RetailOrderActivity.scanList = getDataList(bean.getData().getPtSsuInfos());
                    setResult(RESULT_OK);
                    showTopText(bean.getData().getMessage());
                }
                // 继续返回扫描页面
                mHandler.sendEmptyMessageDelayed(1, CODE_RESTART);
            }
        }, true);
    }

    // 清单重复，数量+100
    private ArrayList<RetailCodeBean.DataBean.PtSsuInfosBean> getDataList(List<RetailCodeBean.DataBean.PtSsuInfosBean> productBean) {
        // Searches the shared list by ssuId, comparing only against the first returned product. On
        // a match, that entry's quantity rises by 100 and the list is returned with nothing added.
        // Otherwise every returned product is appended. The result is the same static list object,
        // so the assignment in succeed rebinds it to itself.
        for (int i = 0; i < RetailOrderActivity.scanList.size(); i++) {
            if (RetailOrderActivity.scanList.get(i).getSsuId() == productBean.get(0).getSsuId()) {
                // Example: an existing entry with ssuId 5 and num 200, rescanned, becomes 300.
                RetailOrderActivity.scanList.get(i).getProductNum().setNum(RetailOrderActivity.scanList.get(i).getProductNum().getNum() + 100);
                return RetailOrderActivity.scanList;
            }
        }
        RetailOrderActivity.scanList.addAll(productBean);
        return RetailOrderActivity.scanList;
    }

    // 返回扫码结果
    private void addCart(String barCode) {
        // Merchant id and name are only read from the intent in cart mode and may be missing.
        // Without both, no request is sent and scanning restarts after the delay.
        if (isEmpty(MCH_ID) || isEmpty(MCH_NAME)) {
            toast("商户信息获取失败");
            mHandler.sendEmptyMessageDelayed(1, CODE_RESTART);
            return;
        }
        // Cart mode sends a fastjson object as the POST body, including the merchant id and name
        // checked above.
        JSONObject object = new JSONObject();
        object.put("cartOrderSource", "PARTNER");
        object.put("ssuBarCode", barCode);
        object.put("cartMchId", MCH_ID);
        object.put("cartMchName", MCH_NAME);

        httpPOST("/api/app/partner/ordercart/queryBarCartUp", object.toString(), new MyRequestCallBack() {
            @Override
            public void error(String msg) {
                // Unlike retail mode, this error path also runs the base callback's error handling
                // before scheduling the restart.
                super.error(msg);
                // 没请求到数据的话继续返回扫描页面
                mHandler.sendEmptyMessageDelayed(1, CODE_RESTART);
            }

            @Override
            public void succeed(String info_data) {
                try {
                    // Reads data.message with org.json; a missing key throws JSONException, which
                    // is printed and skips both the banner and setResult. The restart below still
                    // runs.
                    org.json.JSONObject object = new org.json.JSONObject(info_data);
                    String message = object.getJSONObject("data").getString("message");
                    showTopText(message);
                    setResult(RESULT_OK);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 继续返回扫描页面
                mHandler.sendEmptyMessageDelayed(1, CODE_RESTART);
            }
        }, true);
    }

    /**
     * 显示顶部文字
     *
     * @param scanResult 要显示的文字
     */
    private void showTopText(String scanResult) {
        // A running animation is stopped and any pending hide message 0 is removed, so the
        // 10-second hide timer counts from the newest text.
        topShowText.setVisibility(View.VISIBLE);
        topShowText.setText(scanResult);
        if (rope != null) {
            rope.stop(true);
            mHandler.removeMessages(0);
        }
        showInAnimator();
    }

    /**
     * Handle to the most recent banner animation; each fade-in or fade-out replaces it.
     */
    private YoYo.YoYoString rope;
    //显示顶部文字动画
    private void showInAnimator() {
        // Fades the banner in over 1200 ms; when the animation ends, the hide timer is scheduled.
        rope = YoYo.with(new FadeInDownAnimator())
                .duration(1200)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        topShowText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 10 秒之后消失
                        mHandler.sendEmptyMessageDelayed(0, 10*1000);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(topShowText);
    }

    /**
     * Message 0 hides the banner and message 1 restarts preview and decoding; any other what is
     * consumed without action.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mHandler != null) {
                if (msg.what == 0) {
                    showOutAnimator();
                }
                if (msg.what == 1) {
                    mCaptureHelper.restartPreviewAndDecode();
                }

                return true;
            }
            return false;
        }
    });

    //隐藏顶部文字动画
    private void showOutAnimator() {
        // Fades the banner out over 1200 ms and marks it GONE at the end, so it takes no layout
        // space until showTopText makes it visible again.
        rope = YoYo.with(new FadeOutDownAnimator())
                .duration(1200)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        topShowText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(topShowText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resolves the picked image to a file path and decodes it on a DecodeImgThread. Both
        // callbacks hop back to the UI thread: a success goes to mCaptureHelper.onResult, and a
        // failure shows a toast.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            String path = ImageUtil.getImageAbsolutePath(this, data.getData());
            new DecodeImgThread(path, new DecodeImgCallback() {
                @Override
                public void onImageDecodeSuccess(Result result) {
                    runOnUiThread(() -> mCaptureHelper.onResult(result));
                }

                @Override
                public void onImageDecodeFailed() {
                    runOnUiThread(() -> Toast.makeText(CaptureActivity.this, R.string.scan_failed_tip, Toast.LENGTH_SHORT).show());
                }
            }).start();
        }

        if (requestCode == REQUEST_INPUT_CODE && resultCode == RESULT_OK) {
            // A successful manual entry is reported to this activity's caller as RESULT_OK.
            setResult(RESULT_OK);
        }
    }

}
