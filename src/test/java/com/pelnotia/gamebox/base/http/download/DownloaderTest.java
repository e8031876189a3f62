/*
 * Checks Downloader's resume logic against a local server that serves a fixed 20000-byte pattern
 * at /file. The server honours a "bytes=N-" Range header unless honourRange is off. fetch seeds
 * the target file with the first alreadyHave bytes and starts a download. It then waits for the
 * listener to set result, either to the File on completion or to the int code on failure. Each
 * test compares the file on disk with content.
 */
package com.pelnotia.gamebox.base.http.download;

import static com.pelnotia.gamebox.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Filled with (byte) (i * 31), so a byte written at the wrong offset shows up as a mismatch.
     */
    private final byte[] content = new byte[20000];
    private HttpServer server;
    /**
     * These fields are volatile because server and listener threads write them while the test
     * thread reads them.
     */
    private volatile boolean honourRange = true;
    private volatile String rangeSeen;
    private volatile Object result;
    private String path = "/file";

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 31);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            rangeSeen = range;
            // Takes every digit in the header as the start offset, so "bytes=5000-" gives 5000.
            // Without a header, or with honourRange off, it starts at 0.
            int from = range != null && honourRange ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            // A start at or past the end gets 416 with no body. With all 20000 bytes already
            // present, this is the rangeNotSatisfiable case.
            if (from >= content.length) {
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            // Answers 206 only when resuming from a nonzero offset, with the remaining length
            // (15000 when starting from 5000).
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, content.length - from);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(content, from, content.length - from);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private File download(int alreadyHave) throws Exception {
        File file = new File(tmp.getRoot(), "game.apk");
        assertEquals(file, fetch(file, alreadyHave));
        return file;
    }

    private Object fetch(File file, int alreadyHave) throws Exception {
        // Overwrites the file with exactly the prefix, so each call starts from known bytes.
        Files.write(file.toPath(), Arrays.copyOf(content, alreadyHave));
        // Cleared before starting, so the wait below only ends on this download's own listener
        // call.
        result = null;
        new Downloader(new OkHttpClient()).setListener(new DownloadListener() {
            public void onStart(Object tag, long totalBytes) {
            }

            public void onProgress(Object tag, long current, long totalBytes) {
            }

            public void onComplete(Object tag, File f) {
                result = f;
            }

            public void onFailure(Object tag, int code, Exception e) {
                result = code;
            }
        }).download("http://127.0.0.1:" + server.getAddress().getPort() + path, file.getPath());
        waitFor(() -> result != null);
        return result;
    }

    @Test
    public void resumesFromTheBytesItHas() throws Exception {
        File file = download(5000);
        assertEquals("bytes=5000-", rangeSeen);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void startsOverWhenTheServerIgnoresRange() throws Exception {
        // The server now answers 200 with the full body. The file must end up as the whole
        // content, not the old prefix followed by the whole content.
        honourRange = false;
        File file = download(5000);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void rangeNotSatisfiableMeansComplete() throws Exception {
        // The request still goes out, and the 416 counts as completion, leaving the file as it
        // was.
        File file = download(content.length);
        assertEquals("bytes=20000-", rangeSeen);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void anErrorStatusIsAFailureAndKeepsTheBytesItHas() throws Exception {
        // No context is registered for /missing, so the JDK server answers 404. The listener
        // receives that code, and the 5000-byte prefix is kept.
        path = "/missing";
        File file = new File(tmp.getRoot(), "game.apk");
        assertEquals(404, fetch(file, 5000));
        assertArrayEquals(Arrays.copyOf(content, 5000), Files.readAllBytes(file.toPath()));
    }
}
