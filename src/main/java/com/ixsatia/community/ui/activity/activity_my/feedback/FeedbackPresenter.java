/*
 * Sends the feedback text to the server and reports the outcome back to the view. The constructor
 * attaches the view first and then runs initData, so mView is set before anything uses it.
 * submitFeedback builds a form from the local user's id and the text box content and passes it
 * with a callback to HttpManager. On success the view shows a message and the box is cleared. On
 * failure an error message is shown.
 */
package com.ixsatia.community.ui.activity.activity_my.feedback;

import android.content.Context;
import android.widget.EditText;

import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.http.HttpManager;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

public class FeedbackPresenter implements FeedbackContract.Presenter {
    private Context mContext;
    private FeedbackContract.View mView;


    public FeedbackPresenter(FeedbackContract.View view) {
        attachView(view);
        initData();
    }

    @Override
    public void initData() {

    }

    @Override
    public void submitFeedback(EditText etFeedback) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", DataManager.getInstance().getLocalUser().get_id());
        map.put("context", etFeedback.getText().toString());
        HttpManager.getInstance().submitFeedback(new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                mView.hideProgress();
                mView.showSuccessMessage("成功","提交反馈成功！");
                mView.showFeedback("");
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                mView.hideProgress();
                String errorText = com.ixsatia.community.data.http.Error.getErrorType(throwable == null ? "" : throwable.toString());
                // When getErrorType returns null, a fixed failure message is used instead.
                if(errorText == null){
                    errorText = "提交反馈失败！";
                }
                mView.showErrorMessage("失败", errorText);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        }, map);
    }

    @Override
    public void attachView(FeedbackContract.View view) {
        mView = view;
        // The view must also be a Context, such as the activity, or this cast throws
        // ClassCastException.
        mContext = (Context) view;
    }

    @Override
    public void detachView() {

    }
}
