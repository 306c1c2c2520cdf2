// Stand-in for the UCS VoIP SDK's video frame type enum, written from this app's calls.
package com.lanlevio.api;

public enum UCSFrameType {
    FRAME
}
