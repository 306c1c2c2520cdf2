/*
 * Runs the media setup sequence on whichever thread executes it. It loads the media engine, hands
 * UGo the application context and initialises UGo. On first run it writes default voice-engine
 * settings. It then registers the owning VoipCore for callbacks and turns video off when no video
 * library is present. Non-zero return codes are only logged, so every later step still runs after
 * a failure.
 */
package com.lanlevio.voip;

import android.content.Context;

import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.lanlevio.common.storage.SharedPrefs;
import com.yzxtcp.tools.CustomLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 初始化媒体组件
 * </pre>
 */
final class MediaEngineInitializer implements Runnable {

	final VoipCore owner;
	
    MediaEngineInitializer(VoipCore owner) {
    	this.owner = owner;
	}

    @Override
    public final void run() {
    	 /*** 加载媒体引擎 */
        int nRet = UGoManager.getInstance().pub_UGoLoadMediaEngine();
        CustomLog.v((nRet == 0 ? "媒体组件初始化成功:" : "媒体组件初始化失败:") + nRet);
        
        /*** 设置系统Context */
        UGoManager.getInstance().pub_setAndroidContext(VoipCore.appContext);

        /*** SDK初始化 */
        nRet = UGoManager.getInstance().pub_UGoInit();
        CustomLog.v((nRet == 0 ? "UGo组件初始化成功:" : "UGo组件初始化失败:") + nRet);
        
        /*** WebRTC 语音引擎初始化，首次运行时写入默认配置 */
        Context context = VoipCore.appContext;
        org.webrtc.voiceengine.b.a().a(context);
        String prefName = org.webrtc.voiceengine.b.b();
        String stored = SharedPrefs.getString(context, prefName, "");
        // An empty stored value under the name from b.b() counts as first run, so defaults are
        // written only then and an existing non-empty value is left as is.
        if (stored.length() <= 0)
        {
        	JSONObject jsonSetting = new JSONObject();
        	try {
        		jsonSetting.put("iceenable",0);
				jsonSetting.put("audiofec",0);
				jsonSetting.put("logreport",0);
				jsonSetting.put("vqmenable",0);
				jsonSetting.put("autoadapter", 1);
				jsonSetting.put("prtpenable", 0);
				org.webrtc.voiceengine.b.a().a(true);
				org.webrtc.voiceengine.b.a().a(context, jsonSetting.toString());
			} catch (JSONException e) {
				// If building the JSON throws, the stack trace is printed and the defaults are
				// skipped for this run.
				e.printStackTrace();
			}
        	
        }

        /*** 注册回调 */
        UGoManager.getInstance().pub_UGoCallbacks(owner);

        /*** 无视频库时禁用视频 */
        if (!UGoManager.getInstance().isHasVideoLib()) {
            // Video is cleared in both stMediaCfg and stUGoCfg, each pushed by its own
            // pub_UGoSetConfig call whose result is logged separately.
            UGoAPIParam.getInstance().stMediaCfg.ucVideoEnable = 0;
            nRet = UGoManager.getInstance().pub_UGoSetConfig(100, UGoAPIParam.getInstance().stMediaCfg, 0);
            CustomLog.v((nRet == 0 ? "视频使能设置成功:" : "视频使能设置失败:") + nRet);
            UGoAPIParam.getInstance().stUGoCfg.video_enabled = 0;
            nRet = UGoManager.getInstance().pub_UGoSetConfig(0, UGoAPIParam.getInstance().stUGoCfg, 0);
            CustomLog.v((nRet == 0 ? "UGO视频使能设置成功:" : "UGO视频使能设置失败:") + nRet);
        }
    }
}
