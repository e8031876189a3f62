package stub;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** What a handler answers: the {"code","msg","data"} envelope, or any other body. */
public final class Answer {
    public static final int OK = 200;

    final int status;
    final String type;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    Answer(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    public static Answer ok(Object data) {
        return ok(data, "success");
    }

    public static Answer ok(Object data, String msg) {
        return envelope(OK, msg, data);
    }

    public static Answer fail(int code, String msg) {
        return envelope(code, msg, null);
    }

    public static Answer fail(int code, String msg, Object data) {
        return envelope(code, msg, data);
    }

    private static Answer envelope(int code, String msg, Object data) {
        return envelope(code, msg, data, null);
    }

    /** The envelope with further top-level fields, for screens that read them beside "data". */
    public static Answer envelope(int code, String msg, Object data, Map<String, Object> top) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("data", data);
        if (top != null) map.putAll(top);
        return json(map);
    }

    /** A JSON body as given, for hosts whose answers are not the app's envelope. */
    public static Answer json(Object whole) {
        return new Answer(200, "application/json; charset=utf-8", Json.write(whole).getBytes(StandardCharsets.UTF_8));
    }

    public static Answer bytes(int status, String type, byte[] body) {
        return new Answer(status, type, body);
    }

    public static Answer html(String title, String text) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
        return new Answer(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    public Answer header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
