// Stand-in for the VoIP media engine's callback interface (agreed with the app's VoipCore, which implements it and
// is handed to UGoManager.pub_UGoCallbacks). Called on the main thread.
package com.gl.softphone;

public interface IUGoCallbacks {
    /** type: UGoManager.EVENT_INIT (reason = init result) or UGoManager.EVENT_NETWORK (reason = network type). */
    void eventCallback(int type, int reason, String message);
}
