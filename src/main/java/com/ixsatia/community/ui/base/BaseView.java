/*
 * Common UI operations that presenters call, implemented by AbsBaseActivity and AbsBaseFragment
 * through DialogFactory and ToastUtils.
 */
package com.ixsatia.community.ui.base;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 所有界面（Activity/Fragment）的公共接口，Presenter 通过它显示进度、消息和关闭界面
 */
public interface BaseView {

    void showProgress(String msg);

    void hideProgress();

    /**
     * 短提示（Toast）
     */
    void showMessage(String msg);

    void showErrorMessage(String title, String content);

    void showErrorMessage(String title, String content, SweetAlertDialog.OnSweetClickListener listener);

    void showSuccessMessage(String title, String content);

    /**
     * 关闭当前界面
     */
    void close();
}
