/*
 * Adapter that shows one row with the name of each Building in its list, and can be pointed at a
 * new list at any time.
 */
package com.ixsatia.community.ui.activity.activity_my.addhouse.building;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.data.bean.Building;

import java.util.List;

/**
 * 楼栋列表，选中楼栋后同一个列表显示该楼栋的房屋（isHouse 为 true）
 */
public class BuildingListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Building> mBuildings;
    /**
     * Tells which level the list currently shows; it is set only through setBuildings, together
     * with the list, and stays false until then.
     */
    private boolean isHouse;

    public BuildingListAdapter(Context context, List<Building> buildings) {
        mInflater = LayoutInflater.from(context);
        mBuildings = buildings;
    }

    /**
     * Keeps the given list reference rather than a copy, and redraws; a null list shows no rows,
     * because getCount treats it as empty.
     */
    public void setBuildings(List<Building> buildings, boolean isHouse) {
        mBuildings = buildings;
        this.isHouse = isHouse;
        notifyDataSetChanged();
    }

    public boolean isHouse() {
        return isHouse;
    }

    @Override
    public int getCount() {
        return mBuildings == null ? 0 : mBuildings.size();
    }

    @Override
    public Object getItem(int position) {
        return mBuildings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new row is inflated only when the ListView offers none to reuse,
        // and the name view is looked up on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_building, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        tvName.setText(mBuildings.get(position).getName());
        return convertView;
    }
}
