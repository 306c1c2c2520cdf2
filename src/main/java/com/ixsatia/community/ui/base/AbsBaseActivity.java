/*
 * Common Activity base that connects each screen to the shared activity registry and to the app's
 * dialog and toast helpers. onCreate sets the order: register the Activity, inject the annotated
 * layout and views, then let the subclass set itself up. onDestroy removes the registration. The
 * BaseView methods forward to DialogFactory and ToastUtils, so presenters can drive any screen the
 * same way.
 */
package com.ixsatia.community.ui.base;

import android.app.Activity;
import android.os.Bundle;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixsatia.community.ui.widget.BaseAppManager;
import com.ixsatia.community.ui.widget.DialogFactory;
import com.ixsatia.community.util.ToastUtils;

import org.xutils.x;

/**
 * Activity 基类：注入 xUtils 注解的布局和控件后调用 initViewsAndEvents，
 * 并登记到 BaseAppManager，退出登录时统一关闭。
 */
public abstract class AbsBaseActivity extends Activity implements BaseView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseAppManager.getInstance().addActivity(this);
        // Must run before initViewsAndEvents, because it sets the content view and fills the
        // @ViewInject fields, which are null until then.
        x.view().inject(this);
        initViewsAndEvents();
    }

    /**
     * 初始化控件和事件，此时控件已注入
     */
    protected abstract void initViewsAndEvents();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseAppManager.getInstance().removeActivity(this);
    }

    @Override
    public void showProgress(String msg) {
        DialogFactory.showProgressDialog(this, msg);
    }

    @Override
    public void hideProgress() {
        DialogFactory.hideProgressDialog();
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.getInstance().showToastS(msg);
    }

    @Override
    public void showErrorMessage(String title, String content) {
        DialogFactory.showErrorDialog(this, title, content);
    }

    @Override
    public void showErrorMessage(String title, String content, SweetAlertDialog.OnSweetClickListener listener) {
        DialogFactory.showErrorDialog(this, title, content, listener);
    }

    @Override
    public void showSuccessMessage(String title, String content) {
        DialogFactory.showSuccessDialog(this, title, content, null);
    }

    @Override
    public void close() {
        // finish() only ends the Activity; its registry entry is removed later, in onDestroy.
        finish();
    }
}
