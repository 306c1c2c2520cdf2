// Stand-in for the crash-report SDK's network instrumentation, written from this app's calls.
package io.bugtags.agent.instrumentation;

import java.net.URLConnection;

/** Records nothing: hands back the connection it is given. */
public class HttpInstrumentation {

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
