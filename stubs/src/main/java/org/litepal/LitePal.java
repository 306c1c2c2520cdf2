// Stand-in for the LitePal ORM library, written from this app's calls: models on Android's SQLite.
package org.litepal;

import android.content.Context;

/** Remembers the Context whose database path the stand-in's SQLiteOpenHelper uses. */
public class LitePal {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        if (context == null) throw new IllegalStateException("LitePal.initialize(Context) was not called");
        return context;
    }
}
