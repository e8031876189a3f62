package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

/** One request: its path, headers and params (query string, form body, JSON body). */
public final class Req {
    public final String method;
    public final String host;
    public final String path;
    public final String body;
    public final Map<String, Object> params = new LinkedHashMap<>();
    final HttpExchange exchange;

    Req(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        method = exchange.getRequestMethod();
        String h = exchange.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
        path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) readForm(query);
        body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (type.contains("json") && body.trim().startsWith("{")) {
            params.putAll(Json.parseObject(body));
        } else if (type.contains("x-www-form-urlencoded")) {
            readForm(body);
        }
    }

    private void readForm(String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** True when the request came in over HTTPS. */
    public boolean secure() {
        return exchange instanceof HttpsExchange;
    }

    /** The param's text, or def when it is absent, empty or "null". */
    public String str(String key, String def) {
        Object v = params.get(key);
        if (v == null) return def;
        String s = v.toString();
        return s.isEmpty() || "null".equals(s) ? def : s;
    }

    public String str(String key) {
        return str(key, null);
    }

    public int integer(String key, int def) {
        String s = str(key);
        if (s == null) return def;
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public double number(String key, double def) {
        String s = str(key);
        if (s == null) return def;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The page asked for: param page or p, from 1. */
    public int page() {
        return Math.max(1, integer("page", integer("p", 1)));
    }
}
