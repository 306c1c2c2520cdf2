// Stand-in for the Bugtags crash-report SDK (options), written from this app's calls.
package com.bugtags.library;

/** The options the app sets; the stand-in collects nothing, so they are accepted and not used. */
public class BugtagsOptions {

    public static class Builder {
        public Builder trackingLocation(boolean b) { return this; }
        public Builder trackingCrashLog(boolean b) { return this; }
        public Builder trackingConsoleLog(boolean b) { return this; }
        public Builder trackingUserSteps(boolean b) { return this; }
        public Builder crashWithScreenshot(boolean b) { return this; }
        public Builder trackingAnr(boolean b) { return this; }
        public Builder trackingBackgroundCrash(boolean b) { return this; }
        public Builder versionCode(int versionCode) { return this; }
        public Builder trackingNetworkURLFilter(String filter) { return this; }
        public Builder enableUserSignIn(boolean b) { return this; }
        public Builder startAsync(boolean b) { return this; }
        public Builder startCallback(Object callback) { return this; }
        public Builder remoteConfigDataMode(int mode) { return this; }
        public Builder remoteConfigCallback(Object callback) { return this; }
        public Builder enableCapturePlus(boolean b) { return this; }
        public Builder extraOptions(String key, Object value) { return this; }

        public BugtagsOptions build() {
            return new BugtagsOptions();
        }
    }
}
