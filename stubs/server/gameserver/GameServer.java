package gameserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's HTTP server (not the real one): listens on loopback only, on a free
 * port, and answers each path the app posts to from the form fields it gets and a small
 * in-memory state. Each area of the game registers its paths in its own *Routes class.
 */
public class GameServer {

    /** Answers one path: gets the posted form fields, returns what is sent back as JSON. */
    public interface Route {
        Object handle(Map<String, String> form);
    }

    /** The player's account as the server keeps it. */
    public static class User {
        public String yid = "";
        public boolean login;
        public boolean banned;
        public int coin = 1000;
        public double balance = 5.0;
        public String avatar = "";
        /** Right answers so far: the level the questions and the withdraw rules read. */
        public int gameLevel;
    }

    public final User user = new User();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final HttpServer http;
    private volatile int served;

    private GameServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            Route route = routes.get(exchange.getRequestURI().getPath());
            byte[] body;
            int status = 200;
            if (route == null) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            } else {
                Object answer;
                synchronized (this) {
                    answer = route.handle(form(exchange.getRequestBody(), exchange.getRequestURI().getRawQuery()));
                }
                body = (answer instanceof String ? (String) answer : new Gson().toJson(answer))
                        .getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            served++;
        });
        AccountRoutes.register(this);
        LotteryRoutes.register(this);
        AnswerRoutes.register(this);
        PersonalRoutes.register(this);
        PkRoutes.register(this);
        AdRoutes.register(this);
        BoxRoutes.register(this);
        http.start();
    }

    public static GameServer start() {
        try {
            return new GameServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** How many requests have been answered so far. */
    public int served() {
        return served;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A reply of the shape every path uses: code (1 is success), msg and data. */
    public static Map<String, Object> reply(int code, String msg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        if (data != null) {
            map.put("data", data);
        }
        return map;
    }

    /** A map from key, value pairs, for building replies. */
    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, String> form(InputStream in, String query) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        String body = buffer.toString(StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        for (String text : new String[]{query, body}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
