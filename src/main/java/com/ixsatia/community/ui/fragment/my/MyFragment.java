/*
 * Drives the profile tab. On each resume it shows the locally stored user through the presenter.
 * It then fetches the server copy of that user by mobile number, reads the user's house ids, and
 * saves them into the local user. Finally it queries member applications for those houses to fill
 * the waiting-task badge. Each request starts from the previous one's success callback, so a later
 * step runs only if the earlier response parsed. The fetched applications are kept in a list
 * field, which the pending-task row hands to the next screen after a one-second delay.
 */
package com.ixsatia.community.ui.fragment.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.DefaultHouseBack;
import com.ixsatia.community.data.bean.HouseApply;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.data.bean.UserHouse;
import com.ixsatia.community.data.http.HttpManager;
import com.ixsatia.community.ui.activity.activity_my.about.AboutActivity;
import com.ixsatia.community.ui.activity.activity_my.aboutopendoor.OpendoorActivity;
import com.ixsatia.community.ui.activity.activity_my.addhouse.houselist.HouseListActivity;
import com.ixsatia.community.ui.activity.activity_my.pendingtask.PendingTaskActivity;
import com.ixsatia.community.ui.activity.activity_my.person.PersonManagerActivity;
import com.ixsatia.community.ui.activity.activity_my.userinfo.PersonSettingActivity;
import com.ixsatia.community.ui.base.AbsBaseFragment;
import com.ixsatia.community.util.NetworkUtil;
import com.ixsatia.community.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The ContentView and ViewInject annotations have xUtils inject the layout and bind the view
 * fields below.
 */
@ContentView(R.layout.fragment_setting)
public class MyFragment extends AbsBaseFragment implements MyContract.View {

    /**
     * onResume dereferences this, so it must be assigned in initViewsAndEvents before the first
     * resume.
     */
    MyPresenter mPresenter;
    @ViewInject(R.id.iv_header) private ImageView ivHeader;
    @ViewInject(R.id.tv_mycell) private TextView tvCell;
    @ViewInject(R.id.tv_nickname) private TextView tvNickname;
    @ViewInject(R.id.tv_phone) private TextView tvPhone;
    @ViewInject(R.id.tv_net) private TextView tvNet;
    @ViewInject(R.id.tv_top_title) private TextView tvTille;
    /**
     * Badge showing how many applications the last query returned; it is hidden when that count is
     * zero.
     */
    @ViewInject(R.id.tv_waiting_number) private TextView waitingNumberTv;

    /**
     * Set from the length of the latest application response; each response overwrites it rather
     * than adding to it.
     */
    private int  waitingTaskNumber=0;
    /**
     * Filled by getWaitingTask and cleared at the start of onResume. It is sent through
     * putParcelableArrayList, so HouseApply has to be Parcelable.
     */
    private ArrayList<HouseApply> houseApplyList=new ArrayList<>();

    /**
     * Sets the title, binds a new presenter to this view, and fills the network label once;
     * resuming does not refresh that label.
     */
    @Override
    protected void initViewsAndEvents (View rootView) {
        tvTille.setText("我的");
        mPresenter = new MyPresenter(getActivity(), this);
        initData();
    }

    /**
     * Maps NetworkUtil's class constant to a label; any value outside the five listed cases gets
     * the unknown-network text.
     */
    private void initData () {
        String netCla;
        switch (NetworkUtil.getNetworkClass(getActivity())) {
            case NetworkUtil.NETWORK_WIFI:
                netCla = "wifi";
                break;
            case NetworkUtil.NETWORK_CLASS_2_G:
                netCla = "2G";
                break;
            case NetworkUtil.NETWORK_CLASS_3_G:
                netCla = "3G";
                break;
            case NetworkUtil.NETWORK_CLASS_4_G:
                netCla = "4G";
                break;
            case NetworkUtil.NETWORK_NONE:
                netCla = "无网路";
                break;
            default:
                netCla = "未知网络";
                break;
        }
        tvNet.setText("网络类型：" + netCla);
    }


    /**
     * Picks the male portrait when isSex is true and the female one otherwise. A null or empty
     * nickname shows the not-set placeholder, and a null or empty mobile shows a blank phone
     * field.
     */
    @Override
    public void updateInfo (User user) {
        ivHeader.setImageDrawable(getActivity().getResources().getDrawable(user.isSex() ? R.drawable.image_protrait_man : R.drawable.image_protrait_woman));
        tvNickname.setText(user.getNickname() == null || user.getNickname().equals("") ? "昵称未设置" : user.getNickname());
        tvPhone.setText(user.getMobile() == null || user.getMobile().equals("") ? "" : user.getMobile());
    }

    /**
     * Every row except the waiting-task row sets an intent that is started after the switch. The
     * waiting-task row leaves intent null and posts a delayed start instead, so the null check
     * after the switch skips it.
     */
    @Event({R.id.rl_header, R.id.rl_house_manager, R.id.rl_person_manager, R.id.rl_open_door, R.id.rl_waiting_task, R.id.rl_about})
    private void onClick (View view) {
        Intent intent = null;
        switch (view.getId()){
            //点击头像跳入个人设置
            case R.id.rl_header:
                intent=new Intent(getActivity(), PersonSettingActivity.class);
                break;
            //我的房间
            case R.id.rl_house_manager:
                intent = new Intent(getActivity(), HouseListActivity.class);
                break;
            //家庭成员管理
            case R.id.rl_person_manager:
                intent = new Intent(getActivity(), PersonManagerActivity.class);
                break;
            //开门记录
            case R.id.rl_open_door:
                intent = new Intent(getActivity(), OpendoorActivity.class);
                break;
            //新用户家庭成员申请
            case R.id.rl_waiting_task:

                // The Handler is created on the click's thread, so the runnable runs there. The
                // list is read when the runnable fires, one second after the tap, so a query still
                // in flight may add to it first. Whatever the list holds then is sent, and it may
                // be empty.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;   // 一秒内已离开本页
                        Intent intent= new Intent(getActivity(),PendingTaskActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putParcelableArrayList("HouseApply",houseApplyList);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                },1000);
                 break;

            case R.id.rl_about:
                intent=new Intent(getActivity(), AboutActivity.class);
                break;
        }if (null != intent)
            startActivity(intent);
    }

    /**
     * Runs on every return to the tab. It refreshes the header from local data, then empties the
     * application list before the request chain appends to it again. Next it starts the server
     * reload and shows the default community name, or a not-set placeholder when that name is null
     * or empty.
     */
    @Override public void onResume () {
        super.onResume();
        mPresenter.initData();
        houseApplyList.clear();
        loadUser();
        tvCell.setText(DefaultHouseBack.defaultCommunityName!=null && !DefaultHouseBack.defaultCommunityName.equals("")?"我的小区："+DefaultHouseBack.defaultCommunityName:"我的小区：小区未设置");
    }

    /**
     * Queries users filtered by the local user's mobile and uses only the first match. A null or
     * empty result ends the chain without a message, leaving the badge as it was; only a request
     * error shows a toast.
     */
    public void loadUser() {
        Map<String, String> map = new HashMap<>();
        map.put("filter[mobile]", DataManager.getInstance().getLocalUser().getMobile());
        HttpManager.getInstance().getUser(new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String result) {
                Type type = new TypeToken<ArrayList<User>>() {}.getType();
                ArrayList<User> users = DataManager.getInstance().getGson().fromJson(result, type);
                if (null != users && users.size()>0) {
                    User user = users.get(0);
                    getUserHouses(user);
                }
            }

            @Override public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.getInstance().showToastS("获取用户信息失败");
            }

            @Override public void onCancelled(CancelledException cex) {

            }

            @Override public void onFinished() {
            }
        }, map);
    }

    /**
     * Requests the user's house records with only _id projected, collects those ids into the user,
     * stores the user as the local user, and passes the ids on. Any exception during this, such as
     * a null results list in the loop, is logged and stops the chain.
     */
    private void getUserHouses(final User user) {
        OkGo.get("http://api.community.example/user/" + user.get_id() + "/house")
                .params("project[_id]", "1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String result, Call call, Response response) {
                        try {
                            UserHouse userHouse = new Gson().fromJson(result, UserHouse.class);
                            List<UserHouse.ResultsBean> houseIds = userHouse.getResults();
                            List<String> houses = new ArrayList<String>();
                            for (UserHouse.ResultsBean houseId : houseIds) {
                                houses.add(houseId.get_id());
                            }
                            // The cast holds because houses was created as an ArrayList just
                            // above.
                            user.setHouses((ArrayList<String>)houses);
                            // The server copy replaces the local user, so the next presenter
                            // initData shows server values and house ids.
                            DataManager.getInstance().setLocalUser(user);
                            LogUtil.e(user.toString());
                            ArrayList<String> houseList=user.getHouses();
                            getWaitingTask(houseList);

                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("用户房屋信息解析失败");
                        }

                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtil.e("获取用户房屋失败");
                    }
        });
    }

    /**
     * Sends the house ids as a JSON array in an $in filter limited to member applications. For
     * example, ids a and b produce filter[houseId][$in]=["a","b"].
     */
    private void getWaitingTask(ArrayList houseList){
        OkGo.get("http://api.community.example/houseApply?filter[houseId][$in]="+ new Gson().toJson(houseList)+"&filter[applyType]=member")
                .tag("kang").execute(new StringCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                try {
                    HouseApply[] houseApplies=new Gson().fromJson(result,HouseApply[].class);
                    // Appends this response's entries to the list that onResume cleared, so one
                    // resume normally leaves one response's applications in it.
                    Collections.addAll(houseApplyList,houseApplies);
                    // For example, three applications set the badge text to 3 and make it visible;
                    // zero applications hide it.
                    waitingTaskNumber =houseApplies.length;
                    waitingNumberTv.setText(String.valueOf(waitingTaskNumber));
                    waitingNumberTv.setVisibility(waitingTaskNumber>0?View.VISIBLE:View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                LogUtil.e("获取房屋申请失败");
            }
        });


    }



}
