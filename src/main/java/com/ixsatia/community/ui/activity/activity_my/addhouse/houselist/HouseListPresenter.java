/*
 * Drives the house list screen: it shows the houses cached in the local store right away, then
 * refreshes them from the server through a chain of requests. The chain looks up the logged-in
 * user by mobile number, fetches that user's house ids and saves them on the user, then loads the
 * house records, caches them and hands the reloaded list to the adapter. Alongside the house load
 * it fetches the user's voice profile and groups. When the user has voice checking enabled, it
 * enrols the voice user in each group through one shared identity verifier. Failures in the house
 * chain end the view's refresh state, and most of them also show a message.
 */
package com.ixsatia.community.ui.activity.activity_my.addhouse.houselist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixsatia.community.MyApplication;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.GroupList;
import com.ixsatia.community.data.bean.House;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.data.bean.UserHouse;
import com.ixsatia.community.data.bean.XFUser;
import com.ixsatia.community.data.http.HttpManager;
import com.ixsatia.community.util.ErrorDesc;
import com.ixsatia.community.util.FuncUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.IdentityListener;
import com.iflytek.cloud.IdentityResult;
import com.iflytek.cloud.IdentityVerifier;
import com.iflytek.cloud.SpeechError;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class HouseListPresenter implements HouseListContract.Presenter{

    private HouseListContract.View mView;
    private HouseListAdapter mAdapter;
    /**
     * Current house list. It starts from the local store and is replaced after each server load,
     * so the adapter has to be given the new list through setHouses.
     */
    private List<House> mHouses;
    /**
     * One verifier, created in initData and reused by every joinGroup call; the results of those
     * calls go to mAddListener.
     */
    private IdentityVerifier mIdVerifier;

    /**
     * The order matters. attachView sets mView before initData casts it to the activity, and
     * initData creates mAdapter before loadUser's callbacks call setHouses on it.
     */
    public HouseListPresenter(HouseListContract.View view){
        attachView(view);
        initData();
        loadUser();
    }

    @Override
    public void attachView(HouseListContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {

    }

    @Override
    public void initData() {
        // Passing true skips the setHouses call, because mAdapter does not exist yet at this
        // point; the adapter is then built from the list loaded here.
        loadLocalHouse(true);
        // mView is cast to HouseListActivity, so the view must be that activity for both the
        // verifier and the adapter to be built.
        mIdVerifier = IdentityVerifier.createVerifier(((HouseListActivity)mView),null);
        mAdapter = new HouseListAdapter(((HouseListActivity)mView),mHouses,this,mIdVerifier);
        mView.setAdapter(mAdapter);
    }

    @Override
    public void loadUser() {

        Map<String,String> map = new HashMap<>();
        // The user is looked up by the mobile number of the locally stored user, sent to the
        // server as a filter parameter.
        map.put("filter[mobile]",DataManager.getInstance().getLocalUser().getMobile());

        HttpManager.getInstance().getUser(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Type type = new TypeToken<ArrayList<User>>(){}.getType();
                ArrayList<User> users = DataManager.getInstance().getGson().fromJson(result,type);
                // Only the first matching user is used. A null or empty result counts as a failure
                // and ends the refresh with an error.
                if (users!=null && users.size()>0){
                    User user = users.get(0);
                    getUserHouses(user);
                }else {
                    mView.setRefreshComplete();
                    mView.showErrorMessage("错误","获取用户信息失败！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mView.showMessage("网络连接失败！");
                mView.setRefreshComplete();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        },map);
    }

    /**
     * Second step of the refresh: fetches the user's house links, asking only for their _id field,
     * and copies those ids onto the user before saving the user locally.
     */
    private void getUserHouses(User user){
        OkGo.<String>get("http://api.example/user/"+user.get_id()+"/house")
                .params("project[_id]","1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            UserHouse userHouse = new Gson().fromJson(s,UserHouse.class);
                            List<UserHouse.ResultsBean> houseIds = userHouse.getResults();
                            List<String> houses = new ArrayList<String>();
                            for (UserHouse.ResultsBean houseId:houseIds){
                                houses.add(houseId.get_id());
                            }
                            // The cast holds because the list was created as an ArrayList just
                            // above.
                            user.setHouses((ArrayList<String>) houses);
                            /* 保存用户信息 */
                            DataManager.getInstance().setLocalUser(user);
                            LogUtil.e(user.toString());
                            // With no houses, the in-memory list, the stored House rows and the
                            // default house are all cleared, so both the screen and the local
                            // store show no house.
                            if (user.getHouses() == null || user.getHouses().size() == 0) {
                                mView.setRefreshComplete();
                                mView.showMessage("暂无房屋信息");
                                mHouses.clear();
                                mAdapter.setHouses(mHouses);
                                try {
                                    // Deleting stored rows may throw. The failure is only printed,
                                    // so the list stays cleared on screen either way.
                                    DataManager.getInstance().getDbManager().delete(House.class);
                                    DataManager.getInstance().setDefaultHouse(null);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            } else {
                                /* 拿到房屋ids后，获取Houses */
                                loadHouse(user.getHouses());
                                /* 获取讯飞用户信息 */
                                getXfUserInfo(user);
                            }
                        }catch (Exception e){
                            // Any parse or null failure in the block lands here, for example a
                            // response without results, and it is reported as a house-load error.
                            e.printStackTrace();
                            mView.setRefreshComplete();
                            mView.showErrorMessage("错误","获取房屋信息失败！");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtil.e("获取用户房屋失败");
                        mView.showMessage("网络连接失败！");
                        mView.setRefreshComplete();
                    }
                });
    }

    @Override
    public void loadHouse(List<String> houses) {
        Map<String,String> map = new HashMap<>();
        // All ids go as one JSON array in a single filter value; for ids a and b the value is
        // ["a","b"].
        map.put("filter[_id][$in]",DataManager.getInstance().getGson().toJson(houses));
        HttpManager.getInstance().getHouse(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Type type = new TypeToken<ArrayList<House>>(){}.getType();
                // The parsed list is saved and then read back from the local store. The adapter
                // therefore shows what the store returns, not the raw response.
                mHouses = DataManager.getInstance().getGson().fromJson(result,type);
                DataManager.getInstance().saveHouseToLocal(mHouses);
                mHouses = DataManager.getInstance().getHouseFromLocal();
                mAdapter.setHouses(mHouses);
                mView.setRefreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mView.setRefreshComplete();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        },map);
    }

    @Override
    public void loadLocalHouse(boolean isFirst) {
        // A null from the store becomes an empty list, so the adapter and the later clear() call
        // always have a list to work on.
        mHouses = DataManager.getInstance().getHouseFromLocal();
        if (mHouses==null)mHouses = new ArrayList<>();
        // Later calls (isFirst false) push the reloaded list to the adapter, which exists by then.
        if (!isFirst){
            mAdapter.setHouses(mHouses);
        }
    }
    /**
     * Fetches the user's voice profile. On success it records the voice user id as the app-wide
     * auth id, restores the host user saved under that id, renames it to the id and saves it back,
     * then stores the ids of every group in the response.
     */
    private void getXfUserInfo(final User user){
        /** 获取声纹用户 */
        OkGo.<String>post("http://api.example/voiceCheck/user")
                .params("userId",user.get_id())
                .execute(new StringCallback() {
                             @Override
                             public void onSuccess(String s, Call call, Response response) {
                                 try {
                                     GroupList groupList = new Gson().fromJson(s, GroupList.class);
                                     // A state of ERROR is logged as the community having no voice
                                     // entry, and nothing is saved in that case.
                                     if ("ERROR".equals(groupList.getState())) {
                                         LogUtil.e("hao,该用户所在社区没有声纹开门");
                                     } else {
                                         // 保存当前登录人声纹
                                         String xfName = groupList.getResults().getUser().getVoiceUserId();
                                         MyApplication.mAuth_id = xfName;
                                         LogUtil.e("xfName," + xfName);
                                         // The host user object is read from and saved to storage
                                         // keyed by the voice user id, so each voice user has its
                                         // own saved object.
                                         MyApplication.setHostUser((XFUser) FuncUtil.readObject(MyApplication.getInstance(), xfName));
                                         MyApplication.getHostUser().setUsername(xfName);
                                         FuncUtil.saveObject(MyApplication.getInstance(), MyApplication.getHostUser(), xfName);

                                         // 获取用户所有组信息并保存到本地
                                         List<String > groupIdList = new ArrayList<>();
                                         List<GroupList.ResultsBean.GroupsBean> groups = groupList.getResults().getGroups();
                                         for (GroupList.ResultsBean.GroupsBean group:groups){
                                             String groupId = group.getGroupId();
                                             groupIdList.add(groupId);
                                         }
                                         DataManager.getInstance().saveGroupIdList(groupIdList);

                                         /*加入组*/
                                         boolean voiceCheck = user.isVoiceCheck();//判断该用户有没有开门声纹，允许后执行
                                         // Group enrolment runs only when the user has voice
                                         // checking enabled.
                                         if (voiceCheck) {
                                             int delay = 0;
                                             for (final String groupId : groupIdList) {
                                                 // Joins are posted to the main thread 500 ms apart,
                                                 // so requests to the shared verifier are spaced out
                                                 // instead of sent together. Three groups, for
                                                 // example, run at 0, 500 and 1000 ms.
                                                 new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         joinGroup(groupId);
                                                     }
                                                 }, delay);
                                                 delay += 500;
                                             }
                                         }
                                     }

                                 }catch (Exception e){
                                     e.printStackTrace();
                                 }
                             }

                             @Override
                             public void onError(Call call, Response response, Exception e) {
                                 super.onError(call, response, e);
                                 LogUtil.e("hao,error");
                             }
                         }

                );
    }

    /**
     * Enrols the host user's voice identity into one group. It clears earlier params, sets the
     * scene and the auth id, then runs an add command with a comma-separated string such as
     * auth_id=<name>,scope=person,group_id=<id>.
     */
    private void joinGroup(String groupId){
        LogUtil.e("joinGroup:"+groupId);
        mIdVerifier.setParameter("params",null);
        mIdVerifier.setParameter("scenes","ipt");
        mIdVerifier.setParameter("auth_id", MyApplication.getHostUser().getUsername());
        StringBuffer params2 = new StringBuffer();
        params2.append("auth_id=" + MyApplication.getHostUser().getUsername());
        params2.append(",scope=person");
        params2.append(",group_id=" + groupId);
        mIdVerifier.execute("ipt", "add", params2.toString(), mAddListener);

    }
    /**
     * Shared listener for all joinGroup calls. It only logs, so the screen gets no signal for
     * either a successful or a failed join.
     */
    private IdentityListener mAddListener = new IdentityListener() {
        @Override
        public void onResult(IdentityResult result, boolean islast) {

            try {
                JSONObject obj = new JSONObject(result.getResultString());

            }catch (JSONException e){
                e.printStackTrace();
            }
            LogUtil.e("加入组成功");
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        @Override
        public void onError(SpeechError error) {
            // Errors are logged with a readable description followed by the numeric error code.
            LogUtil.e(ErrorDesc.getDesc(error) + ":" + error.getErrorCode());
        }
    };
}
