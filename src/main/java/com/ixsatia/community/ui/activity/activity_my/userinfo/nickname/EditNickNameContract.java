/*
 * Links the nickname editor to its presenter: the view displays a nickname, and the presenter
 * loads it and saves the text of a given field.
 */
package com.ixsatia.community.ui.activity.activity_my.userinfo.nickname;

import android.widget.EditText;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

public interface EditNickNameContract {

    interface View extends BaseView {

        void showNickName(String nickName);
    }

    interface Presenter extends BasePresenter<View>{

        void initData();
        void saveNickName(EditText et);
    }
}
