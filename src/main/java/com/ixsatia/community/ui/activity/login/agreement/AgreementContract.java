/*
 * Declares an empty presenter and view contract for the agreement screen, adding nothing beyond
 * the base interfaces.
 */
package com.ixsatia.community.ui.activity.login.agreement;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

public interface AgreementContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {
    }
}
