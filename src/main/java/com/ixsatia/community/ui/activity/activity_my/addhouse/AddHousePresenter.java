/*
 * Holds the chosen community and building and runs the application chain. isOwnHouse first
 * compares the local user's house ids with the building id. getHouseMaster then queries the
 * building's master: with none it calls applyHouse directly, otherwise it calls applyHousePush,
 * which calls applyHouse once the push succeeds. The progress shown in getHouseMaster stays up
 * across this chain and is hidden in whichever callback ends it.
 */
package com.ixsatia.community.ui.activity.activity_my.addhouse;

import android.content.Intent;

import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.Building;
import com.ixsatia.community.data.bean.Community;
import com.ixsatia.community.data.bean.PushHouseData;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.data.http.Error;
import com.ixsatia.community.data.http.HttpManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class AddHousePresenter implements AddHouseContract.Presenter {

    private AddHouseContract.View mView;

    /**
     * Set from picker result intents; mBuilding is reset to null whenever the community changes.
     * The application methods read both fields, so a community and a house must already be chosen.
     */
    private Community mCommunity;
    private Building mBuilding;

    public AddHousePresenter(AddHouseContract.View view) {
        attachView(view);
        initData();
    }

    @Override
    public void attachView(AddHouseContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void isOwnHouse() {
        LogUtil.e(DataManager.getInstance().getLocalUser() + "");
        List<String> userHouseIds = DataManager.getInstance().getLocalUser().getHouses();
        // A user with no houses cannot already be a member, so the master lookup starts at once.
        if (userHouseIds == null || userHouseIds.size() <= 0) {
            getHouseMaster();
        } else {
            for (String houseId : userHouseIds) {
                // For example, with user houses ["h1","h2"] and building id "h2", the error is
                // shown and no request is sent.
                if (houseId.equals(mBuilding.get_id())) {
                    mView.showErrorMessage("申请失败", "您已经是该房下成员！");
                    return;
                }
            }
            LogUtil.e("不存在该房屋，可以申请！");
            getHouseMaster();
        }
    }

    @Override
    public void getHouseMaster() {
        mView.showProgress("正在执行...");
        Map<String, String> map = new HashMap<>();
        map.put("houseId", mBuilding.get_id());
        HttpManager.getInstance().getHouseMaster(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // An empty array means the house has no master, so there is nobody to notify
                    // and the application is submitted directly.
                    if (jsonArray.length() == 0) {
                        applyHouse();
                    } else {
                        // Only the first returned record's _id is used as the master.
                        String masterId = ((JSONObject) jsonArray.get(0)).getString("_id");
                        LogUtil.e(masterId);

                        applyHousePush(masterId);
                    }
                } catch (Exception e) {
                    // A body that is not a JSON array hides the progress without showing any
                    // message.
                    e.printStackTrace();
                    mView.hideProgress();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mView.hideProgress();
                mView.showErrorMessage("失败", "获取户主信息失败！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        }, mBuilding.get_id());

    }

    @Override
    public void applyHousePush(String masterId) {
        Map<String, String> map = new HashMap<>();
        map.put("masterId", masterId);

        User user = DataManager.getInstance().getLocalUser();

        PushHouseData data = new PushHouseData();
        // The display name joins the community name and building short name with no separator,
        // e.g. "Sunrise" + "3-201" gives "Sunrise3-201". applyHouse sends the same value.
        data.setShortname(mCommunity.getName() + mBuilding.getShortname());
        data.setFromUserId(user.get_id());
        data.setFromUserName(user.getName());
        data.setHouseId(mBuilding.get_id());
        // The push payload travels as a JSON string inside the form map under "data".
        map.put("data", DataManager.getInstance().getGson().toJson(data));
        HttpManager.getInstance().applyHouse(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("发送推送成功");
                // The progress dialog is left visible here and is hidden by applyHouse's
                // callbacks.
                applyHouse();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(ex.toString());
                mView.hideProgress();
                // When no known error type matches, Error.getErrorType returns null and a generic
                // push-failure text is used instead.
                String errMsg = Error.getErrorType(ex.toString());
                if (errMsg == null) {
                    errMsg ="发送推送失败！";
                }
                mView.showErrorMessage("失败", errMsg);
                LogUtil.e(ex.getMessage() + "");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        }, map);

    }

    private void applyHouse() {
        User user = DataManager.getInstance().getLocalUser();
        // A null name is sent as an empty string.
        String userName = user.getName() == null ? "" : user.getName();
        OkGo.<String>post("http://api.example/houseApply").tag("kang")
                .params("houseId", mBuilding.get_id())
                .params("userId", user.get_id())
                .params("username", userName)
                .params("mobile", user.getMobile())
                .params("housename",mCommunity.getName()+mBuilding.getShortname())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        mView.hideProgress();
                        try {
                            // Any body containing "OK" counts as success. Every other body is
                            // reported as a duplicate application.
                            if (s.contains("OK")) {
                                mView.showSuccessMessage("成功", "发送申请成功！");
                            } else {
                                mView.showErrorMessage("失败", "你已经申请过该房屋");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mView.showErrorMessage("失败", "申请房屋出现异常");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        mView.hideProgress();
                        // A known error type gives its own message; otherwise a generic application
                        // failure text is shown.
                        String errMsg = Error.getErrorType(e.toString());
                        mView.showErrorMessage("失败", errMsg == null ? "发送申请失败！" : errMsg);
                        LogUtil.e(e.getMessage() + "");

                    }
                });
    }

    @Override
    public void setCommunity(Intent data) {
        mCommunity = (Community) data.getSerializableExtra("community");
        mView.showCommunity(mCommunity.getName());
        // Clearing the building means a house from the previous community cannot be submitted. The
        // view's placeholder reset also disables the apply button.
        clearHouse();
    }

    @Override
    public void setHouse(Intent data) {
        mBuilding = (Building) data.getSerializableExtra("building");
        mView.showHouse(mBuilding.getShortname());
    }

    @Override
    public void clearHouse() {
        mBuilding = null;
        mView.clearHouse();
    }

    @Override
    public String getCommunityId() {
        // Requires a chosen community; the activity calls this only after the community label has
        // left its placeholder.
        return mCommunity.get_id();
    }
}
