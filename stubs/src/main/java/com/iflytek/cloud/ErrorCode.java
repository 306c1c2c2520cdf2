// Stand-in for the voiceprint SDK's error codes, written from this app's calls (only SUCCESS and the literal 10116
// appear in the app); the other values are this stand-in's own.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int ERROR_INVALID_PARAM = 10106;
    public static final int ERROR_NO_MODEL = 10116;
    public static final int ERROR_AUDIO_EMPTY = 10141;
    public static final int ERROR_VOICE_MISMATCH = 10142;
    public static final int ERROR_GROUP_NOT_FOUND = 10143;
    public static final int ERROR_NOT_IN_GROUP = 10144;
    public static final int ERROR_AUDIO_RECORD = 20006;
}
