/*
 * Holds the state of the visitor appointment screen: the selected house, the house list that feeds
 * the picker, and the chosen date. Construction attaches the view and fills in the system date and
 * the default house from DataManager. It then fetches the user by mobile number, that user's house
 * ids and the matching houses, which are saved locally and read back into the list. Picker clicks
 * and date checks update the state and the view labels. appointPassword sends the booking built
 * from that state and opens the result page on success.
 */
package com.ixsatia.community.ui.activity.activity_my.addappointment;

import android.content.Context;
import android.widget.CheckBox;

import com.ixsatia.community.R;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.House;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.data.bean.UserHouse;
import com.ixsatia.community.data.http.HttpManager;
import com.ixsatia.community.util.DateTimeUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.zh.dialog.iosDialog.widget.ActionSheetDialog;
import com.zh.dialog.iosDialog.widget.CustomAlertDialog;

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
import org.xutils.ex.DbException;

/**
 * Description : 预约界面Presener
 */
public class AppointmentPresenter implements AppointmentContract.Presenter{
    /**
     * The attached view cast to a Context and used for string resources, so attachView needs a
     * view that is a Context.
     */
    private Context mContext;
    private AppointmentContract.View mView;

    /**
     * The selected house. It stays null until a default exists or the user picks one, and is reset
     * to null when the server reports no houses. appointPassword refuses to send while it is null.
     */
    private House mHouse;
    /**
     * The picker source. It is null only if local storage returns null, in which case chooseHouse
     * reloads the user instead of opening the picker.
     */
    private List<House> mHouseList;
    /**
     * Date string sent as the booking time. It starts as the system date and is replaced only
     * through setChooseDate.
     */
    private String mDate;

    public AppointmentPresenter(AppointmentContract.View view) {
        // attachView must run first, because initData and loadUser report through mView.
        attachView(view);
        initData();
        loadUser();
    }

    @Override
    public void attachView(AppointmentContract.View view) {
        mView = view;
        mContext = (Context) view;
    }

    @Override
    public void detachView() {
    }

    @Override
    public void initData() {
        // 初始化时间
        mDate = DateTimeUtil.getSystemDate();
        mView.showDate(mDate);
        // 默认房屋
        mHouse = DataManager.getInstance().getDefaultHouse();
        if (mHouse != null) {
            mView.showHouse(mHouse.getShortname());
        }
        // 列表数据
        mHouseList = DataManager.getInstance().getHouseFromLocal();
    }

    /**
     * 获取用户信息，更新本地用户数据
     */
    @Override
    public void loadUser() {
        Map<String,String> params = new HashMap<>();
        // Filters the server's users by the mobile number of the locally stored user.
        params.put("filter[mobile]", DataManager.getInstance().getLocalUser().getMobile());

        HttpManager.getInstance().getUser(new Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String result) {
                Type type = new TypeToken<ArrayList<User>>() {}.getType();
                ArrayList<User> users = DataManager.getInstance().getGson().fromJson(result,type);
                //以线上数据为准，如果线上用户为空，提示错误
                if (users != null && users.size() > 0) {
                    // Only the first match is used.
                    User user = users.get(0);

                    getUserHouses(user);
                } else {
                    mView.showErrorMessage("错误", "获取用户信息失败！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mView.showErrorMessage("错误", "获取用户信息失败！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        }, params);
    }

    /**
     * 获取用户房屋信息
     */
    private void getUserHouses(final User user) {
        OkGo.get("http://api.community.example/user/"+user.get_id()+"/house")
                .params("project[_id]","1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            UserHouse userHouse = new Gson().fromJson(s,UserHouse.class);
                            List<UserHouse.ResultsBean> houseIds = userHouse.getResults();
                            List<String> houses = new ArrayList<>();
                            // Keeps only the ids, in server order, so the user stored locally
                            // carries house ids rather than full house records.
                            for(UserHouse.ResultsBean houseId : houseIds){
                                houses.add(houseId.get_id());
                            }
                            // The cast holds because houses was built as an ArrayList just above.
                            user.setHouses((ArrayList<String>) houses);
                            DataManager.getInstance().setLocalUser(user);
                            LogUtil.e(user.toString());

                            // With no houses on the server, the selection, the house list, the
                            // cached House rows and the default house are all cleared, so stale
                            // houses cannot be booked.
                            if (user.getHouses() == null || user.getHouses().size() == 0) {
                                try {
                                    mHouse = null;
                                    mHouseList = new ArrayList<>();
                                    mView.showHouse(mContext.getString(R.string.please_choose_house));
                                    DataManager.getInstance().getDbManager().delete(House.class);
                                    DataManager.getInstance().setDefaultHouse(null);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                mView.showMessage("暂无房屋信息");
                            } else {
                                // The full house records are fetched by these ids, and mHouse
                                // keeps its previous value.
                                loadHouse(user.getHouses());

                            }
                        }catch (Exception e){
                            // Any exception while parsing or storing, such as a reply without
                            // results, is printed and otherwise dropped.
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

    /**
     * 获取指定ID的房屋信息
     */
    @Override
    public void loadHouse(List<String> houses) {
        // get集合转换为json数据传过去
        Map<String,String> params = new HashMap<>();
        // The ids go as one JSON array string under an $in filter; for example, ids a and b become
        // ["a","b"].
        params.put("filter[_id][$in]",DataManager.getInstance().getGson().toJson(houses));
        HttpManager.getInstance().getHouse(new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Type type = new TypeToken<ArrayList<House>>() {}.getType();
                ArrayList<House> houseList = DataManager.getInstance().getGson().fromJson(result,type);
                DataManager.getInstance().saveHouseToLocal(houseList);
                // The list is read back from local storage after saving, so the picker shows what
                // storage holds rather than the raw reply.
                mHouseList = DataManager.getInstance().getHouseFromLocal();
            }

            // On error, mHouseList keeps its previous contents.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        },params);
    }

    /**
     * 验证日期是否正确
     * @param date 要比较的日期
     */
    @Override
    public void verifyDate(String date, CustomAlertDialog dialog) {
        String now = DateTimeUtil.getSystemDate();
        // Plain string comparison: the choice passes when it sorts equal to or after the current
        // system date string, so an identical string passes and the dialog closes. Otherwise the
        // dialog stays open and a message is shown.
        if (now.compareTo(date) <= 0) {
            setChooseDate(date);
            dialog.dismiss();
        } else {
            mView.showMessage(mContext.getString(R.string.choose_date_cannt_before_today));
        }
    }

    /**
     * 将房屋列表添加到选择框
     */
    @Override
    public void addHouse(ActionSheetDialog dialog) {
        // Item order matches mHouseList order, so the picker position maps back to the same house
        // in setChoosedHouse. mHouseList must not be null here, which chooseHouse checks before it
        // opens the dialog.
        for (int i=0;i < mHouseList.size();i++)
            mView.setSheetDialogAction(dialog, mHouseList.get(i).getShortname(),i);
    }

    /**
     * 选择房屋
     */
    @Override
    public void chooseHouse() {
        if (mHouseList == null) {
            // With no list yet, user data is fetched again instead of opening the picker, and the
            // user has to tap again once the houses have loaded.
            loadUser();
        } else {
            if (mHouseList.size() == 0) {
                mView.showErrorMessage("失败", "当前未加入任何房屋");
            } else {
                mView.alertHouseDialog();
            }
        }
    }

    /**
     * 设置当前选择的房屋（选择框的序号从1开始）
     */
    @Override
    public void setChoosedHouse(int which) {
        // Since positions start at 1, the first sheet item selects index 0.
        mHouse = mHouseList.get(which - 1);
        mView.showHouse(mHouse.getShortname());
    }

    /**
     * 设置日期
     */
    @Override
    public void setChooseDate(String date) {
        mDate = date;
        mView.showDate(date);
    }

    /**
     * 开启预约
     */
    @Override
    public void appointPassword(CheckBox checkBox) {
        if (mHouse == null) {
            mView.showErrorMessage("错误", "请选择房屋");
        } else {
            // The progress indicator is hidden in both onSuccess and onError.
            mView.showProgress("预约中...");
            Map<String,String> params = new HashMap<>();
            params.put("userId", DataManager.getInstance().getLocalUser().get_id());
            params.put("houseId", mHouse.get_id());
            // repeat is sent as the string true or false, taken from the checkbox at submit time.
            params.put("repeat", checkBox.isChecked() ? "true" : "false");
            // The booking time is mDate, which is either the system date from initData or a date
            // accepted by verifyDate.
            params.put("time", mDate);
            params.put("shortname", mHouse.getShortname());

            HttpManager.getInstance().appointPwd(new Callback.CommonCallback<String>(){
                @Override
                public void onSuccess(String result) {
                    mView.hideProgress();
                    try {
                        // The reply must be a JSON object containing _id. The second value passed
                        // on is the first four characters of the selected house id, which the
                        // result page receives as communityId.
                        JSONObject jsonObject = new JSONObject(result);
                        // Throws StringIndexOutOfBounds if the house id is shorter than four
                        // characters; a reply without an id is shown as a failure.
                        mView.showDetail(jsonObject.getString("_id"), mHouse.get_id().substring(0,4));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mView.showErrorMessage("失败", "预约失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Concatenating with an empty string turns a null message into the text null,
                    // so the log call always gets a string.
                    LogUtil.e(""+ex.getMessage());
                    mView.hideProgress();
                    mView.showErrorMessage("失败", "预约失败");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            }, params);
        }
    }

}
