/*
 * MVP contract for the one-tap key screen. The presenter loads the user's places and their
 * Bluetooth locks, opens a lock or books a visit, and manages the lock result callback. The view
 * shows booking details and reacts once the data is loaded.
 */
package com.ixsatia.community.ui.activity.activity_opendoor.key;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

import java.util.ArrayList;

public interface KeyContract {

    interface View extends BaseView {

        void showDetail(String appointment_id, String communityId);

        void openDoor();
    }


    interface Presenter extends BasePresenter<View> {

        void initData();

        void loadUserAt();

        void loadBLEDevice(ArrayList<String> atList);

        void oneKeyOpenDoor();

        void oneKeyAppoint();
        /**
         * 添加蓝牙回调
         */
        void addBleCallBack();

        void removeBleCallBack();

        /**
         * 停止扫描蓝牙设备
         */
        void stopScanDevice();
    }


}
