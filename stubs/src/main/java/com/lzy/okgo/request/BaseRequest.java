// Stand-in for the OkGo 2.x HTTP library (request base), written from this app's calls.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request being built: url, tag and parameters; execute sends it on OkHttp's own threads (through
 * the client's default proxy selector) and delivers the callback on the main thread.
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {
    protected final String url;
    protected final HttpParams params = new HttpParams();
    protected Object tag;

    protected BaseRequest(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, boolean value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(HttpParams httpParams) {
        params.put(httpParams);
        return (R) this;
    }

    /** Builds the OkHttp request (method, url and body) from what was set. */
    protected abstract Request generateRequest();

    /** The parameters as a form body (for POST, PUT and DELETE). */
    protected FormBody formBody() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.getMap().entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        return form.build();
    }

    protected Request.Builder requestBuilder() {
        Request.Builder builder = new Request.Builder();
        if (tag != null) builder.tag(tag);
        return builder;
    }

    public <T> void execute(final AbsCallback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        final Request request;
        try {
            request = generateRequest();
        } catch (final RuntimeException e) {
            okGo.getDelivery().post(() -> callback.onError(null, null, e));
            return;
        }
        enqueue(okGo, okGo.getOkHttpClient().newCall(request), callback, 0);
    }

    private static <T> void enqueue(final OkGo okGo, Call call, final AbsCallback<T> callback, final int attempt) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                if (!failed.isCanceled() && attempt < okGo.getRetryCount()) {
                    enqueue(okGo, failed.clone(), callback, attempt + 1);
                } else {
                    okGo.getDelivery().post(() -> callback.onError(failed, null, e));
                }
            }

            @Override
            public void onResponse(final Call done, final Response response) {
                try {
                    // This sends every non-2xx code to onError. OkGo 2.x itself fails only 404 and
                    // codes of 500 and up, and hands other codes, such as 403, to convertSuccess.
                    if (!response.isSuccessful()) {
                        String body = response.body() == null ? "" : response.body().string();
                        final Exception e = new IllegalStateException("HTTP " + response.code() + " " + body);
                        okGo.getDelivery().post(() -> callback.onError(done, response, e));
                        return;
                    }
                    final T result = callback.convertSuccess(response);
                    okGo.getDelivery().post(() -> callback.onSuccess(result, done, response));
                } catch (final Exception e) {
                    okGo.getDelivery().post(() -> callback.onError(done, response, e));
                } finally {
                    response.close();
                }
            }
        });
    }
}
