/*
 * Shows a payment web page in a WebView and passes non-web links out to other apps. The page
 * address comes from the "payUrl" extra, and the order id comes from "payID". The WebViewClient
 * sends links ending in ".apk" to the system viewer and launches any other non-http(s) scheme as
 * an external browsable intent, after checking that something handles alipays links; http(s) links
 * load in place. The page can end the screen through the "dph_open_js" bridge with RESULT_OK, and
 * coming back to this screen after it was stopped returns RESULT_PAY with the order id. The chrome
 * client copies page titles into the header.
 */
package com.brivivo.delivery.place.ui.activity.pay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.weight.BackHeadView;
import com.brivivo.delivery.place.weight.LollipopFixedWebView;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

public class AlipayWebActivity extends BaseActivity {

    @ViewInject(R.id.head)
    BackHeadView head;

    @ViewInject(R.id.alipay_web)
    LollipopFixedWebView ww_web;
    /**
     * Filled from the "payID" extra in addListener. It stays empty, or becomes null when the extra
     * is absent, and in both cases onRestart does nothing.
     */
    private String orderID = "";
    /**
     * Result code that onRestart hands back; it differs from the RESULT_OK that close() sets.
     */
    public static final int RESULT_PAY = 1026;

    /**
     * Runs when the activity returns to the foreground after being stopped, for example when the
     * user comes back from the app launched for a non-http link. With an order id set, the screen
     * closes and the caller gets the id, whatever the page showed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (TextUtils.isEmpty(orderID)) {
            return;
        }
        // Reuses the launching intent, so its original extras such as payUrl and payID go back to
        // the caller along with "orderID".
        Intent intent = getIntent();
        intent.putExtra("orderID", orderID);
        setResult(AlipayWebActivity.RESULT_PAY, intent);
        finish();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Starts with the keyboard hidden and resizes the window when the keyboard opens, so page
        // inputs are not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_alipay_web);
    }

    @Override
    protected void addListener() {
        // The header shows this placeholder text until MyWebChromeClient receives a page title.
        head.setBack(1, "正在打开支付宝...", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int position) {
                finish();
            }
        });
        // A true "hindTitle" extra removes the header entirely, so later title updates are not
        // visible.
        if (getIntent().getBooleanExtra("hindTitle", false)) {
            head.setVisibility(View.GONE);
        }

        WebSettings settings = ww_web.getSettings();
        // 设置webView支持javascript脚本
        settings.setJavaScriptEnabled(true);
        // 设置可以被显示的屏幕控制
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置可以访问文件
        settings.setAllowFileAccess(true);
        // General file access stays on, but scripts in file URLs may not read other files or other
        // origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDomStorageEnabled(true);
        // Each load goes to the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBlockNetworkImage(false);

        // Page scripts reach this activity as dph_open_js; only methods marked
        // @JavascriptInterface, here close(), are callable.
        ww_web.addJavascriptInterface(this, "dph_open_js");
        // 支持https、http混用
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load some http content instead of blocking all of it.
            ww_web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        ww_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation the page starts shows the loading dialog. Each branch that
                // returns true dismisses it itself, while the false branch leaves it up until
                // onPageFinished.
                if (loading != null && !loading.isShowing()) {
                    loading.show();
                }
                LogUtil.d(url + "准备加载");
                // Checked before the scheme test, so an https link ending in ".apk" goes to the
                // system viewer instead of loading in the WebView.
                if (url.endsWith(".apk")) {
                    Uri uri = Uri.parse(url);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);

                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                    return true;
                }

                if (!url.startsWith("http:") && !url.startsWith("https:")) {

                    //判断是否安装支付宝app
                    if (!checkAliPayInstalled(context)) {
                        Toast.makeText(context, "您未安装支付宝，无法进行支付", Toast.LENGTH_SHORT).show();
                        if (loading.isShowing()) {
                            loading.dismiss();
                        }
                        // Returning true keeps the WebView from loading the scheme itself after the
                        // toast.
                        return true;
                    }

                    try {
                        // With the BROWSABLE category and no component or selector, the link
                        // reaches only activities whose intent filters accept browsable links.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);

                    } catch (Exception e) {
                        // No app took the link: the user is told and the loader dismissed.
                        Toast.makeText(context, "打开支付宝失败", Toast.LENGTH_SHORT).show();
                        if (loading.isShowing()) {
                            loading.dismiss();
                        }
                    }
                    // Returns true whether or not the launch worked, so the WebView does not try
                    // to load the non-web URL.
                    return true;
                }
                // An http or https link that is not an .apk loads normally in this WebView.
                return false;
            }

            // Dismisses the loading dialog shown in shouldOverrideUrlLoading once a page finishes.
            @Override
            public void onPageFinished(WebView view, String url) {
                //网页加载完成
                if (loading != null) {
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                //网页加载失败
            }

            // Cancels the load on any certificate error, so such pages are not shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                handler.cancel();
            }

        });
        ww_web.setWebChromeClient(new MyWebChromeClient());

        // Without a "payUrl" extra, or with an empty one, no page loads and the screen stays
        // blank.
        String url = getIntent().getStringExtra("payUrl");
        orderID = getIntent().getStringExtra("payID");
        if (ww_web != null && !TextUtils.isEmpty(url)) {
            LogUtil.d("初始化加载" + url);
            ww_web.loadUrl(url);
        }
    }

    /**
     * Page script calls dph_open_js.close() to end the screen with RESULT_OK.
     */
    @JavascriptInterface
    public void close() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 检测是否安装支付宝app
     *
     * @param context
     * @return true 说明安装了
     */
    public static boolean checkAliPayInstalled(Context context) {

        // Returns true when at least one activity resolves an ACTION_VIEW intent for this alipays
        // URI.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Keeps the header title in step with the loaded page.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Empty titles are skipped, so the header keeps its previous text.
            if (!TextUtils.isEmpty(title)) {
                head.setTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtil.d(ww_web.getProgress() + "xxxxx" + view.getTitle());
            // At full progress, copies the title again and runs the page's own hideBack() script
            // function.
            if (newProgress == 100) {
                head.setTitle(view.getTitle());
                ww_web.loadUrl("javascript:hideBack()");
            }
        }
    }

}
