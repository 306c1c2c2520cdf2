/*
 * Runs the visitor appointment screen and passes every user action to an AppointmentPresenter. The
 * presenter calls back into the view methods here to fill in the house and date labels, build the
 * house picker and open the success page. The submit button is enabled only while neither label
 * shows its prompt text, which a text watcher on each label checks. When the success page returns
 * RESULT_OK, this screen passes RESULT_OK to its own caller and closes.
 */
package com.ixsatia.community.ui.activity.activity_my.addappointment;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.ui.activity.activity_my.addappointment.appointment_success.AppointmentSuccessActivity;
import com.ixsatia.community.ui.base.AbsBaseActivity;
import com.zh.dialog.iosDialog.widget.ActionSheetDialog;
import com.zh.dialog.iosDialog.widget.CustomAlertDialog;
import com.zh.dialog.wheel.wheelview.ScreenInfo;
import com.zh.dialog.wheel.wheelview.WheelMain;

import java.util.Calendar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description : 访客预约
 */
@ContentView(R.layout.activity_appointment)
public class AppointmentActivity extends AbsBaseActivity implements AppointmentContract.View{

    @ViewInject(R.id.rl_top_back)
    private RelativeLayout rlTopBack;
    @ViewInject(R.id.tv_top_title)
    private TextView tvTopTitle;

    @ViewInject(R.id.tv_house)
    private TextView tvHouse;
    @ViewInject(R.id.tv_date)
    private TextView tvDate;
    @ViewInject(R.id.cb_repeat)
    private CheckBox cbRepate;
    @ViewInject(R.id.btn_appointment)
    private Button btnAppointment;
    /**
     * Created at the end of initViewsAndEvents. Its constructor at once writes the current date
     * and the default house into the labels.
     */
    private AppointmentPresenter mPresenter;
    /**
     * Request code for the success page; onActivityResult acts only on this code.
     */
    private static final int REQUEST_CODE_SUCCESS = 1;

    @Override
    protected void initViewsAndEvents() {
        rlTopBack.setVisibility(View.VISIBLE);
        tvTopTitle.setText(R.string.visitors_appoinment);

        // The watchers are attached before the presenter exists, so the labels the presenter sets
        // in its constructor already update the button state.
        tvDate.addTextChangedListener(new Watcher());
        tvHouse.addTextChangedListener(new Watcher());
        mPresenter = new AppointmentPresenter(this);
    }


    @Event({
            R.id.rl_top_back, R.id.rl_choose_house, R.id.rl_choose_date,
            R.id.btn_appointment
    })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_back:
                close();
                break;
            case R.id.rl_choose_house:      // 选择房屋
                mPresenter.chooseHouse();
                break;
            case R.id.rl_choose_date:       // 选择时间
                alertDateDialog();
                break;
            case R.id.btn_appointment:
                // The checkbox itself is passed, and the presenter reads its checked state only at
                // submit time.
                mPresenter.appointPassword(cbRepate);
                break;
        }
    }

    /**
     * 房屋选择
     */
    @Override
    public void alertHouseDialog() {
        final ActionSheetDialog dialog = new ActionSheetDialog(this).builder();
        dialog.setTitle("请选择房屋");
        // The presenter adds one sheet item per house in its list, through setSheetDialogAction,
        // before the dialog is shown.
        mPresenter.addHouse(dialog);
        dialog.show();
    }

    /**
     * 显示当前房屋
     */
    @Override
    public void showHouse(String house) {
        tvHouse.setText(house);
    }

    /**
     * 进入预约详情页面
     */
    @Override
    public void showDetail(String _id, String communityId) {
        Intent intent = new Intent(this, AppointmentSuccessActivity.class);
        intent.putExtra("_id", _id);
        intent.putExtra("communityId",communityId);
        // Using startActivityForResult lets onActivityResult close this screen once the success
        // page reports RESULT_OK.
        startActivityForResult(intent, REQUEST_CODE_SUCCESS);

    }

    /**
     * 添加多个房屋列入选择框
     */
    @Override
    public void setSheetDialogAction(ActionSheetDialog dialog, String strItem, final int which) {
        // The listener's own which parameter shadows the outer one, so the house chosen comes from
        // the index the dialog reports on click. setChoosedHouse subtracts one from that index.
        dialog.addSheetItem(strItem, ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mPresenter.setChoosedHouse(which);
                    }
                });
    }

    /**
     * 弹出日期选择框
     */
    private void alertDateDialog() {
        View timepickerView = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        final WheelMain wheelMain = new WheelMain(timepickerView, false);
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The picker is seeded with today's year, Calendar's zero-based month and the day of the
        // month.
        wheelMain.initDateTimePicker(year, month, day);
        final CustomAlertDialog dialog = new CustomAlertDialog(this).builder();
        dialog.setView(timepickerView)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog stays open on a rejected date; verifyDate dismisses it only
                        // when the chosen time is accepted.
                        mPresenter.verifyDate(wheelMain.getTime(), dialog);
                    }
                })
                .setTitle("请选择预约时间")
        .show();

    }

    /**
     * 设置选择日期
     */
    @Override
    public void showDate(String date) {
        tvDate.setText(date);
    }

    /**
     * 为TextView添加监听器，只有当两个控件都不是提示文字时，才可以访问按钮点击
     */
    class Watcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each watcher checks both labels, so a change to either one re-evaluates the button.
            // For example, a chosen house with the date still showing its prompt keeps the button
            // disabled.
            if (!tvHouse.getText().toString().equals(getString(R.string.please_choose_house))
                    && !tvDate.getText().toString().equals(getString(R.string.please_choose_appointment_time))) {
                btnAppointment.setEnabled(true);
            } else {
                btnAppointment.setEnabled(false);
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled success page, leaves this screen open.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CODE_SUCCESS:
                        // Passes RESULT_OK on to this screen's caller before closing.
                        setResult(RESULT_OK);
                        close();
                        break;
                }
                break;
        }
    }
}
