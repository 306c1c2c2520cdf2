// Stand-in for the voiceprint SDK's error, written from this app's calls: a checked exception carrying a code.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode) {
        super(describe(errorCode));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return describe(errorCode);
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? describe(errorCode) + "（错误码:" + errorCode + "）" : describe(errorCode);
    }

    static String describe(int code) {
        switch (code) {
            case ErrorCode.SUCCESS: return "成功";
            case ErrorCode.ERROR_INVALID_PARAM: return "参数错误";
            case ErrorCode.ERROR_NO_MODEL: return "声纹模型不存在";
            case ErrorCode.ERROR_AUDIO_EMPTY: return "没有检测到声音";
            case ErrorCode.ERROR_VOICE_MISMATCH: return "与前几遍的声音不一致";
            case ErrorCode.ERROR_GROUP_NOT_FOUND: return "组不存在";
            case ErrorCode.ERROR_NOT_IN_GROUP: return "不是该组成员";
            case ErrorCode.ERROR_AUDIO_RECORD: return "录音失败";
            default: return "未知错误";
        }
    }
}
