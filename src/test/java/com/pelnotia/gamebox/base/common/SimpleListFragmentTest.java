/*
 * Tests SimpleListFragment's paging against an in-process HTTP server that the tests steer through
 * static fields. The server records every requested page number and answers with items or, while
 * failing is set, an error code. The fragment subclass sends its requests to that server and reads
 * names from the data list. Each test builds a fresh activity, adds the fragment, and waits on the
 * main looper until the recorded pages or the views reach the expected state.
 */
package com.pelnotia.gamebox.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import http.HttpCall;

/**
 * Paging of SimpleListFragment against a small list server: pages 1..2 hold two items, page 3 is
 * empty; a failing first page shows the error view, whose tap loads again.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleListFragmentTest {
    private static HttpServer server;
    /**
     * Written by server threads and read by the test thread, hence the synchronized list and the
     * volatile flag.
     */
    private static final List<Integer> pages = Collections.synchronizedList(new ArrayList<Integer>());
    private static volatile boolean failing;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free loopback port; a backlog of 0 means the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/list", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            // Reads the body as form data. The pattern takes page only at the start or after an &,
            // so a parameter such as xpage is not matched.
            Matcher m = Pattern.compile("(?:^|&)page=(\\d+)").matcher(body.toString("UTF-8"));
            // A missing page parameter is recorded as 0.
            int page = m.find() ? Integer.parseInt(m.group(1)) : 0;
            pages.add(page);
            // Pages 1 and 2 give two items each, named p1a, p1b, p2a and p2b; later pages give an
            // empty list. A failure still returns HTTP 200 and carries the error in the code
            // field.
            String json = failing ? "{\"code\":500,\"msg\":\"down\",\"data\":null}"
                    : page <= 2 ? "{\"code\":200,\"msg\":\"\",\"data\":[{\"name\":\"p" + page + "a\"},{\"name\":\"p" + page + "b\"}]}"
                    : "{\"code\":200,\"msg\":\"\",\"data\":[]}";
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            // Sends the exact length; closing the body ends the exchange.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void reset() {
        // The server state is static and shared by both tests, so it is reset before each one.
        pages.clear();
        failing = false;
    }

    public static class Item {
        String name;
    }

    public static class ItemListFragment extends SimpleListFragment<Item> {
        @Override
        protected int getItemLayout(int viewType) {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void bindItem(BaseListAdapter.ViewHolder holder, Item item, int position) {
            holder.setText(android.R.id.text1, item.name);
        }

        @Override
        protected List<Item> parseList(int requestId, ApiResponse response, HttpCall call) {
            return response.getList(Item.class);
        }

        @Override
        protected int requestPage(int page, HttpRequest request) {
            // SimpleListFragment supplies the page number, and it gets back the value of execute.
            request.setUrl("http://api.example:" + server.getAddress().getPort() + "/list");
            request.setId(4242);
            request.putParam("page", page);
            return request.execute(this);
        }
    }

    /**
     * Runs the main looper for a fixed stretch of real time with no condition, giving any extra
     * request a chance to appear.
     */
    private static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private ItemListFragment start() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ItemListFragment fragment = new ItemListFragment();
        // commitNow adds the fragment synchronously, so its views exist on return. The test relies
        // on the fragment requesting page 1 by itself.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void loadsFollowingPagesUntilAnEmptyPage() {
        ItemListFragment fragment = start();
        TestUtil.waitFor(() -> pages.size() == 3 && fragment.page == 3);
        // A fourth request would show up during this wait; the assertion below proves that the
        // empty page 3 stopped the paging.
        idleFor(300);
        assertEquals(Arrays.asList(1, 2, 3), pages);
        // Two pages of two items each; page 3 adds none, so the last item is p2b.
        assertEquals(4, fragment.adapter.getCount());
        assertEquals("p2b", fragment.adapter.getItem(3).name);
        assertEquals(View.VISIBLE, fragment.findView(R.id.simple_rcv_refresh).getVisibility());

        // Refreshing starts again at page 1 and replaces the list, so the count stays 4 instead of
        // growing to 8.
        fragment.refresh();
        TestUtil.waitFor(() -> pages.size() == 6 && fragment.page == 3);
        assertEquals(Arrays.asList(1, 2, 3, 1, 2, 3), pages);
        assertEquals(4, fragment.adapter.getCount());
    }

    @Test
    public void failedFirstPageShowsErrorAndTapRetries() {
        failing = true;
        ItemListFragment fragment = start();
        View error = fragment.findView(R.id.simple_rcv_error);
        // The first page fails, so the error view appears while the adapter is still empty.
        TestUtil.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(0, fragment.adapter.getCount());

        failing = false;
        // Tapping the error view reloads from the first page, which now succeeds.
        error.performClick();
        TestUtil.waitFor(() -> fragment.adapter.getCount() == 4);
        assertTrue(fragment.findView(R.id.simple_rcv_refresh).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
    }
}
