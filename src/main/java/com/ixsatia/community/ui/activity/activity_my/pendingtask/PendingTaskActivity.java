/*
 * Lists house membership applications awaiting the user's decision and lets each one be accepted
 * or refused. The list starts from the Parcelable extra "HouseApply". Pull-to-refresh empties it
 * and rebuilds it through loadUser, which looks up the user by mobile number and passes that
 * user's house ids to getWaitingTask. Accepting runs dealWithApply, which adds the applicant as a
 * member and then continues the same way as refusing. rebackApplyHouse sends the result to the
 * applicant, and deleteApplyRecord removes the application on the server and from the list.
 * houseApplyList is the single list the adapter reads and the callbacks change.
 */
package com.ixsatia.community.ui.activity.activity_my.pendingtask;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.HouseApply;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.data.bean.UserHouse;
import com.ixsatia.community.data.http.HttpManager;
import com.ixsatia.community.ui.base.AbsBaseActivity;
import com.ixsatia.community.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_pending_task)
public class PendingTaskActivity extends AbsBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.rl_top_back)
    RelativeLayout rlTopBack;

    @ViewInject(R.id.apply_house_rv)
    RecyclerView applyHouseRv;
    @ViewInject(R.id.tv_top_title)
    TextView tvTopTitle;
    private ApplicationAdapter applicationAdapter;
    /**
     * Rows shown by the adapter: filled from the intent, appended to by getWaitingTask and shrunk
     * by deleteApplyRecord.
     */
    private List<HouseApply> houseApplyList;
    private List<String> communityList = new ArrayList<>();
    @ViewInject(R.id.layout_swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void initViewsAndEvents() {
        // If the extra is absent this is null, and the adapter then reports zero rows.
        houseApplyList = getIntent().getParcelableArrayListExtra("HouseApply");

        rlTopBack.setVisibility(View.VISIBLE);
        tvTopTitle.setText("待处理事项");
        applyHouseRv.setHasFixedSize(true);
        applyHouseRv.setLayoutManager(new LinearLayoutManager(this));
        applicationAdapter = new ApplicationAdapter(this);
        applyHouseRv.setAdapter(applicationAdapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.main_color);
    }

    @Override
    public void onRefresh() {
        // Clearing first matters because getWaitingTask appends rather than replaces. Without it,
        // each refresh would repeat every row.
        houseApplyList.clear();
        applicationAdapter.notifyDataSetChanged();
        loadUser();
    }

    @Event(value = {R.id.rl_top_back}, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_back:
                close();
                break;
        }
    }

    /**
     * Binds each HouseApply to one row. The row's accept and refuse buttons route back into the
     * activity's request chain.
     */
    class ApplicationAdapter extends RecyclerView.Adapter<ApplicationAdapter.ApplicationViewHolder> {
        private LayoutInflater layoutInflater;

        ApplicationAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public ApplicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.item_apply_house, parent, false);
            return new ApplicationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ApplicationViewHolder holder, int position) {
            HouseApply houseApply = houseApplyList.get(position);
            holder.usernameTv.setText(houseApply.getUsername());
            String[] time = houseApply.getCreate().split("T");
            // The creation time is split at "T". The date part is kept and the last five
            // characters of the following part are dropped, so a part shaped like "hh:mm:ss.SSSZ"
            // shows as "hh:mm:ss" after the date. A value without a "T", or with a shorter time
            // part, throws.
            holder.applyTimeTv.setText(time[0] + " " + time[1].substring(0, time[1].length() - 5));
            holder.phonenumberTv.setText(houseApply.getMobile());
            holder.addressTv.setText(houseApply.getHousename());
        }

        @Override
        public int getItemCount() {
            return houseApplyList == null ? 0 : houseApplyList.size();
        }

        class ApplicationViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.username_tv)
            TextView usernameTv;
            @ViewInject(R.id.apply_time_tv)
            TextView applyTimeTv;
            @ViewInject(R.id.phonenumber_tv)
            TextView phonenumberTv;
            @ViewInject(R.id.address_tv)
            TextView addressTv;

            ApplicationViewHolder(View itemView) {
                super(itemView);
                // Injects the four TextViews and registers this holder's onClick for the agree and
                // refuse buttons in the inflated row.
                x.view().inject(this, itemView);
            }

            @Event(value = {R.id.agree_btn, R.id.refuse_btn}, type = View.OnClickListener.class)
            private void onClick(View v) {
                // The application is looked up at tap time from the holder's current adapter
                // position, and that position is passed along the chain.
                HouseApply houseApply = houseApplyList.get(getAdapterPosition());
                switch (v.getId()) {
                    case R.id.agree_btn:
                        dealWithApply(houseApply, true, getAdapterPosition());
                        break;
                    case R.id.refuse_btn:
                        // Refusing skips the membership request and goes straight to notifying the
                        // applicant with result false.
                        rebackApplyHouse(houseApply, false, getAdapterPosition());
                        break;
                }
            }
        }
    }


    /**
     * 处理房屋认证申请
     *
     * @param houseApply 申请实体
     * @param result     处理结果，true，false为未通过
     */
    private void dealWithApply(final HouseApply houseApply, final boolean result, final int position) {
        // The progress shown here stays up through the whole chain. It is hidden only when the
        // membership request fails or when deleteApplyRecord finishes.
        showProgress("正在处理...");
        final Map<String, String> memberMap = new HashMap<>();
        memberMap.put("_id", houseApply.getUserId());
        memberMap.put("role", "member");
        // Posts the house id, the action as the string "true" or "false", and the member as JSON
        // {"_id": applicant id, "role": "member"}. Only the accept path calls this method, so
        // action is "true" here.
        PostRequest post = OkGo.<String>post("http://api.community.example/house/push/member")
                .params("_id", houseApply.getHouseId())
                .params("action", result + "")
                .params("member", new Gson().toJson(memberMap));
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                ToastUtils.getInstance().showToastS("处理成功");
                // The applicant is notified only after the server accepts the change. On failure
                // the chain stops and the row stays.
                rebackApplyHouse(houseApply, result, position);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                hideProgress();
                ToastUtils.getInstance().showToastS("处理失败");
            }
        });
    }

    /**
     * 房屋申请处理进行反馈
     */
    private void rebackApplyHouse(final HouseApply houseApply, final boolean result, final int position) {
        // The notification targets the applicant's user id as alias. It carries JSON with the
        // house name and the result string, for example {"shortname": house name, "result":
        // "false"} for a refusal.
        Map<String, String> map = new HashMap<>();
        map.put("alias", houseApply.getUserId());
        Map<String, String> rebackData = new HashMap<>();
        rebackData.put("shortname", houseApply.getHousename());
        rebackData.put("result", result + "");
        map.put("data", DataManager.getInstance().getGson().toJson(rebackData));
        HttpManager.getInstance().rebackApplyHouse(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.e("反馈成功");
                deleteApplyRecord(houseApply, position);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.getInstance().showToastS("反馈失败");
                // The record is deleted whether or not the notification got through, so delivery
                // does not decide whether the application is removed.
                deleteApplyRecord(houseApply, position);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        }, map);
    }

    /**
     * Deletes the application on the server by its _id and removes its row locally only after that
     * succeeds. On failure the row stays and only the progress is hidden.
     */
    private void deleteApplyRecord(final HouseApply houseApply, final int position) {
        OkGo.<String>delete("http://api.community.example/houseApply/" + houseApply.get_id())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        hideProgress();
                        LogUtil.e("删除成功");
                        // The row is found by its record: the list may have changed since the
                        // tap.
                        int index = houseApplyList.indexOf(houseApply);
                        if (index >= 0) {
                            houseApplyList.remove(index);
                            applicationAdapter.notifyItemRemoved(index);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        hideProgress();
                        LogUtil.e("删除失败");
                    }
                });
    }

    /**
     * Fetches users filtered by the local user's mobile number and uses the first match's house
     * ids. With no match, or on error, it stops the refresh spinner and shows a failure toast
     * instead of loading applications.
     */
    public void loadUser() {
        Map<String,String> map = new HashMap<>();
        map.put("filter[mobile]",DataManager.getInstance().getLocalUser().getMobile());
        HttpManager.getInstance().getUser(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Type type = new TypeToken<ArrayList<User>>(){}.getType();
                ArrayList<User> users = DataManager.getInstance().getGson().fromJson(result,type);
                if(users != null && users.size()>0) {
                    User user = users.get(0);
                    ArrayList<String> houses = user.getHouses();
                    getWaitingTask(houses);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtils.getInstance().showToastS("获取用户信息失败");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                swipeRefreshLayout.setRefreshing(false);
                ToastUtils.getInstance().showToastS("获取用户信息失败");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        },map);
    }


    /**
     * 获得用户房屋列表
     *
     * @param u
     */
    private void getUserHouses(final User u) {
        // Fetches the user's houses, stores their ids on the user, saves that user as the local
        // user and then loads applications for those ids. Any exception while parsing is caught
        // and printed, which ends the chain.
        GetRequest request = OkGo.<String>get("http://api.community.example/user/" + u.get_id() + "/house")
                .params("project[_id]", "1");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    Gson gson = new Gson();
                    UserHouse userHouse = gson.fromJson(s, UserHouse.class);
                    List<UserHouse.ResultsBean> resultsBeans = userHouse.getResults();
                    List<String> ids = new ArrayList<String>();
                    for (UserHouse.ResultsBean bean : resultsBeans) {
                        ids.add(bean.get_id());
                    }
                    // The cast holds because ids was created as an ArrayList.
                    u.setHouses((ArrayList<String>) ids);
                    DataManager.getInstance().setLocalUser(u);
                    LogUtil.e(u.toString());
                    ArrayList<String> houseList = u.getHouses();
                    getWaitingTask(houseList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                LogUtil.e("获取用户房屋失败");
            }
        });
    }

    private void getWaitingTask(ArrayList houseList) {
        // The house ids go into the query as a JSON array, so ids a and b give
        // filter[houseId][$in]=["a","b"]. Only applications with applyType member are requested.
        GetRequest request = OkGo.<String>get("http://api.community.example/houseApply?filter[houseId][$in]=" +
                new Gson().toJson(houseList) + "&filter[applyType]=member").tag("kang");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                HouseApply[] houseApplies = new Gson().fromJson(s, HouseApply[].class);
                // Results are appended to whatever the list already holds, which after onRefresh
                // is nothing.
                Collections.addAll(houseApplyList, houseApplies);
                applicationAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                swipeRefreshLayout.setRefreshing(false);
                ToastUtils.getInstance().showToastS("获取房屋申请失败");
            }
        });
    }

    // 检查是否有重复Community，有的话去重
    public static void removeDuplicateWithOrder(List<String> list) {
        // Removes repeats in place while keeping first occurrences in order. HashSet.add returns
        // false for a value already seen, so [a, b, a, c] becomes [a, b, c]. The list passed in
        // must allow clear and addAll.
        Set<String> set = new HashSet<>();
        List<String> newList = new ArrayList<>();
        for (String element : list) {
            if (set.add(element))
                newList.add(element);
        }
        list.clear();
        list.addAll(newList);
    }
}
