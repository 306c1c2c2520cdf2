/*
 * Screen where the user types feedback and submits it. Its views are bound by xUtils annotations,
 * and initViewsAndEvents shows the back control, sets the title, creates the presenter and watches
 * the text box. A tap on submit hands the EditText itself to FeedbackPresenter, which reads the
 * text and, once the server accepts it, calls showFeedback to put new text into the box.
 */
package com.ixsatia.community.ui.activity.activity_my.feedback;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.ui.base.AbsBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends AbsBaseActivity implements FeedbackContract.View {
    /*---------title----------*/
    @ViewInject(R.id.rl_top_back)
    private RelativeLayout rlTopBack;
    @ViewInject(R.id.tv_top_title)
    private TextView tvTopTitle;

    @ViewInject(R.id.et_feedback)
    private EditText etFeedback;
    @ViewInject(R.id.btn_submit)
    private Button btnFeefback;

    private FeedbackPresenter mPersenter;
    @Override
    protected void initViewsAndEvents() {
        rlTopBack.setVisibility(View.VISIBLE);
        tvTopTitle.setText(R.string.feedback);
        mPersenter = new FeedbackPresenter(this);
        etFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Submit is enabled only at ten or more characters: 9 keeps it disabled and 10
                // enables it. Because this runs after every change, the empty string set through
                // showFeedback after a successful submit turns the button off again.
                btnFeefback.setEnabled(editable.length() >= 10? true: false);
            }
        });
    }


    @Event(value = {R.id.rl_top_back, R.id.btn_submit},
            type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_top_back:
                close();
                break;
            case R.id.btn_submit:
                mPersenter.submitFeedback(etFeedback);
                break;
        }
    }

    @Override
    public void showFeedback(String feedback) {
        etFeedback.setText(feedback);
    }
}
