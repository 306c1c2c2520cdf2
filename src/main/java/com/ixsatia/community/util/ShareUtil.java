/*
 * Shares a visitor door password as text through the PACKAGE_QQ or PACKAGE_WX app, or through SMS.
 * init must be called first, because every startActivity uses the stored application context. The
 * two app paths send ACTION_SEND to one fixed package, while SMS uses an smsto: ACTION_SENDTO. A
 * missing target app is reported with a toast instead of throwing.
 */
package com.ixsatia.community.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 分享访客密码到 QQ、微信、短信
 */
public class ShareUtil {
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    private static final String PACKAGE_WX = "com.tencent.mm";
    /**
     * Application context, so the static field holds no activity; it is null until init runs.
     */
    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    private static String getShareText(String password, String communityName) {
        // A null or empty community name drops the prefix; otherwise the name wrapped in 【】 leads
        // the message.
        String place = communityName == null || communityName.isEmpty() ? "" : "【" + communityName + "】";
        return place + "您的访客开门密码是：" + password + "，请在门口机上输入密码开门。";
    }

    private static void shareText(String packageName, String password, String communityName, String appName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Fixing the package skips the chooser; if that app is not installed, startActivity throws
        // the ActivityNotFoundException caught below.
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_TEXT, getShareText(password, communityName));
        // Required because mContext is an application context, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.getInstance().showToastS("未安装" + appName + "，无法分享");
        }
    }

    public static void shareToQQ(String password, String communityName) {
        shareText(PACKAGE_QQ, password, communityName, "QQ");
    }

    public static void shareToWx(String password, String communityName) {
        shareText(PACKAGE_WX, password, communityName, "微信");
    }

    public static void shareToMsg(String password, String communityName) {
        // smsto: with no number opens an SMS compose screen with no recipient, and the sms_body
        // extra prefills the text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", getShareText(password, communityName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.getInstance().showToastS("无法发送短信");
        }
    }
}
