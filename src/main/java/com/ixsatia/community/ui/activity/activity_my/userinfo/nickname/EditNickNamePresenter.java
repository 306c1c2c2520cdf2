/*
 * Loads the stored user into the nickname editor and saves an edited nickname first to the server,
 * then to local storage. mUser is shared by initData and saveNickName and is read once, at
 * construction. A successful save updates the stored user, which the settings screen reads again
 * in its onResume.
 */
package com.ixsatia.community.ui.activity.activity_my.userinfo.nickname;

import android.content.Context;
import android.widget.EditText;

import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.data.http.HttpManager;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class EditNickNamePresenter implements EditNickNameContract.Presenter {

    private EditNickNameContract.View mView;
    private Context mContext;
    private User mUser;

    public EditNickNamePresenter(EditNickNameContract.View view) {
        attachView(view);
        // Loads the user right away; if this fails mUser stays null and saving shows the failure.
        initData();
    }

    @Override
    public void initData() {
        try {
            mUser = DataManager.getInstance().getLocalUser();
            mView.showNickName(mUser.getNickname());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void saveNickName(EditText etNickName) {
        // Captured as a final local so that the success callback stores exactly the text that was
        // submitted.
        final String nickname = etNickName.getText().toString();
        // Checks run in order: empty text first, then a missing user, and only then the request.
        // Text made only of spaces counts as non-empty and is sent.
        if (nickname.length() == 0) {
            mView.showErrorMessage("格式错误", "昵称不能为空");
        } else if (mUser == null) {
            mView.showErrorMessage("失败", "保存昵称失败！");
        } else {
            mView.showProgress("正在保存...");
            Map<String, String> map = new HashMap();
            // The server identifies the user by _id, so this relies on mUser coming from initData.
            map.put("_id", mUser.get_id());
            map.put("nickname", etNickName.getText().toString());
            HttpManager.getInstance().updateUser(new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // The local copy is updated only here. On error the stored user keeps the old
                    // nickname, and the screen stays open.
                    mView.hideProgress();
                    LogUtil.e(s);
                    mView.close();
                    mUser.setNickname(nickname);
                    DataManager.getInstance().setLocalUser(mUser);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    mView.hideProgress();
                    mView.showErrorMessage("失败", "保存昵称失败！");
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            }, map);
        }
    }

    @Override
    public void attachView(EditNickNameContract.View view) {
        mView = view;
        // The cast throws ClassCastException unless the view is a Context, such as the activity.
        mContext = (Context) view;
    }

    @Override
    public void detachView() {

    }
}
