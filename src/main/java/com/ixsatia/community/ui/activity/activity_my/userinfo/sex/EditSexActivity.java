/*
 * Lets the user pick a sex with two radio buttons and save it. EditSexPresenter is built in
 * initViewsAndEvents; it reads the cached user and calls showSex back to preselect a button. The
 * save button hands the man button to the presenter, which sends that button's checked state, so
 * true means man and false means woman. The checked-change handler keeps the two buttons in
 * opposite states.
 */
package com.ixsatia.community.ui.activity.activity_my.userinfo.sex;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.ui.base.AbsBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edit_sex)
public class EditSexActivity extends AbsBaseActivity implements EditSexContract.View {

    @ViewInject(R.id.tv_top_title)
    private TextView tvTopTitle;
    @ViewInject(R.id.tv_top_save)
    private TextView tvSave;

    @ViewInject(R.id.rl_top_back)
    private RelativeLayout rlTopBack;

    @ViewInject(R.id.rb_man)
    private RadioButton rbMan;
    @ViewInject(R.id.rb_woman)
    private RadioButton rbWoman;

    /**
     * Built in initViewsAndEvents; its constructor already calls showSex on this view.
     */
    private EditSexPresenter mPresenter;

    @Override
    protected void initViewsAndEvents() {
        rlTopBack.setVisibility(View.VISIBLE);
        tvTopTitle.setText(R.string.sex);
        tvSave.setVisibility(View.VISIBLE);

        mPresenter = new EditSexPresenter(this);
    }

    @Override
    public void showSex(boolean sex) {
        if (sex) {
            rbMan.setChecked(true);
        }else {
            rbWoman.setChecked(true);
        }
    }

    @Event(value = {R.id.rb_man, R.id.rb_woman},
            type = CompoundButton.OnCheckedChangeListener.class)
    private void onCheckedChanged(RadioButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.rb_man:
                rbWoman.setChecked(isChecked ? false : true);
                break;
            case R.id.rb_woman:
                rbMan.setChecked(isChecked ? false : true);
                break;
        }
    }

    @Event(value = {R.id.rl_top_back, R.id.tv_top_save}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_top_back:
                close();
                break;
            case R.id.tv_top_save:
                mPresenter.saveSex(rbMan);
                break;
        }
    }
}
