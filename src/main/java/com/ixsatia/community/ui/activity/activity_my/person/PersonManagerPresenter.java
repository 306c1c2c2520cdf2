/*
 * Builds the house and member data for the person-management screen. The constructor attaches the
 * view and then runs initData, loadLocalData and loadNetData in that order, because the load
 * methods feed the adapter that initData creates. The network result is saved locally and then
 * read back through loadLocalData, so the list always shows the stored copy. Network errors are
 * ignored, and the local data stays on screen.
 */
package com.ixsatia.community.ui.activity.activity_my.person;

import android.content.Context;

import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.House;
import com.ixsatia.community.data.bean.Member;
import com.ixsatia.community.data.http.HttpManager;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class PersonManagerPresenter implements PersonManagerContract.Presenter {

    private PersonManagerContract.View mView;
    private Context mContext;
    private List<House> mHouses;
    private ExpandableListViewAdapter mAdapter;

    public PersonManagerPresenter(PersonManagerContract.View view) {
        attachView(view);
        // The view must also be a Context, such as the activity, or this cast throws.
        mContext = (Context) view;

        initData();
        loadLocalData();
        loadNetData();
    }

    @Override
    public void attachView(PersonManagerContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
    }

    @Override
    public void initData() {
        mHouses = new ArrayList<>();
        LogUtil.e("" + mHouses);
        mAdapter = new ExpandableListViewAdapter(mContext, mHouses, mView);
        mView.setAdapter(mAdapter);
    }

    @Override
    public void loadLocalData() {
        List<Member> memberList = DataManager.getInstance().getHouseMembersFromLocal();
        if (memberList != null) {
            List<House> houseList = new ArrayList<>();
            // Maps a house id to its index in houseList
            Map<String, Integer> map = new HashMap<>();
            // Members are grouped by _id in order of first appearance: ids h1, h2, h1 give two
            // houses, with h1 holding the first and third members in that order. The first member
            // of each house becomes its master in the adapter.
            for (int i = 0; i < memberList.size(); i++) {
                LogUtil.e(map.get(memberList.get(i).get_id()) + "");
                Member data = memberList.get(i);
                // A fresh House is made on every pass but is replaced by the existing one when the
                // id was already seen.
                House house = new House();
                Integer position = map.get(data.get_id());
                if (position == null) {
                    house.setShortname(data.getShortname());
                    house.set_id(data.get_id());
                    house.setMembers(new ArrayList<Member>());
                    houseList.add(house);
                    map.put(data.get_id(), houseList.size() - 1);
                } else {
                    house = houseList.get(position);
                }
                house.getMembers().add(data);
            }

            mAdapter.setData(houseList);
            LogUtil.e(DataManager.getInstance().getGson().toJson(houseList));
        }
    }

    @Override
    public void loadNetData() {

        Map<String, String> params = new HashMap<>();
        // Needs the local user to be loaded, since its id selects whose houses to fetch.
        params.put("userId", DataManager.getInstance().getLocalUser().get_id());
        HttpManager.getInstance().getHouseMembers(new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Type listType = new TypeToken<ArrayList<Member>>() {
                }.getType();
                List<Member> list = DataManager.getInstance().getGson().fromJson(result, listType);
                LogUtil.e(list + "");
                // Saves first, then reloads from local storage; setData also clears any open swipe
                // row.
                DataManager.getInstance().saveHouseMemberToLocal(list);
                loadLocalData();
            }
        }, params);
    }
}
