// Part of the voiceprint SDK stand-in (no such class in the SDK): the computation and the stores behind
// IdentityVerifier. A voice is the average power spectrum of the voiced 32 ms frames of the PCM (16-bit mono), kept as
// its low-order cepstrum (the spectral envelope); voices are compared by cosine similarity.
// Models are kept per auth_id in memory and in <filesDir>/ivp_models.json; groups and handed-out passwords in memory.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class VoicePrints {
    static final double THRESHOLD = 0.98;
    static final String MODEL_FILE = "ivp_models.json";
    private static final int FRAME = 512, COEFFS = 16;
    private static final double SILENCE_RMS = 300, MIN_VOICED_SECONDS = 0.3;

    /**
     * Models are looked up only in this map and in the app's own file, so in this stub a voice
     * enrolled on another install is not found; the SDK instead keeps each auth_id's model on its
     * server.
     */
    private static final Map<String, float[]> models = new HashMap<>();
    private static boolean loaded;
    /**
     * Groups live only in these in-process maps, so in this stub they are lost when the process
     * ends, unlike the SDK, whose groups are kept on its server.
     */
    static final Map<String, String> groupNames = new LinkedHashMap<>();
    static final Map<String, Set<String>> groupMembers = new HashMap<>();
    private static final Set<String> passwords = new HashSet<>();
    private static final SecureRandom random = new SecureRandom();
    private static int nextGroup = 1;

    /** The voice feature of the audio, or null when it holds too little voiced sound. */
    static float[] feature(byte[] pcm, int length, int sampleRate) {
        int samples = length / 2;
        double[] power = new double[FRAME / 2];
        int voiced = 0;
        double[] re = new double[FRAME], im = new double[FRAME];
        for (int start = 0; start + FRAME <= samples; start += FRAME) {
            double energy = 0;
            for (int i = 0; i < FRAME; i++) {
                int k = 2 * (start + i);
                double s = (short) ((pcm[k] & 0xff) | (pcm[k + 1] << 8));
                energy += s * s;
                re[i] = s * (0.5 - 0.5 * Math.cos(2 * Math.PI * i / (FRAME - 1)));
                im[i] = 0;
            }
            if (Math.sqrt(energy / FRAME) < SILENCE_RMS) continue;
            voiced++;
            fft(re, im);
            for (int b = 0; b < FRAME / 2; b++) power[b] += re[b] * re[b] + im[b] * im[b];
        }
        if (voiced * (double) FRAME / sampleRate < MIN_VOICED_SECONDS) return null;
        // the spectral envelope: low-order cepstrum (DCT of the log spectrum between 100 Hz and 7600 Hz), which keeps
        // where the resonances lie and drops loudness (c0) and pitch harmonics (high orders)
        int from = (int) Math.ceil(100.0 * FRAME / sampleRate);
        int to = (int) Math.min(FRAME / 2 - 1, Math.floor(7600.0 * FRAME / sampleRate));
        int m = to - from + 1;
        float[] f = new float[COEFFS];
        for (int k = 1; k <= COEFFS; k++) {
            double c = 0;
            for (int i = 0; i < m; i++) c += Math.log10(power[from + i] / voiced + 1e-3) * Math.cos(Math.PI * k * (i + 0.5) / m);
            f[k - 1] = (float) c;
        }
        return f;
    }

    static double similarity(float[] a, float[] b) {
        double ab = 0, aa = 0, bb = 0;
        for (int i = 0; i < a.length; i++) {
            ab += a[i] * b[i];
            aa += a[i] * a[i];
            bb += b[i] * b[i];
        }
        return aa == 0 || bb == 0 ? 0 : ab / Math.sqrt(aa * bb);
    }

    static float[] mean(Iterable<float[]> features) {
        float[] m = new float[COEFFS];
        int n = 0;
        for (float[] f : features) {
            for (int i = 0; i < COEFFS; i++) m[i] += f[i];
            n++;
        }
        for (int i = 0; i < COEFFS; i++) m[i] /= Math.max(n, 1);
        return m;
    }

    private static void fft(double[] re, double[] im) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double ang = -2 * Math.PI / len;
            for (int i = 0; i < n; i += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(ang * k), wi = Math.sin(ang * k);
                    int a = i + k, b = i + k + len / 2;
                    double xr = re[b] * wr - im[b] * wi, xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr; im[b] = im[a] - xi;
                    re[a] += xr; im[a] += xi;
                }
            }
        }
    }

    // ---- models ----

    static synchronized float[] model(Context ctx, String authId) {
        load(ctx);
        return models.get(authId);
    }

    static synchronized void putModel(Context ctx, String authId, float[] f) {
        load(ctx);
        if (f == null) models.remove(authId); else models.put(authId, f);
        try {
            JSONObject all = new JSONObject();
            for (Map.Entry<String, float[]> e : models.entrySet()) {
                JSONArray a = new JSONArray();
                for (float v : e.getValue()) a.put(v);
                all.put(e.getKey(), a);
            }
            FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), MODEL_FILE));
            try {
                out.write(all.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot save voiceprint models", e);
        }
    }

    private static void load(Context ctx) {
        if (loaded) return;
        loaded = true;
        File file = new File(ctx.getFilesDir(), MODEL_FILE);
        if (!file.exists()) return;
        try {
            JSONObject all = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            for (java.util.Iterator<String> it = all.keys(); it.hasNext(); ) {
                String id = it.next();
                JSONArray a = all.getJSONArray(id);
                float[] f = new float[a.length()];
                for (int i = 0; i < f.length; i++) f[i] = (float) a.getDouble(i);
                models.put(id, f);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    // ---- number passwords ----

    /** Five 8-digit numbers; remembered so an enrolment can check that its text is one that was handed out. */
    static synchronized String[] newPassword() {
        String[] segs = new String[5];
        for (int i = 0; i < segs.length; i++) {
            StringBuilder s = new StringBuilder();
            for (int d = 0; d < 8; d++) s.append((char) ('0' + random.nextInt(10)));
            segs[i] = s.toString();
        }
        passwords.add(String.join("-", segs));
        return segs;
    }

    static synchronized boolean handedOut(String ptxt) {
        return ptxt != null && passwords.contains(ptxt);
    }

    // ---- groups ----

    static synchronized String createGroup(String name) {
        String id;
        do id = "g" + (nextGroup++); while (groupNames.containsKey(id));
        groupNames.put(id, name);
        groupMembers.put(id, new LinkedHashSet<String>());
        return id;
    }
}
