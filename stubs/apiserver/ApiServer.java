// Stand-in for the app's own API server, which can't be had here: a small HTTP server on a
// loopback port that answers the calls of app/network/AppApi.kt and DownloadApi.kt. It stands in for
// the SMS gateway too, printing each code that it issues.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {
    private final HttpServer server;
    private volatile String latestVersion;
    private final File files;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    /**
     * Starts on 127.0.0.1 at port (0 picks a free one). latestVersion is the newest app version;
     * files holds what GET files/NAME serves (the APK named in update answers, share images).
     */
    public ApiServer(int port, String latestVersion, File files) throws IOException {
        this.latestVersion = latestVersion;
        this.files = files;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/app/login/sms", exchange -> reply(exchange, sendCode(read(exchange))));
        server.createContext("/api/app/login", exchange -> reply(exchange, login(read(exchange))));
        server.createContext("/api/app/update", exchange -> reply(exchange, update(read(exchange))));
        server.createContext("/files/", this::serveFile);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The code last issued for this mobile, as the SMS would carry it. */
    public String issuedCode(String mobile) {
        return codes.get(mobile);
    }

    /** Publishes another newest version. */
    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, Object> sendCode(JsonObject request) {
        String mobile = text(request, "mobile");
        if (!mobile.matches("\\d{11}")) {
            return answer(1, "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return answer(0, "");
    }

    private Map<String, Object> login(JsonObject request) {
        String code = codes.get(text(request, "mobile"));
        if (code == null || !code.equals(text(request, "code"))) {
            return answer(1, "验证码错误");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", UUID.randomUUID().toString());
        data.put("client_user_role", "user");
        Map<String, Object> answer = answer(0, "");
        answer.put("data", data);
        return answer;
    }

    private Map<String, Object> update(JsonObject request) {
        Map<String, Object> data = new LinkedHashMap<>();
        boolean older = Integer.parseInt(text(request, "version")) < Integer.parseInt(latestVersion);
        data.put("code", older ? 1 : 0);
        data.put("version", latestVersion);
        data.put("updateContent", "版本 " + latestVersion + " 已发布");
        data.put("download_url", url() + "files/app-" + latestVersion + ".apk");
        Map<String, Object> answer = answer(0, "");
        answer.put("data", data);
        return answer;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(files, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(files.getCanonicalPath() + File.separator)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static Map<String, Object> answer(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    private static String text(JsonObject request, String name) {
        return request != null && request.has(name) && !request.get(name).isJsonNull() ? request.get(name).getAsString() : "";
    }

    private JsonObject read(HttpExchange exchange) {
        return gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
    }

    private void reply(HttpExchange exchange, Map<String, Object> answer) throws IOException {
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** java apiserver.ApiServer PORT LATEST_VERSION FILES_DIR */
    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(Integer.parseInt(args[0]), args[1], new File(args[2]));
        System.out.println("API stand-in at " + server.url());
    }
}
