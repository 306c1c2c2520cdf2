// Stand-in for the OkGo 2.x HTTP library (cookie store contract), written from this app's calls.
package com.lzy.okgo.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Where OkGo keeps the cookies the server sets (see OkGo.setCookieStore). */
public interface CookieStore {
    void saveCookies(HttpUrl url, List<Cookie> cookies);

    List<Cookie> loadCookies(HttpUrl url);
}
