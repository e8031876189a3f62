/*
 * Serves as OkHttp's cookie jar, storing cookies per exact host name; a new cookie replaces a
 * stored one with the same name and path, and loading drops expired cookies before returning those
 * that match the URL. Both methods lock the instance, so they never touch the map at the same
 * time.
 */
package com.pelnotia.gamebox.base.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the server's cookies (its session) in memory, per host, for the app's run.
 */
public class ClientExtension implements CookieJar {
    private final Map<String, List<Cookie>> cookiesByHost = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> saved = cookiesByHost.get(url.host());
        if (saved == null) {
            saved = new ArrayList<>();
            cookiesByHost.put(url.host(), saved);
        }
        for (Cookie cookie : cookies) {
            for (Iterator<Cookie> it = saved.iterator(); it.hasNext(); ) {
                Cookie old = it.next();
                // Replacement is by name and path only, so a cookie with the same name but another
                // path is kept beside it.
                if (old.name().equals(cookie.name()) && old.path().equals(cookie.path())) it.remove();
            }
            saved.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> saved = cookiesByHost.get(url.host());
        if (saved == null) return result;
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = saved.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            // Expired cookies are removed lazily, only when a request for that host is built.
            if (cookie.expiresAt() < now) it.remove();
            else if (cookie.matches(url)) result.add(cookie);
        }
        return result;
    }
}
