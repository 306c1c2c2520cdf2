/*
 * Reads the locally stored user and hands it to the attached view; the presenter makes no network
 * request of its own.
 */
package com.ixsatia.community.ui.fragment.my;

import android.content.Context;

import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.User;

import org.xutils.common.util.LogUtil;

public class MyPresenter implements MyContract.Presenter {

    private MyContract.View mView;

    public MyPresenter(Context context, MyContract.View view) {
        attachView(view);
    }

    @Override
    public void attachView(MyContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {

    }

    /**
     * Any failure, such as a missing local user, is only logged and leaves the view as it was; the
     * debug line prints the name and houses first.
     */
    @Override
    public void initData() {
        try {
            User user =  DataManager.getInstance().getLocalUser();
            LogUtil.d("qinlocalUser"+user.getName()+user.getHouses());
            mView.updateInfo(user);
        }catch (Throwable e){
            LogUtil.e("获取本地数据失败！");
        }
    }
}
