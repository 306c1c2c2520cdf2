/*
 * Turns a request-error string into a user-facing message by trying, in order, an embedded {"msg":
 * ...} JSON body, network keywords, and then an HTTP status. The first match wins, so a server msg
 * beats a status in the same string. Unrecognised input gives null.
 */
package com.ixsatia.community.data.http;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将请求异常（异常信息或 toString）转换为给用户看的提示，无法识别时返回 null
 */
public class Error {
    /**
     * DOTALL with a greedy .* spans from the first {"msg" to the last closing brace, even across
     * lines.
     */
    private static final Pattern MSG_BODY = Pattern.compile("\\{\\s*\"msg\"\\s*:.*\\}", Pattern.DOTALL);
    /**
     * Captures the three digits after "errorCode: " or "HTTP ". For example, "HTTP 503 ..." gives
     * 503.
     */
    private static final Pattern CODE = Pattern.compile("(?:errorCode: |HTTP )(\\d{3})");

    public static String getErrorType(String raw) {
        if (raw == null) {
            return null;
        }
        // 服务器返回的 {"msg":"..."}
        Matcher body = MSG_BODY.matcher(raw);
        if (body.find()) {
            try {
                String msg = new JSONObject(body.group()).optString("msg");
                // An empty or absent msg falls through to the later checks.
                if (!msg.isEmpty()) {
                    return msg;
                }
            } catch (Exception ignored) {
            }
        }
        String lower = raw.toLowerCase();
        if (lower.contains("unknownhost") || lower.contains("unable to resolve host")
                || lower.contains("connectexception") || lower.contains("failed to connect")
                || lower.contains("connection refused") || lower.contains("noroutetohost")
                || lower.contains("network is unreachable")) {
            return "网络连接失败，请检查网络设置！";
        }
        if (lower.contains("timeout") || lower.contains("timed out")) {
            return "网络连接超时，请稍后重试！";
        }
        Matcher code = CODE.matcher(raw);
        // With no code found, the whole trimmed string is used, so a bare reason phrase such as
        // "Not Found" still matches below.
        String status = code.find() ? code.group(1) : raw.trim();
        switch (status) {
            case "401":
            case "Unauthorized":
                return "身份验证失败，验证码错误或已过期！";
            case "403":
            case "Forbidden":
                return "没有权限执行此操作！";
            case "404":
            case "Not Found":
                return "请求的数据不存在！";
            case "500":
            case "502":
            case "503":
            case "Internal Server Error":
            case "Bad Gateway":
            case "Service Unavailable":
                return "服务器繁忙，请稍后重试！";
            default:
                return null;
        }
    }
}
