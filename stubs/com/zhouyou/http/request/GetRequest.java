// Stand-in for RxEasyHttp's GET request.
package com.zhouyou.http.request;

public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(String url) {
        super(url, "GET");
    }
}
