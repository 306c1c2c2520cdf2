/*
 * Declares the home-page view, which can load a URL, report its current URL and jump to its index
 * page, and the presenter that drives it.
 */
package com.ixsatia.community.ui.fragment.index;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

public interface IndexContract {
    interface View extends BaseView {
        void showUrl(String url);
        String getCurrentUrl();
        void toIndex();
    }

    interface Presenter extends BasePresenter<IndexContract.View> {
        void initData();
    }
}
