/*
 * Maps an iFlytek SpeechError to a Chinese message for display. Codes listed in the switch get
 * fixed text, any other code falls back to the SDK's own description, and a null error gives a
 * generic unknown-error text. Some cases fall through, so more than one code can share a message.
 */
package com.ixsatia.community.util;

import com.iflytek.cloud.SpeechError;

/**
 * 讯飞错误码对应的中文说明，其他错误码使用 SDK 自带的描述
 */
public class ErrorDesc {

    public static String getDesc(SpeechError error) {
        // Checked first so that getErrorCode is never called on null.
        if (error == null) {
            return "未知错误";
        }
        switch (error.getErrorCode()) {
            // 10106 and 10107 fall through to the same parameter-error text.
            case 10106:
            case 10107:
                return "参数错误";
            case 10110:
                return "没有授权许可";
            case 10114:
                return "请求超时";
            case 10116:
                return "没有找到声纹模型";
            case 10118:
                return "没有检测到声音";
            case 11600:
                return "声纹处理失败";
            case 11601:
                return "注册次数超过限制";
            case 11602:
                return "声音太大，请调整后重试";
            case 11603:
                return "环境太嘈杂，请到安静处重试";
            case 11604:
                return "声音太小，请大声一点";
            case 11605:
                return "没有检测到音频";
            case 11606:
                return "音频太短，请说完整";
            case 11607:
                return "朗读内容与提示不一致";
            case 11608:
                return "音频长度不够";
            case 20001:
                return "网络不可用，请检查网络设置";
            case 20002:
                return "网络连接超时";
            case 20003:
                return "网络异常";
            case 20006:
                return "录音失败，请检查录音权限";
            case 20008:
                return "没有检测到说话";
            case 20009:
                return "说话时间太长";
            default:
                // Any code not listed above returns getErrorDescription unchanged, so its language
                // and wording come from the SDK.
                return error.getErrorDescription();
        }
    }
}
