/*
 * A STAND-IN for the IG app's backend, not the real thing: a plain in-memory imitation of its Parse
 * server (sign-in, email codes, device binding, config, recharge notice; billing answers unpaid)
 * and of its update server, for running the app by hand and for tests. Listens on 127.0.0.1 only.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    static final String APP_ID = "igrimace", CLIENT_KEY = "igrimace-client";
    static final long WEEK = 7L * 24 * 3600 * 1000, CODE_LIFE = 10L * 60 * 1000;
    static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
    static final DateTimeFormatter ISO =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final String BAD_CODE = "验证码错误或已过期，请重新获取。", BAD_CAPTCHA = "图形验证码错误，请刷新后重试。",
        BAD_EMAIL = "邮箱地址无效。", EMAIL_TAKEN = "该邮箱已被使用。", NO_ACCOUNT = "没有使用该邮箱的账号。",
        SHORT_PASSWORD = "密码至少 8 个字符。", BAD_PURPOSE = "未知的验证码用途。",
        OTHER_DEVICE = "此账号已绑定其他设备，可用已验证的邮箱换绑到本机。",
        SAME_DEVICE = "此账号已绑定本机，无需换绑。", NO_TRANSFERS = "免费换绑次数已用完。",
        TOO_SOON = "两次换绑至少间隔 7 天，请稍后再试。";

    /** An account; tests may change it inside an overridden {@link #redeemCode}. */
    public static final class User {
        public final String id, username;
        public String email, password, nickname, installation;
        public boolean emailVerified;
        /** Epoch ms; 0 = no expiry. */
        public long expireAt, createdAt = System.currentTimeMillis(), updatedAt = createdAt, lastTransferAt;
        public int transfersLeft = 3;

        User(String id, String username) { this.id = id; this.username = username; }
    }

    record Session(User user, String installation) {}
    record Code(String code, long at) {}

    static final class Fail extends RuntimeException {
        final int status, code;
        Fail(int status, int code, String message) { super(message); this.status = status; this.code = code; }
    }

    private final int port;
    private final File dataDir;
    private final PrintStream console;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private HttpServer server;
    private ExecutorService pool;

    public StandInServer(int port, File dataDir, PrintStream console) {
        this.port = port;
        this.dataDir = dataDir;
        this.console = console;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1337;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        new StandInServer(port, data, System.out).start();
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/parse/ and /updates/, data in "
            + data.getAbsolutePath());
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Billing stand-in: never pays. Only a test subclass may answer otherwise. */
    protected JsonObject redeemCode(User user, String code) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "invalid");
        return o;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/updates/")) {
                answer = updates(ex, path);
                if (answer == null) return;
            } else {
                answer = parse(ex, path, body(ex.getRequestBody()));
            }
        } catch (Fail f) {
            status = f.status;
            answer = error(f.code, f.getMessage());
        } catch (Exception e) {
            console.println("stand-in error: " + e);
            status = 400;
            answer = error(1, "Internal error: " + e);
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    /**
     * Routes are picked by path alone, and any HTTP method gets the same answer. For example, a
     * PUT to a _User object returns it unchanged here, whereas Parse Server routes by method and
     * would update the object.
     */
    private synchronized JsonObject parse(HttpExchange ex, String path, JsonObject in) throws IOException {
        Headers h = ex.getRequestHeaders();
        // Parse Server answers a wrong application id or client key with 403 and a body holding
        // only an "unauthorized" error field. This stub adds code 119.
        if (!APP_ID.equals(h.getFirst("X-Parse-Application-Id"))
            || !CLIENT_KEY.equals(h.getFirst("X-Parse-Client-Key"))) throw new Fail(403, 119, "unauthorized");
        String inst = h.getFirst("X-Parse-Installation-Id") == null ? "" : h.getFirst("X-Parse-Installation-Id");
        String token = h.getFirst("X-Parse-Session-Token");
        // An unknown session token is treated here as no session, so login and config still
        // succeed with it. Parse Server rejects an invalid token on any route with code 209.
        Session s = token == null ? null : sessions.get(token);
        if (path.equals("/parse/login")) {
            User u = users.values().stream().filter(x -> x.username.equalsIgnoreCase(str(in, "username"))
                || str(in, "username").equalsIgnoreCase(x.email)).findFirst().orElse(null);
            if (u == null || !u.password.equals(raw(in, "password"))) {
                throw new Fail(404, 101, "Invalid username/password.");
            }
            if (u.installation == null) u.installation = inst;
            if (!u.installation.equals(inst)) throw new Fail(400, 470, OTHER_DEVICE);
            String newToken = "r:" + hex(16);
            // Sessions here live until logout, a device transfer or a server restart. Parse
            // Server's sessions expire after a configured time.
            sessions.put(newToken, new Session(u, inst));
            JsonObject o = userJson(u);
            o.addProperty("sessionToken", newToken);
            return o;
        }
        if (path.equals("/parse/logout")) {
            if (token != null) sessions.remove(token);
            return new JsonObject();
        }
        if (path.equals("/parse/config")) {
            JsonObject params = new JsonObject(), o = new JsonObject();
            params.addProperty("USER_AGREEMENT", read(new File(dataDir, "user-agreement.txt")));
            o.add("params", params);
            return o;
        }
        if (path.startsWith("/parse/classes/_User/")) {
            User u = signedIn(s, inst);
            if (!path.endsWith("/" + u.id)) throw new Fail(404, 101, "Object not found.");
            return userJson(u);
        }
        if (path.startsWith("/parse/functions/")) {
            JsonObject o = new JsonObject();
            o.add("result", function(path.substring(17), in, s, inst));
            return o;
        }
        throw new Fail(404, 119, "Unknown route.");
    }

    private JsonObject function(String name, JsonObject in, Session s, String inst) throws IOException {
        JsonObject o = new JsonObject();
        switch (name) {
            case "registrationCaptcha" -> {
                StringBuilder answer = new StringBuilder();
                for (int i = 0; i < 5; i++) answer.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
                String id = hex(8);
                captchas.put(id, answer.toString());
                console.println("captcha " + id + ": " + answer);
                o.addProperty("captchaId", id);
                o.addProperty("image", captcha(answer.toString()));
            }
            case "sendEmailCode" -> {
                String purpose = str(in, "purpose"), email = str(in, "email").toLowerCase(Locale.ROOT);
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(BAD_EMAIL);
                User owner = byEmail(email);
                switch (purpose) {
                    case "register" -> {
                        String answer = captchas.remove(str(in, "captchaId"));
                        if (answer == null || !answer.equalsIgnoreCase(str(in, "captchaAnswer"))) throw fail(BAD_CAPTCHA);
                        if (owner != null) throw fail(EMAIL_TAKEN);
                    }
                    case "reset" -> account(owner);
                    case "transfer" -> checkTransfer(account(owner), inst);
                    case "bind" -> {
                        User u = signedIn(s, inst);
                        if (owner != null && owner != u) throw fail(EMAIL_TAKEN);
                    }
                    default -> throw fail(BAD_PURPOSE);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(purpose + " " + email, new Code(code, System.currentTimeMillis()));
                console.println("email to " + email + ": code " + code + " (" + purpose + ")");
            }
            case "confirmEmailCode" -> {
                String purpose = str(in, "purpose"), email = str(in, "email").toLowerCase(Locale.ROOT);
                long now = System.currentTimeMillis();
                Code c = codes.get(purpose + " " + email);
                if (c == null || !c.code().equals(str(in, "code")) || now - c.at() > CODE_LIFE) throw fail(BAD_CODE);
                User owner = byEmail(email);
                switch (purpose) {
                    case "register" -> {
                        if (owner != null) throw fail(EMAIL_TAKEN);
                        User u = new User(hex(5), email);
                        u.email = email;
                        u.emailVerified = true;
                        u.password = password(in);
                        users.put(u.id, u);
                    }
                    case "reset" -> {
                        account(owner).password = password(in);
                        owner.updatedAt = now;
                    }
                    case "bind" -> {
                        User u = signedIn(s, inst);
                        if (owner != null && owner != u) throw fail(EMAIL_TAKEN);
                        u.email = email;
                        u.emailVerified = true;
                        u.updatedAt = now;
                    }
                    case "transfer" -> {
                        User u = account(owner);
                        checkTransfer(u, inst);
                        u.installation = inst;
                        u.transfersLeft--;
                        u.lastTransferAt = now;
                        u.updatedAt = now;
                        sessions.values().removeIf(x -> x.user() == u && !x.installation().equals(inst));
                    }
                    default -> throw fail(BAD_PURPOSE);
                }
                codes.remove(purpose + " " + email);
            }
            case "deviceBindingStatus" -> {
                User u = signedIn(s, inst);
                o.addProperty("remaining", u.transfersLeft);
                if (u.lastTransferAt > 0 && System.currentTimeMillis() < u.lastTransferAt + WEEK) {
                    o.addProperty("nextTransferAtMs", u.lastTransferAt + WEEK);
                }
            }
            case "redeemCode" -> o = redeemCode(signedIn(s, inst), str(in, "code"));
            case "getRechargeNotice" -> {
                o = JsonParser.parseString(read(new File(dataDir, "recharge-notice.json"))).getAsJsonObject();
                o.remove("_comment");
            }
            default -> throw new Fail(400, 141, "Invalid function.");
        }
        return o;
    }

    private JsonObject updates(HttpExchange ex, String path) throws Exception {
        File dir = new File(dataDir, "updates"), releaseFile = new File(dir, "release.json");
        JsonObject release = releaseFile.isFile() ? JsonParser.parseString(read(releaseFile)).getAsJsonObject() : null;
        String name = release == null ? null : release.get("file").getAsString();
        if (path.equals("/updates/latest")) {
            Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            long have = Long.parseLong(query.get("versionCode"));
            int api = Integer.parseInt(query.get("api"));
            JsonObject o = new JsonObject();
            o.addProperty("schema", 1);
            if (release == null) {
                o.addProperty("available", false);
                o.addProperty("reason", "none");
                o.addProperty("required", false);
                return o;
            }
            boolean newer = release.get("versionCode").getAsLong() > have;
            boolean fits = release.get("minSdk").getAsInt() <= api;
            o.addProperty("available", newer && fits);
            o.addProperty("reason", !newer ? "up_to_date" : !fits ? "incompatible" : "available");
            o.addProperty("required", newer && release.has("required") && release.get("required").getAsBoolean());
            File file = new File(dir, name);
            JsonObject r = release.deepCopy();
            r.remove("file");
            r.addProperty("size", file.length());
            r.addProperty("sha256", HexFormat.of().formatHex(
                MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()))));
            r.addProperty("url", "files/" + name);
            o.add("release", r);
            return o;
        }
        if (name != null && path.equals("/updates/files/" + name)) {
            File file = new File(dir, name);
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, file.length());
            try (OutputStream out = ex.getResponseBody()) { Files.copy(file.toPath(), out); }
            return null;
        }
        throw new Fail(404, 119, "Not found.");
    }

    private String captcha(String answer) throws IOException {
        BufferedImage image = new BufferedImage(160, 56, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(245, 245, 240));
        g.fillRect(0, 0, 160, 56);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(160), random.nextInt(56), random.nextInt(160), random.nextInt(56));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
        for (int i = 0; i < answer.length(); i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            double angle = (random.nextDouble() - 0.5) * 0.5;
            int x = 10 + i * 29, y = 40;
            g.rotate(angle, x + 10, y - 12);
            g.drawString(String.valueOf(answer.charAt(i)), x, y);
            g.rotate(-angle, x + 10, y - 12);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private User signedIn(Session s, String inst) {
        if (s == null) throw new Fail(400, 209, "Invalid session token");
        if (!inst.equals(s.user().installation)) throw new Fail(400, 470, OTHER_DEVICE);
        return s.user();
    }

    private User byEmail(String email) {
        return users.values().stream().filter(u -> email.equals(u.email)).findFirst().orElse(null);
    }

    private static User account(User owner) {
        if (owner == null) throw fail(NO_ACCOUNT);
        return owner;
    }

    private static void checkTransfer(User u, String inst) {
        if (inst.equals(u.installation)) throw fail(SAME_DEVICE);
        if (u.transfersLeft <= 0) throw fail(NO_TRANSFERS);
        if (u.lastTransferAt > 0 && System.currentTimeMillis() < u.lastTransferAt + WEEK) throw fail(TOO_SOON);
    }

    private static String password(JsonObject in) {
        String password = raw(in, "password");
        if (password.codePointCount(0, password.length()) < 8) throw fail(SHORT_PASSWORD);
        return password;
    }

    private static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("objectId", u.id);
        o.addProperty("username", u.username);
        o.addProperty("email", u.email);
        o.addProperty("emailVerified", u.emailVerified);
        o.addProperty("nickname", u.nickname);
        if (u.expireAt > 0) {
            JsonObject date = new JsonObject();
            date.addProperty("__type", "Date");
            date.addProperty("iso", ISO.format(Instant.ofEpochMilli(u.expireAt)));
            o.add("expireAt", date);
        }
        o.addProperty("createdAt", ISO.format(Instant.ofEpochMilli(u.createdAt)));
        o.addProperty("updatedAt", ISO.format(Instant.ofEpochMilli(u.updatedAt)));
        return o;
    }

    private static Fail fail(String message) { return new Fail(400, 142, message); }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error", message);
        return o;
    }

    private static String raw(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
    }

    private static String str(JsonObject in, String key) { return raw(in, key).trim(); }

    private static JsonObject body(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static String read(File file) throws IOException {
        return Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
