/*
 * Singleton that shows toasts with the application context from any thread. init must run before
 * the first show, because the static mContext is read at display time. show builds the toast
 * directly on the main thread and otherwise posts it to a main-looper handler.
 */
package com.ixsatia.community.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 应用级 Toast，可在任意线程调用
 */
public class ToastUtils {
    private static ToastUtils instance;
    private static Context mContext;
    /**
     * Bound to the main looper whichever thread first creates the singleton.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ToastUtils getInstance() {
        if (instance == null) {
            synchronized (ToastUtils.class) {
                if (instance == null)
                    instance = new ToastUtils();
            }
        }
        return instance;
    }

    public void showToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public void showToastS(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    private void show(final String msg, final int duration) {
        // Comparing loopers tells whether this is the main thread; other threads post, so the
        // toast is always built on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(mContext, msg, duration).show();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, msg, duration).show();
                }
            });
        }
    }
}
