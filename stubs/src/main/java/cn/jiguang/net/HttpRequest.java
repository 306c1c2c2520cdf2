// Stand-in for the push SDK's internal HTTP helper (request), written from this app's calls.
package cn.jiguang.net;

import java.util.LinkedHashMap;
import java.util.Map;

/** A GET request: url plus request properties (headers). */
public class HttpRequest {
    private final String url;
    private final Map<String, String> requestProperties = new LinkedHashMap<>();

    public HttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setRequestProperty(String field, String value) {
        requestProperties.put(field, value);
    }

    public Map<String, String> getRequestProperties() {
        return requestProperties;
    }
}
