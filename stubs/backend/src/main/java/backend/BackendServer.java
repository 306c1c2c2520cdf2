// Stand-in for the app's REST backend, SMS gateway and push service. The app reaches it as an HTTP proxy
// (http.proxyHost/http.proxyPort), so every *.example host lands here; requests are routed on the path only.
// Login codes are printed on stdout ("[sms] <mobile> <code>") instead of being sent by SMS; pushes are queued
// per alias and handed out by GET /push/poll?alias=<alias>. Any image path (.jpg, .png) gets a placeholder picture.
// Run: java -cp <classes>:gson-2.8.9.jar backend.BackendServer [port]   (default 8787; seed from -Dbackend.seed=<file>,
// else stubs/backend/seed.json under the working directory, else /seed.json on the classpath)
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendServer {
    private static final String API = "http://api.community.example/";
    private static final InetAddress LOCAL = local();
    private final Store store = new Store();
    private HttpServer http;
    private ServerSocket front;
    private ExecutorService pool;
    private String failing;

    private static InetAddress local() {
        try { return InetAddress.getByName("127.0.0.1"); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) {
        BackendServer s = new BackendServer();
        try {
            s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
            s.http = HttpServer.create(new InetSocketAddress(LOCAL, 0), 50);
            s.http.createContext("/", s::handle);
            s.http.setExecutor(s.pool);
            s.http.start();
            s.front = new ServerSocket(port, 50, LOCAL);
        } catch (IOException e) {
            if (s.http != null) s.http.stop(0);
            throw new java.io.UncheckedIOException(e);
        }
        s.pool.execute(s::acceptLoop);
        return s;
    }

    public int port() { return front.getLocalPort(); }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("backend listening on 127.0.0.1:" + s.port() + " (use it as the HTTP proxy)");
    }

    // ---- state a test can read or change, which the app cannot

    /** The last login code sent to this mobile (null if none). */
    public synchronized String lastCode(String mobile) { return store.lastCodes.get(mobile); }

    /** Changes the answer of appVersion/newest. */
    public synchronized void setNewestVersion(int versionCode, String versionName, String desc) {
        JsonObject v = store.byId("appVersion", "newest");
        v.addProperty("versionCode", versionCode);
        v.addProperty("versionName", versionName);
        v.addProperty("desc", desc);
        v.addProperty("file", "community-" + versionName + ".apk");
    }

    /** JSON text of a whole collection (user, house, houseApply, appointment, openRecord, openLog, feedback, ...). */
    public synchronized String records(String collection) { return Store.project(store.coll(collection), new LinkedHashMap<>()).toString(); }

    /** JSON text of one record, or null. */
    public synchronized String record(String collection, String id) {
        JsonObject r = store.byId(collection, id);
        return r == null ? null : r.toString();
    }

    /** Adds a record (JSON object text) to a collection; returns its _id. */
    public synchronized String insert(String collection, String json) {
        JsonObject r = JsonParser.parseString(json).getAsJsonObject();
        if (!r.has("_id")) r.addProperty("_id", store.newId());
        store.coll(collection).add(r);
        return r.get("_id").getAsString();
    }

    /** The messages queued for an alias, without removing them. */
    public synchronized List<String> pendingPushes(String alias) {
        List<String> l = new ArrayList<>();
        if (store.pushes.containsKey(alias)) l.addAll(store.pushes.get(alias));
        return l;
    }

    /** The VoIP login token issued to a user (null if none yet). */
    public synchronized String tokenOf(String userId) {
        JsonObject a = store.first("ucpass", "userId", userId);
        return a == null ? null : Store.str(a.get("loginToken"));
    }

    /** Answers each request whose path contains this text with 503, as a failing server or network would (null: none). */
    public synchronized void failPaths(String part) { failing = part; }

    /** Moves the server clock forward (login codes expire after 5 minutes). */
    public synchronized void advanceClock(long millis) { store.clockOffset += millis; }

    // ---- front door: the JDK server rejects request targets with characters such as ^ | { " raw, which clients
    //      send unencoded; this percent-encodes them in the request line and closes each connection after one answer.

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket c = front.accept();
                pool.execute(() -> relay(c));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket inner = new Socket(LOCAL, http.getAddress().getPort())) {
            InputStream ci = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b, state = 0;
            while (state < 4 && (b = ci.read()) >= 0) {
                head.write(b);
                state = (b == '\r' && state % 2 == 0) || (b == '\n' && state % 2 == 1) ? state + 1 : (b == '\r' ? 1 : 0);
            }
            if (head.size() == 0) return;
            String[] lines = head.toString("ISO-8859-1").split("\r\n");
            StringBuilder out = new StringBuilder();
            String[] rl = lines[0].split(" ");
            if (rl.length == 3) rl[1] = fixTarget(rl[1]);
            out.append(String.join(" ", rl)).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                String l = lines[i].toLowerCase();
                if (lines[i].isEmpty() || l.startsWith("connection:") || l.startsWith("proxy-connection:")) continue;
                out.append(lines[i]).append("\r\n");
            }
            out.append("Connection: close\r\n\r\n");
            OutputStream innerOut = inner.getOutputStream();
            innerOut.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            innerOut.flush();
            pool.execute(() -> copy(ci, innerOut));
            copy(inner.getInputStream(), c.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    private static void copy(InputStream from, OutputStream to) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = from.read(buf)) > 0; ) { to.write(buf, 0, n); to.flush(); }
        } catch (IOException ignored) {
        }
    }

    private static String fixTarget(String t) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < t.length(); i++) {
            char ch = t.charAt(i);
            boolean pct = ch == '%' && i + 2 < t.length() && isHex(t.charAt(i + 1)) && isHex(t.charAt(i + 2));
            if (pct || (ch < 128 && (Character.isLetterOrDigit(ch) || "-._~:/?[]@!$&'()*+,;=".indexOf(ch) >= 0))) sb.append(ch);
            else sb.append(String.format("%%%02X", ch & 0xff));
        }
        return sb.toString();
    }

    private static boolean isHex(char c) { return Character.digit(c, 16) >= 0; }

    // ---- HTTP handling

    private static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod().toUpperCase();
            Map<String, String> p = params(ex);
            Object answer;
            synchronized (this) {
                if (failing != null && path != null && path.contains(failing)) throw new Fail(503, "服务暂不可用");
                answer = route(method, path == null ? "" : URLDecoder.decode(path.replace("+", "%2B"), "UTF-8"), p);
            }
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = picturePath(path) ? "image/png" : "application/vnd.android.package-archive";
            } else if (answer instanceof String) {
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            body = msg(f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            body = msg("请求错误：" + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (type.startsWith("application/vnd.android")) paced(os, body);
            else os.write(body);
        }
    }

    /** Sends an apk in four parts 400 ms apart, as a slow network would, so that the app's download progress shows. */
    private static void paced(OutputStream os, byte[] body) throws IOException {
        for (int k = 0; k < 4; k++) {
            if (k > 0) {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            int from = k * body.length / 4, to = (k + 1) * body.length / 4;
            os.write(body, from, to - from);
            os.flush();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        String body = bo.toString("UTF-8");
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.isEmpty()) return p;
        if (ct.contains("multipart/form-data") && ct.contains("boundary=")) {
            String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (split < 0 || name < 0 || name > split) continue;
                String v = part.substring(split + 4);
                p.put(part.substring(name + 6, part.indexOf('"', name + 6)), v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v);
            }
        } else if (body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else {
            form(body, p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static JsonObject msg(String m) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", m);
        return o;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new Fail(400, "缺少参数 " + key);
        return v;
    }

    private Object route(String m, String path, Map<String, String> p) {
        String[] s = path.replaceAll("^/+|/+$", "").split("/");
        String a = s[0], b = s.length > 1 ? s[1] : null, c = s.length > 2 ? s[2] : null;
        boolean get = m.equals("GET");
        if (get && picturePath(path)) return picture(path);
        switch (a) {
            case "vercode":
                if (b == null) return sendCode(need(p, "mobile"));
                if (b.equals("verify")) return verify(need(p, "mobile"), need(p, "vercode"));
                break;
            case "login": return login(need(p, "mobile"));
            case "user":
                if (b == null && m.equals("PUT")) return updateUser(p);
                if (b == null && get) return userList(store.query(store.coll("user"), p));
                if (c == null && get) return userJson(user(b));
                if ("at".equals(c)) return userAt(user(b));
                if ("house".equals(c)) return userHouses(user(b), p);
                if ("defaultHouse".equals(c)) return defaultHouse(user(b), m, p);
                if ("houseMember".equals(c)) return houseMembers(user(b));
                break;
            case "house":
                if ("push".equals(b)) {
                    if ("master".equals(c)) return pushTo(need(p, "masterId"), "cmd_apply_house", need(p, "data"));
                    if ("reback".equals(c)) return pushTo(need(p, "alias"), "cmd_apply_house_result", need(p, "data"));
                    if ("member".equals(c)) return houseMember(p);
                    break;
                }
                if ("master".equals(c)) return houseMaster(house(b));
                if ("password".equals(c)) return housePassword(house(b), p);
                break;
            case "community":
                if (b == null && get && p.containsKey("page[index]")) return communityPage(p);
                break;
            case "houseApply":
                if (b == null && m.equals("POST")) return houseApply(p);
                break;
            case "appointment":
                if (b == null && m.equals("POST")) return appointment(p);
                break;
            case "openRecord": case "openLog": case "feedback":
                if (b == null && m.equals("POST")) {
                    if (a.equals("feedback")) need(p, "context");
                    return store.insert(a, p);
                }
                break;
            case "door":
                if ("open".equals(b)) return openDoor(need(p, "deviceId"));
                break;
            case "voiceCheck":
                if ("user".equals(b)) return voiceUser(user(need(p, "userId")));
                if ("group".equals(b)) return results(Store.project(store.query(store.coll("voiceGroup"), p), p));
                break;
            case "ucpass":
                if (b == null && p.containsKey("union")) return ucpassUser(user(p.get("union")));
                if (b == null && p.containsKey("userId") && !m.equals("POST")) return callingName(p.get("userId"), false);
                if ("callingName".equals(b)) return callingName(need(p, "userId"), true);
                if ("check".equals(b)) return checkToken(p.get("token"));
                break;
            case "deviceToken": return deviceToken(p);
            case "appVersion":
                if ("newest".equals(b)) return newest();
                break;
            case "app":
                if ("download".equals(b) && c != null) return apk(c);
                break;
            case "push":
                if ("poll".equals(b)) return store.poll(need(p, "alias"));
                break;
            case "": case "mobile": case "index.html":
                return portal(path, p);
        }
        // generic REST over any collection: GET list (filters), GET/DELETE one by _id
        if (store.data.containsKey(a) && s.length <= 2) {
            if (b == null && get) return Store.project(page(store.query(store.coll(a), p), p), p);
            JsonObject r = store.byId(a, b);
            if (b != null && r == null) throw new Fail(404, "记录不存在");
            if (b != null && get) return a.equals("user") ? userJson(r) : r;
            if (b != null && m.equals("DELETE")) {
                store.coll(a).remove(r);
                return msg("删除成功");
            }
        }
        if (path.endsWith(".html") || path.endsWith(".htm")) return portal(path, p);
        throw new Fail(404, "没有这个接口：" + m + " " + path);
    }

    private static boolean picturePath(String path) {
        return path != null && path.matches("(?i).*\\.(jpe?g|png)");
    }

    /** A plain placeholder picture for any image path (the carousel's, a door station's snapshot): one solid colour chosen from the path. */
    private static byte[] picture(String path) {
        BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 256f, 0.6f, 0.8f);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", o);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return o.toByteArray();
    }

    private static List<JsonObject> page(List<JsonObject> l, Map<String, String> p) {
        if (!p.containsKey("page[index]")) return l;
        int size = Store.pageSize(p), from = Math.max(0, (Integer.parseInt(p.get("page[index]")) - 1) * size);
        return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + size));
    }

    private static JsonObject results(JsonArray a) {
        JsonObject o = new JsonObject();
        o.add("results", a);
        o.addProperty("count", a.size());
        return o;
    }

    // ---- login codes

    private JsonObject sendCode(String mobile) {
        if (!mobile.matches("1\\d{10}")) throw new Fail(400, "手机号格式错误");
        String code = store.digits(6);
        store.codes.put(mobile, new String[]{code, String.valueOf(store.now() + Store.CODE_LIFE)});
        store.lastCodes.put(mobile, code);
        System.out.println("[sms] " + mobile + " " + code);
        return msg("验证码已发送");
    }

    private JsonObject verify(String mobile, String code) {
        String[] c = store.codes.get(mobile);
        JsonObject o = new JsonObject();
        if (c == null || Long.parseLong(c[1]) < store.now()) {
            store.codes.remove(mobile);
            o.addProperty("result", false);
            o.addProperty("msg", "验证码已过期");
            return o;
        }
        if (!c[0].equals(code)) throw new Fail(400, "验证码错误");
        store.codes.remove(mobile);
        store.verified.put(mobile, store.now());
        o.addProperty("result", true);
        return o;
    }

    private JsonObject login(String mobile) {
        Long t = store.verified.remove(mobile);
        if (t == null || t + Store.CODE_LIFE < store.now()) throw new Fail(401, "请先获取并验证验证码");
        JsonObject u = store.first("user", "mobile", mobile);
        if (u == null) {
            Map<String, String> f = new LinkedHashMap<>();
            f.put("mobile", mobile);
            f.put("name", "用户" + mobile.substring(7));
            f.put("nickname", "用户" + mobile.substring(7));
            f.put("sex", "true");
            f.put("voiceCheck", "false");
            u = store.insert("user", f);
        }
        return userJson(u);
    }

    // ---- users and houses

    private JsonObject user(String id) {
        JsonObject u = store.byId("user", id);
        if (u == null) throw new Fail(404, "用户不存在");
        return u;
    }

    private JsonObject house(String id) {
        JsonObject h = store.byId("house", id);
        if (h == null) throw new Fail(404, "房屋不存在");
        return h;
    }

    private List<JsonObject> housesOf(String userId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject h : store.coll("house")) if (roleIn(h, userId) != null) l.add(h);
        return l;
    }

    private static String roleIn(JsonObject house, String userId) {
        for (JsonElement m : members(house)) {
            if (userId.equals(Store.str(m.getAsJsonObject().get("_id")))) return Store.str(m.getAsJsonObject().get("role"));
        }
        return null;
    }

    private static JsonArray members(JsonObject house) {
        if (!house.has("members") || !house.get("members").isJsonArray()) house.add("members", new JsonArray());
        return house.getAsJsonArray("members");
    }

    /** A user as the app reads it: the stored fields plus houses[] (ids of the houses the user belongs to). */
    private JsonObject userJson(JsonObject u) {
        JsonObject o = u.deepCopy();
        JsonArray hs = new JsonArray();
        for (JsonObject h : housesOf(u.get("_id").getAsString())) hs.add(h.get("_id"));
        o.add("houses", hs);
        return o;
    }

    private JsonArray userList(List<JsonObject> users) {
        JsonArray a = new JsonArray();
        for (JsonObject u : users) a.add(userJson(u));
        return a;
    }

    private JsonObject updateUser(Map<String, String> p) {
        JsonObject u = user(need(p, "_id"));
        for (String k : new String[]{"nickname", "name"}) if (p.containsKey(k)) u.addProperty(k, p.get(k));
        for (String k : new String[]{"sex", "voiceCheck"}) if (p.containsKey(k)) u.addProperty(k, Boolean.parseBoolean(p.get(k)));
        return userJson(u);
    }

    private JsonObject userAt(JsonObject u) {
        Set<String> at = new LinkedHashSet<>();
        for (JsonObject h : housesOf(u.get("_id").getAsString())) {
            String id = h.get("_id").getAsString();
            at.add(id);
            at.add(id.substring(0, id.lastIndexOf('-')));
            at.add(id.split("-")[0]);
        }
        JsonArray a = new JsonArray();
        for (String s : at) a.add(s);
        JsonObject o = new JsonObject();
        o.add("allAt", a);
        return o;
    }

    private JsonObject userHouses(JsonObject u, Map<String, String> p) {
        return results(Store.project(store.query(housesOf(u.get("_id").getAsString()), p), p));
    }

    private JsonObject defaultHouse(JsonObject u, String m, Map<String, String> p) {
        String uid = u.get("_id").getAsString();
        if (m.equals("PUT") || m.equals("POST")) {
            if (roleIn(house(need(p, "defaultHouse")), uid) == null) throw new Fail(403, "您不是该房屋成员");
            u.addProperty("defaultHouse", p.get("defaultHouse"));
        }
        String d = Store.str(u.get("defaultHouse"));
        if (d == null || store.byId("house", d) == null || roleIn(store.byId("house", d), uid) == null) {
            List<JsonObject> hs = housesOf(uid);
            if (hs.isEmpty()) throw new Fail(404, "没有设置默认房屋");
            d = hs.get(0).get("_id").getAsString();
        }
        JsonObject o = new JsonObject();
        o.addProperty("defaultHouse", d);
        return o;
    }

    /** One Member per person per house of this user: _id = house id, master first. */
    private JsonArray houseMembers(JsonObject u) {
        JsonArray out = new JsonArray();
        for (JsonObject h : housesOf(u.get("_id").getAsString())) {
            List<JsonObject> ms = new ArrayList<>();
            for (JsonElement e : members(h)) ms.add(e.getAsJsonObject());
            ms.sort((x, y) -> Boolean.compare(!"master".equals(Store.str(x.get("role"))), !"master".equals(Store.str(y.get("role")))));
            for (JsonObject m : ms) {
                JsonObject who = store.byId("user", Store.str(m.get("_id")));
                JsonObject o = new JsonObject();
                o.add("_id", h.get("_id"));
                o.add("shortname", h.get("shortname"));
                o.add("role", m.get("role"));
                o.add("memberId", m.get("_id"));
                o.addProperty("memberName", who == null ? "" : Store.str(who.get("nickname")));
                o.addProperty("memberSex", who != null && who.has("sex") && who.get("sex").getAsBoolean());
                o.addProperty("mobile", who == null ? "" : Store.str(who.get("mobile")));
                out.add(o);
            }
        }
        return out;
    }

    private JsonArray houseMaster(JsonObject h) {
        JsonArray a = new JsonArray();
        for (JsonElement m : members(h)) {
            if (!"master".equals(Store.str(m.getAsJsonObject().get("role")))) continue;
            JsonObject u = store.byId("user", Store.str(m.getAsJsonObject().get("_id")));
            if (u != null) a.add(userJson(u));
        }
        return a;
    }

    private JsonObject housePassword(JsonObject h, Map<String, String> p) {
        String pw = p.containsKey("housePass") ? p.get("housePass") : need(p, "password");
        if (pw.trim().length() < 4) throw new Fail(400, "密码至少4位");
        h.addProperty("housePass", pw.trim());
        return h;
    }

    /** _id = house, action true adds / false removes, member = JSON {_id, role} (or member[_id], member[role]). */
    private JsonObject houseMember(Map<String, String> p) {
        JsonObject h = house(need(p, "_id"));
        String mid, role;
        if (p.containsKey("member")) {
            JsonObject m = JsonParser.parseString(p.get("member")).getAsJsonObject();
            mid = Store.str(m.get("_id"));
            role = Store.str(m.get("role"));
        } else {
            mid = need(p, "member[_id]");
            role = p.get("member[role]");
        }
        if (mid == null) throw new Fail(400, "缺少参数 member._id");
        JsonArray ms = members(h);
        if (Boolean.parseBoolean(need(p, "action"))) {
            user(mid);
            if (roleIn(h, mid) == null) {
                JsonObject m = new JsonObject();
                m.addProperty("_id", mid);
                m.addProperty("role", role == null ? "member" : role);
                ms.add(m);
            }
            return msg("添加成功");
        }
        if (roleIn(h, mid) == null) throw new Fail(404, "该用户不是房屋成员");
        for (Iterator<JsonElement> it = ms.iterator(); it.hasNext(); ) {
            if (mid.equals(Store.str(it.next().getAsJsonObject().get("_id")))) it.remove();
        }
        JsonObject u = store.byId("user", mid);
        if (u != null && h.get("_id").getAsString().equals(Store.str(u.get("defaultHouse")))) u.remove("defaultHouse");
        return msg("删除成功");
    }

    private JsonObject pushTo(String alias, String action, String data) {
        JsonObject m = new JsonObject();
        m.addProperty("action", action);
        m.addProperty("data", data);
        store.push(alias, m.toString());
        return msg("推送成功");
    }

    private JsonObject communityPage(Map<String, String> p) {
        List<JsonObject> all = store.query(store.coll("community"), p);
        int size = Store.pageSize(p), index = Math.max(1, Integer.parseInt(p.get("page[index]")));
        JsonObject o = new JsonObject();
        o.addProperty("count", all.size());
        o.addProperty("hasNext", index * size < all.size());
        o.add("items", Store.project(page(all, p), p));
        return o;
    }

    /** A duplicate (same user and house) is answered 200 without "OK": the caller reads that as "already applied". */
    private JsonObject houseApply(Map<String, String> p) {
        String uid = need(p, "userId"), hid = need(p, "houseId");
        user(uid);
        house(hid);
        for (JsonObject a : store.coll("houseApply")) {
            if (uid.equals(Store.str(a.get("userId"))) && hid.equals(Store.str(a.get("houseId")))) {
                JsonObject o = msg("你已经申请过该房屋");
                o.addProperty("_status", "ERR");
                return o;
            }
        }
        if (!p.containsKey("applyType")) p.put("applyType", "member");
        JsonObject r = store.insert("houseApply", p).deepCopy();
        r.addProperty("_status", "OK");
        return r;
    }

    private JsonObject appointment(Map<String, String> p) {
        String uid = need(p, "userId"), hid = need(p, "houseId");
        user(uid);
        if (roleIn(house(hid), uid) == null) throw new Fail(403, "您不是该房屋成员");
        need(p, "time");
        Set<String> used = new LinkedHashSet<>();
        for (JsonObject a : store.coll("appointment")) used.add(Store.str(a.get("code")));
        String code;
        do { code = store.digits(6); } while (used.contains(code));
        p.put("code", code);
        p.put("communityId", hid.split("-")[0]);
        if (!p.containsKey("repeat")) p.put("repeat", "false");
        return store.insert("appointment", p);
    }

    private JsonObject openDoor(String deviceId) {
        JsonObject door = store.first("ucpass", "clientNumber", deviceId);
        if (door == null) door = store.first("ucpass", "userId", deviceId);
        if (door == null || !"door".equals(Store.str(door.get("type")))) throw new Fail(404, "门禁设备不存在");
        Map<String, String> log = new LinkedHashMap<>();
        log.put("device", Store.str(door.get("userId")));
        log.put("type", "video");
        store.insert("openLog", log);
        return msg("开门成功");
    }

    // ---- voiceprint

    private JsonObject voiceUser(JsonObject u) {
        String uid = u.get("_id").getAsString();
        List<String> levels = new ArrayList<>();
        for (JsonElement e : userAt(u).getAsJsonArray("allAt")) levels.add(e.getAsString());
        JsonArray groups = new JsonArray();
        for (JsonObject g : store.coll("voiceGroup")) if (levels.contains(Store.str(g.get("level")))) groups.add(g);
        JsonObject o = new JsonObject();
        if (groups.size() == 0) {
            o.addProperty("state", "ERROR");
            o.addProperty("msg", "该用户所在社区没有声纹开门");
            return o;
        }
        JsonObject vu = store.first("voiceUser", "userId", uid);
        if (vu == null) {
            Map<String, String> f = new LinkedHashMap<>();
            f.put("userId", uid);
            f.put("voiceUserId", "xf" + uid);
            vu = store.insert("voiceUser", f);
        }
        JsonObject r = new JsonObject();
        r.add("user", vu);
        r.add("groups", groups);
        o.addProperty("state", "OK");
        o.add("results", r);
        return o;
    }

    // ---- VoIP accounts (ucpass)

    private JsonObject ucpassUser(JsonObject u) {
        String uid = u.get("_id").getAsString();
        JsonObject a = store.first("ucpass", "userId", uid);
        if (a == null) {
            Map<String, String> f = new LinkedHashMap<>();
            f.put("type", "user");
            f.put("userId", uid);
            f.put("clientNumber", "7" + String.format("%010d", store.coll("ucpass").size() + 1000));
            a = store.insert("ucpass", f);
            a.addProperty("loginToken", store.digits(8) + Long.toHexString(store.random.nextLong()));
        }
        a.add("name", u.get("nickname"));
        JsonObject o = new JsonObject();
        JsonArray r = new JsonArray();
        r.add(a);
        o.add("result", r);
        return o;
    }

    private JsonObject callingName(String id, boolean withName) {
        JsonObject a = store.first("ucpass", "clientNumber", id);
        if (a == null) a = store.first("ucpass", "userId", id);
        if (a == null) throw new Fail(404, "呼叫方不存在");
        JsonObject r = new JsonObject();
        for (String k : new String[]{"userId", "clientNumber", "name", "type"}) r.add(k, a.get(k));
        if ("user".equals(Store.str(a.get("type")))) r.add("name", user(Store.str(a.get("userId"))).get("nickname"));
        JsonObject o = new JsonObject();
        JsonArray arr = new JsonArray();
        arr.add(r);
        o.add("result", arr);
        if (withName) o.add("name", r.get("name"));
        return o;
    }

    private JsonObject checkToken(String token) {
        JsonObject a = token == null || token.isEmpty() ? null : store.first("ucpass", "loginToken", token);
        JsonObject o = new JsonObject();
        o.addProperty("valid", a != null);
        o.addProperty("userId", a == null ? null : Store.str(a.get("userId")));
        if (a != null) o.add("clientNumber", a.get("clientNumber"));
        return o;
    }

    private JsonObject deviceToken(Map<String, String> p) {
        String uid = need(p, "userId");
        JsonObject old = store.first("deviceToken", "userId", uid);
        if (old != null) store.coll("deviceToken").remove(old);
        return store.insert("deviceToken", p);
    }

    // ---- app updates and portal pages

    private JsonObject newest() {
        JsonObject v = store.byId("appVersion", "newest");
        JsonObject o = new JsonObject();
        for (String k : new String[]{"versionCode", "versionName", "desc"}) o.add(k, v.get(k));
        o.addProperty("url", API + "app/download/" + Store.str(v.get("file")));
        return o;
    }

    private byte[] apk(String file) {
        JsonObject v = store.byId("appVersion", "newest");
        if (!file.equals(Store.str(v.get("file")))) throw new Fail(404, "安装包不存在");
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(bo)) {
                z.putNextEntry(new ZipEntry("version.txt"));
                z.write((Store.str(v.get("versionName")) + " (" + Store.str(v.get("versionCode")) + ")\n" + Store.str(v.get("desc")))
                        .getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return bo.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String portal(String path, Map<String, String> p) {
        String title = path.contains("community") ? "社区" : path.contains("passport") || p.containsKey("account") ? "我的" : "首页";
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>社区门户 · ").append(title).append("</h1><ul>");
        for (JsonObject c : store.coll("community")) sb.append("<li>").append(esc(Store.str(c.get("name")))).append("</li>");
        sb.append("</ul>");
        if (p.containsKey("nickname")) sb.append("<p>欢迎，").append(esc(p.get("nickname"))).append("</p>");
        return sb.append("<p><a href=\"/mobile/index/index.html\">首页</a> <a href=\"/mobile/community/index.html\">社区</a></p></body></html>").toString();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
