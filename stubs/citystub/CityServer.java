/*
 * Stand-in for the city server, which can't be had here. A small HTTP server on 127.0.0.1 that
 * serves the app's calls from its own data file (city-data.json beside this folder; "{base}" in it
 * becomes this server's address) and does their work: it checks each call's input, refuses bad or
 * missing input with response_code 0, and records what it is sent.
 *
 *   get_main        form city_id            -> the city's info, languages and businesses
 *   buzz_checkin    form POST_JSON          -> records a check-in at a business
 *   feedback        form POST_JSON          -> records a rating (1-5) and note for a business
 *   create_session  form access_token, ...  -> a session for a token that its login page issued
 *   GET login, logout, profile, images/NAME -> the web-login pages and the business images
 *
 * Run: java citystub.CityServer [port] [data file]   (defaults 8080, stubs/city-data.json)
 */
package citystub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CityServer {
    private final HttpServer server;
    private final Path imageDir;
    private final JsonObject data;
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    private final Map<String, String> issuedTokens = Collections.synchronizedMap(new HashMap<>());

    public CityServer(int port, Path dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        imageDir = dataFile.toAbsolutePath().getParent().resolve("images");
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("{base}", "http://127.0.0.1:" + server.getAddress().getPort()))
                .getAsJsonObject();
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/city-data.json");
        System.out.println("City server stand-in on " + new CityServer(port, file).baseUrl());
    }

    /** The address the app's CITY_SERVER_URL is set to, ending with "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** What the server was sent and accepted on a call, oldest first. */
    public synchronized List<JsonObject> records(String call) {
        return new ArrayList<>(records.getOrDefault(call, Collections.emptyList()));
    }

    private synchronized void record(String call, JsonObject what) {
        records.computeIfAbsent(call, k -> new ArrayList<>()).add(what);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String call = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                form.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            switch (call) {
                case "get_main":
                    getMain(exchange, form);
                    break;
                case "buzz_checkin":
                    checkIn(exchange, json(form.get("POST_JSON")));
                    break;
                case "feedback":
                    feedback(exchange, json(form.get("POST_JSON")));
                    break;
                case "create_session":
                    createSession(exchange, form);
                    break;
                case "login":
                    login(exchange, form);
                    break;
                case "logout":
                    send(exchange, 200, "text/html", page("Signed out", ""));
                    break;
                case "profile":
                    send(exchange, 200, "text/html", page("Profile", "<a href=\"/profile/signout\">Sign out</a> <a href=\"app://success?singout\">Sign out of the app</a>"));
                    break;
                default:
                    Path image = call.startsWith("images/") ? imageDir.resolve(call.substring(7)).normalize() : null;
                    if (image != null && image.startsWith(imageDir) && Files.isRegularFile(image)) {
                        send(exchange, 200, "image/png", Files.readAllBytes(image));
                    } else {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    }
            }
        } catch (RuntimeException e) {
            answer(exchange, 0, "Bad request: " + e.getMessage(), new JsonObject());
        } finally {
            exchange.close();
        }
    }

    private void getMain(HttpExchange exchange, Map<String, String> form) throws IOException {
        JsonObject city = data.getAsJsonObject("city_info");
        if (!city.get("city_id").getAsString().equals(form.get("city_id"))) {
            answer(exchange, 0, "Unknown city", new JsonObject());
            return;
        }
        JsonObject main = new JsonObject();
        main.add("city_info", city);
        main.add("languages", data.getAsJsonArray("languages"));
        main.add("businesses", data.getAsJsonArray("businesses"));
        answer(exchange, 1, "", main);
    }

    private void checkIn(HttpExchange exchange, JsonObject in) throws IOException {
        JsonObject business = business(in);
        String missing = firstMissing(in, "device_id", "first_name", "last_name", "email_address");
        if (business == null || missing != null) {
            answer(exchange, 0, business == null ? "Unknown business" : "Missing " + missing, new JsonObject());
            return;
        }
        record("buzz_checkin", in);
        answer(exchange, 1, "Checked in at " + business.get("business_name").getAsString(), new JsonObject());
    }

    private void feedback(HttpExchange exchange, JsonObject in) throws IOException {
        JsonObject business = business(in);
        int rating = in.has("rating") ? in.get("rating").getAsInt() : 0;
        if (business == null || rating < 1 || rating > 5) {
            answer(exchange, 0, business == null ? "Unknown business" : "Rating must be 1 to 5", new JsonObject());
            return;
        }
        record("feedback", in);
        answer(exchange, 1, "Thank you for rating " + business.get("business_name").getAsString(), new JsonObject());
    }

    private void createSession(HttpExchange exchange, Map<String, String> form) throws IOException {
        String token = form.getOrDefault("access_token", "");
        String userId = form.getOrDefault("user_id", "");
        if (userId.isEmpty() || !userId.equals(issuedTokens.get(token))) {
            answer(exchange, 0, "Invalid access token", new JsonObject());
            return;
        }
        JsonObject session = new JsonObject();
        session.addProperty("session_id", UUID.randomUUID().toString());
        session.addProperty("user_id", userId);
        session.addProperty("expire_in", form.getOrDefault("expire_in", ""));
        record("create_session", session);
        JsonObject body = new JsonObject();
        body.add("session_data", session);
        answer(exchange, 1, "", body);
    }

    /**
     * The web-login page: a form for the user's details; a complete form ends on the app:// address
     * the app's WebView reads: the user's details, or for TIDC-login cities a session token only.
     */
    private void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        String missing = firstMissing(toJson(form), "first_name", "last_name", "email", "phone");
        if (missing != null) {
            StringBuilder fields = new StringBuilder("<form action=\"/login\">");
            for (String field : new String[]{"first_name", "last_name", "email", "phone"}) {
                fields.append("<input name=\"").append(field).append("\" placeholder=\"").append(field).append("\"><br>");
            }
            send(exchange, 200, "text/html", page("Log in", fields + "<button>Log in</button></form>"));
            return;
        }
        JsonObject out = new JsonObject();
        if (data.getAsJsonObject("city_info").get("tidc_login_enable").getAsBoolean()) {
            String token = UUID.randomUUID().toString();
            issuedTokens.put(token, form.get("email"));
            out.addProperty("store_type", "1");
            out.addProperty("access_token", token);
            out.addProperty("user_id", form.get("email"));
            out.addProperty("expire_in", "3600");
        } else {
            out.add("userinfo", toJson(form));
            out.addProperty("status", "1");
        }
        exchange.getResponseHeaders().add("Location",
                "app://success?response=" + URLEncoder.encode(out.toString(), StandardCharsets.UTF_8));
        send(exchange, 302, "text/plain", new byte[0]);
    }

    private JsonObject business(JsonObject in) {
        for (JsonElement business : data.getAsJsonArray("businesses")) {
            if (business.getAsJsonObject().get("business_item_id").getAsString().equals(string(in, "business_id"))) {
                return business.getAsJsonObject();
            }
        }
        return null;
    }

    private static String firstMissing(JsonObject in, String... keys) {
        for (String key : keys) {
            if (string(in, key).trim().isEmpty()) {
                return key;
            }
        }
        return null;
    }

    private static String string(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text == null ? "{}" : text).getAsJsonObject();
    }

    private static JsonObject toJson(Map<String, String> form) {
        JsonObject json = new JsonObject();
        form.forEach(json::addProperty);
        return json;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> form = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                form.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static byte[] page(String title, String body) {
        return ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String message, JsonObject body) throws IOException {
        JsonObject status = new JsonObject();
        status.addProperty("response_code", code);
        status.addProperty("response_message", message);
        body.add("response_status", status);
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
