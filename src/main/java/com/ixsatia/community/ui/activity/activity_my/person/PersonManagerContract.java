/*
 * Pairs the person-management screen with its presenter: the view receives the adapter, and the
 * presenter loads house members from local storage and the network.
 */
package com.ixsatia.community.ui.activity.activity_my.person;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

public interface PersonManagerContract {

    interface View extends BaseView {

        void setAdapter(ExpandableListViewAdapter adapter);
    }


    interface Presenter extends BasePresenter<View> {

        void initData();
        void loadLocalData();
        void loadNetData();
    }

}
