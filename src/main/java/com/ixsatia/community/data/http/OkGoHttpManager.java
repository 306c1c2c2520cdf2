/*
 * Builds and sends HTTP requests through OkGo from a lazily created singleton. Each method
 * assembles one URL or parameter set and hands the response straight to the caller's callback. No
 * request state is kept between calls, so the methods can run in any order. getYzxUser tags its
 * request, and putToken gathers app and OS version figures before sending.
 */
package com.ixsatia.community.data.http;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.ixsatia.community.MyApplication;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PutRequest;

public class OkGoHttpManager {
    private static OkGoHttpManager instance;

    /**
     * The outer check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static OkGoHttpManager getInstance() {
        if (instance == null) {
            synchronized (OkGoHttpManager.class) {
                if (instance == null)
                    instance = new OkGoHttpManager();
            }
        }
        return instance;
    }

    public void getYzxUser(String union, AbsCallback callback) {
        String path = "http://api.service.example/ucpass?source=STYLE&union=NUMBER";
        // Fills both template placeholders; with union "a b" the query ends in
        // source=user&union=a%20b, because Uri.encode escapes the space.
        String url = path.replace("STYLE", "user").replace("NUMBER", Uri.encode(union));
        // The tag lets OkGo cancel this request by tag.
        GetRequest request = OkGo.get(url).tag("qin");
        request.execute(callback);
    }

    public void putToken(String token, String userId, StringCallback stringCallback) {
        // Stays empty if the package lookup throws, so the PUT still goes out with a blank
        // appVersion.
        String appVersion = "";
        try {
            PackageManager pm = MyApplication.getInstance().getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(MyApplication.getInstance().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            appVersion = pinfo.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent as a decimal string, for example "28" for API level 28.
        String systemVersion = Build.VERSION.SDK_INT + "";
        String url = "http://api.service.example/deviceToken";
        HttpParams httpParams = new HttpParams();
        httpParams.put("deviceToken", token);
        httpParams.put("normalToken", token);
        httpParams.put("platform", "Android");
        httpParams.put("appVersion", appVersion);
        httpParams.put("systemVersion", systemVersion);
        httpParams.put("userId", userId);
        httpParams.put("imid", userId);
        PutRequest request = OkGo.put(url).params(httpParams);
        request.execute(stringCallback);
    }


    public void getCallingName(String userId, StringCallback stringCallback) {
        GetRequest getRequest = OkGo.get("http://api.service.example/ucpass?userId=" + Uri.encode(userId));
        getRequest.execute(stringCallback);
    }

    public void getCallingNameNew(String userId, StringCallback stringCallback) {
        GetRequest getRequest = OkGo.get(HttpManager.GET_CALLING_NAME + Uri.encode(userId));
        getRequest.execute(stringCallback);
    }

}
