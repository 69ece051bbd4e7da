// Stand-in for the SDK's server (a game server that is not rebuilt here); see the README.
// It listens on this machine's loopback only. Run alone: java -cp stubs/target/classes
// com.welvaren.server.StandInServer PORT
package com.welvaren.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers the SDK's guest login, payment config and log upload.
 */
public class StandInServer {
    static final String LOG_SIGN_KEY = "YOUR_LOG_SIGN_KEY";

    private final HttpServer server;
    private final String payConfig;
    private final Map<String, String> uidByDid = new HashMap<>();
    private final Map<String, String> uidByToken = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> acceptedLogs = Collections.synchronizedList(new ArrayList<String>());

    private StandInServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/pay_config.json")) {
            payConfig = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer(port);
        standIn.server.start();
        return standIn;
    }

    public String baseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/";
    }

    public String logUrl() {
        return baseUrl() + "log/upload";
    }

    /** Every request received, as "METHOD /path?query". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The data of every log batch accepted, in the order received. */
    public List<String> acceptedLogs() {
        return new ArrayList<>(acceptedLogs);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
        Map<String, String> query = parse(rawQuery);
        String answer;
        int status = 200;
        if ("GET".equals(method) && path.equals("/user/entry/direct_login")) {
            answer = login(query.get("did"));
        } else if ("GET".equals(method) && path.equals("/pay/util/config")) {
            answer = payConfig(query.get("oauth_token"));
        } else if ("POST".equals(method) && path.equals("/log/upload")) {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = log(form.get("data"), query.get("time"), query.get("flag"));
        } else {
            status = 404;
            answer = "{\"code\":-1,\"content\":\"not found\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One uid per device id; a new token each login. */
    private synchronized String login(String did) {
        if (did == null || did.isEmpty()) {
            return "{\"code\":-1,\"content\":\"did is required\"}";
        }
        String uid = uidByDid.get(did);
        if (uid == null) {
            uid = String.valueOf(100001 + uidByDid.size());
            uidByDid.put(did, uid);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        uidByToken.put(token, uid);
        return "{\"code\":0,\"content\":\"{\\\"uid\\\":\\\"" + uid + "\\\",\\\"token\\\":\\\"" + token + "\\\"}\"}";
    }

    private synchronized String payConfig(String token) {
        if (token == null || !uidByToken.containsKey(token)) {
            return "{\"code\":\"1\",\"content\":\"invalid oauth_token\"}";
        }
        return "{\"code\":\"0\",\"content\":" + payConfig + "}";
    }

    /** Keeps a batch whose flag is MD5(data + time + key) in lower case. */
    private String log(String data, String time, String flag) {
        if (data == null || time == null || !md5(data + time + LOG_SIGN_KEY).equals(flag)) {
            return "{\"code\":\"0\"}";
        }
        acceptedLogs.add(data);
        return "{\"code\":\"1\"}";
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("SDK server stand-in: base URL " + standIn.baseUrl() + ", log URL " + standIn.logUrl());
    }
}
