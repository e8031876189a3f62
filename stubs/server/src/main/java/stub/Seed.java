package stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The lists the stand-in serves, read from the one seed file stubs/server/seed.json. */
public final class Seed {
    public static final int PAGE_SIZE = 10;
    private static Map<String, Object> data;

    private Seed() {
    }

    static File file() {
        String path = System.getProperty("stub.seed");
        if (path != null) return new File(path);
        File dir = new File("").getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, "stubs/server/seed.json");
            if (f.isFile()) return f;
            dir = dir.getParentFile();
        }
        return new File("stubs/server/seed.json");
    }

    static synchronized void load() {
        try {
            data = Json.parseObject(new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stub: cannot read seed data " + file(), e);
        }
    }

    private static synchronized Map<String, Object> data() {
        if (data == null) load();
        return data;
    }

    /** A top-level list of the seed file (the live copy: handlers may add to it). */
    @SuppressWarnings("unchecked")
    public static synchronized List<Map<String, Object>> list(String key) {
        Object v = data().get(key);
        if (v == null) {
            v = new ArrayList<>();
            data().put(key, v);
        }
        return (List<Map<String, Object>>) v;
    }

    /** A top-level object of the seed file. */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Object> object(String key) {
        Object v = data().get(key);
        return v instanceof Map ? (Map<String, Object>) v : Collections.<String, Object>emptyMap();
    }

    /** The item of the list whose field "id" (or the given field) equals id, or null. */
    public static Map<String, Object> find(String key, String field, Object id) {
        if (id == null) return null;
        for (Map<String, Object> item : list(key))
            if (String.valueOf(item.get(field)).equals(String.valueOf(id))) return item;
        return null;
    }

    public static Map<String, Object> find(String key, Object id) {
        return find(key, "id", id);
    }

    /** Items whose field equals value. */
    public static List<Map<String, Object>> where(String key, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> item : list(key))
            if (String.valueOf(item.get(field)).equals(String.valueOf(value))) out.add(item);
        return out;
    }

    /** The request's page (param page or p) of the list, PAGE_SIZE items a page (or param row/page_size). */
    public static <T> List<T> page(List<T> list, Req req) {
        int size = req.integer("row", req.integer("page_size", req.integer("limit", PAGE_SIZE)));
        return page(list, req.page(), size);
    }

    public static <T> List<T> page(List<T> list, int page, int size) {
        int from = (page - 1) * size;
        if (size <= 0 || from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** A shallow copy of an item, for answers that add per-user fields. */
    public static Map<String, Object> copy(Map<String, Object> item) {
        return new LinkedHashMap<>(item);
    }

    public static List<Map<String, Object>> copy(List<Map<String, Object>> items) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> item : items) out.add(copy(item));
        return out;
    }
}
