// Stand-in for the UCS VoIP SDK's camera rotation enum, written from this app's calls.
package com.lanlevio.api;

public enum RotateType {
    DEFAULT
}
