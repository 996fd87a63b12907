/*
 * Shows a fixed web page inside the app. initView sets the layout, and addListener then wires the
 * back button to finish(). It configures the WebView with no cache, UTF-8 default encoding and
 * JavaScript on, and it does not save form data or passwords. It clears the view's history, form
 * data and cache, installs MyWebViewClient and loads AGREEMENT_URL. MyWebViewClient keeps each
 * link inside the same view and calls loading.hidMethod() whether the page finishes or fails.
 */
package com.brivivo.delivery.place.ui.activity.person;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.weight.BackHeadView;
import com.brivivo.delivery.place.weight.LollipopFixedWebView;

import org.xutils.view.annotation.ViewInject;

public class AgreementActivity extends BaseActivity {


    /**
     * Public and not final, so other code holding this activity can reassign the address before
     * addListener passes it to loadUrl.
     */
    public String AGREEMENT_URL = "http://static.delivery.example/pages/agreement.html";

    @ViewInject(R.id.activity_setagreement_titlebar)
    BackHeadView headView;
    @ViewInject(R.id.activity_setagreement_webview)
    LollipopFixedWebView webView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_agreement);
    }

    @Override
    protected void addListener() {
        headView.setBack(1, "协议说明", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int position) {
                finish();
            }
        });

        //加载网页
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");


        // setMixedContentMode exists only from API 21 (Lollipop), so the call is guarded and older
        // devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            WebSettings webSettings = webView.getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //开启js
        webView.getSettings().setJavaScriptEnabled(true);
        //自动加载图片
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSaveFormData(false);

        webView.getSettings().setSavePassword(false);


        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);


        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);


        // The client is set before loadUrl so that the first page's finish or error callback
        // already reaches MyWebViewClient.
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(AGREEMENT_URL);

    }


    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
            view.loadUrl(url);
            // Returning true tells the WebView the URL has been handled, because it was just
            // loaded into this same view instead of being passed to a browser.
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            loading.hidMethod();
        }

        /**
         * Both end states call loading.hidMethod(), so a failed load leaves the screen in the same
         * state as a finished one.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            loading.hidMethod();
        }
    }


}
