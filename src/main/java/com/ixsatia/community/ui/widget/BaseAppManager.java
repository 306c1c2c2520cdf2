/*
 * Process-wide registry of open activities, created lazily on first getInstance under the class
 * lock. Callers add and remove activities themselves. clear finishes each registered activity that
 * is not already finishing, then empties the list. Every instance method is synchronized on the
 * single instance, so the list is only touched under that lock.
 */
package com.ixsatia.community.ui.widget;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理已打开的 Activity，退出登录或被挤下线时统一关闭
 */
public class BaseAppManager {
    private static BaseAppManager instance;
    private final List<Activity> mActivities = new ArrayList<>();

    private BaseAppManager() {
    }

    public static synchronized BaseAppManager getInstance() {
        if (instance == null) {
            instance = new BaseAppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * 关闭所有登记的 Activity
     */
    public synchronized void clear() {
        // Walks from the last added to the first, so the most recently opened activities are
        // finished first.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }
}
