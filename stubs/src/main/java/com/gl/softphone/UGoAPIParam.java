// Stand-in for the VoIP media engine's configuration holder, written from this app's calls (MediaEngineInitializer).
package com.gl.softphone;

public class UGoAPIParam {
    /** Media configuration, module UGoManager.CFG_MEDIA. */
    public static class MediaCfg {
        public int ucVideoEnable = 1;
    }

    /** Engine configuration, module UGoManager.CFG_UGO. */
    public static class UGoCfg {
        public int video_enabled = 1;
    }

    private static UGoAPIParam instance;
    public final MediaCfg stMediaCfg = new MediaCfg();
    public final UGoCfg stUGoCfg = new UGoCfg();

    public static synchronized UGoAPIParam getInstance() {
        if (instance == null) instance = new UGoAPIParam();
        return instance;
    }
}
