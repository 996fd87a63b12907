// Stand-in for RxEasyHttp's entry point: the client-wide settings and the request factories.
package com.zhouyou.http;

import android.content.Context;

import com.zhouyou.http.model.HttpHeaders;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;

import io.reactivex.disposables.Disposable;

public class EasyHttp {
    private static final EasyHttp INSTANCE = new EasyHttp();
    public String baseUrl = "";
    public String tag;
    public boolean debug;
    /**
     * These start at zero in this stub, so nothing is retried until set, while RxEasyHttp retries
     * by default.
     */
    public int retryCount, retryDelay, retryIncreaseDelay;
    public final HttpHeaders commonHeaders = new HttpHeaders();

    /**
     * The context is ignored here, whereas RxEasyHttp keeps it for its requests.
     */
    public static void init(Context context) {}

    public static EasyHttp getInstance() {
        return INSTANCE;
    }

    public EasyHttp setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public EasyHttp debug(String tag, boolean debug) {
        this.tag = tag;
        this.debug = debug;
        return this;
    }

    public EasyHttp setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public EasyHttp setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
        return this;
    }

    public EasyHttp setRetryIncreaseDelay(int retryIncreaseDelay) {
        this.retryIncreaseDelay = retryIncreaseDelay;
        return this;
    }

    public EasyHttp addCommonHeaders(HttpHeaders headers) {
        commonHeaders.headersMap.putAll(headers.headersMap);
        return this;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static void cancelSubscription(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
    }
}
