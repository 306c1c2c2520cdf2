/*
 * Supplies call details to the UCSTransStock base: onTranslate returns a fixed string, and
 * onPreviewImgData joins the current call id and a stored preview image URL with "@@@".
 */
package com.lanlevio.voip;

import android.content.Context;

import com.lanlevio.api.UCSCall;
import com.yzxtcp.tools.tcp.packet.common.UCSTransStock;

/**
 * <pre>
 * 获取当前通话信息
 * </pre>
 */
final class CallInfoProvider extends UCSTransStock{
    final VoipCore owner;
    
    CallInfoProvider(VoipCore owner) {
    	this.owner = owner;
	}

    @Override
    public final String onTranslate() {
        return "测试";
    }

    @Override
    public final String onPreviewImgData() {
        // If VoipCore has no context, or PREVIEW_IMG_URL is unset, the URL part is empty and the
        // result ends at the separator, e.g. "<id>@@@".
        return String.valueOf(UCSCall.getCurrentCallId()) + "@@@"
                + (VoipCore.getContext() != null ?
                	VoipCore.getContext().getSharedPreferences("yunzhixun_preference", Context.MODE_PRIVATE).getString("PREVIEW_IMG_URL", "") : "");
    }
}
