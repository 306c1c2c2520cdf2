/*
 * Lazily creates one shared JPushManager with double-checked locking, and forwards alias changes
 * to JPush using the application context from x.app().
 */
package com.ixsatia.community.data;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

import java.util.Set;

/**
 * 极光推送别名管理，别名为用户id，空串表示清除
 */
public class JPushManager {
    private static JPushManager instance;

    public static JPushManager getInstance() {
        if (instance == null) {
            synchronized (JPushManager.class) {
                if (instance == null)
                    instance = new JPushManager();
            }
        }
        return instance;
    }

    public void setAlias(String alias) {
        JPushInterface.setAlias(x.app(), alias, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                // Logged at error level whatever the code, success included; callers receive no
                // result.
                LogUtil.e("setAlias result:" + code + " alias:" + alias);
            }
        });
    }
}
