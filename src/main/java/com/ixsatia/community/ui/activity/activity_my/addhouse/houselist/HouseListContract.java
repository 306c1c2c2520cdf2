package com.ixsatia.community.ui.activity.activity_my.addhouse.houselist;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

import java.util.List;

/**
 * Contract between the house list screen and its presenter.
 */
public interface HouseListContract {
    interface View extends BaseView{
        void setRefreshComplete();
        void setAdapter(HouseListAdapter mHouseListAdapter);
    }

    interface Presenter extends BasePresenter<View>{
        /**
         * True only on the first load, before the adapter exists; the adapter passes false after
         * changing the default house.
         */
        void loadLocalHouse(boolean isFirst);
        void loadHouse(List<String> mHouseIdList);
        void loadUser();
        void initData();
    }

}
