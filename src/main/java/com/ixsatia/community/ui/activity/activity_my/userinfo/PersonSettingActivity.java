/*
 * Shows the profile settings screen with the user's portrait, nickname and sex, and routes taps to
 * the nickname and sex editors or to logout. The activity only displays data. The
 * PersonSettingPresenter created in initViewsAndEvents pushes values back through showHeader,
 * showNickName and showSex. onResume asks the presenter to reload from the locally stored user, so
 * edits made in the child screens appear when the user returns here.
 */
package com.ixsatia.community.ui.activity.activity_my.userinfo;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.ui.activity.activity_my.userinfo.nickname.EditNickNameActivity;
import com.ixsatia.community.ui.activity.activity_my.userinfo.sex.EditSexActivity;
import com.ixsatia.community.ui.base.AbsBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_person_setting)
public class PersonSettingActivity extends AbsBaseActivity implements PersonSettingContract.View {
    @ViewInject(R.id.tv_top_title)
    TextView tvTopTitle;
    @ViewInject(R.id.rl_top_back)
    RelativeLayout rlTopBack;
    @ViewInject(R.id.iv_header)
    private ImageView ivHeader;
    @ViewInject(R.id.tv_nickname)
    private TextView tvNickName;
    @ViewInject(R.id.tv_sex)
    private TextView tvSex;

    private PersonSettingPresenter mPresenter;


    @Override
    protected void initViewsAndEvents() {
        rlTopBack.setVisibility(View.VISIBLE);
        tvTopTitle.setText(R.string.person_setting);
        // Constructing the presenter also starts a server refresh of the user. onResume relies on
        // this field being set before its first call.
        mPresenter = new PersonSettingPresenter(this);
    }

    @Override
    public void showHeader(boolean sex) {
        // True selects the man portrait and false the woman portrait, the same mapping that
        // showSex uses for its label.
        ivHeader.setImageDrawable(getResources()
                .getDrawable(sex ? R.drawable.image_protrait_man : R.drawable.image_protrait_woman));
    }

    @Override
    public void showNickName(String nickName) {
        tvNickName.setText(nickName);
    }

    @Override
    public void showSex(boolean sex) {
        tvSex.setText(sex ? "男" : "女");
    }

    /**
     * xUtils binds clicks on these four view ids to this method. An id handled here must also be
     * listed in the annotation.
     */
    @Event(value = {R.id.rl_top_back, R.id.rl_nickname, R.id.rl_sex, R.id.btn_logout})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_top_back:
                this.close();
                break;
            case R.id.rl_nickname:
                startActivity(new Intent(this, EditNickNameActivity.class));
                break;
            case R.id.rl_sex:
                startActivity(new Intent(this, EditSexActivity.class));
                break;
            case R.id.btn_logout:
                mPresenter.logout();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a nickname or sex saved elsewhere is read back
        // from local storage.
        mPresenter.initData();
    }
}
