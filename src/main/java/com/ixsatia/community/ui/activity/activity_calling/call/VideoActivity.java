/*
 * Shows the incoming video call screen. It builds a VideoPresenter that registers a receiver,
 * stops RefreshThread's loop, and then lets the presenter drive the screen through the
 * VideoContract.View methods that show or hide the answer, open-door, caller and video controls.
 * Clicks are passed to the presenter, except accept, which hands the phoneNumber extra to
 * VideoCallingActivity and closes this screen. The receiver is unregistered in onDestroy, where
 * the ringing is also stopped.
 */
package com.ixsatia.community.ui.activity.activity_calling.call;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.service.RefreshThread;
import com.ixsatia.community.ui.activity.main.MainActivity;
import com.ixsatia.community.ui.base.AbsBaseActivity;
import com.ixsatia.community.ui.widget.StatusBarUtil;
import com.ixsatia.community.util.ScreenUtils;
import com.lanlevio.api.UCSCall;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_video)
public class VideoActivity extends AbsBaseActivity implements VideoContract.View {
    private VideoPresenter mPresenter;
    /**
     * Kept on the activity instance, so a recreated screen starts at false and may ask for the
     * permissions again.
     */
    private boolean permissionRequested = false;
    @ViewInject(R.id.img_video_accept)
    private ImageView imgVideoAccept;
    @ViewInject(R.id.img_video_hungup)
    private ImageView imgVideoHungup;
    @ViewInject(R.id.tv_hangup)
    private TextView tvHangup;
    @ViewInject(R.id.tv_answer)
    private TextView tvAnswer;
    @ViewInject(R.id.tv_from_place)
    private TextView tvFromPlace;
    @ViewInject(R.id.tv_open)
    private TextView tvOpen;
    @ViewInject(R.id.img_video_opendoor)
    private ImageView imgVideoOpenDoor;
    @ViewInject(R.id.localVideo)
    private LinearLayout localVideo;
    @ViewInject(R.id.remotelayout)
    private LinearLayout remotelayout;
    public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;

    @Override
    protected void initViewsAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.bg_status_tran);
        mPresenter = new VideoPresenter(this);
        // This registration is paired with unRegisterReceiver in onDestroy.
        mPresenter.initRegisterReceiver();
        // Clearing the flag ends RefreshThread's loop.
        RefreshThread.getInstance().setRun(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only the first, so the screen is woken and unlocked each
        // time the call screen comes back to the front.
        ScreenUtils.wakeUpAndUnlock(this);//唤醒屏幕，并解锁
        LogUtil.e("唤醒屏幕并解锁");
        // Runtime permission checks exist only from API 23; below that, permissions are granted at
        // install and this block is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int audioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            // If any one of the three permissions is missing, all three are requested together
            // with request code 1, once per screen, so a denial is not asked again on the resume
            // that closes the dialog.
            if (!permissionRequested && (storagePermission != PackageManager.PERMISSION_GRANTED ||
                    cameraPermission != PackageManager.PERMISSION_GRANTED ||
                    audioPermission != PackageManager.PERMISSION_GRANTED)) {
                permissionRequested = true;
                // 申请存储、相机和录音权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1);
            }
        }
    }


    /**
     * The open-door label and icon start hidden and appear only when the presenter calls this.
     */
    @Override
    public void showOpen() {
        tvOpen.setVisibility(View.VISIBLE);
        imgVideoOpenDoor.setVisibility(View.VISIBLE);
    }

    @Override
    public void showHangup() {

    }

    /**
     * INVISIBLE keeps the answer controls' layout space, so the other buttons keep their
     * positions.
     */
    @Override
    public void hiddenAnswer() {
        tvAnswer.setVisibility(View.INVISIBLE);
        imgVideoAccept.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hiddenReject() {

    }

    /**
     * Shows the remote video area and removes the caller label with GONE, so the label's space
     * goes to the video.
     */
    @Override
    public void hiddenBackground() {
        remotelayout.setVisibility(View.VISIBLE);
        tvFromPlace.setVisibility(View.GONE);
    }

    @Override
    public void showFromPlace(String from) {
        tvFromPlace.setText(from);
    }

    @Override
    public void initVideoSurfaceView(String s) {

    }

    /**
     * MainActivity is started before finish, so closing the call ends on the main screen.
     */
    @Override
    public void finishCallView() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void showVideo() {
        // Hands the remote and local containers to UCSCall so that it can place the two video
        // views inside them.
        UCSCall.initCameraConfig(this, remotelayout, localVideo);
    }



    /**
     * Every id listed here is routed to onClick; the three open-door ids tv_neteasy_open,
     * img_video_opendoor and tv_open all end in neteasyOpen.
     */
    @Event({R.id.tv_neteasy_open, R.id.tv_hangup, R.id.img_video_accept, R.id.img_video_opendoor, R.id.tv_answer, R.id.img_video_hungup, R.id.tv_open})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_neteasy_open:
                mPresenter.neteasyOpen();
                break;
            case R.id.tv_hangup:
                mPresenter.hangup();
                break;
            case R.id.img_video_hungup:
                mPresenter.reject();
                break;
            case R.id.img_video_accept:
                // The phoneNumber extra is copied from this activity's intent, so it is null in
                // VideoCallingActivity if the caller never set it.
                startActivity(new Intent(this, VideoCallingActivity.class).
                        putExtra("phoneNumber", getIntent().getStringExtra("phoneNumber")));
                finish();
                break;
            case R.id.img_video_opendoor:
                LogUtil.d("qin按下了开门按钮tv_open");
                mPresenter.neteasyOpen();
                break;
            case R.id.tv_answer:
                mPresenter.answer();
                break;
            case R.id.tv_open:
                LogUtil.d("qin按下了开门按钮tv_open");
                mPresenter.neteasyOpen();
                break;
        }
    }

    /**
     * Left empty, so the back key cannot close the call screen; only the call buttons and
     * finishCallView end it.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onAttachedToWindow() {
        // The flag is added before super.onAttachedToWindow runs.
        this.getWindow().addFlags(FLAG_HOMEKEY_DISPATCHED);
        super.onAttachedToWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is removed first, and any exception from stopRing is ignored so that
        // destroy still completes.
        mPresenter.unRegisterReceiver();
        try {
            mPresenter.stopRing();
        } catch (Exception e) {

        }
    }


}
