/*
 * Pairs the appointment success presenter with its view: the presenter reads the intent and
 * fetches data, and the view only displays the password and community name it is handed.
 */
package com.ixsatia.community.ui.activity.activity_my.addappointment.appointment_success;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

public interface AppointmentSuccessContract {
    interface Presenter extends BasePresenter<View>{
        /**
         * 初始化数据
         */
        void initData();

        /**
         * 加载数据
         */
        void loadData();

        /**
         * 展示密码
         */
        void showAppointment();
    }

    interface View extends BaseView{
        /**
         * 展示密码
         * @param password
         */
        void showPassword(String password);

        /**
         * Called only when the community lookup returns at least one match; the first match's name
         * is passed.
         */
        void setCommunityName(String CommunityName);
    }
}
