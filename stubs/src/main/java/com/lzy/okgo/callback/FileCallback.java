// Stand-in for the OkGo 2.x HTTP library (download callback), written for the app's update download (UpdateManager).
package com.lzy.okgo.callback;

import android.os.SystemClock;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves the answer body to destFileDir/destFileName (the last URL path segment when the name is
 * null) and hands the File to onSuccess. downloadProgress runs on the main thread while bytes arrive.
 */
public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /** progress is 0..1; totalSize is -1 when the server does not say; networkSpeed is bytes per second. */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    @Override
    public File convertSuccess(Response response) throws Exception {
        String name = destFileName;
        if (name == null || name.isEmpty()) {
            List<String> segments = response.request().url().pathSegments();
            name = segments.isEmpty() ? "download" : segments.get(segments.size() - 1);
        }
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File file = new File(dir, name);
        ResponseBody body = response.body();
        if (body == null) throw new IOException("empty answer");
        final long total = body.contentLength();
        long done = 0;
        long start = SystemClock.elapsedRealtime();
        long lastReport = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                long now = SystemClock.elapsedRealtime();
                if (now - lastReport >= 100 || done == total) {
                    lastReport = now;
                    report(done, total, Math.max(1, now - start));
                }
            }
        }
        if (total < 0) report(done, done, Math.max(1, SystemClock.elapsedRealtime() - start));
        return file;
    }

    private void report(final long done, final long total, long elapsedMillis) {
        final float progress = total > 0 ? (float) done / total : 0f;
        final long speed = done * 1000 / elapsedMillis;
        OkGo.getInstance().getDelivery().post(() -> downloadProgress(done, total, progress, speed));
    }
}
