/*
 * Reads the version name through AppUtil and hands it to the attached view as soon as it is
 * constructed.
 */
package com.ixsatia.community.ui.activity.activity_my.about;

import android.content.Context;

import com.ixsatia.community.util.AppUtil;

public class AboutPresenter implements AboutContract.Presenter{

    private AboutContract.View mView;
    private Context mContext;

    public AboutPresenter(AboutContract.View view) {
        attachView(view);
        initData();
    }

    @Override
    public void initData() {
        String versionName = AppUtil.getVersionName(mContext);
        mView.showVersionName(versionName);
    }

    @Override
    public void attachView(AboutContract.View view) {
        mView = view;
        // The view must also be a Context, as AboutActivity is; otherwise this cast throws
        // ClassCastException.
        mContext = (Context)view;
    }

    @Override
    public void detachView() {

    }
}
