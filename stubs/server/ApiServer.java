/*
 * Stand-in for the app's API server: a small HTTP server on this machine (the JDK's
 * com.sun.net.httpserver). The endpoint paths are the values of the endpoint strings in
 * src/main/res/values; a route table maps each endpoint name to an operation on the JSON data in
 * stubs/server/data.json, loaded at start. Every answer is computed from the request and the data.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    /**
     * The port of the manifest's SERVER_API setting (8080), or of the system property SERVER_API,
     * which the app's ConfigUtil reads first too.
     */
    public static final int PORT = java.net.URI.create(System.getProperty("SERVER_API", "http://127.0.0.1:8080")).getPort();
    private static final String ROOT = "stubs/server/";
    private static final File UPLOADS = new File("target/uploads");
    private static ApiServer running;

    private final Map<String, String> pathToName = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private HttpServer http;
    JsonObject data;

    /** A request: its form or query parameters and the account its openid and token sign in, if any. */
    public static class Request {
        public final Map<String, String> params;
        public JsonObject account;

        Request(Map<String, String> params) {
            this.params = params;
        }

        public String p(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    private static class Route {
        final boolean signedIn;
        final Function<Request, JsonObject> operation;

        Route(boolean signedIn, Function<Request, JsonObject> operation) {
            this.signedIn = signedIn;
            this.operation = operation;
        }
    }

    /** Starts the server once per process, or reloads its data when it runs already. */
    public static synchronized ApiServer start() throws IOException {
        if (running == null) {
            running = new ApiServer();
            running.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            running.http.createContext("/", running::handle);
            running.http.start();
        }
        running.reset();
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("API stand-in on http://127.0.0.1:" + PORT);
    }

    ApiServer() throws IOException {
        Pattern endpoint = Pattern.compile("<string name=\"(\\w+)\">(/[^<]*)</string>");
        File[] values = new File("src/main/res/values").listFiles();
        for (File file : values) {
            Matcher m = endpoint.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            while (m.find()) {
                pathToName.put(m.group(2), m.group(1));
            }
        }
        Routes.register(this);
    }

    /**
     * Loads the data again: each start and each test begins from the same data. data.json holds
     * the tables; data-*.json beside it add tables of their own, or rows to a table of the same name.
     */
    public void reset() throws IOException {
        data = new JsonObject();
        for (File file : new File(ROOT).listFiles()) {
            if (file.getName().matches("data(-.*)?\\.json")) {
                // The data names files at 127.0.0.1:8080; they are served on this server's port.
                JsonObject tables = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                        StandardCharsets.UTF_8).replace("127.0.0.1:8080", "127.0.0.1:" + PORT)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> table : tables.entrySet()) {
                    if (data.has(table.getKey()) && table.getValue().isJsonArray()) {
                        data.getAsJsonArray(table.getKey()).addAll(table.getValue().getAsJsonArray());
                    } else {
                        data.add(table.getKey(), table.getValue());
                    }
                }
            }
        }
        smsCodes.clear();
    }

    void on(String name, boolean signedIn, Function<Request, JsonObject> operation) {
        if (routes.put(name, new Route(signedIn, operation)) != null) {
            throw new IllegalStateException("two routes for " + name);
        }
    }

    /** The code last sent by SMS to a number (what the user reads on the phone). */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    String newSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    /** The answer envelope. */
    static JsonObject answer(int errcode, String errmsg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", errcode);
        o.addProperty("errmsg", errmsg);
        return o;
    }

    static JsonObject ok() {
        return answer(0, "ok");
    }

    public JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first row of a table whose field equals the value. */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement row : table(table)) {
            JsonElement v = row.getAsJsonObject().get(field);
            if (v != null && v.isJsonPrimitive() && v.getAsString().equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                sendFile(exchange, path.startsWith("/files/uploads/") ? new File(UPLOADS, path.substring(15))
                        : new File(ROOT + path.substring(1)));
                return;
            }
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, params);
            }
            reply = dispatch(path, params);
        } catch (RuntimeException e) {
            reply = answer(500, String.valueOf(e));
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream o = exchange.getResponseBody()) {
            o.write(out);
        }
    }

    synchronized JsonObject dispatch(String path, Map<String, String> params) {
        String name = pathToName.get(path);
        Route route = name == null ? null : routes.get(name);
        if (route == null) {
            return answer(404, "no such endpoint: " + path);
        }
        Request request = new Request(params);
        JsonObject account = find("accounts", "openid", request.p("openid"));
        if (account != null && account.has("token") && account.get("token").getAsString().equals(request.p("token"))) {
            request.account = account;
        }
        if (route.signedIn && request.account == null) {
            return answer(1004, "登录已失效，请重新登录");
        }
        return route.operation.apply(request);
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream o = exchange.getResponseBody()) {
            o.write(bytes);
        }
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts go into the params; a file part is kept under target/uploads, its name in the params. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> into) throws IOException {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
            if (file.find()) {
                File saved = new File(UPLOADS, UUID.randomUUID() + "-" + file.group(1));
                saved.getParentFile().mkdirs();
                Files.write(saved.toPath(), value);
                into.put(name.group(1), saved.getName());
            } else {
                into.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static JsonPrimitive str(String s) {
        return new JsonPrimitive(s);
    }
}
