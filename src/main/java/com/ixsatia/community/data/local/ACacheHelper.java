/*
 * Holds one ACache rooted in the app's external files directory, set up by init and reached
 * through getInstance, which throws until init or the constructor has run.
 */
package com.ixsatia.community.data.local;

import android.content.Context;

import com.ixsatia.community.util.ACache;

import org.xutils.x;

public class ACacheHelper {

    private static ACacheHelper instance;
    private ACache mACache;

    /**
     * Any construction replaces the shared instance, so later getInstance callers see the newest
     * cache.
     */
    public ACacheHelper(Context context) {
        this.mACache = ACache.get(x.app().getExternalFilesDir(null));
        instance = this;
    }

    public static void init(Context context) {
        instance = new ACacheHelper(context);
    }

    public static ACacheHelper getInstance() throws Throwable {
        if (instance == null) {
            throw new Throwable("aCacheHelper not init");
        }
        return instance;
    }

    public ACache getACache() {
        return mACache;
    }

    public void clearCache() {
        mACache.clear();
    }

}
