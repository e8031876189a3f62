/*
 * Turns a JSON string from a web page into one request on the context's shared HttpRequest and
 * reports the outcome as a toast. fetchJson parses the string and picks a full URL or an API path.
 * It copies every param and then executes with this object as the callback. onSuccess shows the
 * server's message, if there is one, and onFailure leaves the error display to the response.
 */
package com.pelnotia.gamebox.helper;

import android.content.Context;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import http.HttpCall;

/**
 * Sends a web page's request through the app's HttpRequest (with the app's common params):
 * data is {"url": a path under the API host or a full URL, "params": {...}}. The answer's message
 * is shown. The request belongs to the given context (HttpRequest.cancelFor(context) stops it).
 */
public class ApiRequest implements HttpRequest.HttpCallback {
    private final Context context;

    public ApiRequest(Context context) {
        this.context = context;
    }

    public int fetchJson(int requestCode, String data) {
        try {
            JSONObject json = new JSONObject(data);
            String url = json.getString("url");
            HttpRequest request = HttpRequest.getInstance(context);
            // Any url that begins with "http", https included, is taken as absolute; anything else
            // is a path under the API host.
            if (url.startsWith("http")) {
                request.setUrl(url);
            } else {
                request.setPath(url);
            }
            request.setId(requestCode);
            JSONObject params = json.optJSONObject("params");
            if (params != null) {
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    request.putParam(key, params.get(key));
                }
            }
            // The id from execute is passed back to the page; -1 means the data was not valid JSON
            // or had no "url" key, since getString throws for a missing key.
            return request.execute(this);
        } catch (JSONException e) {
            Toaster.showRes(R.string.parse_err);
            return -1;
        }
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        if (response.msg != null && response.msg.length() > 0) Toaster.showText(response.msg);
    }

    @Override
    public void onFailure(int id, ApiResponse response, HttpCall call, Exception e) {
        response.showError();
    }
}
