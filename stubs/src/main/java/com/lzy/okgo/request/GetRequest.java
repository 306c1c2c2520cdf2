// Stand-in for the OkGo 2.x HTTP library (GET), written from this app's calls.
package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** GET: the parameters are added to the url's query string. */
public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest() {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) throw new IllegalArgumentException("bad url: " + url);
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, String> entry : params.getMap().entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return requestBuilder().url(builder.build()).get().build();
    }
}
