/*
 * Fragment counterpart of AbsBaseActivity. It builds the view from annotations, then hands over to
 * the subclass, and implements BaseView against the hosting Activity.
 */
package com.ixsatia.community.ui.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixsatia.community.ui.widget.DialogFactory;
import com.ixsatia.community.util.ToastUtils;

import org.xutils.x;

/**
 * Fragment 基类：onCreateView 中注入 xUtils 注解的布局和控件，然后调用 initViewsAndEvents
 */
public abstract class AbsBaseFragment extends Fragment implements BaseView {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = x.view().inject(this, inflater, container);
        // Subclass setup runs after injection, so the injected views are ready, and before the
        // root view is returned to the framework.
        initViewsAndEvents(rootView);
        return rootView;
    }

    /**
     * 初始化控件和事件，此时控件已注入
     */
    protected abstract void initViewsAndEvents(View rootView);

    @Override
    public void showProgress(String msg) {
        // Dialogs are built on the host Activity, which serves as their Context.
        DialogFactory.showProgressDialog(getActivity(), msg);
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
        DialogFactory.showErrorDialog(getActivity(), title, content);
    }

    @Override
    public void showErrorMessage(String title, String content, SweetAlertDialog.OnSweetClickListener listener) {
        DialogFactory.showErrorDialog(getActivity(), title, content, listener);
    }

    @Override
    public void showSuccessMessage(String title, String content) {
        DialogFactory.showSuccessDialog(getActivity(), title, content, null);
    }

    @Override
    public void close() {
        // Closing a fragment screen finishes the whole host Activity, not just the fragment.
        getActivity().finish();
    }
}
