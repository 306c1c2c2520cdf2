// Stand-in for the OkGo 2.x HTTP library (POST), written from this app's calls.
package com.lzy.okgo.request;

import okhttp3.Request;

/** POST: the parameters are sent as a form body. */
public class PostRequest extends BaseRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest() {
        return requestBuilder().url(url).post(formBody()).build();
    }
}
