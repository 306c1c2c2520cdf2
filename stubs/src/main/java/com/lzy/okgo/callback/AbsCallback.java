// Stand-in for the OkGo 2.x HTTP library (callback base), written from this app's calls.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result of one request. convertSuccess runs on the network thread; onSuccess and onError run on the
 * main thread. A non-2xx answer is an error: onError gets the Response and an exception naming the
 * status and body. A network failure gets a null Response.
 */
public abstract class AbsCallback<T> {

    /** Turns a 2xx answer into the result; called on the network thread. */
    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /**
     * Unlike OkGo, there is no onBefore or onAfter hook.
     */
    public void onError(Call call, Response response, Exception e) {
    }
}
