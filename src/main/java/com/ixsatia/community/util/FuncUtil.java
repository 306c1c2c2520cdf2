/*
 * Saves and loads one Java-serialized object per named file in the app's private files directory,
 * through openFileOutput and openFileInput. Both methods reject a null or empty name. Every
 * exception is printed and turned into false or null, so callers only learn whether the operation
 * succeeded.
 */
package com.ixsatia.community.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象保存到应用私有文件
 */
public class FuncUtil {

    public static boolean saveObject(Context context, Object obj, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            // MODE_PRIVATE without append overwrites any earlier file of the same name.
            ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
            try {
                oos.writeObject(obj);
            } finally {
                // The stream is closed even when writeObject throws, e.g. for a non-Serializable
                // object; that exception still reaches the catch and gives false.
                oos.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 读取保存的对象，不存在或读取失败时返回 null
     */
    public static Object readObject(Context context, String name) {
        // The existence check returns null for never-saved names before opening anything, so no
        // FileNotFoundException trace is printed.
        if (TextUtils.isEmpty(name) || !context.getFileStreamPath(name).exists()) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(context.openFileInput(name));
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
