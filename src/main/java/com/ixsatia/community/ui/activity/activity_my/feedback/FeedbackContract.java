/*
 * Pairs the feedback view, which can only replace its text box content, with a presenter that
 * loads initial data and submits that text.
 */
package com.ixsatia.community.ui.activity.activity_my.feedback;

import android.widget.EditText;

import com.ixsatia.community.ui.base.BasePresenter;
import com.ixsatia.community.ui.base.BaseView;

public interface FeedbackContract {
    interface View extends BaseView{
        void showFeedback(String feedback);
    }

    interface Presenter extends BasePresenter<View>{
        void initData();
        void submitFeedback(EditText etFeedback);
    }
}
