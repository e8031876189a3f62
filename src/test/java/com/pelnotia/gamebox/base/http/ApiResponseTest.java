/*
 * Checks how ApiResponse reads JSON fields by dotted path and how it reports failures, using
 * OkHttp responses built in memory.
 */
package com.pelnotia.gamebox.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseTest {

    public static class Item {
        public String name;
        public int n;
    }

    private static ApiResponse answer(int httpCode, String body) {
        // A Response needs a request, protocol, code and message besides the body; the URL is
        // never contacted.
        return new ApiResponse(new Response.Builder().request(new Request.Builder().url("http://localhost/").build())
                .protocol(Protocol.HTTP_1_1).code(httpCode).message("m")
                .body(ResponseBody.create(MediaType.parse("text/json"), body)).build());
    }

    @Test
    public void dottedPathsReadNestedValues() {
        ApiResponse r = answer(200, "{\"code\":200,\"msg\":\"ok\",\"balance\":\"12\",\"data\":{\"coin\":\"3.5\","
                + "\"user\":{\"name\":\"a\",\"n\":null},\"items\":[{\"name\":\"x\",\"n\":2},{\"name\":\"y\"}]}}");
        assertTrue(r.isSuccess());
        assertEquals("3.5", r.getString("data.coin", "0"));
        // The string 3.5 is parsed as a number and truncated to 3 for an int.
        assertEquals(3, r.getInt("data.coin", 0));
        // A path without a dot reads a top-level key beside data.
        assertEquals(12L, r.getLong("balance", 0L));
        assertEquals(3.5, r.getDouble("data.coin", 1.0), 0);
        assertEquals("a", r.getObject(Item.class, "data.user").name);
        // A JSON null, a path through a string value, and a missing key all return the default.
        assertEquals("d", r.getString("data.user.n", "d"));
        assertEquals("d", r.getString("data.coin.deeper", "d"));
        assertEquals(7, r.getInt("data.missing", 7));
        List<Item> items = r.getList("data.items", Item.class);
        assertEquals(2, items.size());
        assertEquals(2, items.get(0).n);
        // The path-less getList reads data, which here is an object rather than an array, so it
        // returns an empty list, not null.
        assertTrue(r.getList(Item.class).isEmpty());
    }

    @Test
    public void failuresKeepTheirCode() {
        ApiResponse coded = answer(200, "{\"code\":2818,\"msg\":\"done already\",\"data\":\"text\"}");
        assertFalse(coded.isSuccess());
        assertEquals(2818, coded.getCode());
        // getData returns the raw data value, here a plain string.
        assertEquals("text", coded.getData());

        ApiResponse broken = answer(200, "<html>");
        assertFalse(broken.isSuccess());
        // A body that isn't JSON counts as a failure and keeps the parse error in exception.
        assertTrue(broken.exception != null);
        assertNull(broken.getData(Item.class));
        // With no JSON to read, the HTTP status becomes the code.
        assertEquals(500, answer(500, "oops").getCode());
    }
}
