// Stand-in for the OkGo 2.x HTTP library (PUT), written from this app's calls.
package com.lzy.okgo.request;

import okhttp3.Request;

/** PUT: the parameters are sent as a form body. */
public class PutRequest extends BaseRequest<PutRequest> {

    public PutRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest() {
        return requestBuilder().url(url).put(formBody()).build();
    }
}
