// Stand-in for the app's REST backend (the placeholder hosts service.example, mobile-backend.example,
// mobile-app.example, mobile.example, portal.example, api.example, camera.example) and for the EZ open
// cloud (open.ezvizlife.com), which can't be had here. It keeps its own state in memory and answers from it.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.firestore.FirebaseFirestore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Start: {@code BackendServer server = BackendServer.start();} (free port on 127.0.0.1; sets the system
 * property {@code backend.url} the app reads, so every app request goes here); {@code server.stop()}.
 * From a shell: {@code java standin.BackendServer [port]}.
 * Seed and read: the public lists and maps below hold the state as plain maps (the JSON the app sees);
 * the add* helpers create entries the way the endpoints do. Session: cookie "sid", set by login/sign-up.
 */
public class BackendServer {
    public static final String PROPERTY = "backend.url";
    private static final int PAGE = 20;
    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer http;
    private int nextId = 1;

    public final Map<String, Object> whitelabel = new LinkedHashMap<>();
    public final List<Map<String, Object>> users = new ArrayList<>();
    public final Map<Integer, String> passwords = new HashMap<>();
    public final Map<String, Integer> sessions = new HashMap<>();
    public final List<Map<String, Object>> cameras = new ArrayList<>();
    public final List<Map<String, Object>> dashboards = new ArrayList<>();
    public final List<Map<String, Object>> history = new ArrayList<>();
    public final List<Map<String, Object>> groups = new ArrayList<>();
    public final List<Map<String, Object>> messages = new ArrayList<>();
    public final List<Map<String, Object>> devices = new ArrayList<>();
    public final List<Map<String, Object>> videos = new ArrayList<>();
    public final List<Map<String, Object>> recordings = new ArrayList<>();
    /** Paths of the files asked for (/files/...), in order (added by "player": stream, video and preview requests). */
    public final List<String> files = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, Object>> downloads = new ArrayList<>();
    public final List<Map<String, Object>> events = new ArrayList<>();
    public final List<Map<String, Object>> feedback = new ArrayList<>();
    public final List<Map<String, Object>> deletions = new ArrayList<>();
    public final List<Map<String, Object>> firmware = new ArrayList<>();
    public final Map<String, String> phoneCodes = new HashMap<>();
    public final Map<String, String> recoveryTokens = new HashMap<>();
    public final Map<String, Map<String, Object>> ezDevices = new HashMap<>();
    public String useTerms = "<p>Terms of use</p>";

    private BackendServer(int port) throws IOException {
        // Port 0 lets the system pick a free port; url() reads the bound port back, so it is only
        // known after the server is created.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        // Handler threads are daemons, so a server left running does not keep the JVM alive;
        // shared state is guarded by locking on the server object.
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        whitelabel.putAll(map("id", 1, "name", "Ellaren", "slug", "ellaren", "main_domain", "127.0.0.1",
                "disable_anom_signup", false, "has_chat", true, "has_panic", true, "has_register", true,
                "has_zowee", true, "has_personal_panic", true, "enable_terms_of_use", false,
                "mobile_color_android", "#1565C0", "mobile_header_android", "", "login_top_android", "",
                "signup_fields", map("signup_name", "REQUIRED", "signup_phone", "ENABLE")));
    }

    /** Starts on a free port of 127.0.0.1 and points the app at it (system property backend.url). */
    public static BackendServer start() throws IOException {
        return start(0);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        FirebaseFirestore.getInstance().clearPersistence();
        System.setProperty(PROPERTY, server.url());
        return server;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }

    public void stop() {
        http.stop(0);
        // Clears the property only while it still names this server, so stopping an older server
        // leaves a newer one's URL in place.
        if (url().equals(System.getProperty(PROPERTY))) System.clearProperty(PROPERTY);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---------------------------------------------------------------- seeding helpers

    /** A user as sign-up makes one (all pushes and permissions on). */
    public synchronized Map<String, Object> addUser(String email, String password, String name) {
        // One nextId counter feeds users, cameras, groups, videos, recordings, notification keys
        // and message ids, so an id is unique across all of them; a first user gets 1 and a camera
        // added next gets 2.
        Map<String, Object> user = map("id", nextId++, "name", name, "email", email, "phone", "", "image", "",
                "nickname", "", "token", UUID.randomUUID().toString(), "firebaseAuth", "", "pushChat", true,
                "pushNeural", true, "pushMovement", true, "pushStatus", true, "pushPanic", true, "pushAll", true,
                "confirmedEmail", true, "confirmedPhone", false, "didAcceptUseTerms", false,
                "allowSendLocation", false, "isNpsSurveyAvailable", false,
                "permissions", map("canSeeDownload", true, "canSeeMotionAlert", true, "canSeePanic", true,
                        "canSeeTimeline", true, "can_send_personal_panic", true, "canUsePanic", true));
        user.put("firebaseAuth", "firebase-" + user.get("id"));
        users.add(user);
        passwords.put((Integer) user.get("id"), password);
        return user;
    }

    public synchronized Map<String, Object> user(String email) {
        for (Map<String, Object> u : users) if (email != null && email.equalsIgnoreCase((String) u.get("email"))) return u;
        return null;
    }

    /** A session cookie value for the user, as login would set it. */
    public synchronized String sessionFor(String email) {
        String sid = UUID.randomUUID().toString();
        // Throws NullPointerException when no user has this e-mail.
        sessions.put(sid, (Integer) user(email).get("id"));
        return sid;
    }

    /**
     * A camera owned by the user with this e-mail (null: a public camera of nobody). factory ZOWEE or
     * INTELBRAS_IC3 makes a smart camera, anything else ("" for DEFAULT) a stream camera.
     */
    public synchronized Map<String, Object> addCamera(String ownerEmail, String title, String factory) {
        Map<String, Object> owner = user(ownerEmail);
        int id = nextId++;
        // The stream name pads the id to 17 digits, e.g. id 2 gives "CAM" followed by sixteen
        // zeros and a 2; any non-empty factory marks the camera p2p.
        Map<String, Object> cam = map("id", id, "title", title, "stream_name", "CAM" + String.format("%017d", id),
                "p2p_login", "admin", "p2p_pass", "admin", "factory", factory, "UserId", owner == null ? 0 : owner.get("id"),
                "plan", "aovivo", "public", owner == null, "status", true, "latitude", "-23.5489", "longitude", "-46.6388",
                "views", 0, "views_mobile", 0, "sound", true, "camera_type", 1, "is_p2p", !factory.isEmpty(),
                "chat", false, "timeline", true, "download", true, "schedule", new ArrayList<>(),
                "notifications", map("movement", true, "panic", true, "all", true, "status", true, "neural", false),
                "shares", new ArrayList<>());
        cameras.add(cam);
        return cam;
    }

    public synchronized Map<String, Object> camera(int id) {
        return find(cameras, id);
    }

    /** Shares a camera with a registered user (accepted) or a plain e-mail (pending). */
    public synchronized Map<String, Object> share(Map<String, Object> cam, String email) {
        Map<String, Object> u = user(email);
        // An unregistered e-mail gets a fresh id from the shared counter, so the share can still
        // be removed by id.
        Map<String, Object> share = map("id", u == null ? nextId++ : u.get("id"), "name", u == null ? "" : u.get("name"),
                "email", email, "accepted", u != null);
        list(cam, "shares").add(share);
        return share;
    }

    public synchronized Map<String, Object> addGroup(String title, Map<String, Object>... members) {
        int id = nextId++;
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> m : members) ids.add(m.get("id"));
        Map<String, Object> group = map("id", id, "title", title, "firebase_topic", "group-" + id, "members", ids);
        groups.add(group);
        return group;
    }

    /** A chat message as the backend stores it; it is also written to Firestore ("messages"). */
    public synchronized Map<String, Object> addMessage(Map<String, Object> group, Map<String, Object> user, String text, long timestamp) {
        Map<String, Object> msg = map("groupId", ((Number) group.get("id")).longValue(), "userId", ((Number) user.get("id")).longValue(),
                "userName", user.get("name"), "groupTitle", group.get("title"), "whitelabelId", ((Number) whitelabel.get("id")).longValue(),
                "timestamp", timestamp, "message", text, "received", false);
        String docId = "m" + nextId++;
        FirebaseFirestore.getInstance().collection("messages").document(docId).set(new HashMap<>(msg));
        // The map written to Firestore has no "_id"; the id is added only to the kept copy, so
        // later rewrites must remove it again.
        msg.put("_id", docId);
        messages.add(msg);
        return msg;
    }

    public synchronized Map<String, Object> addNotification(Map<String, Object> user, Map<String, Object> cam, String type, String body, long date) {
        Map<String, Object> n = map("RowKey", "n" + nextId++, "PartitionKey", String.valueOf(user.get("id")), "NotificationType", type,
                "TitleKey", type + "_title", "BodyKey", type + "_body", "CarPosition", map(), "PlatePosition", new ArrayList<>(),
                "Image", "/files/alert/" + cam.get("stream_name") + "_" + date + ".jpg", "Read", false, "Body", body,
                "CameraId", cam.get("id"), "UserId", user.get("id"), "_date", date);
        history.add(n);
        return n;
    }

    /** A saved video (type USER_RECORD) or timelapse (AUTO_TIMELAPSE) of a camera, owned by the user. */
    public synchronized Map<String, Object> addVideo(Map<String, Object> user, Map<String, Object> cam, String title, String type, long start, long finish) {
        int id = nextId++;
        Map<String, Object> v = map("id", id, "Camera", map("id", cam.get("id"), "title", cam.get("title"), "slug", cam.get("plan"),
                "stream_name", cam.get("stream_name")), "title", title, "createdDate", iso(System.currentTimeMillis()),
                "start", start, "finish", finish, "description", "", "type", type, "shot", "video_" + id + ".jpg",
                "shotUrl", "/files/video_" + id + ".jpg", "status", 1, "token", UUID.randomUUID().toString(),
                "videoUrl", "/files/video_" + id + ".mp4", "_userId", user.get("id"), "_cameraId", cam.get("id"));
        // Timelapse metadata: second of the video -> time it shows (one second per minute).
        Map<String, Object> meta = new LinkedHashMap<>();
        // Example: start 0 and finish 30 minutes give keys 0, 10, 20 and 30 (30 × 60000 equals
        // finish, so it is kept); s below 600 caps the map at 60 entries.
        for (long s = 0; start + s * 60000 <= finish && s < 600; s += 10) meta.put(String.valueOf(s), start + s * 60000);
        v.put("_metadata", meta);
        videos.add(v);
        return v;
    }

    /** A timeline recording of a camera (what the camera stored from start to end). */
    public synchronized Map<String, Object> addRecording(Map<String, Object> cam, long start, long end) {
        int id = nextId++;
        Map<String, Object> r = map("id", id, "cameraId", cam.get("id"), "start", start, "end", end,
                "videoUrl", "/files/record_" + id + ".mp4", "thumbnails", Arrays.asList("/files/record_" + id + "_0.jpg", "/files/record_" + id + "_1.jpg"));
        recordings.add(r);
        return r;
    }

    /** A dashboard section listing these cameras. */
    public synchronized Map<String, Object> addDashboard(String title, int type, Map<String, Object>... cams) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> c : cams) ids.add(c.get("id"));
        Map<String, Object> d = map("title", title, "type", type, "cameras", ids);
        dashboards.add(d);
        return d;
    }

    // ---------------------------------------------------------------- HTTP

    private static class Halt extends RuntimeException {
        final int status;
        final Object body;

        Halt(int status, Object body) {
            // No stack trace is recorded, since Halt only carries an error status and body out of
            // route() to handle().
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private static Halt fail(int status, String message) {
        return new Halt(status, map("success", false, "message", message));
    }

    private class Req {
        String method, path, host;
        Map<String, String> query = new HashMap<>();
        Map<String, Object> body = new HashMap<>();
        Map<String, Object> user;
        String sid, setCookie;
        List<String> args;

        /** Matches "METHOD /path/{}/..." and keeps the {} segments in args. */
        boolean is(String route) {
            String[] r = route.split(" ", 2);
            if (!r[0].equals(method)) return false;
            // "{}" becomes a one-segment capture group, so "GET /api/mobile/cameras/{}/share"
            // matches "/api/mobile/cameras/7/share" with args ["7"]; args is only replaced on a
            // match.
            String regex = Pattern.quote(r[1]).replace("{}", "\\E([^/]+)\\Q");
            Matcher m = Pattern.compile(regex).matcher(path);
            if (!m.matches()) return false;
            args = new ArrayList<>();
            for (int i = 1; i <= m.groupCount(); i++) args.add(decode(m.group(i)));
            return true;
        }

        int arg(int i) {
            try {
                return Integer.parseInt(args.get(i));
            } catch (NumberFormatException e) {
                // A non-numeric path id answers 404 rather than the 500 of an uncaught exception.
                throw fail(404, "NOT_FOUND");
            }
        }

        Map<String, Object> me() {
            if (user == null) throw fail(401, "unauthorized");
            return user;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String pair : q.split("&")) {
                String[] kv = pair.split("=", 2);
                r.query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                // Each multipart part is kept as text under its name, up to the next boundary; a
                // file part's bytes are read as UTF-8 too.
                Matcher m = Pattern.compile("name=\"([^\"]+)\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL)
                        .matcher(new String(raw, StandardCharsets.UTF_8));
                while (m.find()) r.body.put(m.group(1), m.group(2));
            } else if (raw.length > 0 && type.contains("json")) {
                r.body = JSON.readValue(raw, Map.class);
            }
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) for (String c : cookies.split(";\\s*")) if (c.startsWith("sid=")) r.sid = c.substring(4);
            // File requests are answered before the session lookup and outside the lock, so they
            // need no login.
            if (r.path.startsWith("/files/")) {
                files.add(r.path);
                sendFile(ex, r.path.substring(7));
                return;
            }
            synchronized (this) {
                if (r.sid != null && sessions.containsKey(r.sid)) r.user = find(users, sessions.get(r.sid));
                out = route(r);
            }
        } catch (Halt h) {
            status = h.status;
            out = h.body;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = map("success", false, "message", String.valueOf(e));
        }
        if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
        // A null result sends no body: length -1 tells HttpServer there is none.
        byte[] bytes = out == null ? new byte[0] : JSON.writeValueAsBytes(out);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A playable clip (mono 8-bit PCM in a WAV container, 8 kHz), seconds long (added by "player"): a recording's or
     *  video's clip lasts from its start to its end (a timelapse one second per minute, as its metadata), an unknown one 20 s. */
    private static byte[] wav(int seconds) {
        // 8000 bytes per second of 8-bit mono sound after a 44-byte header; each sample repeats
        // every 16 bytes.
        int data = 8000 * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        for (int i = 0; i < data; i++) b.put((byte) (128 + (i % 16) * 4));
        return b.array();
    }

    /** Small generated files: pictures for .jpg/.png, an HLS playlist for .m3u8, a playable clip for recordings and videos (.mp4),
     *  a firmware image (.bin, its version as text), a few bytes otherwise. */
    private void sendFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        String type;
        if (name.endsWith(".jpg") || name.endsWith(".png")) {
            BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            Color color = new Color(name.hashCode() & 0xffffff);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 36; y++) img.setRGB(x, y, (x + y) % 16 < 8 ? color.getRGB() : color.darker().getRGB());
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ImageIO.write(img, "png", buf);
            bytes = buf.toByteArray();
            type = "image/png";
        } else if (name.endsWith(".m3u8")) {
            bytes = ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\n" + name.replace(".m3u8", "_0.ts") + "\n")
                    .getBytes(StandardCharsets.UTF_8);
            type = "application/vnd.apple.mpegurl";
        } else if (name.matches("(record|video)_\\d+\\.mp4")) {
            Map<String, Object> clip = find(name.startsWith("record_") ? recordings : videos, Integer.parseInt(name.split("[_.]")[1]));
            // Example: a recording from 0 to 60000 ms gives 60 s; a timelapse over one hour is
            // divided by 60, also 60 s; an unknown id gives 20 s, and anything under a second
            // gives 1 s.
            long ms = clip == null ? 20000 : (num(clip.get(clip.containsKey("end") ? "end" : "finish")) - num(clip.get("start")))
                    / ("AUTO_TIMELAPSE".equals(clip.get("type")) ? 60 : 1);
            bytes = wav((int) Math.max(1, ms / 1000));
            try {
                Thread.sleep(500); // a clip takes a moment to start arriving, as over a network
            } catch (InterruptedException ignored) {
            }
            type = "video/mp4";
        } else if (name.endsWith(".bin")) {
            bytes = new byte[0];
            for (Map<String, Object> f : firmware)
                if (((String) f.get("address")).endsWith("/files/" + name)) bytes = ((String) f.get("version")).getBytes(StandardCharsets.UTF_8);
            type = "application/octet-stream";
        } else {
            bytes = ("stand-in media " + name).getBytes(StandardCharsets.UTF_8);
            type = name.endsWith(".ts") ? "video/mp2t" : "video/mp4";
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---------------------------------------------------------------- endpoints

    private Object route(Req r) {
        Map<String, Object> b = r.body;
        // ---- account
        if (r.is("POST /auth/signup")) {
            if (whitelabelOff("has_register")) throw fail(400, "SIGNUP_DISABLED");
            if (empty(b.get("email")) || empty(b.get("password"))) throw fail(400, "ERROR_NOT_CREATED");
            if (user((String) b.get("email")) != null) throw fail(400, "RETURN_MESSAGE_MAIL_ALREADY_REGISTERED");
            Map<String, Object> u = addUser((String) b.get("email"), (String) b.get("password"), str(b.get("name")));
            profile(u, b);
            return login(r, u);
        }
        if (r.is("POST /auth/session")) {
            Map<String, Object> u = user((String) b.get("email"));
            if (u == null) throw fail(404, "RETURN_MESSAGE_MAIL_NOT_REGISTERED");
            if (!passwords.get(u.get("id")).equals(b.get("password"))) throw fail(400, "RETURN_MESSAGE_INVALID_PASSWORD");
            return login(r, u);
        }
        if (r.is("GET /auth/signout")) {
            sessions.remove(r.sid);
            r.setCookie = "sid=; Path=/; Max-Age=0";
            return ok();
        }
        if (r.is("POST /auth/signupPhone")) {
            if (digits(b.get("phone")).isEmpty()) throw fail(400, "ERROR_NOT_CREATED");
            // The code is kept only in phoneCodes under the phone exactly as sent; nothing
            // delivers it, so a test reads it from the map.
            phoneCodes.put((String) b.get("phone"), String.format("%06d", new Random().nextInt(1000000)));
            return ok();
        }
        if (r.is("POST /auth/confirm-phone")) {
            String phone = (String) b.get("phone");
            if (phone == null || !String.valueOf(b.get("token")).equals(phoneCodes.get(phone))) throw fail(400, "NOTIFY_INVALID_TOKEN");
            phoneCodes.remove(phone);
            Map<String, Object> u = null;
            // Phones compare by digits only and the last match wins; with no match a new account
            // with an empty e-mail and a random password is made.
            for (Map<String, Object> x : users) if (digits(phone).equals(digits(x.get("phone")))) u = x;
            if (u == null) {
                u = addUser("", UUID.randomUUID().toString(), "");
                u.put("phone", phone);
            }
            u.put("confirmedPhone", true);
            return login(r, u);
        }
        if (r.is("POST /api/mobile/recoveryPassword")) {
            if (user((String) b.get("email")) == null) throw fail(404, "RETURN_MESSAGE_MAIL_NOT_REGISTERED");
            recoveryTokens.put(UUID.randomUUID().toString(), (String) b.get("email"));
            return ok();
        }
        if (r.is("POST /api/mobile/newPassword")) {
            // remove() makes each recovery token usable once.
            String email = recoveryTokens.remove(String.valueOf(b.get("token")));
            if (email == null) throw fail(400, "NOTIFY_INVALID_TOKEN");
            passwords.put((Integer) user(email).get("id"), (String) b.get("newPassword"));
            return ok();
        }
        if (r.is("GET /api/mobile/users/whitelabel")) return whitelabel;
        if (r.is("GET /api/mobile/config")) return map("use_terms", useTerms);
        if (r.is("POST /api/mobile/whitelabel/email")) {
            events.add(map("type", "whitelabel_email", "email", b.get("email"), "whitelabelId", b.get("whitelabelId")));
            return ok();
        }
        // Routes from here on need a session: me() answers 401 without one.
        if (r.path.startsWith("/api/lapp/")) return ezCloud(r);
        Map<String, Object> me = r.me();
        int myId = (Integer) me.get("id");
        if (r.is("GET /api/mobile/v2/authenticate/check")) return userJson(me);
        if (r.is("PUT /api/mobile/users/acceptUseTerms")) {
            me.put("didAcceptUseTerms", true);
            return ok();
        }
        if (r.is("POST /api/mobile/finishRegistry") || r.is("POST /api/mobile/updateUser")) {
            Map<String, Object> other = user((String) b.get("email"));
            if (other != null && other != me) throw fail(400, "RETURN_MESSAGE_MAIL_ALREADY_REGISTERED");
            String phone = digits(b.get("phone"));
            for (Map<String, Object> x : users)
                if (x != me && !phone.isEmpty() && phone.equals(digits(x.get("phone")))) throw fail(400, "RETURN_MESSAGE_PHONE_ALREADY_REGISTERED");
            profile(me, b);
            if (b.get("password") != null) passwords.put(myId, (String) b.get("password"));
            return userJson(me);
        }
        if (r.is("POST /api/mobile/changePassword")) {
            if (!passwords.get(myId).equals(b.get("currentPassword"))) return map("success", false, "message", "PROFILE_CHANGE_PASSWORD_ERROR_WRONG_PASS");
            passwords.put(myId, (String) b.get("newPassword"));
            return map("success", true, "user", userJson(me));
        }
        if (r.is("POST /api/mobile/users/devices")) {
            // One device entry per push token: registering a token again replaces the earlier
            // entry, whoever owned it.
            devices.removeIf(d -> Objects.equals(d.get("firebaseToken"), b.get("firebaseToken")));
            Map<String, Object> d = new LinkedHashMap<>(b);
            d.put("userId", myId);
            devices.add(d);
            return ok();
        }
        if (r.is("DELETE /api/mobile/users/devices/{}")) {
            if (!devices.removeIf(d -> r.args.get(0).equals(d.get("firebaseToken")) && d.get("userId").equals(myId))) throw fail(404, "NOT_FOUND");
            return ok();
        }
        if (r.is("POST /api/mobile/users/pushToken")) {
            devices.add(map("firebaseToken", b.get("token"), "userId", myId));
            return ok();
        }
        if (r.is("POST /api/mobile/nps")) {
            Map<String, Object> f = new LinkedHashMap<>(b);
            f.put("userId", myId);
            feedback.add(f);
            me.put("isNpsSurveyAvailable", false);
            return ok();
        }
        if (r.is("POST /api/mobile/log")) {
            Map<String, Object> e = new LinkedHashMap<>(b);
            e.put("userId", myId);
            events.add(e);
            return ok();
        }
        if (r.is("GET /api/mobile/personalPanic/{}/{}")) {
            if (!Boolean.TRUE.equals(((Map<?, ?>) me.get("permissions")).get("can_send_personal_panic"))) throw fail(403, "NO_HAS_PERMISSION");
            events.add(map("type", "PERSONAL_PANIC", "userId", myId, "latitude", r.args.get(0), "longitude", r.args.get(1)));
            return ok();
        }
        // ---- chat
        if (r.is("GET /api/mobile/users/groups") || r.is("GET /api/mobile/users/groups/{}")) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : groups)
                if (list(g, "members").contains(myId) && (r.args.isEmpty() || g.get("id").equals(r.arg(0))))
                    out.add(map("id", g.get("id"), "title", g.get("title"), "firebase_topic", g.get("firebase_topic")));
            return out;
        }
        if (r.is("POST /api/mobile/users/message")) {
            Map<String, Object> g = member(num(b.get("groupId")), myId);
            if (empty(b.get("message"))) throw fail(400, "ERROR_NOT_CREATED");
            addMessage(g, me, (String) b.get("message"), ((Number) b.get("timestamp")).longValue());
            return ok();
        }
        if (r.is("GET /api/mobile/groups/permission/{}")) {
            // Opening a group marks the others' messages as received by this user.
            Map<String, Object> g = member(r.arg(0), myId);
            for (Map<String, Object> m : messages) {
                if (((Number) m.get("groupId")).intValue() != (Integer) g.get("id") || ((Number) m.get("userId")).intValue() == myId) continue;
                com.google.firebase.firestore.DocumentReference doc = FirebaseFirestore.getInstance().collection("messages").document((String) m.get("_id"));
                doc.collection("received").document(String.valueOf(myId)).set(map("name", me.get("name"), "timestamp", System.currentTimeMillis()));
                if (!Boolean.TRUE.equals(m.get("received"))) {
                    m.put("received", true);
                    Map<String, Object> data = new HashMap<>(m);
                    data.remove("_id");
                    doc.set(data);
                }
            }
            return ok();
        }
        // ---- cameras
        if (r.is("GET /api/mobile/cameras/zowee")) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : cameras)
                if (c.get("UserId").equals(myId) && smart(c))
                    out.add(map("id", c.get("id"), "title", c.get("title"), "stream_name", c.get("stream_name"), "p2p_login", c.get("p2p_login"),
                            "p2p_pass", c.get("p2p_pass"), "Plan", map("slug", c.get("plan")), "UserId", c.get("UserId"),
                            "lastShot", shot(c), "factory", c.get("factory")));
            return out;
        }
        if (r.is("GET /api/mobile/mycameras")) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : cameras) if (access(c, myId)) out.add(cameraJson(c));
            return out;
        }
        if (r.is("GET /api/mobile/dashboards/")) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> d : dashboards) {
                List<Object> cams = new ArrayList<>();
                for (Object id : list(d, "cameras")) {
                    Map<String, Object> c = find(cameras, (Integer) id);
                    if (c != null && access(c, myId)) {
                        Map<String, Object> j = cameraJson(c);
                        j.put("must_initialize", false);
                        cams.add(j);
                    }
                }
                out.add(map("title", d.get("title"), "type", d.get("type"), "CameraDashboard", cams));
            }
            return out;
        }
        if (r.is("POST /api/mobile/cameras/accessKey") || r.is("POST /api/mobile/cameras/validateduplicatedUID")) {
            Map<String, Object> c = null;
            for (Map<String, Object> x : cameras) if (x.get("stream_name").equals(b.get("uid"))) c = x;
            if (r.path.endsWith("accessKey")) {
                if (c == null) throw fail(404, "NOT_FOUND");
                if (!c.get("UserId").equals(myId)) throw fail(403, "NO_HAS_PERMISSION");
                return map("p2p_pass", c.get("p2p_pass"));
            }
            Map<String, Object> owner = c == null ? null : find(users, (Integer) c.get("UserId"));
            return map("exists", c != null, "ownerEmail", owner == null ? "" : owner.get("email"));
        }
        if (r.is("POST /api/mobile/cameras/publish")) {
            for (Map<String, Object> x : cameras)
                if (x.get("stream_name").equals(b.get("streamName")) && !x.get("UserId").equals(myId)) throw fail(403, "NO_HAS_PERMISSION");
            // Publishing a stream name the caller already owns replaces that camera with a new one
            // under a new id.
            cameras.removeIf(x -> x.get("stream_name").equals(b.get("streamName")));
            Map<String, Object> c = addCamera((String) me.get("email"), str(b.get("title")), str(b.get("factory")));
            c.put("stream_name", b.get("streamName"));
            c.put("p2p_login", b.get("p2p_login"));
            c.put("p2p_pass", b.get("p2p_pass"));
            c.put("is_p2p", Boolean.TRUE.equals(b.get("is_p2p")));
            return map("id", c.get("id"), "plan", c.get("plan"), "p2p_pass", c.get("p2p_pass"));
        }
        if (r.is("GET /api/mobile/cameras/ota/{}/{}")) {
            for (Map<String, Object> f : firmware)
                if (f.get("model").equals(r.args.get(0)) && newer((String) f.get("version"), r.args.get(1))) return f;
            throw fail(404, "NOT_FOUND");
        }
        if (r.is("PATCH /api/mobile/cameras/{}/config")) {
            Map<String, Object> c = owned(r.arg(0), myId);
            if (b.get("title") != null) c.put("title", b.get("title"));
            if (b.get("p2p_pass") != null) c.put("p2p_pass", b.get("p2p_pass"));
            return ok();
        }
        if (r.is("DELETE /api/mobile/cameras/delete/{}")) {
            Map<String, Object> c = owned(r.arg(0), myId);
            cameras.remove(c);
            deletions.add(map("cameraId", c.get("id"), "reasonId", b.get("CameraDeletionReasonId"), "description", b.get("deletionDescription")));
            return ok();
        }
        if (r.is("GET /api/mobile/cameras/notifications/{}") || r.is("PUT /api/mobile/cameras/notifications/{}")) {
            Map<String, Object> c = visible(r.arg(0), myId);
            Map<String, Object> n = (Map<String, Object>) c.get("notifications");
            if (r.method.equals("GET")) return n;
            // Only keys already present in the camera's notification map are updated; other keys
            // in the body are ignored.
            for (String k : n.keySet()) if (b.containsKey(k)) n.put(k, b.get(k));
            return ok();
        }
        if (r.is("POST /api/mobile/cameras/permission/{}")) {
            Map<String, Object> c = visible(r.arg(0), myId);
            boolean mine = c.get("UserId").equals(myId);
            return map("hasGroup", c.get("chat"), "stream_url", streamUrl(c), "permissions",
                    map("can_see_camera_timeline", mine || (Boolean) c.get("timeline"), "can_see_camera_download", mine || (Boolean) c.get("download")));
        }
        if (r.is("GET /api/mobile/notification-schedule/{}")) {
            Map<String, Object> c = visible(r.arg(0), myId);
            List<Object> out = new ArrayList<>();
            for (Object area : list(c, "schedule")) out.add(map("MotionDetectionAreaId", area));
            return map("schedule", out);
        }
        if (r.is("GET /api/mobile/panicAlert/{}")) {
            Map<String, Object> c = visible(r.arg(0), myId);
            if ((Boolean) c.get("public")) throw fail(400, "CANT_SEND_PANIC_ALERT_TO_PUBLIC_CAMERA");
            addNotification(me, c, "CAMERA_PANIC", JSON.valueToTree(List.of(c.get("title"))).toString(), System.currentTimeMillis());
            return ok();
        }
        if (r.is("GET /api/mobile/cameras/{}/records/{}")) {
            Map<String, Object> c = visible(r.arg(0), myId);
            if (!c.get("UserId").equals(myId) && !(Boolean) c.get("timeline")) throw fail(403, "NO_HAS_PERMISSION");
            // The day is taken as midnight in the server's default zone; records overlapping the
            // 24 hours after it are listed.
            long from = LocalDate.parse(r.args.get(1)).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> rec : recordings)
                if (rec.get("cameraId").equals(c.get("id")) && (Long) rec.get("end") > from && (Long) rec.get("start") < from + 86400000L)
                    out.add(absolute(rec));
            return map("record", map("cameraId", c.get("id"), "day", r.args.get(1), "records", out));
        }
        // ---- sharing
        if (r.is("GET /api/mobile/cameras/{}/share")) {
            Map<String, Object> c = owned(r.arg(0), myId);
            return map("chat", c.get("chat"), "users", c.get("shares"));
        }
        if (r.is("PUT /api/mobile/cameras/{}/share")) {
            owned(r.arg(0), myId).put("chat", Boolean.TRUE.equals(b.get("chat")));
            return ok();
        }
        if (r.is("POST /api/mobile/cameras/{}/share")) {
            Map<String, Object> c = owned(r.arg(0), myId);
            String email = str(b.get("email"));
            if (email.equalsIgnoreCase((String) me.get("email"))) throw fail(400, "RETURN_MESSAGE_MAIL_ALREADY_REGISTERED");
            for (Map<String, Object> s : maps(c, "shares"))
                if (email.equalsIgnoreCase((String) s.get("email"))) throw fail(400, "RETURN_MESSAGE_MAIL_ALREADY_REGISTERED");
            Map<String, Object> invited = user(email);
            if (invited != null && invited.get("whitelabelId") != null && !invited.get("whitelabelId").equals(whitelabel.get("id")))
                throw fail(400, "RETURN_MESSAGE_MAIL_ALREADY_REGISTERED_IN_OTHER_WHITELABEL");
            Map<String, Object> s = share(c, email);
            return map("userId", s.get("id"), "accepted", s.get("accepted"));
        }
        if (r.is("DELETE /api/mobile/cameras/{}/share/{}")) {
            int userId = r.arg(1);
            if (!maps(owned(r.arg(0), myId), "shares").removeIf(s -> s.get("id").equals(userId))) throw fail(404, "NOT_FOUND");
            return ok();
        }
        // ---- notification history
        if (r.is("GET /api/mobile/notification/history") || r.is("GET /api/mobile/notification/history/top/{}")
                || r.is("GET /api/mobile/notification/historyType")) {
            // The path instant is an exclusive upper bound and timeStart an inclusive lower one;
            // an unparsable time leaves that side open, and results come newest first, at most
            // PAGE (20).
            long before = r.args.isEmpty() ? Long.MAX_VALUE : time(r.args.get(0), Long.MAX_VALUE);
            if (r.path.endsWith("historyType")) before = time(r.query.get("timeFinish"), Long.MAX_VALUE);
            long after = time(r.query.get("timeStart"), Long.MIN_VALUE);
            String type = r.query.get("typeNotification");
            String cam = r.query.get("cameraId");
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> n : history)
                if (n.get("UserId").equals(myId) && (Long) n.get("_date") < before && (Long) n.get("_date") >= after
                        && (type == null || type.equals(n.get("NotificationType"))) && (cam == null || cam.equals(String.valueOf(n.get("CameraId")))))
                    mine.add(n);
            mine.sort((x, y) -> Long.compare((Long) y.get("_date"), (Long) x.get("_date")));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> n : mine.subList(0, Math.min(PAGE, mine.size()))) {
                Map<String, Object> j = absolute(n);
                j.put("Date", iso((Long) n.get("_date")));
                j.put("Timestamp", iso((Long) n.get("_date")));
                out.add(j);
            }
            return map("success", true, "history_list", out);
        }
        if (r.is("DELETE /api/mobile/notification/history") || r.is("POST /api/mobile/notification/history")) {
            Map<String, Object> n = null;
            for (Map<String, Object> x : history) if (x.get("RowKey").equals(b.get("rowKey")) && x.get("UserId").equals(myId)) n = x;
            if (n == null) throw fail(404, "NOT_FOUND");
            if (r.method.equals("DELETE")) history.remove(n);
            else n.put("Read", true);
            return ok();
        }
        // ---- videos, timelapses, downloads
        if (r.is("GET /api/mobile/myrecords")) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> v : videos) if (v.get("_userId").equals(myId)) out.add(absolute(v));
            return out;
        }
        if (r.is("GET /api/mobile/cameras/record/delete/{}")) {
            videos.remove(video(r.arg(0), myId));
            return ok();
        }
        if (r.is("GET /api/mobile/cameras/timelapses/{}/metadata")) {
            Map<String, Object> v = video(r.arg(0), myId);
            Map<String, Object> c = find(cameras, (Integer) v.get("_cameraId"));
            if (c == null) throw fail(404, "NOT_FOUND");
            return map("userId", c.get("UserId"), "metadata", v.get("_metadata"), "camera", map("id", c.get("id"), "streamName", c.get("stream_name"),
                    "title", c.get("title"), "planSlug", c.get("plan"), "isp2p", c.get("is_p2p"), "factory", c.get("factory"),
                    "p2pLogin", c.get("p2p_login"), "p2pPass", c.get("p2p_pass"), "streamURL", streamUrl(c), "webRTCData", ""));
        }
        if (r.is("POST /api/cameras/download/{}")) {
            Map<String, Object> c = visible(r.arg(0), myId);
            if (!c.get("UserId").equals(myId) && !(Boolean) c.get("download")) throw fail(403, "NO_HAS_PERMISSION");
            long start = num(b.get("start")), finish = num(b.get("finish"));
            boolean found = false;
            for (Map<String, Object> rec : recordings)
                found |= rec.get("cameraId").equals(c.get("id")) && (Long) rec.get("end") > start && (Long) rec.get("start") < finish;
            if (!found) throw fail(400, "RETURN_MESSAGE_ERROR_DOWNLOAD_NO_FILE");
            Map<String, Object> v = addVideo(me, c, str(b.get("title")), "USER_RECORD", start, finish);
            downloads.add(map("videoId", v.get("id"), "cameraId", c.get("id"), "title", b.get("title"), "start", start, "finish", finish, "userId", myId));
            return map("success", true, "id", v.get("id"));
        }
        if (r.is("POST /api/cameras/updateDownloadTitle/{}")) {
            video(r.arg(0), myId).put("title", b.get("title"));
            return ok();
        }
        if (r.is("GET /api/mobile/inform/download/{}")) {
            Map<String, Object> v = video(r.arg(0), myId);
            if (!Boolean.TRUE.equals(((Map<?, ?>) me.get("permissions")).get("canSeeDownload"))) throw fail(403, "NO_HAS_PERMISSION");
            downloads.add(map("videoId", v.get("id"), "userId", myId, "informed", true));
            return ok();
        }
        throw fail(404, "NOT_FOUND");
    }

    /** EZ open cloud: device add/delete by serial, answered with the cloud's message texts. */
    private Object ezCloud(Req r) {
        String token = str(r.body.get("accessToken")), serial = str(r.body.get("deviceSerial"));
        Map<String, Object> d = ezDevices.get(serial);
        if (r.is("POST /api/lapp/device/add")) {
            if (d == null) return map("code", "20002", "msg", "The device does not exist.");
            if (Boolean.FALSE.equals(d.get("online"))) return map("code", "20007", "msg", "The device is offline.");
            if (!str(d.get("validateCode")).equals(r.body.get("validateCode"))) return map("code", "20010", "msg", "The verification code is invalid.");
            if (token.equals(d.get("owner"))) return map("code", "20017", "msg", "The device has been added by yourself.");
            if (d.get("owner") != null) return map("code", "20018", "msg", "The device has been added by someone else.");
            d.put("owner", token);
            return map("code", "200", "msg", "Operation succeeded");
        }
        if (r.is("POST /api/lapp/device/delete")) {
            if (d == null || !token.equals(d.get("owner"))) return map("code", "20018", "msg", "The user doesn't own the device.");
            d.remove("owner");
            return map("code", "200", "msg", "Operation succeeded");
        }
        throw fail(404, "NOT_FOUND");
    }

    // ---------------------------------------------------------------- helpers

    private Object login(Req r, Map<String, Object> u) {
        r.sid = UUID.randomUUID().toString();
        sessions.put(r.sid, (Integer) u.get("id"));
        // The cookie lasts 30 days, but a session stays in sessions until sign-out, whatever its
        // age.
        r.setCookie = "sid=" + r.sid + "; Path=/; Max-Age=2592000; HttpOnly";
        return userJson(u);
    }

    private static final String[] PROFILE = {"name", "email", "nickname", "phone", "rg", "cpf", "cep", "state", "city", "street",
            "district", "complement", "pushAll", "pushMovement", "pushPanic", "pushStatus", "pushChat", "pushNeural", "allowSendLocation"};

    private static void profile(Map<String, Object> u, Map<String, Object> b) {
        for (String k : PROFILE) if (b.get(k) != null) u.put(k, b.get(k));
        // The house number keeps its digits only: "12-A" gives 12, no digits gives 0.
        if (b.get("number") != null) u.put("streetNumber", (int) num(String.valueOf(b.get("number")).replaceAll("\\D", "")));
    }

    private Map<String, Object> userJson(Map<String, Object> u) {
        Map<String, Object> j = new LinkedHashMap<>(u);
        if (!empty(u.get("image"))) j.put("image", url() + u.get("image"));
        return j;
    }

    private static Map<String, Object> ok() {
        return map("success", true);
    }

    private boolean whitelabelOff(String flag) {
        return Boolean.FALSE.equals(whitelabel.get(flag));
    }

    private static boolean smart(Map<String, Object> c) {
        return c.get("factory").equals("ZOWEE") || c.get("factory").equals("INTELBRAS_IC3");
    }

    private static boolean access(Map<String, Object> c, int userId) {
        if (c.get("UserId").equals(userId) || (Boolean) c.get("public")) return true;
        for (Map<String, Object> s : maps(c, "shares")) if (s.get("id").equals(userId)) return true;
        return false;
    }

    private Map<String, Object> visible(int id, int userId) {
        Map<String, Object> c = find(cameras, id);
        if (c == null) throw fail(404, "NOT_FOUND");
        if (!access(c, userId)) throw fail(403, "NO_HAS_PERMISSION");
        return c;
    }

    private Map<String, Object> owned(int id, int userId) {
        Map<String, Object> c = visible(id, userId);
        if (!c.get("UserId").equals(userId)) throw fail(403, "NO_HAS_PERMISSION");
        return c;
    }

    private Map<String, Object> member(long groupId, int userId) {
        Map<String, Object> g = find(groups, (int) groupId);
        if (g == null) throw fail(404, "NOT_FOUND");
        if (!list(g, "members").contains(userId)) throw fail(403, "NO_HAS_PERMISSION");
        return g;
    }

    private Map<String, Object> video(int id, int userId) {
        Map<String, Object> v = find(videos, id);
        if (v == null) throw fail(404, "NOT_FOUND");
        if (!v.get("_userId").equals(userId)) throw fail(403, "NO_HAS_PERMISSION");
        return v;
    }

    private String streamUrl(Map<String, Object> c) {
        return url() + "/files/stream/" + c.get("stream_name") + ".m3u8";
    }

    private String shot(Map<String, Object> c) {
        return url() + "/files/shot/" + c.get("stream_name") + ".jpg";
    }

    private Map<String, Object> cameraJson(Map<String, Object> c) {
        return map("id", c.get("id"), "title", c.get("title"), "latitude", c.get("latitude"), "longitude", c.get("longitude"),
                "status", c.get("status"), "stream_name", c.get("stream_name"), "views", c.get("views"), "views_mobile", c.get("views_mobile"),
                "District", map("name", "Centro", "City", map("id", 1, "name", "São Paulo", "State", map("id", 1, "name", "SP", "Country", map("name", "Brasil")))),
                "CameraConfig", map("public", c.get("public"), "sound", c.get("sound"), "camera_type", c.get("camera_type"), "allow_embed", false),
                "Plan", map("slug", c.get("plan")), "is_p2p", c.get("is_p2p"), "stream_url", streamUrl(c), "is_webrtc", false,
                "UserId", c.get("UserId"), "factory", c.get("factory"), "p2p_login", c.get("p2p_login"), "p2p_pass", c.get("p2p_pass"),
                "lastShot", shot(c));
    }

    /** A copy without the internal "_" keys, with "/files/..." paths made absolute. */
    private Map<String, Object> absolute(Map<String, Object> m) {
        Map<String, Object> j = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            Object v = e.getValue();
            if (v instanceof String && ((String) v).startsWith("/files/")) v = url() + v;
            if (v instanceof List) {
                List<Object> l = new ArrayList<>();
                for (Object o : (List<?>) v) l.add(o instanceof String && ((String) o).startsWith("/files/") ? url() + o : o);
                v = l;
            }
            if (!e.getKey().startsWith("_")) j.put(e.getKey(), v);
        }
        return j;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, int id) {
        // Ids are compared as Integer, so an entry whose id is a Long never matches.
        for (Map<String, Object> m : list) if (Integer.valueOf(id).equals(m.get("id"))) return m;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Map<String, Object> m, String key) {
        return (List<T>) m.get(key);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Map<String, Object> m, String key) {
        return (List<Map<String, Object>>) m.get(key);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static boolean empty(Object o) {
        return o == null || o.toString().trim().isEmpty();
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    /** Whether dotted version a is after b, part by part as numbers (1.2.3.10 is after 1.2.3.9). */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as 0, so "1.2" and "1.2.0" are equal and neither is newer.
            long p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    /** A phone number's digits, its mask left out. */
    private static String digits(Object phone) {
        return str(phone).replaceAll("\\D", "");
    }

    private static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return Long.parseLong(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long time(String iso, long otherwise) {
        try {
            return Instant.parse(iso).toEpochMilli();
        } catch (Exception e) {
            return otherwise;
        }
    }

    public static String iso(long millis) {
        return Instant.ofEpochMilli(millis).toString();
    }

    private static String decode(String s) {
        // "+" is escaped first so it stays a plus instead of decoding to a space.
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
