/*
 * Screen with one-tap buttons to book a visit and to open a nearby Bluetooth door lock.
 * KeyPresenter, built in initViewsAndEvents, does the work. The lock result listener is registered
 * in onResume and reports back through this view's messages. A successful booking opens
 * AppointmentSuccessActivity for a result, and an OK result from it closes this screen and passes
 * OK on to this screen's caller.
 */
package com.ixsatia.community.ui.activity.activity_opendoor.key;

import android.content.Intent;
import android.view.View;

import com.ixsatia.community.R;
import com.ixsatia.community.ui.activity.activity_my.addappointment.appointment_success.AppointmentSuccessActivity;
import com.ixsatia.community.ui.base.AbsBaseActivity2;
import com.ixsatia.community.ui.widget.StatusBarUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_key)
public class KeyActivity extends AbsBaseActivity2 implements KeyContract.View {

    /**
     * Request code for the booking success screen, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_SUCCESS = 1;

    private KeyPresenter mPresenter;

    @Override
    protected void initViewsAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.bg_tran_white);


        mPresenter = new KeyPresenter(this);

    }

    @Event(value = {R.id.iv_appointment, R.id.iv_open, R.id.iv_close})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_appointment:
                mPresenter.oneKeyAppoint();
                break;
            case R.id.iv_open:
                // Starts the unlock and closes at once; the lock answers later through the
                // presenter's callback.
                mPresenter.oneKeyOpenDoor();
                close();
                break;
            case R.id.iv_close:
                close();
                break;
        }
    }

    @Override
    public void showDetail(String _id, String communityId) {
        Intent intent = new Intent(this, AppointmentSuccessActivity.class);
        intent.putExtra("_id", _id);
        intent.putExtra("communityId", communityId);
        startActivityForResult(intent, REQUEST_CODE_SUCCESS);
    }

    @Override
    public void openDoor() {}

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume because the presenter drops its callback after each open
        // result.
        mPresenter.addBleCallBack();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void close() {
        super.close();

    }

    /**
     * 发起预约之后，返回到该页面的时候，就关闭界面。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves this screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SUCCESS:
                    setResult(RESULT_OK);
                    close();

                    break;
            }
        }
    }
}
