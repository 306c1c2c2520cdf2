// Stand-in for the OkGo 2.x HTTP library (DELETE), written from this app's calls.
package com.lzy.okgo.request;

import okhttp3.Request;

/** DELETE: the parameters are sent as a form body. */
public class DeleteRequest extends BaseRequest<DeleteRequest> {

    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest() {
        return requestBuilder().url(url).delete(formBody()).build();
    }
}
