/*
 * Key-value file cache that stores strings as UTF-8 and Serializable objects through Java
 * serialization, one file per key, inside an "ACache" subdirectory. get hands out one shared
 * instance per absolute directory path, kept in a static map, and uses the app's files directory
 * when given null. All reads and writes go through the synchronized read and write helpers. These
 * map a key to a file named after its hashCode, and writes go through a temp file and a rename.
 * Failures are printed or swallowed and show up only as null on read.
 */
package com.ixsatia.community.util;

import org.xutils.x;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 小型文件缓存：每个key一个文件，放在给定目录下的 ACache 目录中
 */
public class ACache {
    /**
     * Keyed by absolute path, so two File objects for the same directory share one instance and
     * therefore one lock.
     */
    private static final Map<String, ACache> mInstanceMap = new HashMap<>();
    private final File mCacheDir;

    public static ACache get(File cacheDir) {
        if (cacheDir == null) {
            cacheDir = x.app().getFilesDir();
        }
        // The directory is not created here; write creates it on the first put.
        File dir = new File(cacheDir, "ACache");
        synchronized (mInstanceMap) {
            ACache cache = mInstanceMap.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                mInstanceMap.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public void put(String key, String value) {
        try {
            // Any IOException, including failure to create the directory or to rename the temp
            // file, is printed and dropped, so the caller cannot tell that the put failed.
            write(key, value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        if (data == null) return null;
        try {
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public void put(String key, Serializable value) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            // Closing flushes the serializer's buffered block data into bos; calling toByteArray
            // before close could miss the tail of the object.
            oos.close();
            write(key, bos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) return null;
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        // Returns false when no file existed for the key.
        return file(key).delete();
    }

    public synchronized void clear() {
        // listFiles is null when the directory was never created; otherwise every file goes,
        // including any leftover .tmp file.
        File[] files = mCacheDir.listFiles();
        if (files == null) return;
        for (File f : files) {
            f.delete();
        }
    }

    private File file(String key) {
        // The file name is the decimal hashCode of the key, e.g. "a" becomes "97", so any key
        // string yields a plain file name with no path separators.
        return new File(mCacheDir, String.valueOf(key.hashCode()));
    }

    private synchronized void write(String key, byte[] data) throws IOException {
        if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
            throw new IOException("cannot create " + mCacheDir);
        }
        // Data is written in full to a .tmp sibling and only then renamed onto the entry, so the
        // entry file is replaced only by a completely written one.
        File tmp = new File(mCacheDir, key.hashCode() + ".tmp");
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        // When the rename fails, the temp file is removed and an IOException is thrown, which the
        // public put methods catch and print.
        if (!tmp.renameTo(file(key))) {
            tmp.delete();
            throw new IOException("cannot write " + key);
        }
    }

    private synchronized byte[] read(String key) {
        File f = file(key);
        if (!f.exists()) return null;
        try {
            FileInputStream in = new FileInputStream(f);
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Copies in 4 KB chunks until read returns -1, so files of any length are read
                // whole.
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
                return bos.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
