/*
 * Empty view and presenter interfaces for the door-opening settings screen, adding nothing beyond
 * BaseView and BasePresenter.
 */
package com.ixsatia.community.ui.activity.activity_my.aboutopendoor;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

public interface OpendoorContract {
    interface View extends BaseView{

    }
    interface Presenter extends BasePresenter<View>{

    }
}
