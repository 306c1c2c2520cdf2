/*
 * MVP contract pairing the appointment list screen with its presenter: the presenter loads the
 * data and passes it to the view through showAppointments.
 */
package com.ixsatia.community.ui.fragment.appointment_list;

import com.ixsatia.community.data.bean.Appointment;
import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

import java.util.List;

/**
 * 预约列表（首页"预约"标签）
 */
public interface AppointmentListContract {

    interface View extends BaseView {
        void showAppointments(List<Appointment> appointments);
    }

    interface Presenter extends BasePresenter<View> {
        /**
         * 从服务器加载当前用户的访客预约
         */
        void loadData();
    }
}
