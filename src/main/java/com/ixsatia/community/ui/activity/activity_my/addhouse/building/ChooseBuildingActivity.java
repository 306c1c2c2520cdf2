/*
 * The second step of picking a home. It shows a list that the presenter fills first with the
 * buildings of a community, then with the houses of a tapped building. Views and click handlers
 * are bound through xUtils annotations. The activity only forwards taps and passes the presenter's
 * adapter to the ListView.
 */
package com.ixsatia.community.ui.activity.activity_my.addhouse.building;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.ui.base.AbsBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_choose_building)
public class ChooseBuildingActivity extends AbsBaseActivity implements ChooseBuildingContract.View{
    @ViewInject(R.id.rl_top_back)
    private RelativeLayout rlTopBack;
    @ViewInject(R.id.tv_top_title)
    private TextView tvTopTitle;
    @ViewInject(R.id.lv_building)
    private ListView mListView;
    private ChooseBuildingPresenter mPresenter;

    @Override
    protected void initViewsAndEvents() {
        rlTopBack.setVisibility(View.VISIBLE);
        tvTopTitle.setText("选择房屋");

        // The presenter's constructor builds the adapter, hands it back through setAdapter and
        // starts the building request at once, so the list view must already be injected here.
        mPresenter = new ChooseBuildingPresenter(this);
    }

    @Override
    public void setAdapter(BuildingListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    @Event(value = R.id.rl_top_back)
    private void onClick(View view){
        switch (view.getId()){
            case R.id.rl_top_back:
                close();
                break;
        }
    }

    @Event(value = R.id.lv_building, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // The same tap means "open this building" or "pick this house", depending on what the list
        // shows now; the presenter decides which.
        mPresenter.chooseBuilding(position);
    }
}
