// Stand-in for the UCS VoIP SDK's camera selector enum, written from this app's calls.
package com.lanlevio.api;

public enum UCSCameraType {
    ALL, LOCALCAMERA, REMOTECAMERA, BACKGROUNDCAMERA
}
