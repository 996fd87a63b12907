/*
 * Shows a web page in a WebView. The URL comes from the intent and gets the session token, a
 * read-only flag for sales and driver roles, and the trial flag. Links the page follows pass
 * through handledOutside before they load. Page script calls the methods exposed as dph_open_js to
 * post SSU changes to the server, and results go back through the page's mobileCallBack function.
 * A loading dialog and progress bar are shown before each load and cleared by the client
 * callbacks.
 */
package com.brivivo.delivery.place.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
import com.brivivo.delivery.place.app.AppConfig;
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

public class MsWebActivity extends BaseActivity {


    @ViewInject(R.id.ww_web)
    LollipopFixedWebView ww_web;

    @ViewInject(R.id.webView_progress)
    WebProgress webProgress;

    @ViewInject(R.id.head)
    BackHeadView head;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_web);
    }

    @Override
    protected void addListener() {

        // The back button finishes without setting a result, so the caller gets RESULT_CANCELED
        // unless a bridge method has already set RESULT_OK.
        head.setBack(1, "详情", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int backType) {
                finish();

            }
        });

        WebSettings settings = ww_web.getSettings();
        // JavaScript must be on for the page to reach the dph_open_js bridge, which exposes every
        // @JavascriptInterface method of this activity. LOAD_NO_CACHE makes each load fetch from
        // the network.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBlockNetworkImage(false);
        ww_web.addJavascriptInterface(MsWebActivity.this, "dph_open_js");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, the compatibility mode lets an HTTPS page load some HTTP
            // subresources under WebView's own rules.
            ww_web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        ww_web.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Returning true tells the WebView not to load the link itself, so a link from
                // another host is either opened in the browser or dropped.
                if (handledOutside(MsWebActivity.this, url)) {
                    return true;
                }
                loading.show();
                LogUtil.e(url + "准备加载");
                // Own-host links are loaded by hand in the same view. The dialog shown just before
                // is dismissed again in onPageFinished.
                view.loadUrl(url);
                webProgress.show();
                return true;
            }



            //当网页完成加载，关闭加载状态的提示控件
            @Override
            public void onPageFinished(WebView webView, String s) {
                // The null and isShowing checks keep repeated finish callbacks, such as those from
                // redirects, from dismissing the dialog twice.
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                // The bar is hidden here only when offline. With a connection it is left to
                // setWebProgress in onProgressChanged.
                if (!isNetworkConnected()) {
                    webProgress.hide();
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            // 证书有误时不继续加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

        });


        ww_web.setWebChromeClient(new WebChromeClient() {


            //当进度发生变化，进度条进行相应的动态变化
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                LogUtil.e(ww_web.getProgress()+" 加载完成率");
                webProgress.setWebProgress(newProgress);

                // This can run once per navigation. Each time it copies the page title into the
                // header and calls the page's global hideBack function.
                if (newProgress == 100) {
                    head.setTitle(view.getTitle());
                    ww_web.loadUrl("javascript:hideBack()");
                }

            }
        });

        String webUrl = getIntent().getStringExtra("webUrl");
        // 日志中不带 token
        String logUrl = webUrl;
        if (!webUrl.contains("?")) {
            webUrl += "?token="+app.token;
        }else {
            webUrl += "&token="+app.token;
        }
        if (app.roleCode.equals("SALER") || app.roleCode.equals("SALER_MANAGER") || app.roleCode.equals("DRIVER")) {
            webUrl += "&readonly=true";
        }
        webUrl += "&isTrial="+app.isTrial;
        if (ww_web != null && !TextUtils.isEmpty(webUrl)) {
            loading.show();
            LogUtil.e("初始化加载" + logUrl);
            ww_web.loadUrl(webUrl);
            webProgress.show();
        }
    }


    /**
     * Links to other sites than the app's own (the host of BASE_WEB_URL and the static pages'
     * host) never load in a WebView that exposes dph_open_js: http(s) ones go to the system
     * browser, the rest are refused. Returns true when the link was one of those.
     */
    static boolean handledOutside(Activity activity, String url) {
        String host = Uri.parse(url).getHost();
        if (Uri.parse(AppConfig.BASE_WEB_URL).getHost().equals(host) || "static.shop.example".equals(host)) {
            return false;
        }
        if (url.startsWith("http")) activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }

    /**
     * 判断网络连接是否有效
     */
    public boolean isNetworkConnected() {

        NetworkInfo ni = null;
        // getActiveNetworkInfo is null when there is no default network. A network that is still
        // connecting counts as connected.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            ni = cm.getActiveNetworkInfo();
        }
        return ni != null && ni.isConnectedOrConnecting();
    }


    /**
     * SSU删除
     */
    @JavascriptInterface
    public void ssuDelete(final String data) {

        LogUtil.e(data);
        // The page's JSON string is posted unchanged. JSONObject.quote escapes quotes and
        // backslashes so the message reaches mobileCallBack as a single string argument.
        httpPOST("/api/app/partner/product/ssu_delete", data, new MyRequestCallBack() {

            @Override
            public void error(String errorMsg) {
                super.error(errorMsg);
                ww_web.loadUrl("javascript:mobileCallBack(" + JSONObject.quote(errorMsg) + ")");
            }

            @Override
            public void succeed(String info_data) {
                // On success it shows a toast, sets OK, broadcasts "updateCommodity" for any
                // listening screen, passes the reply to the page, and then closes the screen.
                toast("删除成功");
                setResult(RESULT_OK);
                sendBroadcast(new Intent("updateCommodity"));
                ww_web.loadUrl("javascript:mobileCallBack(" + JSONObject.quote(info_data) + ")");
                context.finish();
            }
        }, false);


    }

    /**
     * SSU改价
     */
    @JavascriptInterface
    public void ssuPriceUpdate(String data) {

        LogUtil.e(data);
        // Only succeed is overridden, so failures are handled by MyRequestCallBack's default error
        // path and the page gets no mobileCallBack.
        httpPOST("/api/app/partner/product/ssu_price_update", data, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                setResult(RESULT_OK);
                ww_web.loadUrl("javascript:mobileCallBack(" + JSONObject.quote(info_data) + ")");
            }
        }, false);

    }

    /**
     * SSU上下架
     */
    @JavascriptInterface
    public void ssuStatusUpdate(String data) {

        LogUtil.e(data);
        // As with the price update, a failure never reaches the page.
        httpPOST("/api/app/partner/product/ssu_status_update", data, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                setResult(RESULT_OK);
                ww_web.loadUrl("javascript:mobileCallBack(" + JSONObject.quote(info_data) + ")");
            }
        }, false);

    }

    /**
     * 上架
     */
    @JavascriptInterface
    public void goOnSale(String data) {

        LogUtil.e(data);
        // The parsed bean goes to UpCommodityActivity as an extra. RESULT_OK is set at once,
        // without waiting for that screen.
        CommodityNewBean commodityNewBean = JsonUtils.parseJson(data, CommodityNewBean.class);
        startActivity(new Intent(context, UpCommodityActivity.class).putExtra("commodityNewBean", commodityNewBean));
        setResult(RESULT_OK);
    }

    /**
     * SSU关闭
     */
    @JavascriptInterface
    public void close() {

        setResult(RESULT_OK);
        finish();
    }


    /**
     * 去营销
     */
    @JavascriptInterface
    public void goPromotion(String ssuCode) {


        // Product details open in MsWeb2Activity at the web base URL, with ssuCode added as given.
        Intent intent = new Intent(context, MsWeb2Activity.class);
        intent.putExtra("webUrl", AppConfig.BASE_WEB_URL + "/goodsDetails?ssuCode=" + ssuCode);
        startActivity(intent);
    }

}
