/*
 * Fetches the appointment password and community name for the success screen. The constructor
 * attaches the view and then runs initData, which reads the "_id" and "communityId" extras and
 * starts two requests that finish independently. One, via OkGo, looks up the community by id. The
 * other, via HttpManager, loads the appointment whose code becomes the displayed password. The
 * view must be both an Activity and a Context, since the presenter casts it to each.
 */
package com.ixsatia.community.ui.activity.activity_my.addappointment.appointment_success;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.Appointment;
import com.ixsatia.community.data.bean.CommunityBean;
import com.ixsatia.community.data.http.HttpManager;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AppointmentSuccessPresenter implements AppointmentSuccessContract.Presenter {

    private AppointmentSuccessContract.View mView;
    private Appointment mAppointment;
    private String _id;

    private Context mContext;

    /**
     * attachView must come first: initData casts mView to Activity to read the intent.
     */
    public AppointmentSuccessPresenter(AppointmentSuccessContract.View view) {
        attachView(view);
        initData();
    }

    @Override
    public void initData() {

        Intent intent = ((Activity) mView).getIntent();
        _id = intent.getStringExtra("_id");

        String communityId = intent.getStringExtra("communityId");
        getCommunityName(communityId);

        LogUtil.e(_id);

        loadData();
    }

    private void getCommunityName(String communityId) {
        // A missing extra becomes the text "null" through String.valueOf. The leading ^ anchors
        // the regex filter, so ids that merely start with the escaped value also match.
        OkGo.<String>get("http://api.example/community?filter[_id][$regex]=^" + regexLiteralQueryValue(String.valueOf(communityId))).tag("kang").execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Takes the first match only; with no match the name is left unset, as on an error.
                CommunityBean[] communities = new Gson().fromJson(s, CommunityBean[].class);
                if (communities.length > 0) {
                    mView.setCommunityName(communities[0].getName());
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });
    }

    /**
     * Backslash-escapes regex metacharacters, then URL-encodes the result. For example "a.b"
     * becomes "a\.b", then "a%5C.b", so the id is matched literally instead of as a pattern.
     */
    private static String regexLiteralQueryValue(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if ("\\^$.|?*+()[]{}".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        try {
            return URLEncoder.encode(sb.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void loadData() {
        mView.showProgress("正在加载");
        HttpManager.getInstance().getAppointPwd(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mView.hideProgress();
                LogUtil.e(result);
                // The parsed Appointment is kept so showAppointment can read its code. It is set
                // only on this success path.
                mAppointment = DataManager.getInstance().getGson().fromJson(result, Appointment.class);
                LogUtil.e(mAppointment.toString());
                showAppointment();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mView.hideProgress();
                // Confirming the dialog goes through the activity's onBackPressed, so the screen
                // closes with RESULT_OK even though loading failed.
                mView.showErrorMessage("失败", "获取预约信息失败", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        ((Activity) mView).onBackPressed();
                    }
                });
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        }, _id);
    }

    @Override
    public void showAppointment() {
        // Relies on mAppointment having been set by loadData's success callback.
        mView.showPassword(mAppointment.getCode());
    }

    @Override
    public void attachView(AppointmentSuccessContract.View view) {
        mView = view;
        // The cast requires the view to be a Context as well.
        mContext = (Context) view;
    }

    @Override
    public void detachView() {

    }
}
