/*
 * Shows a house-application notification as a dialog and acts on it, choosing what to do by the
 * intent's action extra and reading the payload from its data extra. For a new application it
 * shows the applicant and the house. On agreement it adds the applicant to the house as a member
 * before replying; on refusal it replies at once. The reply goes to the applicant's alias with the
 * house short name and the result, and the matching application record is then looked up and
 * deleted. For a reply it shows the house name and whether the request was allowed, and the
 * activity finishes once the requests complete or the dialog is confirmed.
 */
package com.ixsatia.community.ui.activity.activity_my.applyhouse;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.HouseApply;
import com.ixsatia.community.data.bean.PushHouseData;
import com.ixsatia.community.data.http.HttpManager;
import com.ixsatia.community.ui.base.AbsBaseActivity2;
import com.ixsatia.community.ui.widget.StatusBarUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.zh.dialog.iosDialog.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_apply_house)
public class ApplyHouse extends AbsBaseActivity2 {

    /**
     * These are the action values the intent extra is matched against. Any other value leaves the
     * screen showing no dialog.
     */
    private static final String CMD_APPLY_HOUSE = "cmd_apply_house";
    private static final String CMD_APPLY_HOUSE_RESULT = "cmd_apply_house_result";
    private Context mContext;

    @Override
    protected void initViewsAndEvents() {
        StatusBarUtil.setStatusBarColor(this,R.color.bg_tran_white);
        mContext = this;
        String action = getIntent().getStringExtra("action");
        String data = getIntent().getStringExtra("data");
        Log.i("lin","action"+action);
        Log.i("lin","data"+data);
        // The data extra is JSON in both cases but is parsed differently: into PushHouseData for a
        // new request and into a plain JSONObject for a result.
        switch (action){
            case CMD_APPLY_HOUSE:
                LogUtil.e(data);
                // 显示申请信息，选择是否加入房屋
                showApplyDialog(data);
                break;
            case CMD_APPLY_HOUSE_RESULT:
                LogUtil.e(data);
                showRebackDialog(data);
                break;
            default:
                break;
        }
    }

    private void showApplyDialog(String json) {
        final PushHouseData data = DataManager.getInstance().getGson().fromJson(json, PushHouseData.class);

        Log.i("lin","PushHouseData"+data);
        // If parsing gives null, no dialog is shown.
        if (data != null){
            try {
                final View view  = LayoutInflater.from(mContext).inflate(R.layout.dialog_receive_apply_house,null);
                TextView tvName = view.findViewById(R.id.tv_name);
                TextView tvHouseName = view.findViewById(R.id.tv_house_name);
                tvName.setText(data.getFromUserName());
                tvHouseName.setText(data.getShortname());
                final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
                dialog.builder();
                dialog.setView(view);
                dialog.setTitle("房屋申请");
                dialog.setPositiveButton("同意", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dealWithApply(data,true);
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("拒绝", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dealWithApply(data,false);
                        dialog.dismiss();
                    }
                });
                // The dialog is not cancelable, so the user must tap agree or refuse. Each choice
                // starts its request and then dismisses the dialog.
                dialog.setCancelable(false);
                dialog.show();
                Log.i("lin","构建完成");
            }catch (Exception e){
                e.printStackTrace();
                Log.i("lin","出现错误"+e.getMessage());
            }
        }
    }


    /**
     * Agreeing first adds the applicant to the house and replies to them only from the add
     * request's success callback. Refusing skips the add and replies directly.
     */
    void dealWithApply(final PushHouseData data, final boolean result){
        if (result){
            // This is a raw map because it mixes a Boolean action with String values. member is a
            // JSON object string such as {"_id":"<applicant id>","role":"member"}.
            Map map = new HashMap<>();
            map.put("_id",data.getHouseId());
            map.put("action",result);

            Map<String ,String> memberMap = new HashMap<>();
            memberMap.put("_id",data.getFromUserId());
            memberMap.put("role","member");
            map.put("member", DataManager.getInstance().getGson().toJson(memberMap));
            HttpManager.getInstance().addHouse(new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    LogUtil.e(s);
                    rebackApplyHouse(data,result);
                    // Every callback, onFinished included, finishes the activity, so the screen
                    // closes whether the add succeeds or fails. A failed add sends no reply.
                    finish();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    finish();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    finish();
                }

                @Override
                public void onFinished() {
                    finish();
                }
            },map);

        }else {
            rebackApplyHouse(data,result);
        }
    }

    /**
     * Replies to the applicant. The alias is the applicant's user id, and data is a JSON string
     * holding the house short name and the result as text, e.g.
     * {"shortname":"A-101","result":"true"}; these are the same keys showRebackDialog reads.
     */
    void rebackApplyHouse(final PushHouseData data, final boolean result){
        Map<String,String> map = new HashMap<>();
        map.put("alias",data.getFromUserId());
        Map<String,String> rebackData = new HashMap<>();
        rebackData.put("shortname",data.getShortname());
        rebackData.put("result",result+"");
        map.put("data",DataManager.getInstance().getGson().toJson(rebackData));
        HttpManager.getInstance().rebackApplyHouse(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Only a successful reply leads to removal of the application record.
                getApplyInfo(data);
                finish();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                finish();
            }

            @Override
            public void onCancelled(CancelledException e) {
                finish();
            }

            @Override
            public void onFinished() {
                finish();
            }
        },map);
    }

    /**
     * Looks up the application by applicant and house, each passed as a one-element JSON array
     * filter such as filter[userId][$in]=["u1"], and deletes the first record returned.
     */
    private void getApplyInfo(final PushHouseData data){
        ArrayList<String > userIdList = new ArrayList<>();
        userIdList.add(data.getFromUserId());
        ArrayList<String > houseIdList = new ArrayList<>();
        houseIdList.add(data.getHouseId());
        OkGo.<String>get("http://api.example/houseApply?filter[userId][$in]="+new Gson().toJson(userIdList)+"&filter[houseId][$in]="+new Gson().toJson(houseIdList))
                .tag("hao")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            // A parse failure or an empty array throws here and is only printed,
                            // so no delete is attempted.
                            HouseApply houseApply = new Gson().fromJson(s,HouseApply[].class)[0];
                            deleteApplyRecord(houseApply);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }
                });
    }

    /**
     * Shows the result of an earlier application, reusing the request dialog layout: the house
     * short name goes in the name field and the result text in the house field.
     */
    void showRebackDialog(String json){
        LogUtil.e(json);
                JSONObject data = null;
                try {
                    data = new JSONObject(json);
                    LogUtil.e(data.toString());
                }catch (JSONException e1){
                    e1.printStackTrace();
                }
            if (data != null){
                try {
                    final View view  = LayoutInflater.from(mContext).inflate(R.layout.dialog_receive_apply_house,null);
                    TextView tvName = view.findViewById(R.id.tv_name);
                    TextView tvHouseName = view.findViewById(R.id.tv_house_name);
                    tvName.setText(data.getString("shortname"));
                    // result is compared as a string, so only exactly "true" counts as allowed;
                    // any other value is shown as refused.
                    boolean isPermitted = data.getString("result").equals("true");
                    tvHouseName.setText(isPermitted?"允许":"拒绝");
                    // Confirming is the only way out because the dialog is not cancelable, and
                    // confirming finishes the activity.
                    final CustomAlertDialog dialog = new CustomAlertDialog(mContext).builder()
                            .setView(view)
                            .setTitle("房屋申请结果")
                            .setNegativeButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                    dialog.setShowAnyWhere();
                    dialog.setCancelable(false);
                    dialog.show();
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
    }
    /**
     * 处理推送信息，删除申请房屋记录
     */
    private void deleteApplyRecord(HouseApply houseApply){

        // Deletes the application record by its _id, and the outcome is only logged.
        OkGo.delete("http://api.example/houseApply/"+houseApply.get_id()).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.e("删除成功");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                LogUtil.e("删除失败");
            }
        });
    }

}
