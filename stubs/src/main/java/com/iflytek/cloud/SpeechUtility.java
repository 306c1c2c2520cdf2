// Stand-in for the voiceprint SDK's set-up, written from this app's calls: createUtility(Context, "appid=...")
// must come first (IdentityVerifier.createVerifier gives null before it, as the app's own message says).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final Context context;

    private SpeechUtility(Context context) {
        this.context = context;
    }

    /** Parses "key=value,..." parameters; null when no appid is given. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        String appId = IdentityVerifier.parse(params).get("appid");
        utility = appId == null || appId.isEmpty() ? null : new SpeechUtility(context.getApplicationContext());
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    Context getContext() {
        return context;
    }
}
