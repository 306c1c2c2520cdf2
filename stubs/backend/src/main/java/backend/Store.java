// Stand-in for the app's REST backend, SMS gateway and push service: the in-memory collections loaded from
// stubs/backend/seed.json, the generic query filters the app sends, login codes and the per-alias push queues.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {
    static final long CODE_LIFE = 5 * 60 * 1000L;
    private static final Pattern FILTER = Pattern.compile("filter\\[([^\\]]+)\\](?:\\[(\\$[a-z]+)\\])?");

    final Map<String, List<JsonObject>> data = new LinkedHashMap<>();
    final Map<String, String[]> codes = new HashMap<>();       // mobile -> {code, expiry millis}
    final Map<String, String> lastCodes = new HashMap<>();     // mobile -> last code sent
    final Map<String, Long> verified = new HashMap<>();        // mobile -> time the code was verified
    final Map<String, Deque<String>> pushes = new HashMap<>(); // alias -> queued message bodies
    final SecureRandom random = new SecureRandom();
    long clockOffset;
    private long seq = 0x5a00;

    Store() {
        JsonObject seed = JsonParser.parseString(readSeed()).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement r : e.getValue().getAsJsonArray()) list.add(r.getAsJsonObject());
            data.put(e.getKey(), list);
        }
    }

    private static String readSeed() {
        try {
            String prop = System.getProperty("backend.seed");
            for (String p : new String[]{prop, "stubs/backend/seed.json", "seed.json", "../stubs/backend/seed.json"}) {
                if (p != null && new File(p).isFile()) return new String(Files.readAllBytes(new File(p).toPath()), StandardCharsets.UTF_8);
            }
            for (String r : new String[]{"/seed.json", "/backend/seed.json"}) {
                InputStream in = Store.class.getResourceAsStream(r);
                if (in == null) continue;
                try (Reader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    StringBuilder sb = new StringBuilder();
                    char[] buf = new char[4096];
                    for (int n; (n = rd.read(buf)) > 0; ) sb.append(buf, 0, n);
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
        throw new IllegalStateException("seed.json not found (set -Dbackend.seed=<path>)");
    }

    long now() { return System.currentTimeMillis() + clockOffset; }

    String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    String newId() { return String.format("5c%022x", ++seq); }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    List<JsonObject> coll(String name) {
        List<JsonObject> l = data.get(name);
        if (l == null) data.put(name, l = new ArrayList<>());
        return l;
    }

    JsonObject byId(String coll, String id) { return first(coll, "_id", id); }

    JsonObject first(String coll, String field, String value) {
        for (JsonObject r : coll(coll)) if (value != null && value.equals(str(r.get(field)))) return r;
        return null;
    }

    /** Stores a record built from request parameters: "true"/"false" become booleans, and it gets an _id and a create time. */
    JsonObject insert(String coll, Map<String, String> params) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, String> e : params.entrySet()) r.add(e.getKey(), value(e.getValue()));
        if (!r.has("_id")) r.addProperty("_id", newId());
        if (!r.has("create")) r.addProperty("create", iso(now()));
        coll(coll).add(r);
        return r;
    }

    static JsonElement value(String v) {
        if ("true".equals(v) || "false".equals(v)) return new com.google.gson.JsonPrimitive(Boolean.parseBoolean(v));
        return v == null ? com.google.gson.JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(v);
    }

    static String str(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---- generic query: filter[f]=v, filter[f][$in]=<JSON array>, filter[f][$nin], filter[f][$ne], filter[f][$regex],
    //      project[f]=1, page[index] (1-based) with page[size] (default 10)

    List<JsonObject> query(List<JsonObject> records, Map<String, String> params) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : records) if (matches(r, params)) out.add(r);
        return out;
    }

    static boolean matches(JsonObject r, Map<String, String> params) {
        for (Map.Entry<String, String> p : params.entrySet()) {
            Matcher m = FILTER.matcher(p.getKey());
            if (!m.matches()) continue;
            JsonElement v = path(r, m.group(1));
            String op = m.group(2) == null ? "$eq" : m.group(2);
            String arg = p.getValue();
            boolean ok;
            switch (op) {
                case "$in": ok = anyIn(v, list(arg)); break;
                case "$nin": ok = !anyIn(v, list(arg)); break;
                case "$ne": ok = !anyIn(v, single(arg)); break;
                case "$regex": ok = regex(v, Pattern.compile(arg)); break;
                default: ok = anyIn(v, single(arg));
            }
            if (!ok) return false;
        }
        return true;
    }

    private static JsonElement path(JsonObject r, String field) {
        JsonElement cur = r;
        for (String part : field.split("\\.")) {
            if (cur == null || !cur.isJsonObject()) return null;
            cur = cur.getAsJsonObject().get(part);
        }
        return cur;
    }

    private static List<String> single(String s) {
        List<String> l = new ArrayList<>();
        l.add(s);
        return l;
    }

    private static List<String> list(String arg) {
        List<String> l = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(arg).getAsJsonArray()) l.add(str(e));
        } catch (Exception notJson) {
            for (String s : arg.split(",")) l.add(s.trim());
        }
        return l;
    }

    private static boolean anyIn(JsonElement v, List<String> wanted) {
        if (v == null || v.isJsonNull()) return false;
        if (v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) if (anyIn(e, wanted)) return true;
            return false;
        }
        return wanted.contains(str(v));
    }

    private static boolean regex(JsonElement v, Pattern p) {
        if (v == null || v.isJsonNull()) return false;
        if (v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) if (regex(e, p)) return true;
            return false;
        }
        return p.matcher(str(v)).find();
    }

    static JsonArray project(List<JsonObject> records, Map<String, String> params) {
        List<String> keep = new ArrayList<>();
        for (String k : params.keySet()) {
            if (k.startsWith("project[") && k.endsWith("]") && !"0".equals(params.get(k))) keep.add(k.substring(8, k.length() - 1));
        }
        JsonArray out = new JsonArray();
        for (JsonObject r : records) {
            if (keep.isEmpty()) { out.add(r); continue; }
            JsonObject o = new JsonObject();
            o.add("_id", r.get("_id"));
            for (String k : keep) if (r.has(k)) o.add(k, r.get(k));
            out.add(o);
        }
        return out;
    }

    static int pageSize(Map<String, String> params) {
        try { return Integer.parseInt(params.get("page[size]")); } catch (Exception e) { return 10; }
    }

    // ---- push queues

    void push(String alias, String message) {
        Deque<String> q = pushes.get(alias);
        if (q == null) pushes.put(alias, q = new ArrayDeque<>());
        q.add(message);
    }

    JsonArray poll(String alias) {
        JsonArray out = new JsonArray();
        Deque<String> q = pushes.remove(alias);
        if (q != null) for (String m : q) out.add(m);
        return out;
    }
}
