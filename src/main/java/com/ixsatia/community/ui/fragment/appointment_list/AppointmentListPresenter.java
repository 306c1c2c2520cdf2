/*
 * Fetches the signed-in user's appointments from the REST endpoint and hands them to the view. The
 * constructor attaches the view. loadData reads the local user from DataManager and sends an OkGo
 * GET filtered by that user's id. The callbacks either parse the JSON body with DataManager's Gson
 * into a list for showAppointments, or report a text through showMessage.
 */
package com.ixsatia.community.ui.fragment.appointment_list;

import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.Appointment;
import com.ixsatia.community.data.bean.User;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Response;

import org.xutils.common.util.LogUtil;

public class AppointmentListPresenter implements AppointmentListContract.Presenter {
    private AppointmentListContract.View mView;

    public AppointmentListPresenter(AppointmentListContract.View view) {
        attachView(view);
    }

    @Override
    public void attachView(AppointmentListContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {

    }

    @Override
    public void loadData() {
        User user = DataManager.getInstance().getLocalUser();
        // With no local user, no request is sent and the view receives neither data nor a message.
        if (user == null) {
            return;
        }
        OkGo.get("http://api.community.example/appointment")
                .params("filter[userId]", user.get_id())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String result, Call call, Response response) {
                        LogUtil.e(result);
                        try {
                            Appointment[] appointments = DataManager.getInstance().getGson().fromJson(result, Appointment[].class);
                            // Gson returns null for an empty body, which becomes an empty list, so
                            // showAppointments always gets a non-null list; copying out of
                            // Arrays.asList gives a resizable ArrayList.
                            mView.showAppointments(appointments == null ? new ArrayList<Appointment>()
                                    : new ArrayList<>(Arrays.asList(appointments)));
                        } catch (Exception e) {
                            // Any parse failure, such as a body that is a JSON object rather than
                            // an array, is printed and shown as a message instead of propagating
                            // out of the callback.
                            e.printStackTrace();
                            mView.showMessage("预约数据解析失败");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Network or HTTP failures reach the view only as this fixed message; the
                        // exception itself goes to the superclass handler.
                        mView.showMessage("获取预约列表失败");
                    }
                });
    }
}
