/*
 * Loads the cached local user, shows its sex on the view, and on save posts the user id and the
 * new sex to the server. Only after the server accepts does it update the user in memory and in
 * the local cache, so a failed save leaves both as they were. Construction attaches the view and
 * loads data at once, so the view must be ready to receive showSex.
 */
package com.ixsatia.community.ui.activity.activity_my.userinfo.sex;

import android.content.Context;
import android.widget.RadioButton;

import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.data.http.HttpManager;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class EditSexPresenter implements EditSexContract.Presenter {

    private EditSexContract.View mView;
    private Context mContext;

    private User mUser;

    public EditSexPresenter(EditSexContract.View view) {
        attachView(view);

        initData();
    }

    @Override
    public void initData() {
        try {
            mUser = DataManager.getInstance().getLocalUser();

            // A null local user throws here and is caught below, leaving mUser null; saveSex then
            // shows the failure.
            mView.showSex(mUser.isSex());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void saveSex(final RadioButton radioButton) {
        if (mUser == null) {
            mView.showErrorMessage("失败", "保存性别失败！");
            return;
        }
        mView.showProgress("正在保存...");

        Map<String,String> map = new HashMap<>();
        map.put("_id", mUser.get_id());
        // The flag is sent as text: a checked man button gives "true", and an unchecked one gives
        // "false".
        map.put("sex",radioButton.isChecked()+"");

        HttpManager.getInstance().updateUser(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                mView.hideProgress();
                LogUtil.e(s);
                mView.close();
                // The local copy changes only here, on success, so an error reply leaves the
                // cached sex as it was.
                mUser.setSex(radioButton.isChecked());
                DataManager.getInstance().setLocalUser(mUser);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                mView.hideProgress();
                mView.showErrorMessage("失败", "保存性别失败！");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        }, map);
    }

    @Override
    public void attachView(EditSexContract.View view) {
        this.mView = view;
        // The view must be a Context, such as the activity itself, or this cast throws
        // ClassCastException.
        this.mContext = (Context) view;
    }

    @Override
    public void detachView() {

    }
}
