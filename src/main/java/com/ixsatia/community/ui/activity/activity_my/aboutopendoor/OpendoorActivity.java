/*
 * Runs the door-opening settings screen, keeping each toggle's state both in a boolean field and
 * in SharedPrefControl so it survives restarts. initViewsAndEvents sets up the header, presenter,
 * NotificationManager and preferences, then initData restores the saved toggles, and onClick flips
 * them. The shortcut toggle posts or cancels an ongoing notification that opens ShortCutActivity
 * and saves "1" or "2"; the screen-on toggle saves "true" or "false"; the desktop row opens a
 * confirm dialog that asks the launcher for a home-screen shortcut.
 */
package com.ixsatia.community.ui.activity.activity_my.aboutopendoor;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatia.community.MyApplication;
import com.ixsatia.community.R;
import com.ixsatia.community.ui.activity.activity_my.aboutopendoor.voiceopen.VoiceRegisterActivity;
import com.ixsatia.community.ui.activity.activity_opendoor.shortcut.ShortCutActivity;
import com.ixsatia.community.ui.base.AbsBaseActivity;
import com.ixsatia.community.util.PermissionUtil;
import com.ixsatia.community.util.SharedPrefControl;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_opendoor)
public class OpendoorActivity extends AbsBaseActivity implements OpendoorContract.View {

    private OpendoorPresenter mPresenter;

    //返回键
    @ViewInject(R.id.rl_top_back)
    private RelativeLayout rlTopBack;
    //标题
    @ViewInject(R.id.tv_top_title)
    private TextView tvTopTitle;

    //右边定义的图片是否打开
    @ViewInject(R.id.iv_shortcut)
    private ImageView ivShortcut;
    @ViewInject(R.id.iv_screen_on_opendoor)
    private ImageView ivScreenOnOpendoor;

    /**
     * Meaning is inverted: true means the shortcut notification is off, so the next tap turns it
     * on. It starts true, matching a missing or unknown saved value.
     */
    private boolean flagShortcut = true;
    private boolean flagDesktop = true;
    private boolean flagScreenOnOpendoor = true;

    private SharedPrefControl share;

    @Override
    protected void initViewsAndEvents() {
        rlTopBack.setVisibility(View.VISIBLE);
        tvTopTitle.setText(R.string.opendoor);
        mPresenter = new OpendoorPresenter();
        // Set here before any tap can reach showCzNotify or the cancel branch, both of which use
        // it.
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        share = new SharedPrefControl(this);
        initData();
    }

    //快捷开门用常驻通知栏做
    public NotificationManager mNotificationManager;
    /**
     * Shared id for posting and cancelling the shortcut notification; both calls must use the same
     * value.
     */
    int notifyId = 100;

    @ViewInject(R.id.rl_voice_open)
    RelativeLayout rlVoiceOpen;
    private void initData(){
        String authid = MyApplication.mAuth_id;
        // Without an auth id the voice-open row is hidden, so its tap case cannot be reached.
        if (TextUtils.isEmpty(authid)){
            rlVoiceOpen.setVisibility(View.GONE);
        }
        // The key holds "1" after the notification was shown and "2" after it was turned off; any
        // other value, including none, leaves flagShortcut at its default.
        String showNotify = share.getSPValue("showCzNotify", "showCzNotify");
        if (showNotify != null && !TextUtils.isEmpty(showNotify) && showNotify.equals("1")){
            ivShortcut.setImageResource(R.drawable.notice_open);
            flagShortcut = false;
        }
        String showNotifyNo = share.getSPValue("showCzNotify", "showCzNotify");
        if (showNotifyNo != null && !TextUtils.isEmpty(showNotifyNo) && showNotifyNo.equals("2")){
            ivShortcut.setImageResource(R.drawable.notice_close);
            flagShortcut = true;
        }
        // Only an explicit "false" disables the toggle, so a first run with nothing saved shows it
        // enabled.
        String screenOnOpendoor = share.getSPValue("screenOnOpendoor", "screenOnOpendoor");
        if (!TextUtils.isEmpty(screenOnOpendoor) && screenOnOpendoor.equals("false")){
            ivScreenOnOpendoor.setImageResource(R.drawable.notice_close);
            flagScreenOnOpendoor = false;
        }else {
            ivScreenOnOpendoor.setImageResource(R.drawable.notice_open);
            flagScreenOnOpendoor = true;
        }

    }

    @Event({R.id.rl_top_back,R.id.iv_shortcut, R.id.iv_screen_on_opendoor, R.id.rl_desktop, R.id.rl_voice_open})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.rl_top_back:
                close();
                break;
            case R.id.iv_shortcut:
                // Turning on: showCzNotify posts the notification and saves "1" itself, so only
                // the cancel branch writes the preference here.
                if (flagShortcut){
                    flagShortcut = false;
                    ivShortcut.setImageResource(R.drawable.notice_open);
                    showCzNotify();
                }else {
                    flagShortcut = true;
                    ivShortcut.setImageResource(R.drawable.notice_close);
                    // Removes only the shortcut notification, posted with notifyId.
                    mNotificationManager.cancel(notifyId);
                    share.setSPValue("showCzNotify", "showCzNotify", "2");
                }
                break;
            case R.id.iv_screen_on_opendoor:
                if (flagScreenOnOpendoor){
                    flagScreenOnOpendoor = false;
                    ivScreenOnOpendoor.setImageResource(R.drawable.notice_close);
                    share.setSPValue("screenOnOpendoor", "screenOnOpendoor", "false");
                    Toast.makeText(this, "已关闭亮屏开门", Toast.LENGTH_SHORT).show();
                }else {
                    flagScreenOnOpendoor = true;
                    ivScreenOnOpendoor.setImageResource(R.drawable.notice_open);
                    share.setSPValue("screenOnOpendoor", "screenOnOpendoor", "true");
                    Toast.makeText(this, "已开启亮屏开门", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_desktop:
                creatCut();
                break;
            case R.id.rl_voice_open:
                startActivity(new Intent(this, VoiceRegisterActivity.class));
                break;
        }
    }

    /**
     * Builds a custom confirmation dialog; confirm dismisses it before sending the shortcut
     * broadcast, cancel only dismisses, and the settings button leaves it open while
     * PermissionUtil.goToNormal runs.
     */
    private void creatCut() {
        final Dialog creatCutDialog = new Dialog(this, R.style.alert_dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_creat_shortcut, null);

        Button cancelBtn = view.findViewById(R.id.cancel_btn);
        Button confirmBtn = view.findViewById(R.id.confirm_btn);
        Button gotoSettingBtn = view.findViewById(R.id.goto_setting_btn);

        gotoSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtil.goToNormal(OpendoorActivity.this);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creatCutDialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creatCutDialog.dismiss();
                creatShortCut();
            }
        });
        creatCutDialog.setContentView(view);
        Window dialogWindow = creatCutDialog.getWindow();
        assert dialogWindow != null;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics();
        // Sizes the dialog from the screen: on a 1080x1920 display this gives 864 x 672 pixels
        // (0.8 of the width, 0.35 of the height, truncated by the int cast).
        lp.width = (int) (d.widthPixels * 0.8);
        lp.height = (int) (d.heightPixels * 0.35);
        dialogWindow.setAttributes(lp);
        creatCutDialog.show();
    }

    /**
     * Asks the launcher for a home-screen icon through the INSTALL_SHORTCUT broadcast; a launcher
     * that does not handle that action ignores it, and no result comes back here.
     */
    private void creatShortCut() {
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutintent.putExtra("duplicate", false);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "快捷开锁");
        Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.button_key);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        Intent intent = new Intent(getApplicationContext(), ShortCutActivity.class);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        sendBroadcast(shortcutintent);
    }

    /**
     * Posts the ongoing quick-open notification and records "1" so initData shows the toggle as on
     * next time.
     */
    public void showCzNotify() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        Intent in = new Intent(this, ShortCutActivity.class);
        // Tags launches from the notification with this extra; the desktop shortcut's intent
        // carries no extras.
        in.putExtra("notify","notify");
        // Request code 0 with no flags: a later call returns the existing PendingIntent for an
        // equal Intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this /*Context*/, 0 /*Request code*/, in, 0);
        //设置状态栏提示
        mBuilder.setSmallIcon(R.drawable.button_key,1)
                .setTicker("快捷开门通知栏")
                .setContentTitle("爱U社区")
                .setContentText("点击我就可以快速开门哦")
                .setContentIntent(pendingIntent);
        Notification mNotification = mBuilder.build();
        // Plain assignment replaces any flags the builder set; FLAG_ONGOING_EVENT keeps the
        // notification from being swiped away, so it stays until cancel(notifyId).
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        mNotification.defaults = Notification.DEFAULT_VIBRATE;
        mNotification.tickerText = "快捷开门通知栏";
        mNotification.when = System.currentTimeMillis();
        // Posting again with the same notifyId replaces the earlier notification rather than
        // adding a second one.
        mNotificationManager.notify(notifyId, mNotification);
        share.setSPValue("showCzNotify", "showCzNotify", "1");
    }

}
