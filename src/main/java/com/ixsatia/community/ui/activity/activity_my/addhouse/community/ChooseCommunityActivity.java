/*
 * A searchable, paged community picker built on a pull-to-refresh list. Each edit of the search
 * box and each pull-down restart paging at page one with the current text. A pull-up asks for the
 * next page of the same search. The presenter fetches pages, fills the adapter and calls back to
 * stop the refresh animation. Tapping a row hands the row index to the presenter, which returns
 * that community to the caller.
 */
package com.ixsatia.community.ui.activity.activity_my.addhouse.community;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.ui.base.AbsBaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_choose_community)
public class ChooseCommunityActivity extends AbsBaseActivity implements ChooseCommunityContract.View{
    @ViewInject(R.id.rl_top_back)
    private RelativeLayout rlTopBack;
    @ViewInject(R.id.tv_top_title)
    private TextView tvTopTitle;
    @ViewInject(R.id.et_search)
    private EditText etSearch;
    @ViewInject(R.id.lv_community)
    private PullToRefreshListView mListView;
    private ChooseCommunityPresenter mPresenter;

    @Override
    protected void initViewsAndEvents() {
        rlTopBack.setVisibility(View.VISIBLE);
        tvTopTitle.setText("选择社区");

        mPresenter = new ChooseCommunityPresenter(this);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This first stops any pull still shown as refreshing. Then reset must come before
                // loadData; otherwise a finished earlier search could leave no next page, and the
                // new text would be refused or would continue from a later page.
                setRefreshComplete();
                mPresenter.reset();
                mPresenter.loadData(s.toString());
            }
        });
    }

    @Override
    public void setAdapter(CommunityListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    @Override
    public void setRefreshComplete() {
        LogUtil.e("setRefreshComplete");
        mListView.onRefreshComplete();
    }

    @Override
    public void setPullToRefreshMode() {
        // BOTH enables both gestures: pull-down reloads from page one, and pull-up fetches the
        // next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPresenter.reset();
                mPresenter.loadData(etSearch.getText().toString());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // There is no reset here, so the presenter's current page index and has-next flag
                // carry over, and the new page is appended to the list.
                mPresenter.loadData(etSearch.getText().toString());
            }
        });
    }

    @Event(value = R.id.rl_top_back)
    private void onClick(View view){
        switch (view.getId()){
            case R.id.rl_top_back:
                close();
                break;
        }
    }

    @Event(value = R.id.lv_community, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id){

        // The pull-to-refresh list counts its header row as position 0, so the first community
        // arrives as 1 and is shifted to index 0 of the presenter's list.
        mPresenter.rebackResult(position - 1);
    }
}
