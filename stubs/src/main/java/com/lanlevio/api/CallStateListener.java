// Stand-in for the UCS VoIP SDK's call-event listener (interface agreed with the app's ConnectionService, which
// registers it through UCSCall.addCallStateListener). Every method is called on the main thread.
package com.lanlevio.api;

public interface CallStateListener {
    /** A door station calls in; the call rings until answered or ended. */
    void onIncomingCall(String callId, String callerNumber);

    /** UCSCall.answer connected the ringing call. */
    void onAnswer(String callId);

    /** The call ended: reason is the door station's call-state code, or 0 when this side hung up. */
    void onHangUp(String callId, int reason);
}
