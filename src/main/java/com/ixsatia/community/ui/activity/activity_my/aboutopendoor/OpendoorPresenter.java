/*
 * Stores the attached view and casts it to a Context in attachView, which requires the view to be
 * one; it has no other behavior.
 */
package com.ixsatia.community.ui.activity.activity_my.aboutopendoor;

import android.content.Context;

public class OpendoorPresenter implements OpendoorContract.Presenter{

    private OpendoorContract.View mView;
    private Context mContext;

    @Override
    public void attachView(OpendoorContract.View view) {
        mView = view;
        mContext = (Context)view;
    }

    @Override
    public void detachView() {

    }
}
