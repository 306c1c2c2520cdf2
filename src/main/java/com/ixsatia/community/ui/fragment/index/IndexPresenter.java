package com.ixsatia.community.ui.fragment.index;

public class IndexPresenter implements IndexContract.Presenter {
    private IndexContract.View mView;
    private String mCurrentUrl = "";

    /**
     * Construction attaches the view and immediately calls toIndex, so the view's WebView must
     * already be set up.
     */
    public IndexPresenter(IndexContract.View view) {
        attachView(view);
        initData();
    }

    @Override
    public void attachView(IndexContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {

    }

    @Override
    public void initData() {
        mView.toIndex();
    }
}
