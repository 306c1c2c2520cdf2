// Stand-in for the Bugtags crash-report SDK, written from this app's calls. It sends nothing.
package com.bugtags.library;

import android.app.Application;
import android.util.Log;

public class Bugtags {

    /** Only notes that it was started; no report is collected or sent. */
    public static void start(String appKey, Application application, int invocationEvent, BugtagsOptions options) {
        Log.i("Bugtags", "stand-in started (nothing is collected or sent)");
    }
}
