/*
 * Binds each House to a row whose horizontal scroll view hides a delete button: a tap opens a
 * dialog to change the house's fixed password, a swipe snaps the row open or shut, and the default
 * button makes the house the default and asks the presenter to reload local houses. Deletion is a
 * chain of callbacks: confirm dialog and progress, getHouseMembers fetches the house and refuses
 * if the local user is its master, getGroupInfo looks up the door-unit group and calls
 * deleteHouse, then deleteGroup removes the user from the voiceprint group through
 * IdentityVerifier. mShowItemPosition is shared by every row's touch listener and decides which
 * row stays open.
 */
package com.ixsatia.community.ui.activity.activity_my.addhouse.houselist;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixsatia.community.MyApplication;
import com.ixsatia.community.R;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.GroupInfo;
import com.ixsatia.community.data.bean.House;
import com.ixsatia.community.data.bean.Member;
import com.ixsatia.community.data.http.HttpManager;
import com.ixsatia.community.ui.widget.DialogFactory;
import com.ixsatia.community.util.ToastUtils;
import com.ixsatia.community.util.ViewUtil;
import com.google.gson.Gson;
import com.iflytek.cloud.IdentityListener;
import com.iflytek.cloud.IdentityResult;
import com.iflytek.cloud.IdentityVerifier;
import com.iflytek.cloud.SpeechError;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;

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
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HouseListAdapter extends BaseAdapter {

    /**
     * The m house list activity.
     */
    private HouseListActivity mHouseListActivity;
    /**
     * The m houses.
     */
    private List<House> mHouses;
    private LayoutInflater mInflater;
    /**
     * The m house list presenter.
     */
    private HouseListPresenter mHouseListPresenter;
    /**
     * 记录手指抬起时的横坐标。
     */
    private float upX;
    /**
     * 记录手指按下的横坐标。
     */
    private float startX;
    /**
     * 记录手指按下的时的时间。
     */
    private long currentTimes;

    /**
     * Position of the row last touched; binding scrolls every other row shut. -1 closes all rows,
     * since positions start at 0.
     */
    private int mShowItemPosition;

    private String TAG = "HouseListAdapter";

    /**
     * Given by the constructor and used only by deleteGroup to run the voiceprint delete.
     */
    private IdentityVerifier mIdVerifier;


    /**
     * 初始化控件 Instantiates a new House list adapter.
     *
     * @param context  the context
     * @param houses   the houses
     * @param presenter the presenter
     */
    public HouseListAdapter(HouseListActivity context, List<House> houses, HouseListPresenter presenter,IdentityVerifier mIdVerifier) {
        this.mHouseListActivity = context;
        this.mHouses = houses;
        this.mHouseListPresenter = presenter;
        this.mIdVerifier = mIdVerifier;
        mInflater = LayoutInflater.from(mHouseListActivity);
    }

    /**
     * Sets houses.
     *
     * @param houses the houses
     */
    public void setHouses(List<House> houses) {
        // Keeps the caller's list object itself, so the removal in deleteHouse also shows in that
        // list.
        this.mHouses = houses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mHouses.size();
    }

    @Override
    public Object getItem(int position) {
        return mHouses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when a row above is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are recycled: the row is inflated once, xUtils fills the holder's annotated
        // fields, and the holder is kept as the view's tag.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_lv_house, null);
            x.view().inject(holder, convertView);

            // The content is at least the screen width minus 10dp wide, so it fills the visible
            // row and the delete button only shows once the row scrolls sideways.
            holder.rlHouseContext.setMinimumWidth(ViewUtil.getWidth(mHouseListActivity) -
                    ViewUtil.dip2px(mHouseListActivity, 10));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final House house = mHouses.get(position);
        // INVISIBLE keeps the icon's space, so names line up whether or not the house is the
        // default.
        holder.ivIsDefault.setVisibility(house.isDefault() ? View.VISIBLE : View.INVISIBLE);


        holder.tvHouse.setText(house.getShortname());
        // With no fixed password the label is blanked; a recycled row would otherwise keep the
        // last house's text.
        if (house.getHousePass() == null || TextUtils.isEmpty(house.getHousePass())) {
            holder.tvHousePw.setText("");
        } else {
            holder.tvHousePw.setText("（默认固定密码" + house.getHousePass() + "）");
        }
        holder.tvDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the default changes, the open row is forgotten and the presenter reloads
                // local houses with isFirst false.
                DataManager.getInstance().setDefaultHouse(house, HouseListAdapter.this);
                mShowItemPosition = -1;
                mHouseListPresenter.loadLocalHouse(false);
            }
        });

        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any open row before the confirm dialog; the rebind scrolls this row back
                // to 0.
                mShowItemPosition = -1;
                showDeleteDialog(house);
                notifyDataSetChanged();
            }
        });
        // A recycled view can keep an old scroll offset, so any row other than the last touched
        // one is reset.
        if (position != mShowItemPosition) {
            holder.hsvHouse.smoothScrollTo(0, 0);
        }
        final ViewHolder finalHolder = holder;
        // On DOWN the listener records the time, the x position and this row as the open one. On
        // UP, a move under 10 px counts as a tap; otherwise the row snaps by how far it scrolled.
        // Example: delete width 120 gives a threshold of 60, so a scrollX of 70 opens to 120 and
        // 50 shuts to 0.
        holder.hsvHouse.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        currentTimes = System.currentTimeMillis();
                        mShowItemPosition = position;
                        startX = event.getX();
                        LogUtil.e("startX:" + startX);
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        LogUtil.e("upX:" + upX);
                        long time = System.currentTimeMillis() - currentTimes;
                        final int slideDistance = finalHolder.hsvHouse.getScrollX();
                        int btnDelW = finalHolder.tvDelete.getWidth();
                        if (Math.abs(startX - upX) < 10) {
                            finalHolder.hsvHouse.smoothScrollTo(0, 0);
                            showChangeHousePwDialog(house);
                        } else {
                            if (slideDistance >= btnDelW / 2) {
                                finalHolder.hsvHouse.smoothScrollTo(btnDelW, 0);
                            } else {
                                finalHolder.hsvHouse.smoothScrollTo(0, 0);
                            }
                        }
                        // Rebinding all rows shuts every row except the one now held in
                        // mShowItemPosition.
                        notifyDataSetChanged();
                        // Consuming UP stops the scroll view's own fling; other actions return
                        // false, so MOVE still scrolls the row.
                        return true;
                }
                return false;
            }
        });

        return convertView;
    }

    /**
     * Show change house pw dialog.
     *
     * @param house the house
     */
    private void showChangeHousePwDialog(final House house) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mHouseListActivity);
        View view = LayoutInflater.from(mHouseListActivity).inflate(R.layout.dialog_change_house_pw, null);

        final EditText etPw = (EditText) view.findViewById(R.id.et_dialog_change_house);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        view.findViewById(R.id.btn_dialog_change_house_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_dialog_change_house_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed input under 4 characters is refused and the dialog stays open for
                // another try.
                if (etPw.getText().toString().trim().length() < 4) {
                    ToastUtils.getInstance().showToast("请输入完整密码");
                    return;
                }
                // Sends the house id and the trimmed password; success and error both close the
                // dialog, and neither updates the House shown in the list.
                HttpManager.getInstance().changeHousePw(house.get_id(),
                        etPw.getText().toString().trim(), new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                dialog.dismiss();
                                ToastUtils.getInstance().showToast("修改固定密码成功!");
                                Log.d("tester", "s===" + s);
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                dialog.dismiss();
                                ToastUtils.getInstance().showToast("修改固定密码失败!");
                                Log.e("tester", "修改固定密码失败" + e.getMessage());
                            }
                        });
            }
        });
        dialog.show();
    }

    /**
     * Show delete dialog.
     */
    private void showDeleteDialog(final House house) {
        // On confirm the progress shown here stays up until a callback later in the chain hides
        // it.
        DialogFactory.showWarningDialog(mHouseListActivity, "警告", "是否确认删除？", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                mHouseListActivity.showProgress("正在删除...");
                getHouseMembers(house);
            }
        });

    }

    /**
     * 获取房屋成员信息，判断是否有户主信息
     */
    private void getHouseMembers(final House house) {
        // The house is fetched again so its current member roles are checked, not the cached copy.
        Map<String, String> map = new HashMap<>();
        map.put("houseId", house.get_id());
        HttpManager.getInstance().getHouseByHouseId(new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                checkHouseMaster(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(ex + "");
                mHouseListActivity.hideProgress();
                // The exception's text is mapped to a message, with a generic failure text when
                // the mapping gives null.
                String msg = com.ixsatia.community.data.http.Error.getErrorType(ex + "");
                if (msg == null) {
                    msg = "删除房屋失败，未知错误！";
                }
                DialogFactory.showErrorDialog(mHouseListActivity, "失败", msg);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }

            // Walks the members in order and stops at the local user's own entry or at the first
            // other member who is master. Only the local user being master returns with an error;
            // every other path goes on to getGroupInfo. Example: [A master, me member] stops at A
            // and deletion proceeds.
            private void checkHouseMaster(String result) {

                Gson gson = DataManager.getInstance().getGson();
                House houseInfo = gson.fromJson(result, House.class);

                List<Member> members = houseInfo.getMembers();       //  该房屋所有成员

                LogUtil.e(members + "");
                for (Member member : members) {
                    LogUtil.e(member.get_id() + "");
                    // 自己的成员信息
                    if (member.get_id().equals(DataManager.getInstance().getLocalUser().get_id())) {
                        if (member.getRole().equals("master")) {       // 若自己是户主，提示不可删除
                            mHouseListActivity.hideProgress();
                            DialogFactory.showErrorDialog(mHouseListActivity, "失败", "户主不可删除房屋！");
                            return;
                        }
                        break;
                    } else {
                        if (member.getRole().equals("master")) {       // 其他人是户主时结束查找
                            if (member.get_id().equals(DataManager.getInstance().getLocalUser().get_id())) {
                                mHouseListActivity.hideProgress();
                                DialogFactory.showErrorDialog(mHouseListActivity, "失败", "户主不可删除房屋！");
                                return;
                            }
                            break;
                        }
                    }
                }

                getGroupInfo(house);
            }

        }, map);
    }

    /**
     * The request body is the house _id, action false, and a member object holding the local
     * user's _id.
     */
    private void deleteHouse(final House house) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("_id", house.get_id());
        paramsMap.put("action", false);

        Map<String, Object> memberMap = new HashMap<>();
        memberMap.put("_id", DataManager.getInstance().getLocalUser().get_id());
        paramsMap.put("member", memberMap);

        HttpManager.getInstance().deleteHouse(new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mHouseListActivity.hideProgress();
                // 返回操作是否成功
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.getString("msg");
                    // A msg without the success word counts as failure and keeps the house. A
                    // missing msg or a reply that isn't JSON throws, is only logged, and the
                    // removal still happens.
                    boolean flag = msg != null && !msg.contains("成功");
                    if (flag) {
                        mHouseListActivity.showErrorMessage("失败", "删除房屋失败！" + jsonObject.getString("msg"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The row is removed from the list and then from the local database; a database
                // error is only logged.
                mHouses.remove(house);
                notifyDataSetChanged();
                try {
                    DataManager.getInstance().getDbManager().delete(house);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mHouseListActivity.hideProgress();
                String msg = com.ixsatia.community.data.http.Error.getErrorType(ex + "");
                if (msg == null) {
                    msg = "删除房屋失败！未知错误！";
                }
                mHouseListActivity.showErrorMessage("失败", msg);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        }, paramsMap);
    }

    class ViewHolder {
        @ViewInject(R.id.iv_is_default)
        private ImageView ivIsDefault;
        @ViewInject(R.id.tv_house)
        private TextView tvHouse;
        @ViewInject(R.id.tv_house_pw)
        private TextView tvHousePw;
        @ViewInject(R.id.tv_delete)
        private TextView tvDelete;
        @ViewInject(R.id.tv_default)
        private TextView tvDefault;
        @ViewInject(R.id.rl_house_context)
        private RelativeLayout rlHouseContext;
        @ViewInject(R.id.hsv_house)
        private HorizontalScrollView hsvHouse;
    }

    /**
     * 删除房屋，并查询门口机组信息以删除对应的声纹组成员。
     */
    public void getGroupInfo(final House house) {
        // The address id is the house id up to its last hyphen, e.g. "a-b-12" gives "a-b". It is
        // sent as a one-element JSON array filter.
        String id = house.get_id();
        String addressId = id.substring(0, id.lastIndexOf("-"));
        List<String> addressIdList = new ArrayList<>();
        addressIdList.add(addressId);
        String url = "http://scloud.example/voiceCheck/group?filter[level][$in]=" + new Gson().toJson(addressIdList);

        // Tagged "houseList", so OkGo can cancel this request by that tag.
        GetRequest request = OkGo.get(url).tag("houseList");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // The house delete starts before the reply is parsed, so a parse failure
                    // caught below does not stop it.
                    deleteHouse(house);
                    // 解析
                    Gson gson = new Gson();
                    GroupInfo groupInfo = gson.fromJson(s, GroupInfo.class);
                    List<GroupInfo.ResultsBean> results = groupInfo.getResults();
                    // No results means no door unit uses voiceprint opening, so only the house
                    // delete runs.
                    if (results == null || results.size() == 0) {
                        LogUtil.e("没有单元机开启声纹开门");
                        return;
                    }
                    // Only the first result's group is used: it is dropped from the saved group id
                    // list, then the user is removed from it (scope person).
                    GroupInfo.ResultsBean resultsBean = results.get(0);
                    String groupId = resultsBean.getGroupId();
                    List<String> groupIdList = DataManager.getInstance().getGroupIdList();
                    groupIdList.remove(groupId);
                    DataManager.getInstance().saveGroupIdList(groupIdList);
                    deleteGroup(groupId, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("门口机组信息解析异常");
                }
            }

            // If this lookup fails, deleteHouse is never called: the progress closes and the
            // failure is shown.
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                LogUtil.e("获取门口机组信息失败");
                mHouseListActivity.hideProgress();
                String msg = com.ixsatia.community.data.http.Error.getErrorType(e + "");
                mHouseListActivity.showErrorMessage("失败", msg == null ? "删除房屋失败，未知错误！" : msg);
            }
        });
    }

    /**
     * 删除群组
     */
    private void deleteGroup(String groupId, boolean deleteGroup) {
        // An empty group id does nothing, so no delete request is sent.
        if (!TextUtils.isEmpty(groupId)) {
            LogUtil.e("deleteGroup:" + groupId);
            // set parameter
            mIdVerifier.setParameter("params", null);
            mIdVerifier.setParameter("scenes", "ipt");
            mIdVerifier.setParameter("auth_id", MyApplication.getHostUser().getUsername());
            StringBuffer params = new StringBuffer();
            // For group "g1" and user "u" the person scope gives
            // "scope=person,auth_id=u,group_id=g1"; the group scope gives
            // "scope=group,group_id=g1".
            if (deleteGroup) {
                params.append("scope=group");
            } else {
                params.append("scope=person");
                params.append(",auth_id=" + MyApplication.getHostUser().getUsername());
            }
            params.append(",group_id=" + groupId);
            mIdVerifier.execute("ipt", "delete", params.toString(), mDeleteListener);
        }
    }
    /**
     * Receives the result of the voiceprint delete started by deleteGroup.
     */
    private IdentityListener mDeleteListener = new IdentityListener() {

        @Override
        public void onResult(IdentityResult result, boolean islast) {
            Log.d(TAG, result.getResultString());

            try {
                JSONObject resObj = new JSONObject(result.getResultString());
                int ret = resObj.getInt("ret");
                // A non-zero ret is passed to onError, which only logs it.
                if(ret != 0){
                    onError(new SpeechError(ret));
                    return;
                }

                // A reply holding "user" means a member was removed; otherwise the whole group
                // was.
                if (result.getResultString().contains("user")) {
                    String user = resObj.getString("user");
                    LogUtil.e("删除组成员" + user + "成功");
                } else {
                    LogUtil.e("删除组成功");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Progress events are ignored.
        public void onEvent(int eventType, int sessionId, int arg2, Bundle obj) {

        }

        public void onError(SpeechError error) {
            Log.d(TAG, error.getPlainDescription(true));
        }

    };

}
