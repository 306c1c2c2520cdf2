/*
 * Lists the user's visitor appointments and opens either an appointment's details or the screens
 * that create new ones. The presenter is made in the constructor and asked to load in
 * initViewsAndEvents, and it returns the data through showAppointments to the inner adapter. The
 * add and key screens are started from the host Activity, so their results reach
 * MainActivity.onActivityResult, which can reload through getPresenter. A row click opens
 * AppointmentSuccessActivity with the appointment id and a community id taken from the house id.
 */
package com.ixsatia.community.ui.fragment.appointment_list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.data.bean.Appointment;
import com.ixsatia.community.ui.activity.activity_my.addappointment.AppointmentActivity;
import com.ixsatia.community.ui.activity.activity_my.addappointment.appointment_success.AppointmentSuccessActivity;
import com.ixsatia.community.ui.activity.activity_opendoor.key.KeyActivity;
import com.ixsatia.community.ui.activity.main.MainActivity;
import com.ixsatia.community.ui.base.AbsBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 预约标签：用户的访客预约列表，入口：添加预约、一键预约
 */
@ContentView(R.layout.fragment_appointment_list)
@SuppressLint({"ValidFragment"})
public class AppointmentListFragment extends AbsBaseFragment implements AppointmentListContract.View {

    @ViewInject(R.id.tv_top_title)
    private TextView tvTopTitle;
    @ViewInject(R.id.lv_appointment)
    private ListView lvAppointment;
    @ViewInject(R.id.tv_empty)
    private TextView tvEmpty;

    // Context passed to the constructor; every Intent this screen starts is built with it.
    private Context mContext;
    private AppointmentListPresenter mPresenter;
    // Starts with an empty list, so the ListView can be given the adapter before any data has
    // loaded.
    private AppointmentAdapter mAdapter = new AppointmentAdapter();

    public AppointmentListFragment(Context context) {
        mContext = context;
        // 构造时即创建，MainActivity.onActivityResult 可以随时调用 getPresenter().loadData()
        mPresenter = new AppointmentListPresenter(this);
    }

    public AppointmentListPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        tvTopTitle.setText("预约");
        // The empty view shows whenever the adapter has no rows, including before the first load
        // returns.
        lvAppointment.setEmptyView(tvEmpty);
        lvAppointment.setAdapter(mAdapter);
        mPresenter.loadData();
    }

    @Override
    public void showAppointments(List<Appointment> appointments) {
        mAdapter.setAppointments(appointments);
    }

    /**
     * 由 Activity 启动，结果回到 MainActivity.onActivityResult 后刷新列表
     */
    @Event({R.id.rl_add_appointment, R.id.rl_key})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_add_appointment:
                // Started through getActivity(), so the result is delivered to the Activity's
                // onActivityResult and not to this fragment.
                getActivity().startActivityForResult(new Intent(mContext, AppointmentActivity.class),
                        MainActivity.REQUEST_CODE_APPOINTMENT);
                break;
            case R.id.rl_key:
                getActivity().startActivityForResult(new Intent(mContext, KeyActivity.class),
                        MainActivity.REQUEST_CODE_APPOINTMENT_KEY);
                break;
        }
    }

    /**
     * 打开预约详情（访客密码），extra 与 AppointmentActivity.showDetail 相同
     */
    @Event(value = R.id.lv_appointment, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's current list; the id argument is not used.
        Appointment appointment = mAdapter.getItem(position);
        Intent intent = new Intent(mContext, AppointmentSuccessActivity.class);
        intent.putExtra("_id", appointment.get_id());
        String houseId = appointment.getHouseId();
        // The community id is the part of the house id before the first dash: e.g. "12-3-401"
        // gives "12", an id without a dash is passed whole, and a null house id sends null.
        intent.putExtra("communityId", houseId == null ? null : houseId.split("-")[0]);
        startActivity(intent);
    }

    class AppointmentAdapter extends BaseAdapter {
        /**
         * Not null at the start; setAppointments replaces it with whatever list the presenter
         * supplies.
         */
        private List<Appointment> mAppointments = new ArrayList<>();

        void setAppointments(List<Appointment> appointments) {
            mAppointments = appointments;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mAppointments.size();
        }

        @Override
        public Appointment getItem(int position) {
            return mAppointments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row gets a ViewHolder that is injected once and stored as the row's tag, and
            // recycled rows reuse it, so the views are not looked up on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appointment, parent, false);
                holder = new ViewHolder();
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Appointment appointment = getItem(position);
            holder.tvHouseName.setText(appointment.getShortname());
            holder.tvTime.setText(appointment.getTime());
            holder.tvCode.setText(appointment.getCode());
            return convertView;
        }
    }

    // Fields are bound by xUtils injection from each row's layout; the class is static, so a
    // holder keeps no reference to the fragment.
    static class ViewHolder {
        @ViewInject(R.id.tv_house_name)
        TextView tvHouseName;
        @ViewInject(R.id.tv_time)
        TextView tvTime;
        @ViewInject(R.id.tv_code)
        TextView tvCode;
    }
}
