/*
 * Pairs the login screen with its presenter. The View side only updates widgets and navigates,
 * while the Presenter takes the phone and code fields to request a code, verify it and log in.
 */
package com.ixsatia.community.ui.activity.login;

import android.widget.EditText;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

/**
 * 登录过程中的活动
 */
public interface LoginContract {
    interface View extends BaseView{// 视图内容展示

        void toMainActivity();

        void setLoginEnable(boolean enable);

        void setVerCodeEnable(boolean enable);

        void setVerCodeText(String text);

        void showMobile(String mobile);
    }

    public interface Presenter extends BasePresenter<View> {// 模块逻辑处理

        void initData();

        void login(String text);

        void verifyVerCode(EditText etPhone, EditText etVerCode);

        void getVerCode(EditText etPhone);
    }
}
