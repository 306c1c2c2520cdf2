// Stand-in for the voiceprint SDK's identity verifier, written from this app's calls (VoiceRegisterActivity,
// MainActivity, HouseListPresenter/Adapter, ExpandableListViewAdapter). Parameters are "key=value" pairs
// (setParameter("params", null) clears them). Scenes: "ivp" (download a number password, enrol/verify a voice
// through startWorking + writeData + stopWrite, query/delete a model) and "ipt" (groups: add/query/delete with
// scope=person or scope=group). Everything is computed here (see VoicePrints); answers reach the listener on the
// main thread as JSON ({"ret":0,...}) or as a SpeechError. A group id that was never created is created on first
// add, named after its id (the groups this app joins are made by its backend).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IdentityVerifier {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final Map<String, String> params = new HashMap<>();
    private Session session;

    /** One enrolment or verification between startWorking and its last answer. */
    private static final class Session {
        boolean enroll;
        String authId;
        IdentityListener listener;
        int rgn = 5;
        int sampleRate = 16000;
        String ptxt;
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        List<float[]> accepted = new ArrayList<>();
    }

    private IdentityVerifier(Context context) {
        this.context = context;
    }

    /** Null before SpeechUtility.createUtility; the listener (may be null) gets onInit(SUCCESS) on the main thread. */
    public static IdentityVerifier createVerifier(Context context, final InitListener listener) {
        SpeechUtility utility = SpeechUtility.getUtility();
        if (utility == null) return null;
        IdentityVerifier v = new IdentityVerifier(utility.getContext());
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return v;
    }

    public synchronized boolean setParameter(String key, String value) {
        if ("params".equals(key)) {
            if (value == null) params.clear(); else params.putAll(parse(value));
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public synchronized boolean isWorking() {
        return session != null;
    }

    public synchronized void cancel() {
        session = null;
    }

    public void destroy() {
        cancel();
    }

    /** Starts an enrolment (sst=enroll) or a verification (sst=verify) for the auth_id parameter, scene ivp. */
    public synchronized void startWorking(IdentityListener listener) {
        String sst = params.get("sst");
        String authId = params.get("auth_id");
        if (!"ivp".equals(params.get("scenes")) || authId == null || authId.isEmpty()
                || !("enroll".equals(sst) || "verify".equals(sst))) {
            error(listener, ErrorCode.ERROR_INVALID_PARAM);
            return;
        }
        if (!"enroll".equals(sst) && VoicePrints.model(context, authId) == null) {
            error(listener, ErrorCode.ERROR_NO_MODEL);
            return;
        }
        Session s = new Session();
        s.enroll = "enroll".equals(sst);
        s.authId = authId;
        s.listener = listener;
        session = s;
    }

    /** Adds audio to the current repetition; params carry rgn (repetitions), ptxt, pwdt, sample_rate. */
    public synchronized void writeData(String scene, String dataParams, byte[] data, int offset, int length) {
        Session s = session;
        if (s == null || data == null) return;
        Map<String, String> p = parse(dataParams);
        try {
            if (p.containsKey("rgn")) s.rgn = Integer.parseInt(p.get("rgn"));
            if (p.containsKey("sample_rate")) s.sampleRate = Integer.parseInt(p.get("sample_rate"));
        } catch (NumberFormatException e) {
            s.rgn = -1;
        }
        if (p.containsKey("ptxt")) s.ptxt = p.get("ptxt");
        s.audio.write(data, offset, length);
    }

    /** Ends one repetition: enrolment answers {"ret","suc","rgn"}, verification {"ret":0,"decision","score"}. */
    public synchronized void stopWrite(String scene) {
        Session s = session;
        if (s == null) return;
        byte[] pcm = s.audio.toByteArray();
        s.audio = new ByteArrayOutputStream();
        float[] f = VoicePrints.feature(pcm, pcm.length, s.sampleRate);
        try {
            if (s.enroll) {
                int ret = ErrorCode.SUCCESS;
                if (s.rgn < 1 || !VoicePrints.handedOut(s.ptxt)) ret = ErrorCode.ERROR_INVALID_PARAM;
                else if (f == null) ret = ErrorCode.ERROR_AUDIO_EMPTY;
                else if (!s.accepted.isEmpty() && VoicePrints.similarity(f, VoicePrints.mean(s.accepted)) < VoicePrints.THRESHOLD)
                    ret = ErrorCode.ERROR_VOICE_MISMATCH;
                if (ret == ErrorCode.SUCCESS) s.accepted.add(f);
                boolean done = ret == ErrorCode.SUCCESS && s.accepted.size() >= s.rgn;
                if (done) {
                    VoicePrints.putModel(context, s.authId, VoicePrints.mean(s.accepted));
                    session = null;
                }
                JSONObject r = new JSONObject().put("ret", ret).put("sst", "enroll").put("auth_id", s.authId)
                        .put("suc", s.accepted.size()).put("rgn", s.rgn);
                result(s.listener, r, done);
            } else {
                session = null;
                if (f == null) {
                    error(s.listener, ErrorCode.ERROR_AUDIO_EMPTY);
                    return;
                }
                float[] model = VoicePrints.model(context, s.authId);
                if (model == null) {
                    error(s.listener, ErrorCode.ERROR_NO_MODEL);
                    return;
                }
                double score = VoicePrints.similarity(f, model);
                JSONObject r = new JSONObject().put("ret", 0).put("sst", "verify").put("auth_id", s.authId)
                        .put("decision", score >= VoicePrints.THRESHOLD ? "accepted" : "rejected")
                        .put("score", Math.round(score * 1000) / 10.0);
                result(s.listener, r, true);
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** ivp: download / query / delete; ipt: add / query / delete. */
    public synchronized void execute(String scene, String cmd, String cmdParams, IdentityListener listener) {
        Map<String, String> p = new HashMap<>(params);
        p.putAll(parse(cmdParams));
        try {
            if ("ivp".equals(scene)) ivp(cmd, p, listener);
            else if ("ipt".equals(scene)) ipt(cmd, p, listener);
            else error(listener, ErrorCode.ERROR_INVALID_PARAM);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void ivp(String cmd, Map<String, String> p, IdentityListener listener) throws org.json.JSONException {
        String authId = p.get("auth_id");
        if ("download".equals(cmd)) {
            if (!"3".equals(p.get("pwdt"))) {
                error(listener, ErrorCode.ERROR_INVALID_PARAM);
                return;
            }
            JSONArray pwd = new JSONArray();
            for (String seg : VoicePrints.newPassword()) pwd.put(seg);
            result(listener, new JSONObject().put("ret", 0).put("num_pwd", pwd), true);
        } else if (authId == null || authId.isEmpty()) {
            error(listener, ErrorCode.ERROR_INVALID_PARAM);
        } else if ("query".equals(cmd) || "delete".equals(cmd)) {
            if (VoicePrints.model(context, authId) == null) {
                error(listener, ErrorCode.ERROR_NO_MODEL);
                return;
            }
            if ("delete".equals(cmd)) VoicePrints.putModel(context, authId, null);
            result(listener, new JSONObject().put("ret", 0).put("auth_id", authId), true);
        } else {
            error(listener, ErrorCode.ERROR_INVALID_PARAM);
        }
    }

    private void ipt(String cmd, Map<String, String> p, IdentityListener listener) throws org.json.JSONException {
        String scope = p.get("scope"), groupId = p.get("group_id"), authId = p.get("auth_id");
        boolean person = "person".equals(scope);
        if (!person && !"group".equals(scope) || person && (authId == null || authId.isEmpty())) {
            error(listener, ErrorCode.ERROR_INVALID_PARAM);
            return;
        }
        synchronized (VoicePrints.class) {
            if ("add".equals(cmd) && !person) {
                String name = p.get("group_name");
                if (name == null || name.isEmpty()) {
                    error(listener, ErrorCode.ERROR_INVALID_PARAM);
                    return;
                }
                String id = VoicePrints.createGroup(name);
                result(listener, new JSONObject().put("ret", 0).put("group_id", id).put("group_name", name), true);
                return;
            }
            if (groupId == null || groupId.isEmpty()) {
                error(listener, ErrorCode.ERROR_INVALID_PARAM);
                return;
            }
            if ("add".equals(cmd) && !VoicePrints.groupNames.containsKey(groupId)) {
                VoicePrints.groupNames.put(groupId, groupId);
                VoicePrints.groupMembers.put(groupId, new LinkedHashSet<String>());
            }
            Set<String> members = VoicePrints.groupMembers.get(groupId);
            if (members == null) {
                error(listener, ErrorCode.ERROR_GROUP_NOT_FOUND);
                return;
            }
            JSONObject r = new JSONObject().put("ret", 0).put("group_id", groupId);
            if ("add".equals(cmd)) {
                members.add(authId);
                r.put("group_name", VoicePrints.groupNames.get(groupId)).put("user", authId);
            } else if ("query".equals(cmd)) {
                JSONArray list = new JSONArray();
                for (String m : members) list.put(new JSONObject().put("user", m));
                r.put("group_name", VoicePrints.groupNames.get(groupId)).put("person", list);
            } else if ("delete".equals(cmd) && person) {
                if (!members.remove(authId)) {
                    error(listener, ErrorCode.ERROR_NOT_IN_GROUP);
                    return;
                }
                r.put("user", authId);
            } else if ("delete".equals(cmd)) {
                VoicePrints.groupNames.remove(groupId);
                VoicePrints.groupMembers.remove(groupId);
            } else {
                error(listener, ErrorCode.ERROR_INVALID_PARAM);
                return;
            }
            result(listener, r, true);
        }
    }

    static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null) return map;
        for (String pair : text.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        return map;
    }

    private static void result(final IdentityListener listener, JSONObject json, final boolean last) {
        if (listener == null) return;
        final IdentityResult r = new IdentityResult(json.toString());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(r, last);
            }
        });
    }

    private static void error(final IdentityListener listener, final int code) {
        if (listener == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SpeechError(code));
            }
        });
    }
}
