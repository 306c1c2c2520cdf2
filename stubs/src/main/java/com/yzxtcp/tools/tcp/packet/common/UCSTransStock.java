// Stand-in for the UCS VoIP SDK's call-info provider base, written from this app's calls (CallInfoProvider).
// An instance is installed with UCSManager.setTransStock; the door-station side asks it (DoorStation.callInfo()).
package com.yzxtcp.tools.tcp.packet.common;

public abstract class UCSTransStock {
    public abstract String onTranslate();

    public abstract String onPreviewImgData();
}
