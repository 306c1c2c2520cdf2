/*
 * Shows houses as the groups and their members as the children of an ExpandableListView, and
 * removes members from a house. A group header shows the first member as house master, with the
 * member count; it switches between two layouts on expand and collapse. Each child row is a
 * horizontal scroll view that is swiped to reveal a delete button. A delete tap runs
 * showDeleteDialog, then getXfUserInfo, which starts deleteHouserMember and, when a voice user
 * exists, getGroupInfo and then deleteGroup through the shared IdentityVerifier. The two showItem
 * positions mark the row last touched, and every rebind scrolls all other rows closed.
 */
package com.ixsatia.community.ui.activity.activity_my.person;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixsatia.community.R;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.GroupInfo;
import com.ixsatia.community.data.bean.GroupList;
import com.ixsatia.community.data.bean.House;
import com.ixsatia.community.data.bean.Member;
import com.ixsatia.community.data.http.HttpManager;
import com.ixsatia.community.ui.widget.DialogFactory;
import com.ixsatia.community.util.ViewUtil;
import com.google.gson.Gson;
import com.iflytek.cloud.IdentityListener;
import com.iflytek.cloud.IdentityResult;
import com.iflytek.cloud.IdentityVerifier;
import com.iflytek.cloud.SpeechError;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<House> mHouseList;
    private LayoutInflater mInflater;
    /**
     * Null until setListView is called; the last-row bottom bar uses it to collapse its group.
     */
    private ExpandableListView mListView;
    /**
     * Receives the progress, error and success messages for the delete flow.
     */
    private PersonManagerContract.View mView;

    /**
     * Together with showItemGroupPosition, marks the child row the user last touched; -1 means no
     * row is marked. getChildView scrolls every other row back to 0.
     */
    private int showItemChildPosition = -1;
    private int showItemGroupPosition = -1;
    private String TAG = "kang";
    /**
     * Created once with a null init listener, then reused by each deleteGroup call, which is why
     * deleteGroup resets its parameters first.
     */
    private IdentityVerifier mIdVerifier;

    public ExpandableListViewAdapter(Context context, List<House> houseList, PersonManagerContract.View view) {
        mContext = context;
        mHouseList = houseList;
        mInflater = LayoutInflater.from(context);
        mView = view;
        mIdVerifier = IdentityVerifier.createVerifier(context, null);
    }


    /**
     * Clears the swipe marker because old positions may not match the new list.
     */
    public void setData(List<House> houseList) {
        this.mHouseList = houseList;
        showItemGroupPosition = -1;
        showItemChildPosition = -1;
        notifyDataSetChanged();
    }

    public void setListView(ExpandableListView listView) {
        mListView = listView;
    }

    @Override
    public int getGroupCount() {
        return mHouseList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Relies on every house carrying a non-null members list; the presenter creates one for
        // each house it builds.
        return mHouseList.get(groupPosition).getMembers().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mHouseList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mHouseList.get(groupPosition).getMembers().get(childPosition);
    }

    /**
     * Ids are plain positions and hasStableIds returns false, so the list does not try to track
     * rows across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder holder;
        // Holder pattern: x.view().inject fills the @ViewInject fields once per inflated view, and
        // recycled views reuse the holder stored in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_elv_house, null);
            holder = new GroupViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // An expanded group shows rlHouseInfo and a collapsed one shows rlHouseOpen; each layout
        // has its own copy of the master name and the count.
        if (isExpanded) {
            holder.rlHouseOpen.setVisibility(View.GONE);
            holder.rlHouseInfo.setVisibility(View.VISIBLE);
        } else {
            holder.rlHouseOpen.setVisibility(View.VISIBLE);
            holder.rlHouseInfo.setVisibility(View.GONE);
        }

        House house = mHouseList.get(groupPosition);
        // The first member is treated as house master. get(0) needs at least one member, and only
        // non-master rows can be deleted, so one member always remains.
        Member member = house.getMembers().get(0);

        holder.tvHouseMaster.setText(member.getMemberName());
        holder.tvHouseMaster2.setText(member.getMemberName());
        // The count is concatenated into a String because setText(int) would treat the number as a
        // string resource id.
        holder.tvHouseMemberNum.setText("" + house.getMembers().size());
        holder.tvHouseMemberNum2.setText("" + house.getMembers().size());
        holder.tvHouseName.setText(house.getShortname());
        // isMemberSex true selects the male portrait, false the female one.
        holder.ivPhoto.setImageResource(member.isMemberSex() ? R.drawable.image_protrait_man : R.drawable.image_protrait_woman);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_elv_member, null);
            holder = new ChildViewHolder();
            x.view().inject(holder, convertView);
            // Done only at inflation because recycled views keep it. The content gets at least the
            // screen width minus 32dp, so the delete button sits past the visible edge until
            // swiped. For example, 1080px at density 3 gives 1080 − 96 = 984px.
            convertView.findViewById(R.id.rl_house_main).setMinimumWidth(ViewUtil.getWidth(mContext) - ViewUtil.dip2px(mContext, 32));
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        final Member member = mHouseList.get(groupPosition).getMembers().get(childPosition);
        final ChildViewHolder finalHolder = holder;

        // A row that is not the marked one is scrolled closed on every rebind, so opening one row
        // and then calling notifyDataSetChanged closes any other open row.
        if (childPosition != showItemChildPosition || groupPosition != showItemGroupPosition) {
            holder.hsvHouseMember.smoothScrollTo(0, 0);
        }

        // Only the last member row shows the bottom bar, whose click collapses the group; this
        // needs setListView to have been called first.
        if (childPosition == mHouseList.get(groupPosition).getMembers().size() - 1) {
            holder.rlMemberBottom.setVisibility(View.VISIBLE);
            holder.rlMemberBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListView.collapseGroup(groupPosition);
                }
            });
        } else {
            holder.rlMemberBottom.setVisibility(View.GONE);
        }

        holder.tvMemberName.setText(member.getMemberName());
        // Position 0 gets the master flag and every other row the member flag, matching the group
        // header's use of the first member.
        holder.ivMemberLable.setImageResource(childPosition == 0 ? R.drawable.icon_house_master_flag : R.drawable.icon_house_member_flag);
        holder.ivMemberPhoto.setImageResource(member.isMemberSex() ? R.drawable.image_protrait_man : R.drawable.image_protrait_woman);
        // Delete shows only on non-master rows, and only when the local user's id equals the first
        // member's memberId, meaning the viewer is the house master.
        holder.tvDelete.setVisibility(childPosition != 0 && DataManager.getInstance().getLocalUser().get_id().equals(mHouseList.get(groupPosition).getMembers().get(0).getMemberId()) ? View.VISIBLE : View.GONE);
        // Clearing the child marker makes the rebind below scroll this row closed while the
        // confirm dialog opens.
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showItemChildPosition = -1;
                showItemChildPosition = -1;

                showDeleteDialog(member, groupPosition);

                notifyDataSetChanged();
            }
        });

        // On press the row marks itself; on release it snaps open or shut, then a rebind closes
        // every other row.
        holder.hsvHouseMember.setOnTouchListener(new View.OnTouchListener() {

            private int slideDistance;
            private int btnDelW;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        showItemChildPosition = childPosition;
                        showItemGroupPosition = groupPosition;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Snap open when dragged past half the delete button's width
                        slideDistance = finalHolder.hsvHouseMember.getScrollX();
                        btnDelW = finalHolder.tvDelete.getWidth();
                        if (slideDistance >= btnDelW / 2) {
                            finalHolder.hsvHouseMember.smoothScrollTo(btnDelW, 0);
                        } else {
                            finalHolder.hsvHouseMember.smoothScrollTo(0, 0);
                        }
                        notifyDataSetChanged();
                        // Consuming the release keeps the scroll view from handling the up event
                        // itself, so no fling is added to the snap.
                        return true;
                }
                return false;
            }
        });

        return convertView;
    }

    /**
     * Confirming dismisses the dialog and shows progress, then starts the voice-user lookup, which
     * in turn starts the house-member removal.
     */
    private void showDeleteDialog(final Member member, final int groupPosition) {

        DialogFactory.showWarningDialog(mContext, "警告", "是否确认删除？", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(final SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                mView.showProgress("正在删除...");
                getXfUserInfo(member, groupPosition, sweetAlertDialog);

            }
        });
    }

    /**
     * The request body holds the member record's _id, action false, and a nested member map with
     * the memberId. A reply whose msg contains the success text removes the member from the
     * in-memory house and clears the swipe marker. Any other msg is shown as an error.
     */
    private void deleteHouserMember(final Member member, final int groupPosition, final SweetAlertDialog sweetAlertDialog) {
        Map<String, Object> map = new HashMap<>();
        map.put("_id", member.get_id());
        map.put("action", false);
        Map memberMap = new HashMap();
        memberMap.put("_id", member.getMemberId());
        map.put("member", memberMap);

        HttpManager.getInstance().removeHouseMember(new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                mView.hideProgress();
                // Error.getErrorType maps the throwable's text to a message; when it returns null,
                // the generic failure text is shown instead.
                String msg = com.ixsatia.community.data.http.Error.getErrorType("" + throwable);
                msg = msg == null ? "删除人员失败！未知错误！" : msg;
                mView.showErrorMessage("失败", msg);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    mView.hideProgress();
                    LogUtil.e("" + jsonObject);
                    // getString throws JSONException when msg is absent; the catch below only
                    // prints it, and the progress has already been hidden.
                    String msg = jsonObject.getString("msg");
                    if (msg != null) {
                        if (!msg.contains("成功")) {
                            if (mView != null) {
                                mView.showErrorMessage("失败", "删除人员失败！" + jsonObject.getString("msg"));
                            }
                        } else {
                            // Removes the member by object from this group's list and rebinds, so
                            // the header count and the last-row bar update.
                            mHouseList.get(groupPosition).getMembers().remove(member);
                            sweetAlertDialog.dismiss();
                            showItemGroupPosition = -1;
                            showItemChildPosition = -1;
                            notifyDataSetChanged();
                            mView.showSuccessMessage("成功", "移除人员成功！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Rebinding on expand and collapse makes getGroupView swap the header layouts and resets the
     * closed state of child rows.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        notifyDataSetChanged();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        notifyDataSetChanged();
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return childId;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return groupId;
    }

    /**
     * Each field is filled by x.view().inject from the id in its annotation.
     */
    class GroupViewHolder {
        @ViewInject(R.id.rl_house_info)
        RelativeLayout rlHouseInfo;
        @ViewInject(R.id.rl_house_open)
        RelativeLayout rlHouseOpen;
        @ViewInject(R.id.iv_house_label)
        ImageView ivPhoto;
        @ViewInject(R.id.tv_house_master)
        TextView tvHouseMaster;
        @ViewInject(R.id.tv_house_master_2)
        TextView tvHouseMaster2;
        @ViewInject(R.id.tv_house_member_num)
        TextView tvHouseMemberNum;
        @ViewInject(R.id.tv_house_member_num_2)
        TextView tvHouseMemberNum2;
        @ViewInject(R.id.tv_house_name)
        TextView tvHouseName;
    }

    /**
     * hsvHouseMember holds the swipeable content, and tvDelete is the button it reveals; the snap
     * logic uses tvDelete's width.
     */
    class ChildViewHolder {
        @ViewInject(R.id.hsv_house_member)
        HorizontalScrollView hsvHouseMember;
        @ViewInject(R.id.tv_delete)
        TextView tvDelete;
        @ViewInject(R.id.iv_member_lable)
        ImageView ivMemberLable;
        @ViewInject(R.id.iv_member_photo)
        ImageView ivMemberPhoto;
        @ViewInject(R.id.tv_member_name)
        TextView tvMemberName;
        @ViewInject(R.id.rl_member_bottom)
        RelativeLayout rlMemberBottom;

    }

    /**
     * The house part of the member's _id is taken by cutting at the last '-', so "a-b-7" becomes
     * "a-b". An id with no '-' gives substring(0, -1), which throws before any request is sent.
     * That part is sent as a one-element JSON array filter, and only the first returned group is
     * used to remove this voice user from it.
     */
    public void getGroupInfo(Member member, final String xfName) {
        String id = member.get_id();
        id = id.substring(0, id.lastIndexOf("-"));
        List<String> addressIdList = new ArrayList<>();
        addressIdList.add(id);
        OkGo.get("http://voice.service.example/voiceCheck/group?filter[level][$in]=" + new Gson().toJson(addressIdList))//
                .tag(TAG)//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            GroupInfo groupInfo = new Gson().fromJson(s, GroupInfo.class);
                            List<GroupInfo.ResultsBean> resultBeanList = groupInfo.getResults();
                            if (resultBeanList != null && resultBeanList.size() != 0) {
                                GroupInfo.ResultsBean resultsBean = resultBeanList.get(0);
                                String groupId = resultsBean.getGroupId();
                                // false asks deleteGroup to remove only this person from the
                                // group, not the whole group.
                                deleteGroup(groupId, xfName, false);
                            } else {
                                LogUtil.e("没有单元机开启声纹开门");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("门口机组信息解析异常");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtil.e("获取门口机组信息失败");
                    }
                });
    }

    /**
     * Looks up the member's voice user; the house member removal starts as soon as any reply
     * arrives, whatever its state. If the request fails nothing is removed: the progress closes and
     * the failure is shown.
     */
    private void getXfUserInfo(final Member member, final int groupPosition, final SweetAlertDialog sweetAlertDialog) {
        OkGo.post("http://voice.service.example/voiceCheck/user")//
                .params("userId", member.getMemberId())//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            // Called before parsing, so a reply that fails to parse still removes
                            // the house member; the parse exception is only printed.
                            deleteHouserMember(member, groupPosition, sweetAlertDialog);
                            GroupList groupList = new Gson().fromJson(s, GroupList.class);
                            if ("ERROR".equals(groupList.getState())) {
                                LogUtil.e("kang,该用户所在社区没有声纹开门");
                            } else {
                                GroupList.ResultsBean resultsBean = groupList.getResults();
                                GroupList.ResultsBean.UserBean user = resultsBean.getUser();
                                String xfName = user.getVoiceUserId();
                                getGroupInfo(member, xfName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtil.e("kang,error");
                        mView.hideProgress();
                        String msg = com.ixsatia.community.data.http.Error.getErrorType("" + e);
                        mView.showErrorMessage("失败", msg == null ? "删除人员失败！未知错误！" : msg);
                    }
                });
    }

    /**
     * A nonzero ret is passed to onError, which only logs it. A zero ret is logged as a member or
     * a whole-group deletion, depending on whether the result mentions a user.
     */
    private IdentityListener mDeleteListener = new IdentityListener() {
        @Override
        public void onResult(IdentityResult result, boolean islast) {
            try {
                JSONObject resObj = new JSONObject(result.getResultString());
                int ret = resObj.getInt("ret");
                if (ret != 0) {
                    onError(new SpeechError(ret));
                } else {
                    if (result.getResultString().contains("user")) {
                        String user = resObj.getString("user");
                        LogUtil.e("删除组成员" + user + "成功");
                    } else {
                        LogUtil.e("删除组成功");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
        }

        @Override
        public void onError(SpeechError error) {
            Log.d(TAG, error.getPlainDescription(true));
        }
    };

    /**
     * An empty group id does nothing. Group id "g1" with auth id "u1" builds
     * "scope=person,auth_id=u1,group_id=g1" for a member removal, and "scope=group,group_id=g1"
     * when isDeleteGroup is true.
     */
    private void deleteGroup(String groupId, String AUTHID, boolean isDeleteGroup) {
        if (!TextUtils.isEmpty(groupId)) {

            LogUtil.e("deleteGroup:" + groupId);
            // The verifier is shared across calls, so earlier parameters are cleared before the
            // new ones are set.
            mIdVerifier.setParameter("params", null);
            mIdVerifier.setParameter("scenes", "ipt");
            mIdVerifier.setParameter("auth_id", AUTHID);
            StringBuffer paramBuffer = new StringBuffer();
            if (isDeleteGroup) {
                // 删除组
                paramBuffer.append("scope=" + "group");
            } else {
                // 删除组成员
                paramBuffer.append("scope=" + "person");
                paramBuffer.append(",auth_id=" + AUTHID);
            }
            paramBuffer.append(",group_id=" + groupId);
            String params = paramBuffer.toString();
            mIdVerifier.execute("ipt", "delete", params, mDeleteListener);
        }
    }
}
