/*
 * Parses a JSON answer, from an OkHttp response or from text, into code, msg and data, and keeps
 * the whole object so typed getters can walk dotted paths through opt. A parse failure is stored
 * in exception and sets the code to -1, so isSuccess is false.
 */
package com.pelnotia.gamebox.base.http;

import com.google.gson.Gson;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.Toaster;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * A server answer {"code":…, "msg":…, "data":…}; code 200 is success. Paths such as "data.coin" are read from the
 * top of the answer.
 */
public class ApiResponse {
    private static final int SUCCESS = 200;
    public static final ApiResponse FAILURE = new ApiResponse(-1, null);
    private static final Gson gson = new Gson();

    public int code;
    public String msg;
    public Object data;
    public Exception exception;
    private JSONObject json;

    private ApiResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * The HTTP status is the starting code; a code field in the body overrides it.
     */
    public ApiResponse(Response response) {
        code = response.code();
        msg = response.message();
        try {
            read(response.body().string());
        } catch (Exception e) {
            exception = e;
            // A 200 whose body is not JSON becomes -1; other HTTP codes are kept.
            if (code == SUCCESS) code = FAILURE.code;
        } finally {
            // The response is closed even when reading the body fails.
            response.close();
        }
    }

    /**
     * An answer handed over as text (a page's JSON).
     */
    public ApiResponse(String text) {
        code = SUCCESS;
        try {
            read(text);
        } catch (Exception e) {
            exception = e;
            code = FAILURE.code;
        }
    }

    private void read(String text) throws Exception {
        json = new JSONObject(text);
        code = json.optInt("code", code);
        msg = json.optString("msg", "");
        data = json.opt("data");
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return the raw "data" text: a string as it is, an object or array as JSON
     */
    public String getData() {
        return data == null || data == JSONObject.NULL ? null : data.toString();
    }

    public <T> T getData(Class<T> cls) {
        return getObject(cls, "data");
    }

    public <T> T getObject(Class<T> cls, String path) {
        Object value = opt(path);
        if (value == null) return null;
        // A value already of the asked type, such as a String, returns directly; anything else
        // goes through its JSON text into Gson, and a mismatch yields null.
        if (cls.isInstance(value)) return cls.cast(value);
        try {
            return gson.fromJson(value.toString(), cls);
        } catch (Exception e) {
            return null;
        }
    }

    public <T> List<T> getList(Class<T> cls) {
        return getList("data", cls);
    }

    public <T> List<T> getList(String path, Class<T> cls) {
        List<T> list = new ArrayList<>();
        Object value = opt(path);
        // Never null: a missing path or a non-array gives an empty list, and null elements are
        // skipped.
        if (!(value instanceof JSONArray)) return list;
        JSONArray array = (JSONArray) value;
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            if (item != null && item != JSONObject.NULL) list.add(gson.fromJson(item.toString(), cls));
        }
        return list;
    }

    public String getString(String path, String def) {
        Object value = opt(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        // Goes through getDouble, so "12.7" gives 12.
        return (int) getDouble(path, def);
    }

    public long getLong(String path, long def) {
        Object value = opt(path);
        // Parses as long first so large ids keep every digit; a decimal text such as "3.5" falls
        // back to the double route and gives 3.
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return value == null ? def : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return (long) getDouble(path, def);
        }
    }

    public double getDouble(String path, double def) {
        Object value = opt(path);
        if (value instanceof Number) return ((Number) value).doubleValue();
        try {
            return value == null ? def : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Shows the server's message, or a general failure tip when there is none.
     */
    public void showError() {
        if (msg != null && msg.length() > 0) Toaster.showText(msg);
        else Toaster.showRes(R.string.tip_operation_fail);
    }

    private Object opt(String path) {
        Object value = json;
        for (String key : path.split("\\.")) {
            // A missing key or a non-object partway down gives null; "data.coin" reads data, then
            // coin inside it.
            if (!(value instanceof JSONObject)) return null;
            value = ((JSONObject) value).opt(key);
        }
        // JSON null is reported as null, so the getters return their default.
        return value == JSONObject.NULL ? null : value;
    }
}
