/*
 * Adapter that renders each Community as one row showing its name, reading from the list reference
 * passed to the constructor.
 */
package com.ixsatia.community.ui.activity.activity_my.addhouse.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.data.bean.Community;

import java.util.List;

/**
 * 社区列表；持有调用方的列表，数据变化后由调用方 notifyDataSetChanged
 */
public class CommunityListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Community> mCommunities;

    public CommunityListAdapter(Context context, List<Community> communities) {
        mInflater = LayoutInflater.from(context);
        mCommunities = communities;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be created and attached before any data
        // arrives.
        return mCommunities == null ? 0 : mCommunities.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommunities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; a new row is inflated only when the ListView has none to reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_community, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        tvName.setText(mCommunities.get(position).getName());
        return convertView;
    }
}
