// Stand-in for the VoIP SDK's voice-engine settings holder (obfuscated name kept as the app calls it), written from
// this app's calls (MediaEngineInitializer): a(Context) binds it, b() names the preference key, a(Context, json)
// stores the engine settings JSON there; a(boolean) is accepted (nothing reads it).
package org.webrtc.voiceengine;

import android.content.Context;

import com.lanlevio.common.storage.SharedPrefs;

import org.json.JSONObject;

public class b {
    private static final String KEY = "voice_engine_setting";
    private static b instance;
    private Context context;

    public static synchronized b a() {
        if (instance == null) instance = new b();
        return instance;
    }

    /** The preference key under which the settings JSON is kept. */
    public static String b() {
        return KEY;
    }

    public void a(Context ctx) {
        context = ctx;
    }

    public void a(boolean enable) {
    }

    /** Stores the settings; throws IllegalArgumentException for text that is not a JSON object. */
    public void a(Context ctx, String json) {
        try {
            new JSONObject(json);
        } catch (Exception e) {
            throw new IllegalArgumentException("voice engine settings must be a JSON object: " + json);
        }
        SharedPrefs.putString(ctx != null ? ctx : context, KEY, json);
    }
}
