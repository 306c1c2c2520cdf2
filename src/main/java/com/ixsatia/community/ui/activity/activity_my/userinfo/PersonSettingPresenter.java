/*
 * Feeds the settings screen from two sources: the locally stored user through initData, and a
 * server refresh that the constructor starts once through loadUser. loadUser looks the user up by
 * the stored mobile number and takes the first match. getUserHouses then fetches that user's
 * houses, stores their ids on the user, saves the user locally and redraws the view. logout tears
 * down the session: it clears local data and the activity stack, opens login, and resets the push
 * alias, the messaging connection and the global token and auth id.
 */
package com.ixsatia.community.ui.activity.activity_my.userinfo;

import android.content.Context;
import android.content.Intent;

import com.ixsatia.community.MyApplication;
import com.ixsatia.community.data.Config;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.JPushManager;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.data.bean.UserHouse;
import com.ixsatia.community.data.http.HttpManager;
import com.ixsatia.community.ui.activity.login.LoginActivity;
import com.ixsatia.community.ui.widget.BaseAppManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.yzxtcp.UCSManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class PersonSettingPresenter implements PersonSettingContract.Presenter {
    private PersonSettingContract.View mView;
    private Context mContext;

    public PersonSettingPresenter(PersonSettingContract.View view) {
        // attachView must come before loadUser because the network callbacks call mView. The cast
        // requires the view to be a Context, here the activity.
        attachView(view);
        mContext = (Context) view;
        loadUser();
    }

    @Override
    public void attachView(PersonSettingContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {

    }

    @Override
    public void initData() {
        try {
            User user = DataManager.getInstance().getLocalUser();
            mView.showHeader(user.isSex());
            // A null or empty nickname shows a placeholder instead. Any failure here, such as no
            // stored user, is only logged and leaves the view unchanged.
            mView.showNickName((user.getNickname() != null && !user.getNickname().equals("")) ? user.getNickname() : "昵称未设置");
            mView.showSex(user.isSex());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.e("获取本地数据失败！");
        }
    }

    @Override
    public void logout() {
        // All steps share one try, so a throw at any step skips the steps after it. For example, a
        // failing disconnect leaves Config.token set.
        try {
            DataManager.getInstance().clearLocalCache();
            BaseAppManager.getInstance().clear();
            mContext.startActivity(new Intent(mContext, LoginActivity.class));
            JPushManager.getInstance().setAlias("");//设置别名为空
            UCSManager.disconnect();
            Config.token = "";
            MyApplication.mAuth_id ="";
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void loadUser() {

        Map<String, String> map = new HashMap();
        // This runs outside any try and so requires a locally stored user. Without one, getMobile
        // throws and the constructor fails.
        map.put("filter[mobile]", DataManager.getInstance().getLocalUser().getMobile());


        HttpManager.getInstance().getUser(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Type type = new TypeToken<ArrayList<User>>() {
                }.getType();
                ArrayList<User> users = DataManager.getInstance().getGson().fromJson(s, type);
                // Only the first matching user is used. An empty or null result counts as a failed
                // sync, just like a network error.
                if (users != null && users.size() > 0) {
                    User user = users.get(0);
                    getUserHouses(user);
                } else {
                    mView.showMessage("同步用户信息失败！");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                mView.showMessage("同步用户信息失败！");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        }, map);
    }


    private void getUserHouses(final User user) {
        // The URL is built from the server user's id, so the houses belong to the freshly fetched
        // user, not the local copy.
        OkGo.<String>get("http://api.community.example/user/" + user.get_id() + "/house")
                .params("project[_id]","1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        try {

                            UserHouse userHouse = new Gson().fromJson(s, UserHouse.class);
                            List<UserHouse.ResultsBean> houseIds = userHouse.getResults();
                            List<String> houses = new ArrayList<>();
                            // Collects each result's id in server order. A null result list throws
                            // here and lands in the catch below, leaving the local user untouched.
                            for (UserHouse.ResultsBean houseId : houseIds) {
                                houses.add(houseId.get_id());
                            }
                            // The cast holds because houses was created as an ArrayList two lines
                            // up.
                            user.setHouses((ArrayList<String>) houses);
                            // Replaces the stored user with the server copy, so later initData
                            // calls and other screens read the refreshed values.
                            DataManager.getInstance().setLocalUser(user);
                            LogUtil.e(user.toString());
                            mView.showHeader(user.isSex());
                            mView.showNickName((user.getNickname() != null && !user.getNickname().equals("")) ? user.getNickname() : "昵称未设置");
                            mView.showSex(user.isSex());

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A failed house request is only logged, so the screen keeps showing the
                        // local data.
                        LogUtil.e("获取用户房屋失败");
                    }
                });

    }
}
