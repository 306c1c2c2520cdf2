/*
 * Backs the About screen: shows the back button and title, builds an AboutPresenter that at once
 * pushes the app's version name into tvVersion, and routes taps to close, a manual update check
 * through UpdateManager, or the feedback screen.
 */
package com.ixsatia.community.ui.activity.activity_my.about;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.data.UpdateManager;
import com.ixsatia.community.ui.activity.activity_my.feedback.FeedbackActivity;
import com.ixsatia.community.ui.base.AbsBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about)
public class AboutActivity extends AbsBaseActivity implements AboutContract.View {

    private AboutPresenter mPresenter;
    private UpdateManager updateManager;

    //返回键
    @ViewInject(R.id.rl_top_back)
    private RelativeLayout rlTopBack;
    //标题
    @ViewInject(R.id.tv_top_title)
    private TextView tvTopTitle;
    //当前版本号
    @ViewInject(R.id.tv_version)
    private TextView tvVersion;

    @Override
    protected void initViewsAndEvents() {
        rlTopBack.setVisibility(View.VISIBLE);
        tvTopTitle.setText(R.string.about);
        // The presenter calls showVersionName from its constructor, so tvVersion must already be
        // injected when this line runs.
        mPresenter = new AboutPresenter(this);
        // Created once per screen and reused for every update tap.
        updateManager = new UpdateManager(this);
    }

    @Override
    public void showVersionName(String versionName) {
        tvVersion.setText(versionName);
    }

    /**
     * Bound by xUtils to the three row ids; any other view id falls through the switch with no
     * effect.
     */
    @Event({R.id.rl_top_back, R.id.rl_update, R.id.rl_feedback})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.rl_top_back:
                close();
                break;
            case R.id.rl_update:
                showProgress("正在检查新版本...");
                // The progress shown above is left for the update check to dismiss; a manual check
                // does so.
                updateManager.checkUpdate(UpdateManager.CHECK_MANUAL);
                break;
            case R.id.rl_feedback:
                startActivity(new Intent(this,FeedbackActivity.class));
                break;
        }
    }

}
