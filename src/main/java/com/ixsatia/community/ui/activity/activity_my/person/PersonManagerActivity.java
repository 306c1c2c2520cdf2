/*
 * Hosts the person-management list. It sets up the back button and title, adds a blank footer, and
 * then creates the presenter, whose constructor calls setAdapter straight away. The footer is
 * added first because older Android versions require footers to be added before an adapter is set.
 */
package com.ixsatia.community.ui.activity.activity_my.person;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.ui.base.AbsBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_person_manager)
public class PersonManagerActivity extends AbsBaseActivity implements PersonManagerContract.View {

    @ViewInject(R.id.rl_top_back)
    private RelativeLayout rlTopBack;
    @ViewInject(R.id.tv_top_title)
    private TextView tvTitle;
    @ViewInject(R.id.elv_house_member)
    private ExpandableListView mListView;

    private PersonManagerPresenter mPresenter;

    @Override
    protected void initViewsAndEvents() {
        rlTopBack.setVisibility(View.VISIBLE);
        tvTitle.setText("人员管理");

        mListView.addFooterView(LayoutInflater.from(this).inflate(R.layout.footer_blank, null));
        mPresenter = new PersonManagerPresenter(this);
    }

    @Override
    public void setAdapter(ExpandableListViewAdapter adapter) {
        mListView.setAdapter(adapter);
        // Hands the list to the adapter so its last-row bar can collapse groups.
        adapter.setListView(mListView);
    }

    @Event(value = {R.id.rl_top_back})
    private void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_top_back:
                close();
                break;
        }
    }
}
