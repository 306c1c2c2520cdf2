/*
 * Runs a background service that listens for the system's once-a-minute time tick and passes each
 * tick to a ScanLoginReceiver. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it exists only while the service does.
 */
package com.ixsatia.community.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ixsatia.community.data.receiver.ScanLoginReceiver;

import org.xutils.common.util.LogUtil;

/**
 * 守护服务：由 GuarderReceiver 在未运行时启动，被系统回收后自动重启（START_STICKY），
 * 运行期间把每分钟的 TIME_TICK 交给 ScanLoginReceiver 计数。
 */
public class GuarderService extends Service {
    private ScanLoginReceiver mScanLoginReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e("GuarderService开启了");
        mScanLoginReceiver = new ScanLoginReceiver();
        // Android delivers TIME_TICK only to receivers registered in code, so it cannot be
        // declared in the manifest.
        registerReceiver(mScanLoginReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mScanLoginReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
