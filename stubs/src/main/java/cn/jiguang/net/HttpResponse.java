// Stand-in for the push SDK's internal HTTP helper (response), written from this app's calls.
package cn.jiguang.net;

/** Status code and body text of an answered request. */
public class HttpResponse {
    private final int responseCode;
    private final String responseBody;

    public HttpResponse(int responseCode, String responseBody) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
