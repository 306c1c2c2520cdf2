/*
 * MVP contract for the sex editor: the view preselects a sex from a boolean, with true meaning
 * man, and the presenter loads the user and saves the man button's checked state.
 */
package com.ixsatia.community.ui.activity.activity_my.userinfo.sex;

import android.widget.RadioButton;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

public interface EditSexContract {

    interface View extends BaseView {

        void showSex(boolean sex);
    }

    interface Presenter extends BasePresenter<View> {

        void initData();

        void saveSex(RadioButton rbMan);
    }
}
