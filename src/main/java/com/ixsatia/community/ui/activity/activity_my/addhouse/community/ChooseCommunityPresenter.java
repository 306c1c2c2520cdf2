/*
 * Loads communities page by page, filtered by a name pattern built from the search text, into one
 * list shared with the adapter. mIndex and mHasNext track the next page to ask for, and reset
 * returns them to page one. A request made while mHasNext is false only reports that everything is
 * loaded. Each request stamps mFlagtime, so only the latest request's response changes the list.
 * rebackResult returns the chosen community to the calling activity.
 */
package com.ixsatia.community.ui.activity.activity_my.addhouse.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.Community;
import com.ixsatia.community.data.http.HttpManager;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class ChooseCommunityPresenter implements ChooseCommunityContract.Presenter {
    private ChooseCommunityContract.View mView;
    private CommunityListAdapter mAdapter;
    private List<Community> mCommunities;
    /**
     * The next 1-based page to request; it advances only after a response says more pages exist.
     */
    private int mIndex;
    private boolean mHasNext;
    /**
     * For the keyword "park", the filter becomes ".*park.*", which matches names that contain it
     * anywhere.
     */
    private static final String regex = ".*<keyword>.*";
    /**
     * The start time of the most recent request. Each callback compares the time it captured
     * against this value to drop superseded responses.
     */
    private long mFlagtime;

    /**
     * Handles the delayed message that loadData posts when no pages remain, and stops the refresh
     * animation 100 ms after loadData returned early.
     */
    Handler mHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mView.setRefreshComplete();
        }
    };

    public ChooseCommunityPresenter(ChooseCommunityContract.View view){
        attachView(view);
        initData();
        loadData("");
    }
    @Override
    public void attachView(ChooseCommunityContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {

    }

    @Override
    public void initData() {
        mIndex = 1;
        mHasNext = true;
        mCommunities = new ArrayList<>();
        mAdapter = new CommunityListAdapter((Context)mView, mCommunities);

        mView.setAdapter(mAdapter);
        mView.setPullToRefreshMode();
    }

    @Override
    public void loadData( String keyword){
        if(!mHasNext){
            mView.showMessage("数据已全部加载");
            mHandle.sendEmptyMessageDelayed(0, 100);
            return;
        }

        final long currentTime = System.currentTimeMillis();
        // The page number is captured so the callback knows which page it received, even if mIndex
        // changes meanwhile. For example, typing "a" then "ab" sends two page-1 requests at times
        // t1 < t2, and only t2's response is applied.
        final int index = this.mIndex;
        mFlagtime = currentTime;
        Map<String, String> params = new HashMap<>();
        params.put("page[index]", index+"");
        params.put("filter[name][$regex]", regex.replace("<keyword>", keyword));

        HttpManager.getInstance().getCommunity(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String rs) {
                if(currentTime != mFlagtime){
                    LogUtil.e("当前请求不是最后一次请求的话直接return");
                    return;
                }
                LogUtil.e(rs);

                try {
                    JSONObject jo = new JSONObject(rs);
                    int count = jo.getInt("count");
                    LogUtil.e(count+"");
                    mView.setRefreshComplete();

                    // An empty result clears the list and stops paging, so a pull-up afterwards
                    // only shows the all-loaded message.
                    if (count == 0){
                        mCommunities.clear();
                        mHasNext = false;
                    }else{
                        LogUtil.e(index+"");
                        // Page one replaces the list and later pages append. A first response with
                        // hasNext true sets mIndex to 2, and the next pull-up fetches page 2 and
                        // adds its items.
                        if(index == 1) mCommunities.clear();

                        mHasNext = jo.getBoolean("hasNext");
                        if(mHasNext) mIndex = index + 1;
                        LogUtil.e(mHasNext+"");
                        Type type = new TypeToken<ArrayList<Community>>() {
                        }.getType();
                        LogUtil.e(jo.getJSONArray("items").toString());
                        ArrayList<Community> communities = DataManager.getInstance().getGson().fromJson(jo.getJSONArray("items").toString(), type);
                        mCommunities.addAll(communities);
                    }

                    // The adapter was built on mCommunities, so changing this list and notifying
                    // is enough to redraw it.
                    mAdapter.notifyDataSetChanged();

                }catch (Exception e){
                   // A body that is not JSON, or that lacks count, hasNext or items, ends here and
                   // shows the error message.
                   e.printStackTrace();
                   mView.showErrorMessage("错误", "加载社区失败！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A superseded request's failure only stops the spinner; a failure of the latest
                // request also shows an error.
                if(currentTime != mFlagtime){
                    LogUtil.e("当前请求不是最后一次请求的话直接return");
                    mView.setRefreshComplete();
                    return;
                }
                mView.setRefreshComplete();
                mView.showErrorMessage("错误", "加载社区失败！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        },params);
    }

    @Override
    public void rebackResult(int position) {
        // The position is an index into mCommunities, so the caller must already have removed the
        // list's header offset.
        Community community = mCommunities.get(position);
        Intent data = new Intent();
        data. putExtra("community", community);
        ((Activity)mView).setResult(Activity.RESULT_OK, data);
        LogUtil.e("qindata"+ community);
        mView.close();
    }

    @Override
    public void reset(){
        // Only the paging state is reset; the list itself is cleared when page one's response
        // arrives.
        mIndex = 1;
        mHasNext = true;
        LogUtil.e("set index="+ mIndex);
    }
}
