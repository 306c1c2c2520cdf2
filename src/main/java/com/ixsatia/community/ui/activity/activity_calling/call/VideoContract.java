/*
 * Declares the contract between the video-call screen and its presenter. The View shows or hides
 * the call controls, the caller's place and the video, and closes the page. The Presenter handles
 * ringing, answering, rejecting, hanging up, door opening, the device-name lookup and broadcast
 * registration.
 */
package com.ixsatia.community.ui.activity.activity_calling.call;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

public interface VideoContract {
    /**
     * VideoPresenter casts the object that implements this interface to Context and Activity, so
     * an implementation must be an Activity.
     */
    interface View extends BaseView {

        /**
         * 初始化本地和远程视图
         * @param contactName
         */
        void initVideoSurfaceView(String contactName);

        /**
         * 显示来自XX的来电
         * @param fromPlace
         */
        void showFromPlace(String fromPlace);
        /**
         * 显示视频通话
         */
        void showVideo();

        /**
         * 显示挂断按钮
         */
        void showHangup();

        /**
         * 显示开门按钮
         */
        void showOpen();

        /**
         * 隐藏接听按钮
         */
        void hiddenAnswer();

        /**
         * 隐藏拒绝按钮
         */
        void hiddenReject();

        /**
         * 关闭通话页面
         */
        void finishCallView();

        /**
         * 隐藏视频窗口背景
         */
        void hiddenBackground();
    }

    /**
     * VideoPresenter's constructor already calls attachView, initData, playRing and
     * initCallListener and registers its receiver, so unRegisterReceiver is the matching release.
     */
    interface Presenter extends BasePresenter<View> {
        /**
         * 传递相关数据进来，用以初始化界面
         */
        void initData();

        /**
         * 开门
         */
        void open();

        /**
         * 拒接
         */
        void reject();

        /**
         * 接听
         */
        void answer();

        /**
         * 挂断
         */
        void hangup();

        /**
         * 播放铃声提醒用户来电
         */
        void playRing();

        /**
         * 停止播放来电铃声
         */
        void stopRing();

        /**
         * 添加来电状态监听回调
         */
        void addCallStateChangeListener();

        /**
         * 根据deviceId 获取设备name,并在界面显示
         */
        void loadDeviceName();

        /**
         * 初始化通话监听器
         */
        void initCallListener();

        /**
         * 初始化广播 --监听网络状态，语音时长和对方状态 --语音广播可忽略
         */
        void initRegisterReceiver();

        /**
         * 解绑广播
         */
        void unRegisterReceiver();

        /**
         * 小区开门
         */
        void neteasyOpen();
    }
}
