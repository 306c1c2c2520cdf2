// Stand-in for the OkGo 2.x HTTP library (text callback), written from this app's calls.
package com.lzy.okgo.callback;

import okhttp3.Response;

/** Hands the answer body to onSuccess as a String. */
public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertSuccess(Response response) throws Exception {
        return response.body() == null ? "" : response.body().string();
    }
}
