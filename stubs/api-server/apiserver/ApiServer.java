// Stand-in for the app's API server: a small HTTP server on loopback that keeps its state in memory.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Serves POST /v1/&lt;path&gt;?fr=&lt;user id&gt; with form or multipart bodies, and GET /media/&lt;name&gt; for the
 * files that it holds. Answers {"": ec, "data": {...}}: the app reads the code under a blank key.
 * The caller is the user named by fr (the app sends its session cookie only in some cases).
 * From its start it holds the catalogue of stubs/api-server/catalogue (loadCatalogue).
 */
public class ApiServer {

    public static final int EC_OK = 0;
    public static final int EC_NOT_REGISTERED = 50101;
    public static final int EC_WRONG_PASSWORD = 50102;
    public static final int EC_BAD_CODE = 40001;
    public static final int EC_FORBIDDEN = 403;
    public static final int EC_NOT_FOUND = 404;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final PrintStream out;
    private final Path mediaDir;
    private HttpServer server;

    /** One account. */
    public static class User {
        public String id, phone, passwd, nick, avatar = "", intro = "", sex = "", session, weixin, momo;
        /** The account it was created with (phone, weixin or momo): that one can't be unbound. */
        public String regWith;
        public final Set<String> following = new LinkedHashSet<>();
        public final Set<String> blocked = new LinkedHashSet<>();
        /** Who reported this account; the phones ("number:+code") of its uploaded address book. */
        public final Set<String> reportedBy = new LinkedHashSet<>(), contacts = new LinkedHashSet<>();
        public int followProtect;
    }

    /** One published video. */
    public static class Video {
        public String id, owner, guid, file, cover = "", words = "", logid;
        public int width, height, isOpen = 1, plays, createTime, reports;
        public final Set<String> likes = new LinkedHashSet<>();
        public final List<Comment> comments = new ArrayList<>();
    }

    /** One comment. */
    public static class Comment {
        public String id, hid, content, remoteid;
        public int createTime;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> verifyTokens = new HashMap<>();
    private final Map<String, Video> videos = new LinkedHashMap<>();
    private final Map<String, String> weixinTmp = new HashMap<>();
    private final Set<String> endedSessions = new LinkedHashSet<>();
    private int nextUser = 10001, nextVideo = 1, nextComment = 1;
    private int releaseVersion;
    private String releaseUrl = "", releaseMsg = "";
    /** The User-Agent of the request being dispatched (its build; the app keys the contacts it uploads with it). */
    private String userAgent;
    private boolean releaseForced;

    public ApiServer(PrintStream out) throws IOException {
        this.out = out;
        this.mediaDir = Files.createTempDirectory("apiserver-media");
    }

    /** Starts on a free port of the loopback address; returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/", this::handleApi);
        server.createContext("/media/", this::handleMedia);
        server.start();
        loadCatalogue();
        store(arSupportApk(), AR_SUPPORT_APK);
        return server.getAddress().getPort();
    }

    /** The AR services app that /config/app/get names in section two (arSupportAddress), served from /media/. */
    public static final String AR_SUPPORT_APK = "ar-support.apk";

    /** A placeholder package for it: a zip, as an APK is, whose one entry says what it stands for (no app is built here). */
    private static byte[] arSupportApk() throws IOException {
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("README"));
            zip.write("Stand-in for the AR services app.".getBytes(StandardCharsets.UTF_8));
        }
        return apk.toByteArray();
    }

    /** The catalogue that the stand-in holds from its start, relative to the project's root (the working directory). */
    public static final Path CATALOGUE = Paths.get("stubs", "api-server", "catalogue");

    /**
     * Loads catalogue.json: lists in the form the app reads, whose values "media/&lt;name&gt;" name the files of
     * media/ that /media/ serves.
     */
    private synchronized void loadCatalogue() throws IOException {
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(CATALOGUE.resolve("media"))) {
            for (Path file : dir) Files.copy(file, mediaDir.resolve(file.getFileName().toString()));
        }
        Map<String, Object> catalogue = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                .fromJson(new String(Files.readAllBytes(CATALOGUE.resolve("catalogue.json")), StandardCharsets.UTF_8),
                        new TypeToken<Map<String, Object>>() {}.getType());
        for (Map.Entry<String, Object> list : catalogue.entrySet()) {
            if (!(list.getValue() instanceof List)) continue;
            for (Object item : (List<?>) list.getValue()) {
                @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) item;
                for (Map.Entry<String, Object> e : m.entrySet()) {
                    if (String.valueOf(e.getValue()).startsWith("media/")) e.setValue(baseUrl() + "/" + e.getValue());
                }
            }
        }
        clipStyles.addAll(catalogue(catalogue, "clipStyles"));
        effects.addAll(catalogue(catalogue, "effects"));
        filters.addAll(catalogue(catalogue, "filters"));
        posters.addAll(catalogue(catalogue, "posters"));
        music.addAll(catalogue(catalogue, "music"));
        places.addAll(catalogue(catalogue, "places"));
        patches.addAll(catalogue(catalogue, "patches"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> catalogue(Map<String, Object> catalogue, String list) {
        return catalogue.containsKey(list) ? (List<Map<String, Object>>) catalogue.get(list) : new ArrayList<>();
    }

    /** The base URL that ApiUrls takes (setting honeyapp.api.host). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** Told of each follow and comment for the user concerned, as the IM server that pushes it as a notice. */
    public interface NoticeListener {
        void onNotice(String toUserId, String fromUserId, String fromNick, String fromAvatar, String type, String message,
                      String videoId, String cover);
    }

    private NoticeListener notices;

    public void setNoticeListener(NoticeListener listener) {
        notices = listener;
    }

    private void notice(String toUserId, User from, String type, String message) {
        notice(toUserId, from, type, message, null);
    }

    /** A notice about a video carries it (its id and cover). */
    private void notice(String toUserId, User from, String type, String message, Video v) {
        if (notices != null && !toUserId.equals(from.id)) notices.onNotice(toUserId, from.id, from.nick, from.avatar, type, message,
                v == null ? null : v.id, v == null ? null : v.cover);
    }

    /** The session that this server issued to the user and that is still open, or null (the IM's sign-in check). */
    public synchronized String sessionOf(String userId) {
        User u = users.get(userId);
        return u == null ? null : u.session;
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    public synchronized User user(String id) {
        return users.get(id);
    }

    public synchronized List<Video> videos() {
        return new ArrayList<>(videos.values());
    }

    /** Publishes a video of a user, as /video/publish/send does after its upload (seeds a feed). */
    public synchronized Video publish(String owner, String words, int width, int height, byte[] mp4) {
        Video v = new Video();
        v.id = String.valueOf(nextVideo++);
        v.owner = owner;
        v.guid = UUID.randomUUID().toString();
        v.file = store(mp4, v.guid + ".mp4");
        v.cover = store(cover(width, height), v.guid + ".jpg");
        v.words = words;
        v.width = width;
        v.height = height;
        v.createTime = now();
        v.logid = UUID.randomUUID().toString();
        videos.put(v.id, v);
        return v;
    }

    /** A cover as the app uploads one with its video: a JPEG of the video's size (a plain one; no frame is decoded here). */
    private static byte[] cover(int width, int height) {
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return jpg.toByteArray();
    }

    /** Publishes a new build of the app: clients of an older build are offered its download. */
    public synchronized void publishRelease(int build, String url, String msg, boolean forced) {
        releaseVersion = build;
        releaseUrl = url;
        releaseMsg = msg;
        releaseForced = forced;
    }

    /**
     * What the catalogue holds: clip styles, AR effects, colour filters, posters, tracks (by mood, with the tags they
     * suit), places (with their weather; no map or weather service stands behind them) and hot-fix patches.
     */
    private final List<Map<String, Object>> music = new ArrayList<>(), clipStyles = new ArrayList<>(), filters = new ArrayList<>(),
            effects = new ArrayList<>(), posters = new ArrayList<>(), places = new ArrayList<>(), patches = new ArrayList<>();

    /** Adds a colour-filter preset that /effect/filter/type lists; its package (a zip) is served from /media/. */
    public synchronized void addFilter(String id, int version, byte[] zip) {
        filters.add(map("id", id, "version", version,
                "resourceURL", baseUrl() + "/media/" + store(zip, "filter-" + id + "-" + version + ".zip")));
    }

    /**
     * Holds a hot-fix patch for clients of version code baseVersion that run an older build than patchVersion; its
     * file is served from /media/. Unsigned: no key signs a stand-in patch, so the app's signature check refuses it.
     */
    public synchronized void addPatch(int baseVersion, int patchVersion, byte[] file) {
        patches.add(map("base_version", baseVersion, "patch_version", patchVersion,
                "patch_file", baseUrl() + "/media/" + store(file, "patch-" + baseVersion + "-" + patchVersion), "sign", ""));
    }

    /** Whether a hot-fix patch is held (the IM server tells a client that signs in then). */
    public synchronized boolean holdsPatch() {
        return !patches.isEmpty();
    }

    /** The build number that the app writes in its User-Agent: "HoneyApp/name (build; ...". */
    private int clientBuild() {
        int start = userAgent == null ? -1 : userAgent.indexOf('(');
        int end = start < 0 ? -1 : userAgent.indexOf(';', start);
        try {
            return end < 0 ? 0 : Integer.parseInt(userAgent.substring(start + 1, end).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Ends the user's session, as when the account signs in elsewhere: calls that carry it are refused. */
    public synchronized void endSession(String userId) {
        endedSessions.add(users.get(userId).session);
        users.get(userId).session = null;
    }

    /** The last SMS code made for a phone (it is also printed). */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    // ---- HTTP plumbing ----

    private final List<String> asked = new CopyOnWriteArrayList<>();

    /** The paths asked of this server, in order (/v1/... and /media/...). */
    public List<String> asked() {
        return new ArrayList<>(asked);
    }

    private void handleApi(HttpExchange ex) throws IOException {
        asked.add(ex.getRequestURI().getPath());
        try {
            String path = ex.getRequestURI().getPath().substring("/v1".length());
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), form);
            String fr = form.containsKey("fr") ? form.get("fr") : "";
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), form, files);
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), form);
            }
            Map<String, String> cookies = new HashMap<>();
            String cookie = ex.getRequestHeaders().getFirst("cookie");
            if (cookie != null) {
                for (String part : cookie.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
            Object[] result;
            synchronized (this) {
                User me = cookies.containsKey("SESSIONID") ? bySession(cookies.get("SESSIONID")) : null;
                if (me == null && !endedSessions.contains(cookies.get("SESSIONID"))) me = users.get(fr);
                userAgent = ex.getRequestHeaders().getFirst("User-Agent");
                result = dispatch(path, form, files, cookies, me);
            }
            out.println("[api-server] " + path + " answered " + result[0]);
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("", result[0]);
            if (result[1] != null) envelope.put("data", result[1]);
            send(ex, 200, "application/json", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace(out);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleMedia(HttpExchange ex) throws IOException {
        asked.add(ex.getRequestURI().getPath());
        String name = ex.getRequestURI().getPath().substring("/media/".length());
        Path file = mediaDir.resolve(name).normalize();
        if (!file.startsWith(mediaDir) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        try {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attr(headers, "name");
            if (headers.contains("filename=")) files.put(name, content);
            else form.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return "";
        int s = i + key.length() + 3;
        return headers.substring(s, headers.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- state helpers ----

    private User bySession(String session) {
        for (User u : users.values()) if (session.equals(u.session)) return u;
        return null;
    }

    private User byThirdParty(String key, boolean weixin) {
        for (User u : users.values()) if (key.equals(weixin ? u.weixin : u.momo)) return u;
        return null;
    }

    private String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        out.println("[api-server] SMS code for " + phone + ": " + code);
        return code;
    }

    private User newUser(String phone, String passwd, String nick, String avatar, String sex) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.phone = phone;
        u.regWith = phone != null ? "phone" : null;
        u.passwd = passwd;
        u.nick = nick == null || nick.isEmpty() ? "user" + u.id : nick;
        u.avatar = avatar == null ? "" : avatar;
        u.sex = sex == null ? "" : sex;
        users.put(u.id, u);
        return u;
    }

    /** A new sign-in ends the session that the user held on another phone. */
    private Map<String, Object> session(User u, int loginType, boolean first) {
        if (u.session != null) endSession(u.id);
        u.session = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("nick", u.nick);
        d.put("momoid", u.id);
        d.put("sessionid", u.session);
        d.put("login_type", loginType);
        d.put("first_login", first);
        d.put("ims", new ArrayList<>());
        return d;
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static long num(Map<String, Object> m, String k) {
        return m.get(k) instanceof Number ? ((Number) m.get(k)).longValue() : 0;
    }

    private static int num(Map<String, String> f, String k, int def) {
        try {
            return Integer.parseInt(f.get(k));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Object[] ok(Object data) {
        return new Object[]{EC_OK, data};
    }

    private static Object[] fail(int ec) {
        return new Object[]{ec, null};
    }

    private Map<String, Object> profile(User u, User viewer) {
        int fans = 0;
        for (User o : users.values()) if (o.following.contains(u.id)) fans++;
        int likes = 0, count = 0;
        for (Video v : videos.values()) {
            if (v.owner.equals(u.id)) {
                count++;
                likes += v.likes.size();
            }
        }
        Map<String, Object> m = map("hid", u.id, "name", u.nick, "avatar", u.avatar, "intro", u.intro,
                "following_count", u.following.size(), "fans_count", fans, "video_count", count, "like_count", likes,
                "follow_protect", u.followProtect);
        if (viewer == null) { // own profile: the accounts bound to it
            m.put("bind_data", map("phone", bound(u, "phone", u.phone), "weixin", bound(u, "weixin", u.weixin == null ? null : u.nick),
                    "momo", bound(u, "momo", u.momo == null ? null : u.nick)));
        }
        if (viewer != null) {
            m.put("is_following", viewer.following.contains(u.id) ? 1 : 0);
            m.put("is_block", viewer.blocked.contains(u.id) ? 1 : 0);
        }
        return m;
    }

    private static Map<String, Object> bound(User u, String platform, String name) {
        return name == null ? null : map("name", name, "isRegisted", platform.equals(u.regWith) ? 1 : 0);
    }

    private Map<String, Object> video(Video v, User viewer) {
        User owner = users.get(v.owner);
        List<Object> comments = new ArrayList<>();
        for (Comment c : v.comments) comments.add(comment(c));
        return map("videoid", v.id, "guid", v.guid, "hid", v.owner, "name", owner.nick, "avatar", owner.avatar,
                "content", v.words, "width", v.width, "height", v.height, "is_open", v.isOpen,
                "is_like", viewer != null && v.likes.contains(viewer.id) ? 1 : 0, "play_count", v.plays,
                "fav_count", v.likes.size(), "comment_count", v.comments.size(), "comment_list", comments,
                "animotion", v.cover, "create_time", v.createTime, "pub_time", v.createTime, "logid", v.logid, "tags", new ArrayList<>(),
                "recommend_follow", viewer != null && !viewer.id.equals(v.owner) && !viewer.following.contains(v.owner) ? 1 : 0);
    }

    /** The users of the uploaded address book (the app finds each contact by md5(own id + phone)). */
    private Map<String, Object> relations(User me) {
        List<Object> matched = new ArrayList<>();
        for (User u : users.values()) {
            if (u != me && u.phone != null && me.contacts.contains(u.phone)) {
                matched.add(map("hid", u.id, "hash", md5(me.id + u.phone), "name", u.nick, "avatar", u.avatar,
                        "is_following", me.following.contains(u.id)));
            }
        }
        return map("remain", 0, "matched", matched, "lists", new ArrayList<>());
    }

    private Map<String, Object> comment(Comment c) {
        User u = users.get(c.hid);
        Map<String, Object> m = map("cid", c.id, "hid", c.hid, "name", u.nick, "avatar", u.avatar,
                "content", c.content, "create_time", c.createTime, "remoteid", c.remoteid);
        User at = c.remoteid == null ? null : users.get(c.remoteid);
        if (at != null) m.put("at", map("hid", at.id, "name", at.nick));
        return m;
    }

    private boolean visible(Video v, User viewer) {
        return v.isOpen == 1 || (viewer != null && viewer.id.equals(v.owner));
    }

    /** A page of items: index/count/remain as the list beans read them. */
    private static Map<String, Object> page(List<?> all, int index, int count, String key) {
        int from = Math.min(Math.max(index, 0), all.size());
        int to = Math.min(from + Math.max(count, 1), all.size());
        return map("index", to, "count", to - from, "remain", all.size() - to, key, new ArrayList<>(all.subList(from, to)));
    }

    private String store(byte[] data, String name) {
        try {
            Files.write(mediaDir.resolve(name), data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return name;
    }

    // ---- endpoints ----

    private Object[] dispatch(String path, Map<String, String> f, Map<String, byte[]> files, Map<String, String> cookies, User me) {
        switch (path) {
            // sign-in and registration
            case "/account/reg/getcode":
            case "/account/reg/sms":
                newCode(f.get("phone"));
                return ok(map("msg", ""));
            case "/captcha/geetest/pre":
                return ok(map("success", 0));
            case "/account/reg/verify_code": {
                String phone = f.get("phone");
                if (phone == null || !f.getOrDefault("code", "").equals(smsCodes.get(phone))) return fail(EC_BAD_CODE);
                smsCodes.remove(phone);
                String token = UUID.randomUUID().toString();
                verifyTokens.put(token, phone);
                return ok(map("success", 1, "token", token));
            }
            case "/account/reg/create": {
                String phone = verifyTokens.remove(f.getOrDefault("token", ""));
                if (phone == null || !phone.equals(f.get("phone"))) return fail(EC_BAD_CODE);
                User u = userByPhone(phone);
                if (u == null) u = newUser(phone, f.get("passwd"), f.get("nick"), f.get("avatar"), f.get("sex"));
                return ok(session(u, 1, true));
            }
            case "/account/login/login_sms": {
                String phone = f.getOrDefault("phone", "");
                if (!f.getOrDefault("code", "").equals(smsCodes.get(phone))) return fail(EC_BAD_CODE);
                User u = userByPhone(phone);
                if (u == null) return fail(EC_NOT_REGISTERED);
                smsCodes.remove(phone);
                return ok(session(u, 1, false));
            }
            case "/account/login/login_phone": {
                User u = userByPhone(f.getOrDefault("phone", ""));
                if (u == null) return fail(EC_NOT_REGISTERED);
                if (u.passwd == null || !u.passwd.equals(f.get("passwd"))) return fail(EC_WRONG_PASSWORD);
                return ok(session(u, 1, false));
            }
            // third-party sign-in: the WeChat code or Momo token that the SDK stand-ins hand over names the account
            case "/account/login/wregister_status": {
                String code = cookies.getOrDefault("CODE", "");
                if (code.isEmpty()) return fail(EC_BAD_CODE);
                String tmpid = UUID.randomUUID().toString();
                weixinTmp.put(tmpid, code);
                User u = byThirdParty(code, true);
                Map<String, Object> d = map("register", u != null, "tmpid", tmpid, "nick", "", "avatar", "", "sex", "");
                if (u != null) d.put("sessionid", session(u, 3, false).get("sessionid"));
                return ok(d);
            }
            case "/account/login/login_weixin": {
                User u = byThirdParty(weixinTmp.getOrDefault(cookies.getOrDefault("tmpid", ""), ""), true);
                return u == null ? fail(EC_NOT_REGISTERED) : ok(session(u, 3, false));
            }
            case "/account/login/weixin_register": {
                String code = weixinTmp.get(cookies.getOrDefault("tmpid", ""));
                if (code == null) return fail(EC_BAD_CODE);
                User u = byThirdParty(code, true);
                if (u == null) {
                    u = newUser(null, null, f.get("nick"), f.get("avatar"), f.get("sex"));
                    u.weixin = code;
                    u.regWith = "weixin";
                }
                return ok(session(u, 3, true));
            }
            case "/account/login/login_momo": {
                String token = cookies.getOrDefault("ACCESS_TOKEN", "");
                if (token.isEmpty()) return fail(EC_BAD_CODE);
                User u = byThirdParty(token, false);
                boolean first = u == null;
                if (first) {
                    u = newUser(null, null, null, null, null);
                    u.momo = token;
                    u.regWith = "momo";
                }
                return ok(session(u, 2, first));
            }
            case "/account/logout/device":
                if (me != null) me.session = null;
                return ok(map());
            case "/account/login/mitoken":
            case "/log/client/performance":
            case "/log/open/authorized":
            case "/log/open/guest":
                return ok(map());
            // config
            case "/config/app/get": {
                boolean newer = releaseVersion > clientBuild();
                return ok(map("two", map("arSupportAddress", baseUrl() + "/media/" + AR_SUPPORT_APK),
                        "seven", map("log_count_limit", 50, "log_time_interval", 600),
                        "eight", map("current_version", releaseVersion, "need_upgrade", newer, "force_upgrade", newer && releaseForced,
                                "upgrade_url", releaseUrl, "upgrade_msg", releaseMsg),
                        "four", map("distance", 1000)));
            }
            case "/config/poster/lists":
                return ok(map("lists", new ArrayList<>(posters)));
            case "/download/patch/index": { // the newest patch held for the client's build, if newer than the one it runs
                Map<String, Object> patch = null;
                for (Map<String, Object> p : patches) {
                    if (String.valueOf(p.get("base_version")).equals(f.get("base_version"))
                            && num(p, "patch_version") > num(f, "patch_version", 0) && (patch == null || num(p, "patch_version") > num(patch, "patch_version"))) {
                        patch = p;
                    }
                }
                if (patch == null) return ok(map("action", "none"));
                Map<String, Object> d = new LinkedHashMap<>(patch);
                d.put("action", "patch");
                return ok(d);
            }
            case "/effect/clip/style":
                return ok(map("list", new ArrayList<>(clipStyles)));
            case "/effect/shot/lists":
                return ok(map("lists", new ArrayList<>(effects)));
            case "/effect/filter/type":
                return ok(map("filters", new ArrayList<>(filters)));
            case "/effect/sticker/lists":
                return ok(map("stickerItemsConfigs", new ArrayList<>()));
            case "/poi/index/fetch": { // the held places nearest to the position, the weather of the nearest
                double[] at = new double[2];
                try {
                    at[0] = Double.parseDouble(f.get("lat"));
                    at[1] = Double.parseDouble(f.get("lng"));
                } catch (RuntimeException e) {
                    at[0] = Double.NaN;
                }
                List<Map<String, Object>> near = new ArrayList<>(Double.isNaN(at[0] + at[1]) ? new ArrayList<>() : places);
                near.sort(java.util.Comparator.comparingDouble(p -> Math.hypot(((Number) p.get("lat")).doubleValue() - at[0],
                        (((Number) p.get("lng")).doubleValue() - at[1]) * Math.cos(Math.toRadians(at[0])))));
                Map<String, Object> page = page(near, num(f, "index", 0), num(f, "count", 20), "lists");
                page.put("poi", page.get("lists"));
                page.put("weather", near.isEmpty() ? map("code", -1, "temp", "0", "weather", "") : near.get(0).get("weather"));
                return ok(page);
            }
            case "/music/recommend/cut":
            case "/music/recommend/index": {
                List<Object> lists = new ArrayList<>();
                for (Map<String, Object> m : music) if (m.get("mood").equals(f.getOrDefault("style", (String) m.get("mood")))) lists.add(m);
                return ok(map("guid", f.get("tag_ids"), "music_weight", 0.5, "lists", lists));
            }
            case "/video/tag/upload": { // the tracks whose tags meet one of the uploaded tag ids
                Set<String> tags = new LinkedHashSet<>();
                for (String k : new String[]{"tags", "camera_moving", "object_moving"}) {
                    for (String t : f.getOrDefault(k, "").split(",")) if (!t.trim().isEmpty()) tags.add(t.trim());
                }
                List<Object> lists = new ArrayList<>();
                for (Map<String, Object> m : music) {
                    if (m.get("tags") instanceof List && !java.util.Collections.disjoint((List<?>) m.get("tags"), tags)) lists.add(m);
                }
                return ok(map("guid", String.join(",", tags), "music_weight", 0.5, "lists", lists));
            }
            // speech recognition is not rebuilt: an upload is recognised as holding no words
            case "/audio/recognize/get":
                return ok(map("auto_display", 0, "words", new ArrayList<>()));
            case "/music/search/keyword": {
                String keyword = f.getOrDefault("keyword", "").trim().toLowerCase();
                List<Object> lists = new ArrayList<>();
                for (Map<String, Object> m : music) {
                    if (!keyword.isEmpty() && String.valueOf(m.get("track_name")).toLowerCase().contains(keyword)) {
                        lists.add(map("id", m.get("track_id"), "title", m.get("track_name"), "artist", m.getOrDefault("artist", ""),
                                "cover", m.getOrDefault("cover", ""), "url", m.get("track_url")));
                    }
                }
                return ok(map("lists", lists));
            }
            default:
                break;
        }
        // a new account's avatar is uploaded before the account exists (phone and WeChat sign-up)
        if (me == null && !path.equals("/upload/photo/index")) return fail(EC_FORBIDDEN);
        switch (path) {
            // account binding
            case "/account/bind/bindphone":
            case "/account/bind/changephone": {
                String phone = f.getOrDefault("phone", "");
                if (!f.getOrDefault("code", "").equals(smsCodes.get(phone))) return fail(EC_BAD_CODE);
                smsCodes.remove(phone);
                me.phone = phone;
                if (f.containsKey("passwd")) me.passwd = f.get("passwd");
                return ok(map("name", phone));
            }
            case "/account/bind/bindwithtoken":
            case "/account/bind/removephone": {
                String phone = verifyTokens.remove(f.getOrDefault("token", ""));
                if (phone == null || !phone.equals(f.get("phone"))) return fail(EC_BAD_CODE);
                me.phone = path.endsWith("removephone") ? null : phone;
                return ok(map("name", me.phone == null ? "" : phone));
            }
            case "/account/bind/bindweixin":
            case "/account/bind/changeweixin":
                me.weixin = f.getOrDefault("code", "");
                return ok(map("name", me.nick));
            case "/account/bind/removeweixin":
                me.weixin = null;
                return ok(map("name", ""));
            case "/account/bind/bindmomo":
            case "/account/bind/changemomo":
                me.momo = f.containsKey("access_token") ? f.get("access_token") : f.getOrDefault("accessToken", "");
                return ok(map("name", me.nick));
            case "/account/bind/removemomo":
                me.momo = null;
                return ok(map("name", ""));
            case "/user/report/user":
                if (!users.containsKey(f.get("remoteid"))) return fail(EC_NOT_FOUND);
                out.println("[api-server] user " + f.get("remoteid") + " reported by " + me.id + ": " + f.get("reason"));
                users.get(f.get("remoteid")).reportedBy.add(me.id);
                return ok(map());
            // the address book arrives as AES/CBC of [{name, mobile}] under md5(user id + User-Agent), with its iv
            case "/contacts/deal/upload":
                try {
                    javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
                    aes.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(md5(me.id + userAgent)
                            .getBytes(StandardCharsets.UTF_8), "AES"), new javax.crypto.spec.IvParameterSpec(f.getOrDefault("iv", "").getBytes(StandardCharsets.UTF_8)));
                    String json = new String(aes.doFinal(java.util.Base64.getDecoder().decode(f.getOrDefault("contacts", ""))), StandardCharsets.UTF_8);
                    me.contacts.clear();
                    Map<?, ?>[] book = json.isEmpty() ? null : gson.fromJson(json, Map[].class);
                    if (book != null) for (Map<?, ?> c : book) me.contacts.add(String.valueOf(c.get("mobile")));
                } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
                    return fail(EC_BAD_CODE);
                }
                return ok(relations(me));
            case "/contacts/deal/relation":
                return ok(relations(me));
            case "/share/weixin/invite": // a plain-text invite: a link that names the inviter
                return ok(map("type", 1, "text", baseUrl() + "/invite/" + me.id));
            case "/contacts/deal/invite": // the SMS that the user sends: who invites, and the link that names them
                return ok(map("text", me.nick + " invites you to join: " + baseUrl() + "/invite/" + me.id));
            case "/video/like/items": {
                List<Object> list = new ArrayList<>();
                for (Video v : videos.values()) if (v.likes.contains(me.id)) list.add(map("video_guid", v.guid));
                Map<String, Object> page = page(list, num(f, "index", 0), num(f, "count", 20), "videos");
                return ok(page);
            }
            // profiles
            case "/user/profile/my":
                return ok(profile(me, null));
            case "/user/profile/index": {
                User u = users.get(f.get("remoteid"));
                return u == null ? fail(EC_NOT_FOUND) : ok(profile(u, me));
            }
            case "/user/profile/update":
                if (f.containsKey("name")) me.nick = f.get("name");
                if (f.containsKey("intro")) me.intro = f.get("intro");
                if (f.containsKey("album")) me.avatar = f.get("album");
                return ok(map("msg", ""));
            case "/user/profile/setting":
                me.followProtect = num(f, "follow_protect", me.followProtect);
                return ok(map("msg", ""));
            // relations
            case "/user/relation/follow":
            case "/user/relation/unfollow":
            case "/user/relation/block":
            case "/user/relation/unblock":
            case "/user/relation/remove": {
                User u = users.get(f.get("remoteid"));
                if (u == null) return fail(EC_NOT_FOUND);
                if (path.endsWith("/follow") && me.following.add(u.id)) notice(u.id, me, "follow", "started following you");
                else if (path.endsWith("/unfollow")) me.following.remove(u.id);
                else if (path.endsWith("/block")) {
                    me.blocked.add(u.id);
                    me.following.remove(u.id);
                } else if (path.endsWith("/unblock")) me.blocked.remove(u.id);
                else u.following.remove(me.id);
                return ok(map("remain", 0, "lists", new ArrayList<>()));
            }
            case "/user/relation/blocks":
            case "/user/relation/relations": {
                List<Object> list = new ArrayList<>();
                Set<String> ids = path.endsWith("blocks") ? me.blocked : me.following;
                if ("fans".equals(f.get("type"))) {
                    ids = new LinkedHashSet<>();
                    for (User o : users.values()) if (o.following.contains(me.id)) ids.add(o.id);
                }
                for (String id : ids) list.add(profile(users.get(id), me));
                return ok(page(list, num(f, "index", 0), num(f, "count", 20), "lists"));
            }
            case "/user/search/index":
            case "/user/search/recommend": {
                String text = f.getOrDefault("text", "");
                List<Object> list = new ArrayList<>();
                for (User u : users.values()) {
                    if (u == me || (!text.isEmpty() && !u.nick.contains(text) && !u.id.equals(text))) continue;
                    Map<String, Object> m = profile(u, me);
                    m.put("is_follow", me.following.contains(u.id));
                    list.add(m);
                }
                return ok(page(list, num(f, "index", 0), num(f, "count", 20), "lists"));
            }
            // feeds and timelines
            case "/home/discover/index":
            case "/home/subscribe/index": {
                List<Object> list = new ArrayList<>();
                List<Video> all = new ArrayList<>(videos.values());
                java.util.Collections.reverse(all);
                for (Video v : all) {
                    if (!visible(v, me) || me.blocked.contains(v.owner)) continue;
                    if (path.startsWith("/home/subscribe") && !me.following.contains(v.owner)) continue;
                    list.add(map("source", video(v, me), "logid", v.logid, "theme", 0));
                }
                return ok(page(list, num(f, "index", 0), num(f, "count", 20), "lists"));
            }
            case "/user/video/my":
            case "/user/video/remote":
            case "/user/video/timeline": {
                String owner = path.endsWith("/my") ? me.id : f.getOrDefault("remoteid", me.id);
                if (owner.isEmpty()) owner = me.id;
                User u = users.get(owner);
                if (u == null) return fail(EC_NOT_FOUND);
                List<Object> list = new ArrayList<>();
                for (Video v : videos.values()) if (v.owner.equals(owner) && visible(v, me)) list.add(video(v, me));
                if (!path.endsWith("/timeline")) return ok(page(list, num(f, "index", 0), num(f, "count", 20), "lists"));
                Map<String, Object> page = page(list, num(f, "index", 0), 20, "videos");
                Map<String, Object> d = map("hid", u.id, "index", page.get("index"), "remain", page.get("remain"),
                        "is_following", me.following.contains(u.id) ? 1 : 0, "blocks", new ArrayList<>());
                if (!((List<?>) page.get("videos")).isEmpty()) {
                    ((List<Object>) d.get("blocks")).add(map("videos", page.get("videos")));
                }
                return ok(d);
            }
            default:
                break;
        }
        if (path.startsWith("/upload/")) {
            byte[] data = files.values().isEmpty() ? new byte[0] : files.values().iterator().next();
            String uuid = f.getOrDefault("uuid", UUID.randomUUID().toString()).replaceAll("[^A-Za-z0-9_-]", "");
            String name = uuid + (path.contains("video/index") ? ".mp4" : path.contains("audio") ? ".mp3" : ".jpg");
            try (RandomAccessFile raf = new RandomAccessFile(mediaDir.resolve(name).toFile(), "rw")) {
                raf.seek(Math.max(0, Long.parseLong(f.getOrDefault("offset", "0"))));
                raf.write(data);
            } catch (IOException | NumberFormatException e) {
                throw new IllegalStateException(e);
            }
            return ok(map("filename", name, "msg", ""));
        }
        if (path.equals("/video/publish/send")) {
            Video v = new Video();
            v.id = String.valueOf(nextVideo++);
            v.owner = me.id;
            v.guid = f.getOrDefault("guid", "");
            // the video and its cover were uploaded under one uuid: <uuid>.mp4 and <uuid>.jpg
            String base = v.guid.contains(".") ? v.guid.substring(0, v.guid.lastIndexOf('.')) : v.guid;
            v.file = base + ".mp4";
            v.cover = Files.exists(mediaDir.resolve(base + ".jpg")) ? base + ".jpg" : v.guid;
            v.words = f.getOrDefault("words", "");
            v.width = num(f, "width", 0);
            v.height = num(f, "height", 0);
            v.isOpen = num(f, "is_open", 1);
            v.createTime = now();
            v.logid = UUID.randomUUID().toString();
            videos.put(v.id, v);
            return ok(map("videoid", v.id));
        }
        Video v = videos.get(f.get("videoid"));
        if (v == null || !visible(v, me)) return fail(EC_NOT_FOUND);
        boolean mine = v.owner.equals(me.id);
        switch (path) {
            case "/video/profile/get":
                return ok(video(v, me));
            case "/video/address/get":
                v.plays++;
                return ok(map("url", baseUrl() + "/media/" + v.file, "is_open", v.isOpen, "play_count", v.plays));
            case "/share/video/index":
                return ok(map("title", users.get(v.owner).nick, "desc", v.words, "cover", baseUrl() + "/media/" + v.cover,
                        "url", baseUrl() + "/media/" + v.file, "web_url", baseUrl() + "/media/" + v.file, "is_open", v.isOpen));
            case "/video/like/set":
                if (!v.likes.remove(me.id) && v.likes.add(me.id)) notice(v.owner, me, "like", "liked your video", v);
                return ok(map("is_like", v.likes.contains(me.id) ? 1 : 0, "fav_count", v.likes.size()));
            case "/video/publish/setprivatestatus":
                if (!mine) return fail(EC_FORBIDDEN);
                v.isOpen = num(f, "is_open", v.isOpen);
                return ok(map("url", "", "is_open", v.isOpen, "play_count", v.plays));
            case "/video/publish/remove":
                if (!mine) return fail(EC_FORBIDDEN);
                videos.remove(v.id);
                return ok(map("url", "", "is_open", v.isOpen, "play_count", v.plays));
            case "/user/report/video":
                out.println("[api-server] video " + v.id + " reported by " + me.id);
                v.reports++;
                return ok(map("url", "", "is_open", v.isOpen));
            case "/video/comment/lists": {
                List<Object> list = new ArrayList<>();
                for (int i = v.comments.size() - 1; i >= 0; i--) list.add(comment(v.comments.get(i)));
                Map<String, Object> page = page(list, num(f, "index", 0), num(f, "count", 20), "lists");
                page.put("total", v.comments.size());
                page.put("fav_count", v.likes.size());
                return ok(page);
            }
            case "/video/comment/pub": {
                Comment c = new Comment();
                c.id = String.valueOf(nextComment++);
                c.hid = me.id;
                c.content = f.getOrDefault("content", "");
                c.remoteid = f.get("remoteid");
                c.createTime = now();
                v.comments.add(c);
                notice(v.owner, me, "comment", c.content, v);
                return ok(comment(c));
            }
            case "/video/comment/del":
                for (Comment c : v.comments) {
                    if (c.id.equals(f.get("cid")) && (c.hid.equals(me.id) || mine)) {
                        v.comments.remove(c);
                        return ok(map("msg", ""));
                    }
                }
                return fail(EC_NOT_FOUND);
            default:
                return fail(EC_NOT_FOUND);
        }
    }

    /** Start command: java apiserver.ApiServer [port]; prints the base URL and the SMS codes it makes. */
    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(System.out);
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[api-server] listening on " + server.baseUrl());
    }
}
