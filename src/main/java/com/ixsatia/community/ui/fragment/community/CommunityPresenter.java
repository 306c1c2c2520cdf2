/*
 * Keeps the attached view and, from its constructor, tells it to load the portal's community index
 * page; detachView leaves the reference in place.
 */
package com.ixsatia.community.ui.fragment.community;

public class CommunityPresenter implements CommunityContract.Presenter {
    private CommunityContract.View mView;

    public CommunityPresenter(CommunityContract.View view) {
        attachView(view);
        initData();
    }

    @Override
    public void attachView(CommunityContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {

    }

    @Override
    public void initData() {
        mView.showUrl("http://www.community-portal.example/mobile/community/index.html");
    }
}
