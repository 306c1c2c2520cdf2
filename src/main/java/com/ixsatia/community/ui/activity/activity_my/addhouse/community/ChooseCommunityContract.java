/*
 * The contract between the community picker screen and its presenter: the view exposes list,
 * refresh-stop and pull-mode hooks, and the presenter loads keyword pages, resets paging and
 * returns a chosen row.
 */
package com.ixsatia.community.ui.activity.activity_my.addhouse.community;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

public interface ChooseCommunityContract {
    interface View extends BaseView{
        void setAdapter(CommunityListAdapter adapter);

        void setRefreshComplete();

        void setPullToRefreshMode();
    }

    interface Presenter extends BasePresenter<View> {
        void initData();

        void loadData(String keyword);

        void rebackResult(int position);

        void reset();
    }
}
