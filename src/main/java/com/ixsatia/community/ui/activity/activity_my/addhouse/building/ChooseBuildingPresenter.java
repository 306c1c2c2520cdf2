/*
 * Drives a two-level pick. It first loads the buildings whose id starts with the community id from
 * the launching Intent. When one is tapped, it loads the houses whose id starts with that
 * building's id into the same adapter. A tap on a house returns it to the caller as the "building"
 * extra with RESULT_OK and closes the screen. The adapter, both lists and the chosen building are
 * shared between the load callbacks and chooseBuilding, so a house tap relies on mBuilding having
 * been set by the earlier building tap.
 */
package com.ixsatia.community.ui.activity.activity_my.addhouse.building;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.Building;
import com.ixsatia.community.data.http.HttpManager;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class ChooseBuildingPresenter implements ChooseBuildingContract.Presenter {
    private ChooseBuildingContract.View mView;
    private Activity mActivity;
    private BuildingListAdapter mAdapter;
    private List<Building> mBuildings;
    private List<Building> mHouses;
    private String mCommunityId;
    private Building mBuilding, mHouse;

    /**
     * Order matters here: the view must be attached before initData uses it, and initData must
     * read the community id before loadBuilding builds its filter. The cast requires the view to
     * be an Activity.
     */
    public ChooseBuildingPresenter(ChooseBuildingContract.View view){
        mActivity = (Activity)view;
        attachView(view);
        initData();
        loadBuilding();
    }

    @Override
    public void attachView(ChooseBuildingContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {

    }

    @Override
    public void initData() {
        mBuildings = new ArrayList<>();
        mAdapter = new BuildingListAdapter((Context)mView, mBuildings);

        mView.setAdapter(mAdapter);

        mCommunityId = mActivity.getIntent().getStringExtra("communityId");
    }

    @Override
    public void loadBuilding() {
        Map<String, String> params = new HashMap<>();
        // This is an anchored prefix match on ids. For community id "c1" the pattern is "^c1-",
        // which matches "c1-3" but not "c10-3".
        params.put("filter[_id][$regex]","^"+mCommunityId+"-");

        HttpManager.getInstance().getBuilding(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String rs) {
                LogUtil.e(rs);
                Type type = new TypeToken<ArrayList<Building>>(){}.getType();
                // The list is replaced rather than filled in place, so the new list must be handed
                // to the adapter, and later tap positions index into this same mBuildings.
                mBuildings = DataManager.getInstance().getGson().fromJson(rs, type);
                mAdapter.setBuildings(mBuildings, false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mView.showErrorMessage("错误", "加载楼栋失败！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        }, params);
    }

    @Override
    public void loadHouse() {
        Map<String, String> params = new HashMap<>();
        // The same prefix rule one level down: houses are the records whose id starts with the
        // chosen building's id followed by a hyphen.
        params.put("filter[_id][$regex]","^"+mBuilding.get_id()+"-");

        HttpManager.getInstance().getHouse(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String rs) {
                LogUtil.e(rs);
                Type type = new TypeToken<ArrayList<Building>>(){}.getType();
                mHouses = DataManager.getInstance().getGson().fromJson(rs, type);
                mAdapter.setBuildings(mHouses, true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mView.showErrorMessage("错误", "加载房屋失败！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        }, params);
    }

    @Override
    public void chooseBuilding(int position){
        if(mAdapter.isHouse()){
            mHouse = mHouses.get(position);
            // The stored name joins the building and house names with no separator; for example,
            // building "B2" and house "101" give "B2101".
            mHouse.setShortname(mBuilding.getName()+mHouse.getName());
            Intent data = new Intent();
            data.putExtra("building", mHouse);
            mActivity.setResult(Activity.RESULT_OK, data);
            mView.close();
        }else{
            // The chosen building is kept so that a later house tap can build its name, and
            // loadHouse takes its id prefix from it.
            mBuilding = mBuildings.get(position);
            loadHouse();
        }
    }
}
