/*
 * Shows the user's houses in a pull-to-refresh list, with an add-house button as the list footer
 * that opens AddHouseActivity. The activity implements the contract's View, so the
 * HouseListPresenter it creates with itself can install the list adapter and end the refresh
 * animation. A pull asks the presenter to reload the user and the application to rebuild its
 * default house. The top-left back area closes the screen.
 */
package com.ixsatia.community.ui.activity.activity_my.addhouse.houselist;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatia.community.MyApplication;
import com.ixsatia.community.R;
import com.ixsatia.community.ui.activity.activity_my.addhouse.AddHouseActivity;
import com.ixsatia.community.ui.base.AbsBaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_house_list)
public class HouseListActivity extends AbsBaseActivity implements HouseListContract.View {

    @ViewInject(R.id.lv_house)
    private PullToRefreshListView mListView;
    @ViewInject(R.id.rl_top_back)
    RelativeLayout rlTopBack;
    @ViewInject(R.id.tv_top_title)
    TextView tvTopTitle;

    private HouseListPresenter mPresenter;
    private LayoutInflater mInflater;

    @Override
    protected void initViewsAndEvents() {
        rlTopBack.setVisibility(View.VISIBLE);
        tvTopTitle.setText(R.string.house_manager);
        mInflater = LayoutInflater.from(this);
        // Inflated with no parent, so the footer's own root layout parameters are not applied
        // against the list.
        View footer = mInflater.inflate(R.layout.footer_btn_add_house, null);
        // Added to the inner ListView, not the pull-to-refresh wrapper, so the add button scrolls
        // in after the last house row.
        mListView.getRefreshableView().addFooterView(footer);
        footer.findViewById(R.id.btn_add_house).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HouseListActivity.this, AddHouseActivity.class));
            }
        });
        // Created only after the views are set up, because the presenter receives this activity as
        // its view.
        mPresenter = new HouseListPresenter(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both reloads start on each pull; the spinner keeps running until
                // setRefreshComplete is called.
                mPresenter.loadUser();
                MyApplication.getInstance().initDefaultHouse();
            }
        });
    }


    @Override
    public void setRefreshComplete() {
        LogUtil.e("setRefreshComplete");
        mListView.onRefreshComplete();
    }

    @Override
    public void setAdapter(HouseListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    /**
     * xUtils binds this private handler to the back area by id; the switch has only that one case.
     */
    @Event(R.id.rl_top_back)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_top_back:
                close();
                break;
        }
    }
}
