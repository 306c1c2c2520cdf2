/*
 * The contract between the building/house picker screen and its presenter: the view only receives
 * an adapter, while the presenter loads both levels and handles a tapped row by its position.
 */
package com.ixsatia.community.ui.activity.activity_my.addhouse.building;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

public interface ChooseBuildingContract {
    interface View extends BaseView {
        void setAdapter(BuildingListAdapter adapter);
    }

    interface Presenter extends BasePresenter<View> {
        void initData();
        void loadBuilding();

        void loadHouse();

        void chooseBuilding(int position);
    }
}
