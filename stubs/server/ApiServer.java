/*
 * Replacement of the app's API server (stand-in: the real one can't be had). Plain Java, no Android
 * classes: the JDK's HTTP server on 127.0.0.1 only. It takes the form the app's api/RequestTask posts
 * to <apiHost>/api (method, appKey, v, format, locale, timestamp, channel, sessionId, bizContent, sign),
 * checks sign (SHA-1 of key + sorted key/value pairs + key, upper-case hex), decrypts bizContent
 * (AES/CBC/PKCS5, key = IV = the app's key, Base64) and answers the JSON the app reads: code "0000"
 * with data, "9" with subErrors[0].code/message, "21" for a method that needs a session and has none.
 * The methods themselves are in ApiMethods; the state they work on in ServerState.
 * It also serves GET /files/<name> (uploaded images, the APK and the H5 package it offers) and
 * GET /h5/... (placeholder H5 pages and the home banner images of its data folder).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {

    /** The apps this server knows: the appKey field they send, and the key they sign and encrypt with. */
    public static final Map<String, String> APP_KEYS = new HashMap<>();
    static {
        APP_KEYS.put("00000003", "REPLACE_WITH_KEY");
    }

    /** The work of one API method on the server state. */
    public interface Method {
        JsonElement call(Call call) throws ApiError;
    }

    /** One decoded request: its business parameters and the user of its session (null without one). */
    public static class Call {
        public final JsonObject biz;
        public final String sessionId;
        public final ServerState.User user;
        public final ApiServer server;

        Call(JsonObject biz, String sessionId, ServerState.User user, ApiServer server) {
            this.biz = biz;
            this.sessionId = sessionId;
            this.user = user;
            this.server = server;
        }

        /** A business parameter as a string, "" when absent. */
        public String get(String name) {
            JsonElement e = biz.get(name);
            return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        }
    }

    /** A business error: answered as code "9" with subErrors[0]. */
    public static class ApiError extends Exception {
        public final String code;

        public ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, Method> methods = new HashMap<>();
    private final Map<String, Boolean> needsSession = new HashMap<>();
    public final ServerState state = new ServerState();
    /** Folder of the data files (home.json, articles.json, welcome_ticket.json, banner images). */
    public final File dataDir;
    /** The newest app version, the version below which an update is forced, and the newest H5 version. */
    public String appVersion;
    public String minAppVersion = "0";
    public String h5Version;
    public String appDescription = "1. 修复已知问题\n2. 优化使用体验";
    /** data.online of general.checkH5Version: "2" keeps the H5 host the app is set to. */
    public String h5Online = "2";
    private HttpServer http;
    private byte[] h5Package;
    private String h5PackageVersion;

    public ApiServer(String appVersion, String h5Version, File dataDir) {
        this.appVersion = appVersion;
        this.h5Version = h5Version;
        this.dataDir = dataDir;
        ApiMethods.register(this);
    }

    /** Adds a method; needsSession: answered with code "21" unless the request has a valid sessionId. */
    public void method(String name, boolean needsSession, Method method) {
        methods.put(name, method);
        this.needsSession.put(name, needsSession);
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api", this::handleApi);
        http.createContext("/files/", this::handleFile);
        http.createContext("/h5", this::handleH5);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        log("listening on " + baseUrl());
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    static void log(String message) {
        System.out.println("[api-server] " + message);
    }

    // ---- the API ----

    private void handleApi(HttpExchange ex) throws IOException {
        JsonObject answer;
        try {
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                form.putAll(parseForm(query));
            }
            answer = answer(form);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = status("1", "服务器内部错误");
        }
        send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    JsonObject answer(Map<String, String> form) {
        String name = form.get("method");
        String key = APP_KEYS.get(form.get("appKey"));
        if (key == null) {
            return status("1", "未知的appKey");
        }
        if (!sign(form, key).equals(form.get("sign"))) {
            log(name + ": wrong sign");
            return status("1", "签名错误");
        }
        Method method = methods.get(name);
        if (method == null) {
            return status("1", "不存在的方法:" + name);
        }
        JsonObject biz;
        try {
            String content = form.get("bizContent");
            biz = content == null || content.isEmpty() ? new JsonObject()
                    : new Gson().fromJson(decrypt(content, key), JsonObject.class);
        } catch (Exception e) {
            return status("1", "业务参数无法解密");
        }
        synchronized (state) {
            String sessionId = form.get("sessionId");
            ServerState.User user = state.sessionUser(sessionId);
            String shown = biz.toString();
            log(name + " " + (shown.length() > 200 ? shown.substring(0, 200) + "…" : shown) + (user != null ? " (" + user.phone + ")" : ""));
            if (needsSession.get(name) && user == null) {
                return status("21", "会话已失效，请重新登录");
            }
            try {
                JsonObject ok = status("0000", "成功");
                JsonElement data = method.call(new Call(biz, sessionId, user, this));
                if (data != null) {
                    ok.add("data", data);
                }
                return ok;
            } catch (ApiError e) {
                log(name + ": " + e.code + " " + e.getMessage());
                JsonObject sub = new JsonObject();
                sub.addProperty("code", e.code);
                sub.addProperty("message", e.getMessage());
                JsonArray subs = new JsonArray();
                subs.add(sub);
                JsonObject error = status("9", "业务处理失败");
                error.add("subErrors", subs);
                return error;
            }
        }
    }

    private static JsonObject status(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /** The app's signature: upper-case hex SHA-1 of key + each sorted name and value but sign + key. */
    static String sign(Map<String, String> form, String key) {
        List<String> names = new ArrayList<>(form.keySet());
        names.remove("sign");
        Collections.sort(names);
        StringBuilder text = new StringBuilder(key);
        for (String n : names) {
            text.append(n).append(form.get(n));
        }
        text.append(key);
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes(StandardCharsets.UTF_8))).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String content, String key) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(content)), StandardCharsets.UTF_8);
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b & 0xFF));
        }
        return s.toString();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    // ---- files ----

    /** The H5 package: a zip of placeholder pages under client/, as the app unpacks it into its files folder. */
    public synchronized byte[] h5Package() {
        if (h5Package == null || !h5Version.equals(h5PackageVersion)) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(bytes);
                zip.putNextEntry(new ZipEntry("client/"));
                for (String page : new String[]{"index.html", "account.html", "buy.html", "market.html"}) {
                    zip.putNextEntry(new ZipEntry("client/" + page));
                    zip.write(placeholderPage(page).getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                zip.close();
                h5Package = bytes.toByteArray();
                h5PackageVersion = h5Version;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return h5Package;
    }

    private String placeholderPage(String page) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page + "</title></head><body>"
                + "<h3>H5 " + h5Version + ": " + page + "</h3><p id=\"route\"></p>"
                + "<script>document.getElementById('route').textContent = location.pathname + location.hash;</script>"
                + "</body></html>";
    }

    public String h5PackageName() {
        return "client-" + h5Version + ".zip";
    }

    public String apkName() {
        return "app-" + appVersion + ".apk";
    }

    /** The APK offered: the data folder's app.apk when there is one, else a placeholder file. */
    public byte[] apk() throws IOException {
        File file = new File(dataDir, "app.apk");
        return file.exists() ? Files.readAllBytes(file.toPath())
                : ("placeholder of app " + appVersion + "\n").getBytes(StandardCharsets.UTF_8);
    }

    private void handleFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] body;
        String type = "application/octet-stream";
        if (name.equals(h5PackageName())) {
            body = h5Package();
            type = "application/zip";
        } else if (name.equals(apkName())) {
            body = apk();
            type = "application/vnd.android.package-archive";
        } else {
            synchronized (state) {
                body = state.uploads.get(name);
            }
            type = "image/png";
        }
        if (body == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, body);
        }
    }

    private void handleH5(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/h5/img/")) {
            File file = new File(dataDir, path.substring("/h5/img/".length()).replace("/", ""));
            if (file.isFile()) {
                send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        send(ex, 200, "text/html;charset=UTF-8", placeholderPage(path).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** java -cp ... server.ApiServer PORT NEWEST_APP_VERSION NEWEST_H5_VERSION [FORCED_BELOW_VERSION] */
    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: ApiServer PORT NEWEST_APP_VERSION NEWEST_H5_VERSION [FORCED_BELOW_VERSION]");
            System.exit(2);
        }
        ApiServer server = new ApiServer(args[1], args[2], new File(System.getProperty("server.data", "stubs/server")));
        if (args.length > 3) {
            server.minAppVersion = args[3];
        }
        server.start(Integer.parseInt(args[0]));
    }
}
