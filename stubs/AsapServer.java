// Stand-in for the app's own PHP server, which can't be had here: a small HTTP server on 127.0.0.1
// that keeps riders and bookings in memory and answers the calls that the app makes under /asap/v1/.
// The admin and god accounts come from stubs/accounts.csv. Start it alone with
// `java stubs/AsapServer.java PORT`; the tests and the start run it in-process.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AsapServer {

    private final List<Map<String, Object>> users = new ArrayList<>();
    private final Map<Object, String> passwords = new HashMap<>();
    private final List<Map<String, Object>> bookings = new ArrayList<>();

    public AsapServer(int port) throws IOException {
        List<String> lines = Files.readAllLines(Path.of("stubs", "accounts.csv"));
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.split(",");
            addUser(f[0], f[1], f[2], f[3], Integer.parseInt(f[4]));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/asap/v1/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new AsapServer(Integer.parseInt(args[0]));
        System.out.println("Stand-in server on http://127.0.0.1:" + args[0] + "/asap/v1/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        byte[] body = json(answer(exchange.getRequestURI().getPath(), q)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> q) {
        if (path.endsWith("/resp_booking.php")) {
            return bookings.isEmpty() ? result("success", 0) : values(result("success", 1), bookings);
        }
        if (!path.endsWith("/query.php")) {
            return result("code", 404);
        }
        Map<String, Object> booking = find(bookings, "COL_BOOK_GLOBALID", q.get("id"));
        switch (q.getOrDefault("source", "")) {
            case "query": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> b : bookings) {
                    if (matches(b.get("COL_BOOK_UID"), q.get("user")) && matches(b.get("COL_BOOK_GLOBALID"), q.get("bid"))) {
                        found.add(b);
                    }
                }
                if (found.isEmpty()) {
                    return result("code", 404);
                }
                Map<String, Object> r = values(result("code", 500), found);
                r.put("count", found.size());
                return r;
            }
            case "cancel":
                if (booking == null) {
                    return result("code", 404);
                }
                booking.put("COL_BOOK_STATUS", 0);
                return result("code", 500);
            case "approve":
                if (booking == null) {
                    return result("code", 404);
                }
                booking.put("COL_BOOK_STATUS", 1);
                booking.put("COL_BOOK_DNAME", q.getOrDefault("dname", ""));
                booking.put("COL_BOOK_DNUM", q.getOrDefault("dnum", ""));
                booking.put("COL_BOOK_CARNUM", q.getOrDefault("carnum", ""));
                return result("code", 500);
            case "login": {
                Map<String, Object> user = find(users, "COL_USER_EMAIL", q.get("email"));
                if (user == null || !passwords.get(user.get("COL_USER_GLOBALID")).equals(q.get("pass"))) {
                    return result("code", 401);
                }
                return values(result("code", 500), List.of(user));
            }
            case "register":
                if (find(users, "COL_USER_EMAIL", q.get("email")) != null) {
                    return result("code", 409);
                }
                return values(result("code", 500),
                        List.of(addUser(q.get("email"), q.get("pass"), q.get("name"), q.get("phone"), 0)));
            case "book": {
                Map<String, Object> b = new LinkedHashMap<>();
                b.put("COL_BOOK_GLOBALID", String.format("BOOK%03d", bookings.size() + 1));
                b.put("COL_BOOK_UID", q.get("user"));
                b.put("COL_BOOK_SRC", q.get("src"));
                b.put("COL_BOOK_DES", q.get("des"));
                b.put("COL_BOOK_DATE", q.get("date"));
                b.put("COL_BOOK_TIME", q.get("time"));
                b.put("COL_BOOK_STATUS", 3);
                b.put("COL_BOOK_DISTANCE", Double.parseDouble(q.get("distance")));
                b.put("COL_BOOK_COST", Double.parseDouble(q.get("cost")));
                b.put("COL_BOOK_REMARKS", q.get("car"));
                b.put("COL_BOOK_DNAME", "");
                b.put("COL_BOOK_DNUM", "");
                b.put("COL_BOOK_CARNUM", "");
                bookings.add(b);
                return values(result("code", 500), List.of(b));
            }
            case "user": {
                Map<String, Object> user = find(users, "COL_USER_GLOBALID", q.get("uid"));
                return user == null ? result("code", 404) : values(result("code", 500), List.of(user));
            }
            default:
                return result("code", 404);
        }
    }

    private Map<String, Object> addUser(String email, String pass, String name, String phone, int role) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("COL_USER_GLOBALID", String.format("USER%03d", users.size() + 1));
        user.put("COL_USER_NAME", name);
        user.put("COL_USER_EMAIL", email);
        user.put("COL_USER_PHONE", phone);
        user.put("COL_USER_ROLE", role);
        users.add(user);
        passwords.put(user.get("COL_USER_GLOBALID"), pass);
        return user;
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String column, String value) {
        for (Map<String, Object> row : rows) {
            if (row.get(column).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** An empty or missing filter matches any value. */
    private static boolean matches(Object value, String filter) {
        return filter == null || filter.isEmpty() || value.equals(filter);
    }

    private static Map<String, Object> result(String key, int value) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put(key, value);
        return r;
    }

    private static Map<String, Object> values(Map<String, Object> r, List<Map<String, Object>> rows) {
        r.put("values", rows);
        return r;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder s = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                s.append(s.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return s.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder s = new StringBuilder("[");
            for (Object o : (List<?>) value) {
                s.append(s.length() > 1 ? "," : "").append(json(o));
            }
            return s.append(']').toString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        StringBuilder s = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return s.append('"').toString();
    }
}
