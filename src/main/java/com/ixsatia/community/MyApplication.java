/*
 * Runs the app's startup setup and holds process-wide state in static fields. `onCreate` stores
 * the instance first. Only in the process whose name equals the package name does it set up crash
 * reporting, xUtils, local data, push, sharing, the receivers, OkGo, LitePal and speech, and
 * register activity tracking. `ConnectionService` is started in every process. Static getters
 * lazily create the host user and the history list, `TopActivityName` follows the resumed
 * activity, and `initDefaultHouse` chains two requests that fill static fields on
 * `DefaultHouseBack`.
 */
package com.ixsatia.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.Community;
import com.ixsatia.community.data.bean.DefaultHouseBack;
import com.ixsatia.community.data.bean.GroupHisList;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.data.bean.XFUser;
import com.ixsatia.community.data.http.HttpManager;
import com.ixsatia.community.data.receiver.GuarderReceiver;
import com.ixsatia.community.data.receiver.ScreenActionReceiver;
import com.ixsatia.community.service.RefreshThread;
import com.ixsatia.community.ui.base.DatabaseContext;
import com.ixsatia.community.util.ShareUtil;
import com.ixsatia.community.util.SystemUtil;
import com.ixsatia.community.util.ToastUtils;
import com.ixsatia.community.yzx.service.ConnectionService;
import com.bugtags.library.Bugtags;
import com.bugtags.library.BugtagsOptions;
import com.google.gson.Gson;
import com.iflytek.cloud.SpeechUtility;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.store.PersistentCookieStore;
import com.umeng.analytics.MobclickAgent;

import java.util.logging.Level;

import org.litepal.LitePal;
import org.litepal.tablemanager.Connector;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class MyApplication extends MultiDexApplication {
    /**
     * Null until the first resume, then holds the local class name of the last resumed activity,
     * and becomes "" when that activity is destroyed.
     */
    public String TopActivityName;
    /**
     * Passed to `JPushInterface.setDebugMode` during startup.
     */
    private static final boolean isDebug = true;
    public static String mAuth_id;
    private static XFUser mXFUser;

    public static final String HIS_FILE_NAME = "HistoryFile";
    private static GroupHisList mHisList;

    /**
     * Assigned at the start of `onCreate`, so `getInstance` returns null before the application is
     * created.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Never returns null: after `setHostUser(null)`, the next call creates a new empty `XFUser`.
     */
    public static XFUser getHostUser() {
        if(mXFUser == null) {
            mXFUser = new XFUser();
        }
        return mXFUser;
    }

    public static void setHostUser(XFUser xfUser) {
        mXFUser = xfUser;
    }

    /**
     * Same lazy pattern as `getHostUser`: a null list is replaced by a new empty `GroupHisList`.
     */
    public static GroupHisList getmHisList() {
        if(mHisList == null) {
            mHisList = new GroupHisList();
        }
        return mHisList;
    }

    public static void setmHisList(GroupHisList mHisList) {
        MyApplication.mHisList = mHisList;
    }

    @Override
    public void onCreate() {
        // Set before any setup, so code that runs during the setup below can already reach the
        // instance.
        instance = this;
        super.onCreate();

        // Any other process of the app skips this block and only starts `ConnectionService`.
        if(inMainProcess()) {
            initBugTags();
            //initialize xUtils
            x.Ext.init(this);
            x.Ext.setDebug(true); // 是否输出debug日志

            ToastUtils.init(this);
            //initialize LocalData
            DataManager.init(this);
            JPushInterface.setDebugMode(isDebug);
            JPushInterface.init(this);
            //初始化分享
            ShareUtil.init(this);
            ScreenActionReceiver.getInstance().registerScreenActionReceiver(this);
            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
            ScreenActionReceiver.getInstance().registerScreenActionReceiver(this);
            RefreshThread.getInstance().reFreshDate();
            initReceiver();
            initOkHttp();

            // LitePal gets a `DatabaseContext` instead of this application, so its database access
            // goes through that context.
            DatabaseContext dbContext = new DatabaseContext(this);
            LitePal.initialize(dbContext);
            // Opening the database here makes LitePal create or upgrade its tables at startup, not
            // on first use.
            Connector.getDatabase();

            registerActivityListener();

            //讯飞语音SDK初始化
            StringBuffer param = new StringBuffer();
            param.append("appid="+getString(R.string.app_id));
            SpeechUtility.createUtility(getApplicationContext(), param.toString());
        }

        // Outside the main-process check, so every process of the app starts this service.
        startService(new Intent(this, ConnectionService.class));
    }

    /**
     * `versionCode` stays 0 if the package lookup fails, and it is still passed to Bugtags.
     */
    private void initBugTags() {
        int versionCode = 0;
        try {
            String pkName = getPackageName();
            versionCode = getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (Exception e) {

        }

        // `startAsync(false)` runs Bugtags setup on the calling thread, and the pattern "(.*)"
        // matches every request URL, so all network calls are tracked.
        BugtagsOptions options = new BugtagsOptions.Builder().
                trackingLocation(true).//是否获取位置
                trackingCrashLog(true).//是否收集崩溃
                trackingConsoleLog(true).//是否收集控制台日志
                trackingUserSteps(true).//是否收集用户操作步骤
                crashWithScreenshot(true).//收集崩溃时是否同时获取屏幕截图
                trackingAnr(true).//是否检测ANR
                trackingBackgroundCrash(true).//是否收集后台线程的异常
                versionCode(versionCode).
                trackingNetworkURLFilter("(.*)").//自定义网络请求跟踪的URL
                enableUserSignIn(true).//用户登录功能
                startAsync(false). //控制SDK初始化方法是否异步执行
                startCallback(null).
                remoteConfigDataMode(0).
                remoteConfigCallback(null).
                enableCapturePlus(false).
                extraOptions("BTGConsoleLogCapacityKey", 500).
                build();

        Bugtags.start("", this, 0, options);
    }

    /**
     * Only the resumed and destroyed callbacks do work; they keep `TopActivityName` in step with
     * the foreground activity.
     */
    private void registerActivityListener() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogUtil.d("dev" + ":activityName" + activity.getLocalClassName());
                TopActivityName = activity.getLocalClassName();
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // If A is resumed and then B, `TopActivityName` is B; destroying A leaves it
                // unchanged, and destroying B clears it to "".
                if (activity.getLocalClassName().equals(TopActivityName)) {
                    TopActivityName = "";
                }
            }

            @Override
            public void onActivityCreated(Activity activity,
                                          Bundle savedInstanceState) {

            }

        });
    }

    /**
     * The main process is named after the package. A null process name gives false, because
     * `equals(null)` returns false.
     */
    public boolean inMainProcess() {
        String packageName = getPackageName();
        String processName = SystemUtil.getProcessName(this);
        return packageName.equals(processName);
    }

    /**
     * Does nothing unless a local user with an `_id` exists. On success it stores the default
     * house id and then asks for the community name. Parse errors are swallowed, which leaves the
     * static fields as they were.
     */
    public void initDefaultHouse() {
        User user = DataManager.getInstance().getLocalUser();
        if(user == null || user.get_id() == null){
            return;
        }
        HttpManager.getInstance().getDefaultHouse(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    DefaultHouseBack defaultHouseBack = gson.fromJson(result, DefaultHouseBack.class);
                    LogUtil.e("" + defaultHouseBack.getDefaultHouse());
                    // Stored before the second request, so the house id is available even if the
                    // community-name lookup fails.
                    DefaultHouseBack.defaultHouseId = defaultHouseBack.getDefaultHouse();
                    getDefaultCommunityName(defaultHouseBack);
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.d("" + throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        }, user.get_id());
    }

    private void getDefaultCommunityName(DefaultHouseBack defaultHouseBack){
        // The first "-" segment is used as the community id: "12-3-5" requests community "12". A
        // null default house makes `split` throw, and the `catch` in the caller's `onSuccess`
        // absorbs it.
        String[] ids = defaultHouseBack.getDefaultHouse().split("-");
        if(ids != null && ids.length > 0){
            HttpManager.getInstance().getCommunityName(new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try{
                        Gson gson = new Gson();
                        Community community = gson.fromJson(result, Community.class);
                        // The result only reaches the static field; request errors and parse
                        // errors leave the previous name in place.
                        DefaultHouseBack.defaultCommunityName = community.getName();
                    }catch (Exception e){
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {

                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            }, ids[0]);
        }

    }

    private void initReceiver() {
        // `ACTION_TIME_TICK` arrives once a minute and reaches only receivers registered in code,
        // so both receivers are registered here and not in the manifest.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        GuarderReceiver guarderReceiver = new GuarderReceiver();
        registerReceiver(guarderReceiver, filter);

        ScreenActionReceiver screenActionReceiver = new ScreenActionReceiver();
        registerReceiver(screenActionReceiver, filter);
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }

    /*** 初始化 OkGo ***/
    private void initOkHttp() {
        // Must run before `OkGo.getInstance()` is configured below.
        OkGo.init(this);  //必须调用初始化
        try {
            OkGo.getInstance().debug("", Level.INFO, true)
                    .setConnectTimeout(20000)      //全局的连接超时时间
                    .setReadTimeOut(60000)         //全局的读取超时时间
                    .setWriteTimeOut(60000)        //全局的写入超时时间
                    .setCacheMode(CacheMode.NO_CACHE)
                    .setCacheTime(-1)
                    .setRetryCount(3)
                    .setCookieStore(new PersistentCookieStore());//cookie持久化存储
        } catch (Exception e) {
            // A configuration failure only prints the stack trace, and startup continues.
            e.printStackTrace();
        }



    }
}
