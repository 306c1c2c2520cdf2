/*
 * Pairs a view that loads and reports a web page URL with a presenter that supplies its starting
 * page.
 */
package com.ixsatia.community.ui.fragment.community;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

public interface CommunityContract {
    interface View extends BaseView {
        void showUrl(String url);
        String getCurrentUrl();
    }

    interface Presenter extends BasePresenter<CommunityContract.View> {
        void initData();
    }
}
