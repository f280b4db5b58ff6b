/*
 * Stand-in for the app's servers (the ad SDK's, the tracking server, the device-info server, the
 * public-IP and IP-location lookups and the time server), none of which can be had here. One small
 * program on loopback answers their paths from its own state and the JSON data file beside it
 * (server-data.json), logging each request; SNTP is answered on the same port over UDP.
 *
 *   java host.StandInServer [host:port]      (README: mvn -q test-compile exec:exec@server)
 */
package host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {
    public static final String DATA_FILE = "stubs/host/host/server-data.json";
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private final JsonObject data;
    private final Gson gson = new Gson();
    private final Gson gsonWithNulls = new GsonBuilder().serializeNulls().create();
    private HttpServer http;
    private DatagramSocket udp;

    private static final String TURBO = "/event_center/api/v1/";
    private static final String ADMORE = "/api/v1/";
    /** The ad SDK's events as "type placement_id ad_source_id", its custom events and reward calls. */
    public final List<String> adEvents = Collections.synchronizedList(new ArrayList<>());
    public final List<String> customEvents = Collections.synchronizedList(new ArrayList<>());
    public final List<String> stimulates = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> turboTokens = new ConcurrentHashMap<>();
    /** What the tracking server received, opened: "call token body". */
    public final List<String> turboReceived = Collections.synchronizedList(new ArrayList<>());

    /** Every request, in order: "METHOD path?query body". */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());

    public StandInServer(JsonObject data) {
        this.data = data;
    }

    public static JsonObject readData() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws Exception {
        String server = args.length > 0 ? args[0] : "127.0.0.1:8765";
        int colon = server.lastIndexOf(':');
        new StandInServer(readData()).start(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
        System.out.println("stand-in server on " + server);
    }

    /** Starts on host:port (port 0 takes a free one); returns "host:port". */
    public String start(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::handle);
        http.start();
        int bound = http.getAddress().getPort();
        udp = new DatagramSocket(new InetSocketAddress(host, bound));
        Thread ntp = new Thread(this::serveTime, "stand-in-ntp");
        ntp.setDaemon(true);
        ntp.start();
        return host + ":" + bound;
    }

    public void stop() {
        http.stop(0);
        udp.close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + (body.isEmpty() ? "" : " " + body);
        log.add(line);
        System.out.println("[server] " + line);
        Map<String, String> params = params(query);
        Reply reply;
        try {
            reply = route(exchange, path, params, body);
        } catch (RuntimeException e) {
            reply = error(400, "bad request: " + e);
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(HttpExchange exchange, String path, Map<String, String> params, String body) {
        switch (path) {
            case "/":
                // The public-IP lookup: the caller's own address.
                return new Reply(200, "text/plain", exchange.getRemoteAddress().getAddress().getHostAddress());
            case "/v3/ip":
                return ipLocation(params.get("ip"));
            case "/api/v1/user/updatedevice/":
                return deviceUpdate(params, form(body));
            case ADMORE + "open/waterfall/":
                return waterfall(params);
            case ADMORE + "open/waterfall/stimulate/":
                return stimulate(params);
            case ADMORE + "admore/event/":
                return adEvents(params, body);
            case ADMORE + "admore/event/custom_event/":
                customEvents.add(body);
                return ok(null);
            case TURBO + "user/register/":
                return turboRegister(params, body);
            case TURBO + "user/device_info/":
            case TURBO + "event/handle_event/":
            case TURBO + "user/update_data/":
            case TURBO + "event/ad/":
                return turboCall(path.substring(TURBO.length()), exchange, params, body);
            default:
                return error(404, "no such path");
        }
    }

    private Reply ipLocation(String ip) {
        JsonObject places = data.getAsJsonObject("ip_places");
        if (ip == null || !places.has(ip)) {
            JsonObject error = new JsonObject();
            error.addProperty("status", "0");
            error.addProperty("info", "INVALID_PARAMS");
            error.addProperty("infocode", "20000");
            return new Reply(200, "application/json", error.toString());
        }
        JsonObject place = places.getAsJsonObject(ip).deepCopy();
        place.addProperty("status", "1");
        place.addProperty("info", "OK");
        return new Reply(200, "application/json", place.toString());
    }

    private Reply deviceUpdate(Map<String, String> params, Map<String, String> form) {
        if (empty(params.get("user_id")) || empty(form.get("body"))) {
            return error(400, "user_id and body are required");
        }
        return ok(null);
    }

    /** The app with this id, if its key matches. */
    private JsonObject admoreApp(String appId, String appKey) {
        for (JsonElement app : data.getAsJsonArray("admore_apps")) {
            JsonObject candidate = app.getAsJsonObject();
            if (candidate.get("app_id").getAsString().equals(appId) && candidate.get("app_key").getAsString().equals(appKey)) {
                return candidate;
            }
        }
        return null;
    }

    /** The ad SDK's signature: sha1(md5(data + timestamp) + "minovik"), in hex. */
    private static boolean signed(String data, Map<String, String> params) {
        return digest("SHA-1", digest("MD5", data + params.get("timestamp")) + "minovik").equals(params.get("sign"));
    }

    private Reply waterfall(Map<String, String> params) {
        JsonObject app = admoreApp(params.get("app_id"), params.get("app_key"));
        if (app == null) {
            return error(403, "unknown app id or wrong key");
        }
        if (!signed(params.get("app_id") + ":" + params.get("app_key"), params)) {
            return error(403, "wrong sign");
        }
        return ok(Collections.singletonMap("ad_list", app.get("ad_list")));
    }

    private Reply stimulate(Map<String, String> params) {
        if (admoreApp(params.get("app_id"), params.get("app_key")) == null) {
            return error(403, "unknown app id or wrong key");
        }
        if (!signed(params.get("user_id") + ":" + params.get("adsource_id") + ":" + params.get("placement_id"), params)) {
            return error(403, "wrong sign");
        }
        stimulates.add(params.get("user_id") + " " + params.get("placement_id") + " " + params.get("adsource_id"));
        return ok(null);
    }

    private Reply adEvents(Map<String, String> params, String body) {
        boolean known = false;
        for (JsonElement app : data.getAsJsonArray("admore_apps")) {
            known |= app.getAsJsonObject().get("app_id").getAsString().equals(params.get("app_id"));
        }
        if (!known || empty(params.get("token"))) {
            return error(403, "unknown app id or no user");
        }
        for (JsonElement event : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("event_list")) {
            JsonObject e = event.getAsJsonObject();
            adEvents.add(e.get("type").getAsString() + " " + (e.has("placement_id") ? e.get("placement_id").getAsString() : "")
                    + " " + (e.has("ad_source_id") ? e.get("ad_source_id").getAsString() : ""));
        }
        return ok(null);
    }

    private Reply turboRegister(Map<String, String> params, String body) {
        JsonObject turbo = data.getAsJsonObject("turbo");
        if (!turbo.get("access_token").getAsString().equals(params.get("access_token"))) {
            return error(401, "wrong access token");
        }
        JsonObject register = JsonParser.parseString(body).getAsJsonObject();
        String clientId = register.has("client_id") ? register.get("client_id").getAsString() : "";
        if (clientId.isEmpty() || !register.has("channel")) {
            return error(400, "client_id and channel are required");
        }
        String token = turboTokens.computeIfAbsent(clientId, id -> UUID.randomUUID().toString().replace("-", ""));
        turboReceived.add("register " + clientId + " " + token);
        return ok(Collections.singletonMap("token", token));
    }

    /** The calls that carry the user token; encrypted bodies are opened with the app's key. */
    private Reply turboCall(String call, HttpExchange exchange, Map<String, String> params, String body) {
        JsonObject turbo = data.getAsJsonObject("turbo");
        if (!turbo.get("access_token").getAsString().equals(params.get("access_token"))) {
            return error(401, "wrong access token");
        }
        String token = params.get("token");
        if (token == null || !turboTokens.containsValue(token)) {
            return error(403, "unknown token");
        }
        String received = body;
        if (call.equals("user/device_info/") || call.equals("event/ad/")) {
            String sealed = JsonParser.parseString(body).getAsJsonObject().get("android_data").getAsString();
            String key = turbo.get("aes_key").getAsString();
            if (call.equals("event/ad/")) {
                String ts = exchange.getRequestHeaders().getFirst("timestamp");
                if (!digest("MD5", sealed + ts + key).equals(exchange.getRequestHeaders().getFirst("signature"))) {
                    return error(403, "wrong signature");
                }
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"));
                received = new String(cipher.doFinal(Base64.getDecoder().decode(sealed)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return error(400, "cannot decrypt: " + e);
            }
        }
        turboReceived.add(call + " " + token + " " + received);
        System.out.println("[server] turbo " + call + " from " + token + ": " + received);
        return ok(null);
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply ok(Object payload) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 0);
        reply.put("msg", "ok");
        reply.put("data", payload);
        return new Reply(200, "application/json", gsonWithNulls.toJson(reply));
    }

    private Reply error(int status, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", status);
        reply.put("msg", message);
        return new Reply(status, "application/json", gson.toJson(reply));
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static Map<String, String> form(String body) {
        return params(body.isEmpty() ? null : body);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** SNTP server mode: the reply carries this machine's clock as the transmit time. */
    private void serveTime() {
        byte[] buffer = new byte[48];
        while (!udp.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                udp.receive(request);
                // Unlike a real SNTP server, this reply leaves the originate timestamp (bytes 24
                // to 31) at zero instead of copying the request's transmit timestamp into it.
                byte[] reply = new byte[48];
                reply[0] = 0x1C; // no leap warning, version 3, server mode
                reply[1] = 1;    // stratum 1
                long now = System.currentTimeMillis();
                long seconds = now / 1000 + SECONDS_1900_TO_1970;
                long fraction = (now % 1000) * 0x100000000L / 1000;
                for (int i = 0; i < 4; i++) {
                    reply[40 + i] = (byte) (seconds >>> (24 - 8 * i));
                    reply[44 + i] = (byte) (fraction >>> (24 - 8 * i));
                }
                System.arraycopy(reply, 40, reply, 32, 8); // receive time = transmit time
                InetAddress from = request.getAddress();
                udp.send(new DatagramPacket(reply, reply.length, from, request.getPort()));
                log.add("NTP " + from.getHostAddress());
                System.out.println("[server] NTP " + from.getHostAddress());
            } catch (IOException e) {
                // closed
            }
        }
    }

    private static class Reply {
        final int status;
        final String type;
        final String body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }
}
