/*
 * Contract for the house application screen. The view reports picker results and updates labels,
 * while the presenter holds the chosen community and house. The presenter checks existing
 * membership, looks up the house master, sends that master a push, and submits the application.
 */
package com.ixsatia.community.ui.activity.activity_my.addhouse;

import android.content.Intent;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

public interface AddHouseContract {
    /**
     * setCommunity is expected to call clearHouse so that a house from the previous community
     * cannot remain selected.
     */
    interface Presenter extends BasePresenter<View> {
        /**
         * 初始化数据
         */
        void initData();

        /**
         * 确认用户是否拥有该房屋
         */
        void isOwnHouse();

        /**
         * 获取房屋户主
         */
        void getHouseMaster();

        /**
         * 申请房屋推送
         *
         * @param masterId
         */
        void applyHousePush(String masterId);

        /**
         * 设置小区
         *
         * @param data
         */
        void setCommunity(Intent data);

        /**
         * 获取小区id
         *
         * @return
         */
        String getCommunityId();

        /**
         * 设置房屋
         *
         * @param data
         */
        void setHouse(Intent data);

        /**
         * 清空房屋
         */
        void clearHouse();
    }

    /**
     * Only updates labels. clearHouse restores the placeholder text, which the activity uses to
     * disable the apply button.
     */
    interface View extends BaseView {
        /**
         * 展示小区
         *
         * @param communityName
         */
        void showCommunity(String communityName);

        /**
         * 展示房屋
         *
         * @param houseName
         */
        void showHouse(String houseName);

        /**
         * 清空房屋
         */
        void clearHouse();
    }
}
