/*
 * Edits the nickname in a text field, with a clear icon that is visible only while the field has
 * text and a save action in the top bar. The presenter fills the field through showNickName as
 * soon as it is constructed. Save hands the EditText to the presenter, which validates it, sends
 * it and closes the screen on success.
 */
package com.ixsatia.community.ui.activity.activity_my.userinfo.nickname;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.ui.base.AbsBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edit_nick_name)
public class EditNickNameActivity extends AbsBaseActivity implements EditNickNameContract.View {

    @ViewInject(R.id.rl_top_back)
    private RelativeLayout rlTopBack;
    @ViewInject(R.id.tv_top_title)
    private TextView tvTopTitle;
    @ViewInject(R.id.tv_top_save)
    private TextView tvSave;
    @ViewInject(R.id.iv_clear)
    private ImageView ivClear;

    @ViewInject(R.id.et_nickname)
    private EditText etNickName;

    private EditNickNamePresenter mPresenter;

    @Override
    protected void initViewsAndEvents() {
        rlTopBack.setVisibility(View.VISIBLE);
        tvTopTitle.setText(R.string.nickname);
        tvSave.setVisibility(View.VISIBLE);
        // The watcher also fires for setText calls, so both the initial fill and the clear button
        // update the icon.
        etNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the icon's layout space, so the field does not
                // shift as text appears and disappears.
                ivClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // Created after the watcher is registered so that the presenter's initial showNickName
        // call already shows the clear icon for a non-empty name.
        mPresenter = new EditNickNamePresenter(this);
    }

    @Event(value = {R.id.iv_clear, R.id.rl_top_back, R.id.tv_top_save})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_top_back:
                this.close();
                break;
            case R.id.tv_top_save:
                mPresenter.saveNickName(etNickName);
                break;
            case R.id.iv_clear:
                // Empties the field, and through the watcher this also hides the clear icon.
                etNickName.setText("");
                break;
        }
    }

    @Override
    public void showNickName(String nickName) {
        etNickName.setText(nickName);
    }

}
