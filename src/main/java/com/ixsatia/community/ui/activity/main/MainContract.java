/*
 * Defines the view and presenter roles for the main screen: the view switches between the tab
 * fragments, and the presenter handles data loading, Bluetooth device scanning and door opening.
 */
package com.ixsatia.community.ui.activity.main;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

import java.util.ArrayList;

/**
 * MainActivity Contract：
 */
public interface  MainContract {

    /**
     * The tab-switching methods that the main activity implements and calls from its radio group
     * handler.
     */
    interface  View extends BaseView {
        public void toIndexFragment();
        public void toAppointmentFragment();
        public void toKeyFragnent();
        public void toCommunityFragnent();
        public void toMyFragment();

    }

    interface Presenter extends BasePresenter<View> {

        public void initData();
        public void loadBLEDevice(ArrayList<String> list);
        public void loadUserAt();
        public void addBleCallBack();
        public void removeBleCallBack();
        public void stopScanDevice();
        public void onKeyOpenDoor();
        public void connect();


    }



}
