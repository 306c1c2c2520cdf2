// Stand-in for the push SDK's internal HTTP helper, written from this app's calls.
package cn.jiguang.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtils {

    /** A GET through HttpURLConnection with the request's properties; any status is returned. */
    public static HttpResponse httpGet(Context context, HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setRequestMethod("GET");
            for (Map.Entry<String, String> property : request.getRequestProperties().entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            return new HttpResponse(connection.getResponseCode());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Stand-in only, for the push and VoIP stand-ins' calls to the backend stand-in: a GET through HttpURLConnection (so
     * http.proxyHost/http.proxyPort apply); a 2xx answer's body as UTF-8 text, any other status an IOException.
     */
    public static String get(String url, int timeoutMillis) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(timeoutMillis);
        c.setReadTimeout(timeoutMillis);
        try {
            int code = c.getResponseCode();
            if (code / 100 != 2) throw new IOException("HTTP " + code);
            return new String(readInputStream(c.getInputStream()), "UTF-8");
        } finally {
            c.disconnect();
        }
    }

    /** Reads the stream to its end. */
    public static byte[] readInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
