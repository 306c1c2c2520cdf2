/*
 * Pairs the profile screen's view, which displays a User, with a presenter that loads the data to
 * display.
 */
package com.ixsatia.community.ui.fragment.my;

import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

public interface MyContract {


    interface View extends BaseView{

        void updateInfo(User user);
    }
    interface Presenter extends BasePresenter<View>{

        void initData();
    }

}
