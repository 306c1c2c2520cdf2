/*
 * Drives the phone-and-code login screen. Views are bound through xUtils annotations, and a
 * LoginPresenter is created in initViewsAndEvents to receive the clicks. The presenter calls back
 * through the LoginContract.View methods to toggle and relabel buttons and, at the end, to open
 * MainActivity. Two text watchers keep the code button enabled only for an 11-character phone with
 * no countdown running, and the login button only for an 11-character phone plus a 6-character
 * code. Storage, camera and audio permissions are requested on resume at most once per instance,
 * and again when the isLogOut extra marks a forced logout, which also wakes the device and shows a
 * warning.
 */
package com.ixsatia.community.ui.activity.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.ui.activity.login.agreement.AgreementActivity;
import com.ixsatia.community.ui.activity.main.MainActivity;
import com.ixsatia.community.ui.base.AbsBaseActivity;
import com.ixsatia.community.ui.widget.DialogFactory;
import com.ixsatia.community.util.ScreenUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends AbsBaseActivity implements LoginContract.View {
    @ViewInject(R.id.title_bar)
    private View rlTop;
    @ViewInject(R.id.tv_top_title)
    private TextView tvTopTitle;         // "登录"
    @ViewInject(R.id.et_phone)
    private EditText etPhone;            // 手机号输入框
    @ViewInject(R.id.et_vercode)
    private EditText etVerCode;          // 验证码输入框
    @ViewInject(R.id.btn_code)
    private Button btnVerCode;           // 获取验证码
    @ViewInject(R.id.btn_login)
    private Button btnLogin;             // 登录

    private LoginPresenter mPresenter;   // presenter
    /**
     * Starts false for each new instance of the activity and is never reset, so a denial is not
     * asked again until the activity is recreated.
     */
    private boolean mPermissionAsked;    // 本界面已请求过权限：拒绝后不在每次恢复时重复请求

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e("唤醒屏幕并解锁");
        // Runtime permissions only exist from API 23. Below that they are granted at install, so
        // nothing is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkSDPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int checkCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int checkRecordAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            // One missing permission is enough to trigger the request, but all three are asked for
            // together under request code 1.
            if (!mPermissionAsked && (checkSDPermission != PackageManager.PERMISSION_GRANTED ||
                    checkCameraPermission != PackageManager.PERMISSION_GRANTED ||
                    checkRecordAudioPermission != PackageManager.PERMISSION_GRANTED)) {
                // Set before the request because the permission dialog pauses the activity and
                // dismissing it calls onResume again. Without the flag, a denial would loop
                // straight into another request.
                mPermissionAsked = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1);
            }
        }

    }

    @Override
    protected void initViewsAndEvents() {
        // Must exist before the enable checks below read isGettingVerCode. Its constructor may
        // pre-fill etPhone through showMobile before any watcher is attached, which is why the
        // initial button state is computed from the current text.
        mPresenter = new LoginPresenter(this);
        tvTopTitle.setText(R.string.login);
        // 输入手机号和验证码前按钮均不可点击状态
        btnVerCode.setEnabled(etPhone.getText().length() == 11 && !mPresenter.isGettingVerCode);
        btnLogin.setEnabled(etPhone.getText().length() == 11 && etVerCode.getText().toString().length() == 6);
        // 监听手机输入框
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so 10 characters disables both buttons and 11 enables the
                // code button unless a countdown is active. A 12th character disables it again.
                btnVerCode.setEnabled(s.length() == 11 && !mPresenter.isGettingVerCode);
                btnLogin.setEnabled(s.length()==11 && etVerCode.getText().toString().length() == 6);
            }
        });
        // 监听验证码输入框
        etVerCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Only the login button depends on the code length, so the code button is left
                // untouched here.
                btnLogin.setEnabled(etPhone.getText().length()==11 && s.length() == 6);
            }
        });

        // Defaults to false for a normal launch. Only a caller that puts true into the extra takes
        // the forced-logout path.
        boolean isLogOut=getIntent().getBooleanExtra("isLogOut",false);
        if(isLogOut){
            //单点登录发现账号在别处登录
            ScreenUtils.wakeUpAndUnlock(this);
            LogUtil.e("唤醒屏幕并解锁");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int checkSDPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int checkCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                int checkRecordAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                // This path neither reads nor sets mPermissionAsked.
                if (checkSDPermission != PackageManager.PERMISSION_GRANTED ||
                        checkCameraPermission != PackageManager.PERMISSION_GRANTED ||
                        checkRecordAudioPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1);
                }
            }
            // Shown after the permission request is issued, so the warning is raised in the same
            // call.
            DialogFactory.showWarningDialogAnywhere(this, "警告", "您的账号在别处登录");
        }

    }

    /**
     * 跳转到mainActivity
     */
    @Override
    public void toMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // The typed number is passed on as the phone extra. By this point login has already stored
        // the same number in DataManager.
        intent.putExtra("phone", etPhone.getText().toString());
        startActivity(intent);
        close();
    }

    @Override
    public void setLoginEnable(boolean enable) {
        btnLogin.setEnabled(enable);
    }

    @Override
    public void setVerCodeEnable(boolean enable) {
        btnVerCode.setEnabled(enable);
    }

    @Override
    public void setVerCodeText(String text) {
        btnVerCode.setText(text);
    }

    @Override
    public void showMobile(String mobile) {
        etPhone.setText(mobile);
    }

    /**
     * 点击事件处理
     */
    @Event(value = {R.id.btn_code, R.id.tv_agreement, R.id.btn_login})
    private void onClick(View view) {
        // The xUtils Event annotation wires these three view ids to this private method, so no
        // listeners are set in code.
        switch (view.getId()) {
            case R.id.btn_code:       // 获取验证码
                // The EditText itself is passed, so the presenter reads and validates the number
                // at click time.
                mPresenter.getVerCode(etPhone);
                break;
            case R.id.tv_agreement:   // 查看协议
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            case R.id.btn_login:
                // Starts the chain: verify the code, fetch the user, fetch the houses, fetch the
                // token, then toMainActivity.
                mPresenter.verifyVerCode(etPhone, etVerCode);// 判断验证码是否正确
                break;
        }
    }

}
