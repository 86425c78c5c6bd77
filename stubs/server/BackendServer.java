/*
 * Stand-in for the app's backend, for local runs and tests. JDK only.
 *
 * Run from the project root:  java stubs/server/BackendServer.java [port]   (default 8089)
 * Tests start it in-process:  server.BackendServer.start(port)
 *
 * Users live in memory (staff accounts come from stubs/server/staff.properties), uploaded files in a
 * temp folder. Billing is a stand-in: create_subscription declines unless test code sets paid.
 * Mail is not sent: verification codes and reset passwords are printed to stdout.
 * Endpoints: POST /api/<name> (form or multipart, header "key", most also header "token"),
 * GET /uploads/<name>, GET /uploads/thumb/<name>, GET /terms, POST /fcm/send.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class BackendServer {

    static final String SERVER_KEY = "brivalin-local-server-key";
    static final String FCM_AUTH = "key=brivalin-local-fcm-key";
    static final String SEED = "stubs/server/staff.properties";
    static final int THUMB_MAX = 200;

    static final String[] DOCS = {"pco_license", "mot", "insurance", "pco_vehicle_license", "car_log_book"};
    /** Fields sent to the app, in this order. Hidden fields (password hash, codes) start with "_". */
    static final String[] FIELDS = {"user_master_id", "first_name", "last_name", "email", "phone_no",
            "employeer", "vehicleRegNo", "profile_image", "profile_thumb_image", "pco_license", "mot",
            "insurance", "pco_vehicle_license", "car_log_book", "pco_license_thumb", "mot_thumb",
            "insurance_thumb", "pco_vehicle_license_thumb", "car_log_book_thumb", "is_verified",
            "is_subscription", "is_admin", "is_provider", "token", "created_timestamp", "created_date"};
    static final Set<String> OPEN = Set.of("login", "check_email", "signup", "forgot_password");

    /** Users by id, in id order. Every access synchronizes on this map. */
    static final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    static final List<String> pushes = Collections.synchronizedList(new ArrayList<>());
    static final SecureRandom random = new SecureRandom();
    /** Billing: create_subscription declines unless test code sets this (src/test/java/server). */
    static boolean paid = false;
    static HttpServer server;
    static Path dir;
    static int nextId = 2;
    static long fileCounter;

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in on http://localhost:" + port + "/ (files in " + dir + ")");
        new CountDownLatch(1).await();
    }

    /** Starts the server once; later calls while it runs do nothing. Returns the listening port. */
    public static synchronized int start(int port) {
        if (server != null) return server.getAddress().getPort();
        System.setProperty("java.awt.headless", "true");
        try {
            dir = Files.createTempDirectory("backend-stand-in");
            Files.createDirectories(dir.resolve("thumb"));
            loadSeed();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/api/", ex -> handle(ex, BackendServer::api));
            s.createContext("/uploads/", ex -> handle(ex, BackendServer::uploads));
            s.createContext("/terms", ex -> handle(ex, BackendServer::terms));
            s.createContext("/fcm/send", ex -> handle(ex, BackendServer::fcm));
            // The dispatcher thread inherits daemon status from the thread that starts the server.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            return s.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException("Backend stand-in could not start on port " + port, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Raw JSON bodies received on /fcm/send (the live, synchronized list). */
    public static List<String> pushes() {
        return pushes;
    }

    /** The user's JSON as the app receives it, or null when the e-mail is unknown. */
    public static String user(String email) {
        synchronized (users) {
            Map<String, String> u = byEmail(email);
            return u == null ? null : json(u);
        }
    }

    /** The last verification code "mailed" (printed) to this e-mail, or null. */
    public static String lastCode(String email) {
        return hidden(email, "_code");
    }

    /** The last reset password "mailed" (printed) to this e-mail, or null. */
    public static String lastPassword(String email) {
        return hidden(email, "_reset");
    }

    static String hidden(String email, String field) {
        synchronized (users) {
            Map<String, String> u = byEmail(email);
            return u == null ? null : u.get(field);
        }
    }

    // ---- seed ----

    static void loadSeed() throws IOException {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(SEED))) {
            p.load(in);
        }
        Set<String> accounts = new TreeSet<>();
        for (String k : p.stringPropertyNames()) accounts.add(k.substring(0, k.indexOf('.') < 0 ? k.length() : k.indexOf('.')));
        synchronized (users) {
            for (String a : accounts) {
                Map<String, String> u = newUser();
                for (String f : FIELDS) {
                    String v = p.getProperty(a + "." + f);
                    if (v != null) u.put(f, v.trim());
                }
                u.put("_password", md5(p.getProperty(a + ".password", "")));
                users.put(u.get("user_master_id"), u);
                nextId = Math.max(nextId, Integer.parseInt(u.get("user_master_id")) + 1);
            }
        }
    }

    static Map<String, String> newUser() {
        Map<String, String> u = new HashMap<>();
        for (String f : FIELDS) u.put(f, "");
        for (String f : new String[]{"is_verified", "is_subscription", "is_admin", "is_provider"}) u.put(f, "0");
        long now = System.currentTimeMillis();
        u.put("created_timestamp", String.valueOf(now));
        u.put("created_date", DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)
                .format(Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault())));
        return u;
    }

    // ---- HTTP plumbing ----

    interface Handler {
        void run(HttpExchange ex) throws IOException;
    }

    static void handle(HttpExchange ex, Handler h) {
        try {
            h.run(ex);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", "Server error".getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
    }

    static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static String answer(boolean ok, String msg, String data) {
        return "{\"ResponseCode\":\"" + (ok ? "1" : "0") + "\",\"ResponseMsg\":" + quote(msg)
                + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    static String fail(String msg) {
        return answer(false, msg, null);
    }

    // ---- /api/<name> ----

    static void api(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            sendJson(ex, 405, fail("POST only"));
            return;
        }
        if (!SERVER_KEY.equals(ex.getRequestHeaders().getFirst("key"))) {
            sendJson(ex, 200, fail("Invalid key"));
            return;
        }
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> p = new HashMap<>();
        Map<String, Part> files = new HashMap<>();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(type, body, p, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        String out;
        synchronized (users) {
            Map<String, String> me = null;
            if (!OPEN.contains(name)) {
                String token = ex.getRequestHeaders().getFirst("token");
                me = p.containsKey("user_master_id") ? users.get(p.get("user_master_id")) : byToken(token);
                if (me == null || token == null || token.isEmpty() || !token.equals(me.get("token"))) {
                    sendJson(ex, 200, fail("Session expired"));
                    return;
                }
            }
            out = endpoint(name, p, files, me);
        }
        if (out == null) sendJson(ex, 404, fail("Unknown endpoint"));
        else sendJson(ex, 200, out);
    }

    /** Runs one endpoint while holding the user store's lock; me is the caller when a token was checked. */
    static String endpoint(String name, Map<String, String> p, Map<String, Part> files, Map<String, String> me)
            throws IOException {
        String email = p.getOrDefault("email", "").trim();
        switch (name) {
            case "login": {
                Map<String, String> u = byEmail(email);
                if (u == null || !u.get("_password").equalsIgnoreCase(p.getOrDefault("password", ""))) {
                    return fail("Invalid email or password");
                }
                u.put("token", newToken());
                return answer(true, "Login successful", json(u));
            }
            case "check_email":
                if (email.isEmpty()) return fail("Email is required");
                return byEmail(email) == null ? answer(true, "Email available", null) : fail("Email already registered");
            case "signup": {
                if (email.isEmpty() || p.getOrDefault("password", "").isEmpty()) return fail("Email and password are required");
                if (byEmail(email) != null) return fail("Email already registered");
                Map<String, String> u = newUser();
                u.put("user_master_id", String.valueOf(nextId++));
                for (String f : new String[]{"first_name", "last_name", "phone_no", "vehicleRegNo", "employeer"}) {
                    u.put(f, p.getOrDefault(f, "").trim());
                }
                u.put("email", email);
                u.put("_password", p.get("password").toLowerCase(Locale.ROOT));
                u.put("token", newToken());
                for (String d : DOCS) {
                    if (files.containsKey(d)) {
                        String stored = store(files.get(d));
                        u.put(d, stored);
                        u.put(d + "_thumb", stored);
                    }
                }
                if (files.containsKey("profile_image")) {
                    String stored = store(files.get("profile_image"));
                    u.put("profile_image", stored);
                    u.put("profile_thumb_image", stored);
                }
                users.put(u.get("user_master_id"), u);
                mailCode(u);
                return answer(true, "Registered, a verification code was sent to your e-mail", json(u));
            }
            case "resend_code":
                mailCode(me);
                return answer(true, "A new verification code was sent to your e-mail", null);
            case "check_verification_code":
                if (me.get("_code") == null || !me.get("_code").equals(p.getOrDefault("verification_code", "").trim())) {
                    return fail("Invalid verification code");
                }
                me.put("is_verified", "1");
                return answer(true, "Account verified", json(me));
            case "forgot_password": {
                Map<String, String> u = byEmail(email);
                if (u == null) return fail("Email not registered");
                String chars = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
                StringBuilder pw = new StringBuilder();
                for (int i = 0; i < 8; i++) pw.append(chars.charAt(random.nextInt(chars.length())));
                u.put("_password", md5(pw.toString()));
                u.put("_reset", pw.toString());
                System.out.println("mail to " + u.get("email") + ": new password " + pw);
                return answer(true, "A new password was sent to your e-mail", null);
            }
            case "change_password":
                if (!me.get("_password").equalsIgnoreCase(p.getOrDefault("old_password", ""))) {
                    return fail("Old password is incorrect");
                }
                if (p.getOrDefault("new_password", "").isEmpty()) return fail("New password is required");
                me.put("_password", p.get("new_password").toLowerCase(Locale.ROOT));
                return answer(true, "Password changed", null);
            case "update_profile": {
                if (!email.isEmpty() && !email.equalsIgnoreCase(me.get("email"))) {
                    if (byEmail(email) != null) return fail("Email already registered");
                    me.put("email", email);
                }
                for (String f : new String[]{"first_name", "last_name", "phone_no", "employeer"}) {
                    if (p.containsKey(f)) me.put(f, p.get(f).trim());
                }
                if (files.containsKey("profile_image")) {
                    String stored = store(files.get("profile_image"));
                    me.put("profile_image", stored);
                    me.put("profile_thumb_image", stored);
                }
                return answer(true, "Profile updated", json(me));
            }
            case "get_members": {
                StringBuilder list = new StringBuilder("[");
                for (Map<String, String> u : users.values()) {
                    if (!"1".equals(u.get("is_admin")) && !"1".equals(u.get("is_provider"))) {
                        if (list.length() > 1) list.append(',');
                        list.append(json(u));
                    }
                }
                if (list.length() == 1) return fail("No members found");
                return answer(true, "Members", list.append(']').toString());
            }
            case "create_subscription":
                if (!paid) return fail("Payment declined: no payment is taken here");
                if (!p.getOrDefault("stripe_token", "").startsWith("tok_")) return fail("Invalid card token");
                me.put("is_subscription", "1");
                return answer(true, "Subscription created", json(me));
            case "update_document":
                for (String d : DOCS) {
                    if (files.containsKey(d)) {
                        String stored = store(files.get(d));
                        me.put(d, stored);
                        me.put(d + "_thumb", stored);
                        return answer(true, "Document updated", json(me));
                    }
                }
                return fail("No document file");
            default:
                return null;
        }
    }

    static Map<String, String> byEmail(String email) {
        if (email == null || email.isBlank()) return null;
        for (Map<String, String> u : users.values()) {
            if (u.get("email").equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    static Map<String, String> byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Map<String, String> u : users.values()) {
            if (token.equals(u.get("token"))) return u;
        }
        return null;
    }

    static void mailCode(Map<String, String> u) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        u.put("_code", code);
        System.out.println("mail to " + u.get("email") + ": verification code " + code);
    }

    static String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    // ---- files ----

    static final class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /** Stores an upload under a unique name, plus a thumbnail of the same name under thumb/. */
    static String store(Part part) throws IOException {
        Matcher m = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(part.filename);
        String ext = m.find() ? m.group(1).toLowerCase(Locale.ROOT) : "";
        String name = System.currentTimeMillis() + "_" + (++fileCounter) + (ext.isEmpty() ? "" : "." + ext);
        Files.write(dir.resolve(name), part.data);
        Files.write(dir.resolve("thumb").resolve(name), thumbnail(part.data, ext));
        return name;
    }

    /** A copy scaled to at most THUMB_MAX pixels on its longer side; the bytes unchanged if that fails. */
    static byte[] thumbnail(byte[] data, String ext) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img == null) return data;
            double scale = Math.min(1.0, (double) THUMB_MAX / Math.max(img.getWidth(), img.getHeight()));
            int w = Math.max(1, (int) Math.round(img.getWidth() * scale));
            int h = Math.max(1, (int) Math.round(img.getHeight() * scale));
            boolean jpeg = ext.equals("jpg") || ext.equals("jpeg");
            boolean alpha = !jpeg && img.getColorModel().hasAlpha();
            BufferedImage out = new BufferedImage(w, h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            return ImageIO.write(out, jpeg ? "jpg" : ext.isEmpty() ? "png" : ext, bytes) ? bytes.toByteArray() : data;
        } catch (Exception e) {
            return data;
        }
    }

    static void uploads(HttpExchange ex) throws IOException {
        String rest = ex.getRequestURI().getPath().substring("/uploads/".length());
        Path folder = dir;
        if (rest.startsWith("thumb/")) {
            folder = dir.resolve("thumb");
            rest = rest.substring("thumb/".length());
        }
        boolean method = "GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod());
        if (!method || rest.isEmpty() || rest.contains("/") || rest.contains("\\") || rest.contains("..")
                || !Files.isRegularFile(folder.resolve(rest))) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = rest.toLowerCase(Locale.ROOT);
        String ext = lower.contains(".") ? lower.substring(lower.lastIndexOf('.') + 1) : "";
        String type = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif",
                "bmp", "image/bmp", "webp", "image/webp", "pdf", "application/pdf")
                .getOrDefault(ext, "application/octet-stream");
        send(ex, 200, type, Files.readAllBytes(folder.resolve(rest)));
    }

    // ---- /terms and /fcm/send ----

    static void terms(HttpExchange ex) throws IOException {
        send(ex, 200, "text/plain; charset=utf-8",
                "This page stands in for the terms and conditions.".getBytes(StandardCharsets.UTF_8));
    }

    static void fcm(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain; charset=utf-8", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!FCM_AUTH.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            send(ex, 401, "text/plain; charset=utf-8", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        pushes.add(body);
        System.out.println("push: " + body);
        Matcher m = Pattern.compile("\"to\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        // A push counts as sent whenever "to" is non-empty, with no check that it names a
        // registered token, so a body addressed only through "registration_ids" fails here; FCM's
        // legacy send endpoint accepts either form, and its answer also carries multicast_id,
        // canonical_ids and results, which this one leaves out.
        boolean ok = m.find() && !m.group(1).trim().isEmpty();
        sendJson(ex, 200, ok ? "{\"success\":1,\"failure\":0}" : "{\"success\":0,\"failure\":1}");
    }

    // ---- parsing ----

    static void parseForm(String body, Map<String, String> p) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    static final Pattern PART_NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    static final Pattern PART_FILE = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** Splits a multipart/form-data body into text fields and file parts (those with a filename). */
    static void parseMultipart(String type, byte[] body, Map<String, String> p, Map<String, Part> files) {
        Matcher bm = BOUNDARY.matcher(type);
        if (!bm.find()) return;
        String boundary = bm.group(1) != null ? bm.group(1) : bm.group(2);
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) return;
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int start = pos + 2;                                  // skip the CRLF after the delimiter
            int end = indexOf(body, next, start);
            int hEnd = indexOf(body, headerEnd, start);
            if (end < 0 || hEnd < 0 || hEnd > end) return;
            String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, hEnd + 4, end);
            Matcher n = PART_NAME.matcher(headers);
            Matcher f = PART_FILE.matcher(headers);
            if (n.find()) {
                if (f.find()) files.put(n.group(1), new Part(f.group(1), content));
                else p.put(n.group(1), text(content));
            }
            pos = end + next.length;
        }
    }

    /** Text part: UTF-8 when it decodes as such, else ISO-8859-1 (the multipart builder's default for text). */
    static String text(byte[] b) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, StandardCharsets.ISO_8859_1);
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- JSON and hashing ----

    static String json(Map<String, String> u) {
        StringBuilder sb = new StringBuilder("{");
        for (String f : FIELDS) {
            if (sb.length() > 1) sb.append(',');
            sb.append(quote(f)).append(':').append(quote(u.getOrDefault(f, "")));
        }
        return sb.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c == '\r') sb.append("\\r");
            else if (c == '\t') sb.append("\\t");
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
