/*
 * Shows the door password for a new appointment and lets the user share it by QQ, WeChat or SMS
 * together with the community name. Building the presenter in initViewsAndEvents reads this
 * activity's intent and starts two independent network loads, which call back showPassword and
 * setCommunityName. Every back path, including the presenter's error dialog, ends in
 * onBackPressed, which returns RESULT_OK.
 */
package com.ixsatia.community.ui.activity.activity_my.addappointment.appointment_success;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.ui.base.AbsBaseActivity;
import com.ixsatia.community.util.ShareUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 *
 * 描述	      预约密码成功界面
 *
 */
@ContentView(R.layout.activity_appointment_success)
public class AppointmentSuccessActivity extends AbsBaseActivity implements AppointmentSuccessContract.View {

    @ViewInject(R.id.rl_top_back)
    private RelativeLayout rlTopBack;
    @ViewInject(R.id.tv_top_title)
    private TextView tvTopTitle;
    @ViewInject(R.id.tv_password)
    private TextView tvPassword;

    @ViewInject(R.id.community_tv)
    TextView communityTv;
    private AppointmentSuccessPresenter mPresenter;
    /**
     * Null until the presenter's community lookup succeeds with at least one match, so a share
     * before then passes null as the name.
     */
    private String communityName;

    @Override
    protected void initViewsAndEvents() {
        rlTopBack.setVisibility(View.VISIBLE);
        tvTopTitle.setText(R.string.appointment_open_door);
        // Must run after the injected views exist, because the presenter's constructor immediately
        // asks the view for progress and later writes into these TextViews.
        mPresenter = new AppointmentSuccessPresenter(this);
    }

    @Override
    public void showPassword(String password) {
        tvPassword.setText(password);
    }

    @Override
    public void setCommunityName(String CommunityName) {
        communityName=CommunityName;
        communityTv.setText("注:此条预约密码仅用于——"+CommunityName);
    }

    @Event({R.id.rl_top_back, R.id.rl_qq, R.id.rl_weixin, R.id.rl_msg})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_top_back:
                onBackPressed();
                break;
            case R.id.rl_qq:
                // Shares the password text currently displayed, so before loadData succeeds it
                // sends whatever text the layout gives the view.
                ShareUtil.shareToQQ(tvPassword.getText().toString(),communityName);
                break;
            case R.id.rl_weixin:
                //微信分享
                ShareUtil.shareToWx(tvPassword.getText().toString(),communityName);
                break;
            case R.id.rl_msg:
                //短信分享
                ShareUtil.shareToMsg(tvPassword.getText().toString(),communityName);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        close();
    }

}
