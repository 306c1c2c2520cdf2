// Stand-in for the LitePal ORM library (database access), written from this app's calls.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePal;

/**
 * Opens the database "community.db" through a SQLiteOpenHelper on the Context given to
 * LitePal.initialize, so that Context's getDatabasePath decides where the file lives.
 * Tables are created per model class by DataSupport when first used. A new initialize Context
 * opens a new helper.
 */
public class Connector {
    private static final String DB_NAME = "community.db";
    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePal.getContext();
        if (helper == null || helperContext != context) {
            if (helper != null) helper.close();
            helperContext = context;
            // The name and version are fixed here, whereas LitePal reads both from litepal.xml.
            helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }
}
