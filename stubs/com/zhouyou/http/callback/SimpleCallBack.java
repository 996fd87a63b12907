// Stand-in for RxEasyHttp's callback with nothing to do at start and end.
package com.zhouyou.http.callback;

public abstract class SimpleCallBack<T> extends CallBack<T> {
    @Override
    public void onStart() {}

    @Override
    public void onCompleted() {}
}
