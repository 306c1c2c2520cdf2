/*
 * Handles JPush broadcasts, and only custom messages trigger work: they are parsed from JSON into
 * PushData and forwarded to the ApplyHouse screen when a user is stored locally. It also holds the
 * house-application flow. showApplyDialog asks whether to accept an applicant. dealWithApply
 * updates the house on acceptance before rebackApplyHouse pushes the outcome to the applicant, and
 * showRebackDialog reads that outcome back. onReceive stores the broadcast context in mContext,
 * which the other methods use, so they rely on a broadcast having been received first.
 */
package com.ixsatia.community.data.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixsatia.community.R;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.PushData;
import com.ixsatia.community.data.bean.PushHouseData;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.data.http.HttpManager;
import com.ixsatia.community.ui.activity.activity_my.applyhouse.ApplyHouse;
import com.zh.dialog.iosDialog.widget.CustomAlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 极光推送的自定义广播接收器
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushReceiver";
    /**
     * Created lazily on the first broadcast and kept for later ones on this instance.
     */
    private NotificationManager nm;
    /**
     * Replaced on every broadcast; parseMessage, isTopActivity and both dialogs read it.
     */
    private Context mContext;


    private static final String CMD_APPLY_HOUSE = "cmd_apply_house";
    private static final String CMD_APPLY_HOUSE_RESULT = "cmd_apply_house_result";


    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        if (nm == null) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The extras carry the JPush title and message keys read in the custom-message branch.
        Bundle bundle = intent.getExtras();
        LogUtil.e("onReceive - " + intent.getAction());

        // Registration, plain notifications and notification taps are only logged, and any other
        // action falls to the last branch and is logged too.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            LogUtil.e("JPush用户注册成功");

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtil.e("接受到推送下来的自定义消息");
            String title = bundle.getString(JPushInterface.EXTRA_TITLE);
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            LogUtil.e("title:" + title);
            LogUtil.e("message:" + message);
            // The title is only logged; routing depends on the message body alone.
            parseMessage(message);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtil.e("接受到推送下来的通知");

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtil.e("用户点击打开了通知");
        } else {
            LogUtil.e("Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Parses the custom message body as PushData. A parse exception is caught and leaves data
     * null, so nothing happens; a null message also yields null from Gson and is skipped the same
     * way.
     */
    void parseMessage(String message) {
        PushData data = null;
        try {
            data = DataManager.getInstance().getGson().fromJson(message,PushData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (data != null && data.getAction() != null) {
            User user = DataManager.getInstance().getLocalUser();
            // With no locally stored user the message is dropped.
            if (user != null) {
                LogUtil.e(data.toString());
                Intent it = new Intent(mContext, ApplyHouse.class);
                // mContext is the receiver's context rather than an Activity, so starting an
                // activity from it needs a new task.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // ApplyHouse receives the push's action and data unchanged as extras.
                it.putExtra("action", data.getAction());
                it.putExtra("data", data.getData());
                mContext.startActivity(it);
            }
        }
    }
    /**
     * Compares the top task's top activity by substring, so isTopActivity("ApplyHouse") is also
     * true for any class whose name merely contains it, such as ApplyHouseList.
     */
    private boolean isTopActivity(String activity) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        return cn.getClassName().contains(activity);
    }


    /**
     * 接收到别人申请家庭的通知，显示对话框
     */
    private void showApplyDialog(String json) {
        // Gson returns null for an empty string, which skips the dialog.
        final PushHouseData data = DataManager.getInstance().getGson().fromJson(json, PushHouseData.class);
        if (data != null) {
            try {
                // showRebackDialog uses the same layout; here tv_name shows the applicant and
                // tv_house_name the house short name.
                View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_receive_apply_house, null);
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                TextView tvHouseName = (TextView) view.findViewById(R.id.tv_house_name);
                tvName.setText(data.getFromUserName());
                tvHouseName.setText(data.getShortname());

                // Built on the application context, since a receiver has no Activity to attach the
                // dialog to.
                final CustomAlertDialog dialog = new CustomAlertDialog(x.app());
                dialog.builder();
                dialog.setView(view);
                dialog.setTitle("房屋申请");
                dialog.setPositiveButton("同意", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dealWithApply(data, true);
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("拒绝", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rejecting only sends the reply; no house record changes.
                        dealWithApply(data, false);
                    }
                });
                dialog.setShowAnyWhere();
                // Back and outside taps cannot close the dialog, so the user must answer through a
                // button.
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理别人申请家庭
     */
    void dealWithApply(final PushHouseData data, final boolean result) {
        // Acceptance is ordered: the house update must succeed before the applicant hears back,
        // while rejection goes straight to the reply.
        if (result) {
            //同意其他人申请家庭，先操作house表
            Map<String, Object> map = new HashMap<>();
            map.put("_id", data.getHouseId());
            map.put("action", result);
            Map<String, Object> memberMap = new HashMap<>();
            memberMap.put("_id", data.getFromUserId());
            memberMap.put("role", "member");
            // The member entry travels as a JSON string holding _id and role rather than as a
            // nested map; for applicant u1 it encodes _id u1 with role member.
            map.put("member", DataManager.getInstance().getGson().toJson(memberMap));
            LogUtil.e("action" + result);
            LogUtil.e("_id" + data.getFromUserId());
            HttpManager.getInstance().addHouse(new Callback.CommonCallback<String>() {
                                                   @Override
                                                   public void onSuccess(String s) {
                                                       LogUtil.e(s);
                                                       // The reply is sent only from onSuccess; the other
                                                       // callbacks take no action.
                                                       rebackApplyHouse(data, result);
                                                   }

                                                   @Override
                                                   public void onError(Throwable throwable, boolean b) {
                                                   }

                                                   @Override
                                                   public void onCancelled(CancelledException e) {

                                                   }

                                                   @Override
                                                   public void onFinished() {

                                                   }
                                               }
                    , map
            );
        } else {
            // A rejection needs no server change, so only the reply is sent.
            rebackApplyHouse(data, result);
        }
    }

    /**
     * 回复申请结果
     */
    void rebackApplyHouse(PushHouseData data, boolean result) {
        // The outcome travels as a JSON string under data, and showRebackDialog reads the same
        // keys back.
        Map<String, String> map = new HashMap<>();
        //alias 声明推送的目标设备
        map.put("alias", data.getFromUserId());
        Map<String, String> rebackData = new HashMap<>();
        rebackData.put("shortname", data.getShortname());
        // result becomes the text "true" or "false", which showRebackDialog compares against
        // "true".
        rebackData.put("result", "" + result);
        map.put("data", DataManager.getInstance().getGson().toJson(rebackData));
        HttpManager.getInstance().rebackApplyHouse(new Callback.CommonCallback<String>() {
                                                       @Override
                                                       public void onSuccess(String s) {
                                                           LogUtil.e(s);
                                                       }

                                                       @Override
                                                       public void onError(Throwable throwable, boolean b) {

                                                       }

                                                       @Override
                                                       public void onCancelled(CancelledException e) {

                                                       }

                                                       @Override
                                                       public void onFinished() {

                                                       }
                                                   }
                , map);
    }

    /**
     * 回复申请的结果
     */
    void showRebackDialog(String json) {
        // Reads the reply built by rebackApplyHouse, which holds shortname and a result string.
        LogUtil.e(json);
        JSONObject data = null;
        try {
            data = new JSONObject(json);
            LogUtil.e(data.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        if (data != null) {
            try {
                View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_receive_apply_house, null);
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                TextView tvHouseName = (TextView) view.findViewById(R.id.tv_house_name);
                // getString throws JSONException for a missing key; the outer catch logs it and no
                // dialog appears.
                tvName.setText(data.getString("shortname"));
                // Only the exact string true counts as acceptance; any other value shows the
                // rejection text.
                tvHouseName.setText(data.getString("result").equals("true") ? "允许" : "拒绝");
                CustomAlertDialog dialog = new CustomAlertDialog(x.app())
                        .builder()
                        .setView(view)
                        .setTitle("房屋申请结果")
                        .setNegativeButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                dialog.setShowAnyWhere();
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
