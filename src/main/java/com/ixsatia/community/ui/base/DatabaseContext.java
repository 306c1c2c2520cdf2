/*
 * Context wrapper that moves database files into a litepal subfolder of the app's usual database
 * directory. Both openOrCreateDatabase overloads go through getDatabasePath, so every open uses
 * that location.
 */
package com.ixsatia.community.ui.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 给 LitePal 使用的 Context：数据库放在应用数据库目录下的 litepal 目录中
 */
public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        // Only the file name part of name is kept, so "x.db" and "a/x.db" both become
        // databases/litepal/x.db; the folder is created the first time it is missing.
        File dir = new File(super.getDatabasePath(name).getParentFile(), "litepal");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, new File(name).getName());
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The mode argument is not used; the file is opened at the redirected path.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
