// Stand-in for the push SDK's internal HTTP helper (response), written from this app's calls.
package cn.jiguang.net;

/** Status code of an answered request. */
public class HttpResponse {
    private final int responseCode;

    public HttpResponse(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
