/*
 * Pairs the About screen's view, which displays a version name, with a presenter that loads that
 * data.
 */
package com.ixsatia.community.ui.activity.activity_my.about;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

public interface AboutContract {
    interface View extends BaseView{
        void showVersionName(String versionName);
    }
    interface Presenter extends BasePresenter<View>{
        void initData();
    }
}
