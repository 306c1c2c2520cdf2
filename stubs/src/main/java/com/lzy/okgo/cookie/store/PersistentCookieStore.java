// Stand-in for the OkGo 2.x HTTP library (persistent cookies), written from this app's calls.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps cookies per host in memory; cookies with an expiry date are also written to the
 * SharedPreferences "okgo_cookie" of the context given to OkGo.init, and read back on first use.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS = "okgo_cookie";
    private final Map<String, Map<String, Cookie>> byHost = new HashMap<>();
    private final SharedPreferences prefs;

    public PersistentCookieStore() {
        Context context = OkGo.getContext();
        // When OkGo.init was not called, prefs stays null and cookies live only in memory. OkGo's
        // own getContext throws in that case, so the library store fails at construction instead.
        prefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void saveCookies(HttpUrl url, List<Cookie> cookies) {
        Map<String, Cookie> stored = hostCookies(url.host());
        for (Cookie cookie : cookies) {
            if (cookie.expiresAt() < System.currentTimeMillis()) stored.remove(key(cookie));
            else stored.put(key(cookie), cookie);
        }
        persist(url.host(), stored);
    }

    @Override
    public synchronized List<Cookie> loadCookies(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> stored = hostCookies(url.host());
        boolean removed = false;
        for (Iterator<Cookie> it = stored.values().iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                it.remove();
                removed = true;
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        if (removed) persist(url.host(), stored);
        return result;
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    private Map<String, Cookie> hostCookies(String host) {
        Map<String, Cookie> stored = byHost.get(host);
        if (stored == null) {
            stored = new LinkedHashMap<>();
            String saved = prefs == null ? null : prefs.getString(host, null);
            HttpUrl hostUrl = HttpUrl.parse("http://" + host + "/");
            if (saved != null && hostUrl != null) {
                for (String line : saved.split("\n")) {
                    Cookie cookie = Cookie.parse(hostUrl, line);
                    if (cookie != null) stored.put(key(cookie), cookie);
                }
            }
            byHost.put(host, stored);
        }
        return stored;
    }

    private void persist(String host, Map<String, Cookie> stored) {
        if (prefs == null) return;
        StringBuilder lines = new StringBuilder();
        for (Cookie cookie : stored.values()) {
            if (!cookie.persistent()) continue;
            if (lines.length() > 0) lines.append('\n');
            lines.append(cookie.toString());
        }
        prefs.edit().putString(host, lines.toString()).apply();
    }
}
