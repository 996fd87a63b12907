// Stand-in for RxEasyHttp's request: runs over the JDK's HttpURLConnection (which follows the JVM proxy
// properties) on an RxJava io thread, retries connection failures as EasyHttp is set, and calls back on the
// main thread: onStart, then onSuccess(body) or onError, then onCompleted. A disposed request calls back nothing.
package com.zhouyou.http.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.model.HttpHeaders;
import com.zhouyou.http.model.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<R>> {
    private final String url, method;
    private String baseUrl;
    private final HttpParams params = new HttpParams();
    private final HttpHeaders headers = new HttpHeaders();
    String json;

    BaseRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public R params(String key, String value) {
        params.urlParamsMap.put(key, value);
        return (R) this;
    }

    public R params(Map<String, String> map) {
        params.urlParamsMap.putAll(map);
        return (R) this;
    }

    public R params(HttpParams httpParams) {
        params.urlParamsMap.putAll(httpParams.urlParamsMap);
        return (R) this;
    }

    public R headers(HttpHeaders httpHeaders) {
        headers.headersMap.putAll(httpHeaders.headersMap);
        return (R) this;
    }

    public R baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return (R) this;
    }

    public Disposable execute(CallBack<String> callBack) {
        CompositeDisposable disposable = new CompositeDisposable();
        Handler main = new Handler(Looper.getMainLooper());
        callBack.onStart();
        disposable.add(Schedulers.io().scheduleDirect(() -> {
            String body = null;
            ApiException error = null;
            try {
                body = callWithRetry(disposable);
            } catch (ApiException e) {
                error = e;
            } catch (Exception e) {
                // Every non-HTTP failure gets code -1 in this stub, while RxEasyHttp gives
                // timeouts, unknown hosts and connection failures their own codes.
                error = new ApiException(e.getMessage() != null ? e.getMessage() : e.toString(), -1);
            }
            String result = body;
            ApiException failure = error;
            main.post(() -> {
                if (disposable.isDisposed()) return;
                if (failure == null) callBack.onSuccess(result);
                else callBack.onError(failure);
                callBack.onCompleted();
            });
        }));
        return disposable;
    }

    private String callWithRetry(Disposable disposable) throws Exception {
        EasyHttp http = EasyHttp.getInstance();
        for (int i = 0; ; i++) {
            try {
                return call(http);
            } catch (IOException e) {
                if (i >= http.retryCount || disposable.isDisposed()) throw e;
                Thread.sleep(http.retryDelay + (long) i * http.retryIncreaseDelay);
            }
        }
    }

    private String call(EasyHttp http) throws IOException, ApiException {
        StringBuilder address = new StringBuilder(url.startsWith("http") ? url
                : (baseUrl != null ? baseUrl : http.baseUrl).replaceAll("/+$", "") + (url.startsWith("/") ? url : "/" + url));
        // Parameters go into the query string for every method in this stub, while RxEasyHttp
        // sends a POST's parameters as a form body.
        char sep = address.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
            address.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            sep = '&';
        }
        if (http.debug) Log.d(http.tag, method + " " + address + (json != null ? " " + json : ""));
        HttpURLConnection c = (HttpURLConnection) new URL(address.toString()).openConnection();
        c.setConnectTimeout(60000);
        c.setReadTimeout(60000);
        c.setRequestMethod(method);
        for (Map.Entry<String, String> e : http.commonHeaders.headersMap.entrySet()) c.setRequestProperty(e.getKey(), e.getValue());
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) c.setRequestProperty(e.getKey(), e.getValue());
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        if (code >= 400) throw new ApiException("HTTP " + code + " " + c.getResponseMessage(), code);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
