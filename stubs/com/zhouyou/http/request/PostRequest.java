// Stand-in for RxEasyHttp's POST request; upJson sets a JSON body.
package com.zhouyou.http.request;

public class PostRequest extends BaseRequest<PostRequest> {
    public PostRequest(String url) {
        super(url, "POST");
    }

    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }
}
