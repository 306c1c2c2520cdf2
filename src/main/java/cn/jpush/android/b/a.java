/*
 * Fetches a URL with HTTP GET and bounded retries, in one of two forms: the first `a` returns the
 * jiguang `HttpResponse` from `HttpUtils`, and the second `a` returns the raw body bytes through
 * `b`, which uses `HttpURLConnection`. Both paths reset a retry interval outside 200–60000 ms to
 * 2000 ms and set the same two request properties. On SDK levels below 8 they also set a system
 * property before connecting. `b` waits longer after each failed try, and the four-argument `a`
 * calls `b` up to four times until it gets a non-null body. All logging goes through `e`, with
 * texts taken from the table `z`.
 */
package cn.jpush.android.b;

import android.os.Build;

import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;
import cn.jpush.android.d.e;

import io.bugtags.agent.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class a {
    /**
     * Filled once in the static initializer and only read afterwards, so the logging calls below
     * index it directly.
     */
    private static final String[] z;

    // Decodes the XOR-obfuscated string table
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        String[] table = new String[20];
        for(int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            do {
                int key;
                // Each character is XORed with one of five keys, chosen by its position modulo 5,
                // so the key sequence repeats every five characters.
                switch(position % 5) {
                    case 0:
                        key = 77;
                        break;
                    case 1:
                        key = 79;
                        break;
                    case 2:
                        key = 7;
                        break;
                    case 3:
                        key = 47;
                        break;
                    default:
                        key = 118;
                        break;
                }
                chars[position] = (char) (key ^ chars[position]);
                position++;
            } while(position < chars.length);
            // Interning makes identical entries share one String instance.
            table[index] = new String(chars).intern();
        }
        z = table;
    }

    /**
     * Makes at most six attempts: after each failure `attempt` is checked and then incremented, so
     * the sixth failure returns. It sleeps the same `retryInterval` between attempts. It returns
     * as soon as the status is 200; otherwise it returns the last response received, which is null
     * if every attempt threw.
     */
    public static HttpResponse a(String url, int retryCount, long retryInterval) {
        e.c(z[4], z[18] + url);
        // With an input of 100 ms or 90000 ms, the wait falls back to 2000 ms.
        if(retryInterval < 200L || retryInterval > 60000L) {
            retryInterval = 2000L;
        }

        int attempt = 0;
        HttpResponse response = null;
        while(true) {
            try {
                HttpRequest request = new HttpRequest(url);
                request.setRequestProperty(z[5], z[16]);
                request.setRequestProperty(z[3], z[2]);
                if(Integer.parseInt(Build.VERSION.SDK) < 8) {
                    System.setProperty(z[14], z[17]);
                }

                // `response` is only replaced when this call returns, so an attempt that throws
                // leaves the previous attempt's response in place.
                response = HttpUtils.httpGet(null, request);
                int responseCode = response.getResponseCode();
                e.a(z[4], z[8] + responseCode);
                if(responseCode == 200) {
                    return response;
                }
            }
            catch(Exception ex) {
                e.a(z[4], z[1], ex);
            }
            catch(AssertionError error) {
                e.i(z[4], z[19] + error.toString());
            }

            if(attempt >= 5) {
                return response;
            }

            ++attempt;
            try {
                Thread.sleep(retryInterval);
            }
            catch(InterruptedException ignored) {
            }
        }
    }

    /**
     * Wraps `b` in up to four calls and stops at the first non-null body. Each call of `b` makes
     * up to `retryCount` + 1 connections, so `retryCount` 3 can mean as many as 16 requests in
     * total.
     */
    public static byte[] a(String url, int retryCount, long retryInterval, int reserved) {
        byte[] data = null;
        int attempt;
        for(attempt = 0; attempt < 4; ++attempt) {
            data = a.b(url, retryCount, retryInterval);
            if(data != null) {
                break;
            }
        }

        return data;
    }

    private static byte[] b(String url, int retryCount, long retryInterval) {
        // A count of 0, a negative count or 11 becomes 1, which gives two attempts.
        if(retryCount <= 0 || retryCount > 10) {
            retryCount = 1;
        }

        if(retryInterval < 200L || retryInterval > 60000L) {
            retryInterval = 2000L;
        }

        e.c(z[4], z[13] + url);
        HttpURLConnection connection = null;
        InputStream stream = null;
        int attempt = 0;
        while(true) {
            int responseCode = 0;
            int contentLength = 0;
            byte[] data = null;
            boolean received = false;
            try {
                // The connection is passed through the Bugtags instrumentation wrapper so the
                // request is tracked, and it is then used as a plain `HttpURLConnection`.
                connection = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(url).openConnection());
                connection.setRequestProperty(z[3], z[2]);
                connection.addRequestProperty(z[5], z[16]);
                if(Integer.parseInt(Build.VERSION.SDK) < 8) {
                    System.setProperty(z[14], z[17]);
                }

                responseCode = connection.getResponseCode();
                e.a(z[4], z[8] + responseCode);
                if(responseCode == 200) {
                    // `getContentLength` yields -1 when the server sends no length, and then the
                    // length check below always passes.
                    contentLength = connection.getContentLength();
                    stream = connection.getInputStream();
                    if(stream != null) {
                        data = HttpUtils.readInputStream(stream);
                    }
                    // `received` is only set on status 200, so every other status falls through to
                    // the retry logic below.
                    received = true;
                }
            }
            catch(SSLPeerUnverifiedException ex) {
                // Certificate verification failures are logged separately and then retried like
                // any other failure.
                e.j(z[4], z[6]);
            }
            catch(Exception ex) {
                e.a(z[4], z[1], ex);
            }
            finally {
                // Runs on every attempt, so the stream and connection are released before the next
                // attempt or the return.
                if(stream != null) {
                    try {
                        stream.close();
                    }
                    catch(IOException ignored) {
                    }
                }

                if(connection != null) {
                    connection.disconnect();
                }
            }

            if(received) {
                if(200 == responseCode) {
                    try {
                        // A declared length of zero returns null rather than an empty array.
                        if(contentLength == 0) {
                            e.c(z[4], z[11]);
                            return null;
                        }

                        // Discard a body shorter than the announced length
                        if(data.length < contentLength) {
                            e.c(z[4], z[10]);
                            data = null;
                        }
                        return data;
                    }
                    catch(Exception ex) {
                        // Any error while checking the body, for example `data` staying null
                        // because the stream was null, ends this attempt with a null result
                        // instead of a retry.
                        e.a(z[4], z[12], ex);
                        return null;
                    }
                }

                if(400 == responseCode) {
                    e.c(z[4], z[0] + url);
                    return null;
                }

                if(404 == responseCode) {
                    e.c(z[4], z[9] + url);
                    return null;
                }

                e.c(z[4], z[7] + responseCode + z[15] + url);
                return null;
            }

            // With `retryCount` 3, attempts 0 to 3 run, and the fourth failure returns null.
            if(attempt >= retryCount) {
                return null;
            }

            ++attempt;
            // Wait longer after each failed attempt
            try {
                // The wait grows linearly: with 2000 ms the waits are 2 s, 4 s and 6 s, so 12 s in
                // all for `retryCount` 3.
                Thread.sleep(attempt * retryInterval);
            }
            catch(InterruptedException ignored) {
            }
        }
    }
}
