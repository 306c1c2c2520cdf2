/*
 * The presenter only stores the view it is given. The constructor attaches that view at once, and
 * detaching does nothing.
 */
package com.ixsatia.community.ui.activity.login.agreement;

public class AgreementPresenter implements AgreementContract.Presenter{

    private AgreementContract.View mView;

    public AgreementPresenter(AgreementContract.View view){
        attachView(view);
    }
    @Override
    public void attachView(AgreementContract.View view) {
        mView=view;
    }

    @Override
    public void detachView() {

    }
}
