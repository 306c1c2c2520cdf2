/*
 * Pairs the settings screen with its presenter: the view takes a sex flag or nickname to display,
 * and the presenter loads, refreshes and logs out.
 */
package com.ixsatia.community.ui.activity.activity_my.userinfo;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

public interface PersonSettingContract {

    interface View extends BaseView{
        void showHeader(boolean sex);
        void showNickName(String nickName);
        void showSex(boolean sex);
    }

    interface Presenter extends BasePresenter<View>{
        void loadUser();
        void initData();
        void logout();
    }
}
