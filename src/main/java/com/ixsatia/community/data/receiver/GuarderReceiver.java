/*
 * Starts GuarderService whenever any broadcast arrives and the service is not found in the
 * running-service list, matched by its class name.
 */
package com.ixsatia.community.data.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixsatia.community.MyApplication;
import com.ixsatia.community.service.GuarderService;

public class GuarderReceiver extends BroadcastReceiver {
    public GuarderReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("qin", "接收到广播" + intent.getAction());
        boolean isServiceRunning = false;
        ActivityManager manager = (ActivityManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the fully qualified class name string, so renaming or moving GuarderService
        // would stop it from matching; once a match sets the flag it stays true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if ("com.ixsatia.community.service.GuarderService".equals(service.service.getClassName()))
                isServiceRunning = true;
        if (!isServiceRunning) {
            Intent i = new Intent(context, GuarderService.class);
            context.startService(i);
        }
    }
}
