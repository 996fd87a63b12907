/*
 * Shows a web page in a WebView and lets that page call into the app. addListener builds the URL
 * from the "webUrl" extra plus token, role and trial parameters, loads it, and registers this
 * activity under the JavaScript name "dph_open_js". The page's commodity calls post JSON through
 * httpPOST and return the server reply through the page's mobileCallBack function. Other calls
 * open UpCommodityActivity or close the screen, and each sets RESULT_OK for the caller.
 */
package com.brivivo.delivery.place.ui.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.CommodityNewBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.ui.activity.commodity.UpCommodityActivity;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.weight.BackHeadView;
import com.brivivo.delivery.place.weight.LollipopFixedWebView;
import com.brivivo.delivery.place.weight.WebProgress;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

public class MsWeb2Activity extends BaseActivity {
    @ViewInject(R.id.head)
    BackHeadView head;
    @ViewInject(R.id.webView_progress)
    WebProgress webProgress;
    @ViewInject(R.id.ww_web)
    LollipopFixedWebView ww_web;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_web);
    }

    @Override
    protected void addListener() {
        head.setBack(1, "详情", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int position) {
                finish();
            }
        });

        WebSettings settings = ww_web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBlockNetworkImage(false);//解除网络图片阻塞
        // Each public method below marked JavascriptInterface becomes callable from page scripts
        // as dph_open_js.name(...).
        ww_web.addJavascriptInterface(this, "dph_open_js");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ww_web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        ww_web.setWebViewClient(new WebViewClient() {//本应用h5页面的a标签在WebView内跳转，不跳到系统默认浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link is first offered to MsWebActivity.handledOutside; if that takes it,
                // nothing loads here. Otherwise the URL loads in this same WebView, and returning
                // true keeps the system browser out.
                if (MsWebActivity.handledOutside(MsWeb2Activity.this, url)) {
                    return true;
                }
                loading.show();
                LogUtil.e(url + "准备加载");
                view.loadUrl(url);
                webProgress.show();
                return true;//返回true交给WebView处理，返回false系统处理
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                // The progress bar is hidden here only when offline; otherwise it is left to the
                // progress callback.
                if (!isNetworkConnected()) {
                    webProgress.hide();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();   //证书错误时中止加载
            }
        });

        ww_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtil.e(ww_web.getProgress() + " 加载完成率");
                webProgress.setWebProgress(newProgress);
                // At full progress the page title replaces the header text, and the page's
                // hideBack function is invoked.
                if (newProgress == 100) {
                    head.setTitle(view.getTitle());
                    ww_web.loadUrl("javascript:hideBack()");
                }
            }
        });
        String url = getIntent().getStringExtra("webUrl");
        // The token always comes first, after ? or & depending on whether a query already exists,
        // so every later parameter can start with &. For example, "page" becomes "page?token=T",
        // then "page?token=T&readonly=true" for a DRIVER, and then "&isTrial=" plus app.isTrial is
        // appended.
        if (!url.contains("?")) {
            url = url + "?token=" + app.token;
        } else {
            url = url + "&token=" + app.token;
        }
        if (app.roleCode.equals("SALER") || app.roleCode.equals("SALER_MANAGER") || app.roleCode.equals("DRIVER")) {
            url = url + "&readonly=true";
        }
        url = url + "&isTrial=" + app.isTrial;
        if (ww_web != null && !TextUtils.isEmpty(url)) {
            loading.show();
            LogUtil.e("初始化加载");
            ww_web.loadUrl(url);
            webProgress.show();
        }
    }

    /**
     * Returns false when the connectivity service or an active network is missing; a network that
     * is still connecting counts as connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = null;
        if (cm != null) {
            ni = cm.getActiveNetworkInfo();
        }
        return ni != null && ni.isConnectedOrConnecting();
    }


    @JavascriptInterface
    public void ssuDelete(String json) {
        LogUtil.e(json);
        // On success it shows a toast, sets RESULT_OK, broadcasts "updateCommodity" to other
        // screens, notifies the page and runs context.finish(). On error the error text goes to
        // mobileCallBack instead.
        httpPOST("/api/app/partner/product/ssu_delete", json, new MyRequestCallBack() {
            @Override
            public void error(String error) {
                super.error(error);
                // JSONObject.quote turns the text into an escaped, double-quoted literal, so a
                // message like a"b is passed as "a\"b" and cannot break the javascript: URL.
                ww_web.loadUrl("javascript:mobileCallBack(" + JSONObject.quote(error) + ")");
            }

            @Override
            public void succeed(String info_data) {
                toast("删除成功");
                setResult(RESULT_OK);
                sendBroadcast(new Intent("updateCommodity"));
                ww_web.loadUrl("javascript:mobileCallBack(" + JSONObject.quote(info_data) + ")");
                context.finish();
            }
        }, false);
    }


    @JavascriptInterface
    public void ssuPriceUpdate(String json) {
        LogUtil.e(json);
        // Only succeed is overridden, and the inherited error does nothing, so the page gets no
        // mobileCallBack call on failure.
        httpPOST("/api/app/partner/product/ssu_price_update", json, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                setResult(RESULT_OK);
                ww_web.loadUrl("javascript:mobileCallBack(" + JSONObject.quote(info_data) + ")");
            }
        }, false);
    }

    @JavascriptInterface
    public void ssuStatusUpdate(String json) {
        LogUtil.e(json);
        // Same flow as the price update: the reply goes to mobileCallBack on success, and a
        // failure is not reported to the page.
        httpPOST("/api/app/partner/product/ssu_status_update", json, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                setResult(RESULT_OK);
                ww_web.loadUrl("javascript:mobileCallBack(" + JSONObject.quote(info_data) + ")");
            }
        }, false);
    }

    @JavascriptInterface
    public void goOnSale(String json) {
        LogUtil.e(json);
        // The page's JSON is mapped to a CommodityNewBean and passed to UpCommodityActivity;
        // unlike close, this screen stays open underneath.
        CommodityNewBean commodityNewBean = JsonUtils.parseJson(json, CommodityNewBean.class);
        startActivity(new Intent(context, UpCommodityActivity.class).putExtra("commodityNewBean", commodityNewBean));
        setResult(RESULT_OK);
    }

    @JavascriptInterface
    public void close() {
        setResult(RESULT_OK);
        finish();
    }
}
