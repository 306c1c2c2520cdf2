/*
 * Declares the two sides of the appointment screen: the view methods the presenter calls to show
 * the house and date, build the house picker and open the result page, and the presenter methods
 * the view calls on clicks and picker choices.
 */
package com.ixsatia.community.ui.activity.activity_my.addappointment;

import android.widget.CheckBox;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;
import com.zh.dialog.iosDialog.widget.ActionSheetDialog;
import com.zh.dialog.iosDialog.widget.CustomAlertDialog;

import java.util.List;

/**
 * Description : 添加预约的主界面模块， 创建Presenter 与 View 的统一接口
 */
public interface AppointmentContract {

    /**
     * View 层接口
     */
    interface View extends BaseView {
        void alertHouseDialog();
        void showHouse(String house);
        void showDetail(String _id, String communityId);
        void setSheetDialogAction(ActionSheetDialog dialog, String strItem, int which);
        void showDate(String date);
    }


    /**
     *  Presenter 层接口
     */
    interface Presenter extends BasePresenter<View> {
        /**初始化日期与房屋数据**/
        void initData();

        /**
         * Fetches the user, then that user's house ids, then the matching houses, and refreshes
         * the list that feeds the picker.
         */
        void loadUser();

        void loadHouse(List<String> houses);

        void verifyDate(String date, CustomAlertDialog dialog);

        void addHouse(ActionSheetDialog dialog);
        void chooseHouse();
        /**
         * position is the picker's index, which the implementation treats as starting at 1.
         */
        void setChoosedHouse(int position);
        void setChooseDate(String date);
        /**
         * Reads the checkbox state at the moment of the call.
         */
        void appointPassword(CheckBox checkBox);
    }
}
