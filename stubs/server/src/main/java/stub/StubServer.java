package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import stub.routes.AccountRoutes;
import stub.routes.CircleRoutes;
import stub.routes.CoinRoutes;
import stub.routes.GameRoutes;
import stub.routes.MainRoutes;
import stub.routes.MineRoutes;
import stub.routes.PayRoutes;
import stub.routes.WebRoutes;

/**
 * A stand-in for the servers the app calls, which cannot be had here: the app's own API
 * (https://api.sample-host.example/app.php/..., also api.example and https://api.site.example), the SDK pay host
 * (https://api.sdkhost.example/sdk.php/pay/...), the mining-pot host (https://heart.coinbox.example/api/...),
 * the image host assets.example and the page hosts that the web screens load. It is not the real service: it keeps
 * accounts and per-user facts in memory, serves lists from stubs/server/seed.json and answers every payment unpaid
 * (only a test's own {@link #setPaid(String)} marks one paid).
 * <p>
 * It listens on 127.0.0.1 only, on ports 80 and 443 (HTTPS with the keystore made at build time,
 * target/stub-server.p12 or -Dstub.keystore). The test JVM reaches it through -Djdk.net.hosts.file=stubs/hosts.
 * Tests call {@link #start()} (idempotent); {@code main} runs it alone.
 */
public final class StubServer {
    public static final int[] HTTP_PORTS = {80};
    public static final int HTTPS_PORT = 443;
    public static final String KEYSTORE_PASSWORD = "stubpass";

    private static final Map<String, Handler> routes = new LinkedHashMap<>();
    private static final Set<String> unanswered = new LinkedHashSet<>();
    private static final List<HttpServer> servers = new ArrayList<>();
    private static ExecutorService executor;
    private static byte[] png;

    private StubServer() {
    }

    /** Starts the stand-in in this JVM; does nothing if it is already running. */
    public static synchronized void start() {
        if (!servers.isEmpty()) return;
        if (routes.isEmpty()) registerRoutes();
        Seed.load();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        try {
            InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            for (int port : HTTP_PORTS) {
                HttpServer server = HttpServer.create();
                bind(server, new InetSocketAddress(loopback, port));
                servers.add(server);
            }
            SSLContext tls = tlsContext();
            if (tls != null) {
                HttpsServer https = HttpsServer.create();
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                bind(https, new InetSocketAddress(loopback, HTTPS_PORT));
                servers.add(https);
            }
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stub: cannot start", e);
        }
        for (HttpServer server : servers) {
            server.createContext("/", StubServer::serve);
            server.setExecutor(executor);
            server.start();
        }
    }

    /** Binds, waiting while another JVM (another test run) holds the port; -Dstub.bindWait=seconds, default 300. */
    private static void bind(HttpServer server, InetSocketAddress address) throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + 1000L * Integer.getInteger("stub.bindWait", 300);
        boolean told = false;
        while (true) {
            try {
                server.bind(address, 50);
                return;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) throw e;
                if (!told) System.err.println("stub: port " + address.getPort() + " is in use, waiting for it");
                told = true;
                Thread.sleep(1000);
            }
        }
    }

    private static SSLContext tlsContext() throws Exception {
        File file = new File(System.getProperty("stub.keystore", "target/stub-server.p12"));
        if (!file.isFile()) {
            System.err.println("stub: no keystore " + file + " (made by the build's generate-test-resources), HTTPS is off");
            return null;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    public static synchronized void stop() {
        for (HttpServer server : servers) server.stop(0);
        servers.clear();
        if (executor != null) executor.shutdownNow();
        executor = null;
    }

    public static synchronized boolean isRunning() {
        return !servers.isEmpty();
    }

    /** Forgets all accounts, orders and per-user facts and reloads the seed data. */
    public static synchronized void reset() {
        Accounts.reset();
        Billing.reset();
        Seed.load();
        unanswered.clear();
    }

    /** The SMS/e-mail code last sent to the account (what the user would read on the phone). */
    public static String lastSmsCode(String phone) {
        return Accounts.lastCode(phone);
    }

    /** Marks a payment order paid. Only tests call this: no request the app sends can. */
    public static void setPaid(String orderId) {
        Billing.setPaid(orderId, true);
    }

    public static boolean isPaid(String orderId) {
        return Billing.isPaid(orderId);
    }

    /** Paths asked for that no handler answers (each answered 404). */
    public static synchronized List<String> unanswered() {
        return new ArrayList<>(unanswered);
    }

    /** Registers the handler of an app API path, e.g. "user/user_login" (matched without case). */
    public static void app(String path, Handler handler) {
        route("/app.php/" + path, handler);
    }

    /** Registers the handler of a full URL path, e.g. "/sdk.php/pay/platform_bgcc_pay". */
    public static synchronized void route(String path, Handler handler) {
        routes.put(path.toLowerCase(Locale.ROOT), Api.guarded(handler));
    }

    private static void registerRoutes() {
        AccountRoutes.register();
        MainRoutes.register();
        MineRoutes.register();
        GameRoutes.register();
        CoinRoutes.register();
        CircleRoutes.register();
        PayRoutes.register();
        WebRoutes.register();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Req req = new Req(exchange);
            answer = dispatch(req);
        } catch (Throwable t) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            System.err.println("stub: " + exchange.getRequestURI() + " failed: " + trace);
            answer = Answer.fail(500, "stub error: " + t);
        }
        send(exchange, answer);
    }

    static Answer dispatch(Req req) throws Exception {
        String key = req.path.toLowerCase(Locale.ROOT);
        Handler handler;
        synchronized (StubServer.class) {
            handler = routes.get(key);
            if (handler == null && key.endsWith("/")) handler = routes.get(key.substring(0, key.length() - 1));
        }
        if (handler != null) {
            Object result = handler.handle(req);
            return result instanceof Answer ? (Answer) result : Answer.ok(result);
        }
        if (key.endsWith(".apk") || key.startsWith("/download/")) return download(req);
        if (key.matches(".*\\.(png|jpe?g|gif|webp|bmp)$") || req.host.startsWith("assets.")) {
            return Answer.bytes(200, "image/png", png());
        }
        if (key.endsWith(".html") || key.endsWith(".htm") || !req.host.startsWith("api.")) {
            return Answer.html(req.host, req.path);
        }
        synchronized (StubServer.class) {
            unanswered.add(req.host + req.path);
        }
        System.err.println("stub: no handler for " + req.host + req.path);
        return Answer.bytes(404, "application/json; charset=utf-8",
                Json.write(errorBody(404, "no handler for " + req.path)).getBytes("UTF-8"));
    }

    private static Map<String, Object> errorBody(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", null);
        return m;
    }

    /** A game's download: the same small file for every package, with Range support (206, 416). */
    static Answer download(Req req) {
        byte[] file = downloadFile();
        String range = req.header("Range");
        if (range == null || !range.startsWith("bytes=")) {
            return Answer.bytes(200, "application/vnd.android.package-archive", file).header("Accept-Ranges", "bytes");
        }
        String[] bounds = range.substring(6).split("-", -1);
        long start = bounds[0].isEmpty() ? -1 : Long.parseLong(bounds[0].trim());
        long end = bounds.length > 1 && !bounds[1].trim().isEmpty() ? Long.parseLong(bounds[1].trim()) : file.length - 1;
        if (start < 0) { // suffix range: the last N bytes
            start = Math.max(0, file.length - end);
            end = file.length - 1;
        }
        if (start >= file.length || start > end) {
            return Answer.bytes(416, "text/plain", new byte[0]).header("Content-Range", "bytes */" + file.length);
        }
        end = Math.min(end, file.length - 1);
        byte[] part = Arrays.copyOfRange(file, (int) start, (int) end + 1);
        return Answer.bytes(206, "application/vnd.android.package-archive", part)
                .header("Accept-Ranges", "bytes")
                .header("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
    }

    /** 64 KB of a fixed pattern. */
    public static byte[] downloadFile() {
        byte[] file = new byte[64 * 1024];
        for (int i = 0; i < file.length; i++) file[i] = (byte) (i * 31 + (i >> 8));
        return file;
    }

    /** The one placeholder image: a plain grey 64x64 PNG. */
    public static synchronized byte[] png() {
        if (png == null) {
            try {
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(0xCCCCCC));
                g.fillRect(0, 0, 64, 64);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                png = out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return png;
    }

    private static void send(HttpExchange exchange, Answer answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        for (Map.Entry<String, String> h : answer.headers.entrySet())
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(answer.status, head || answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(answer.body);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on 127.0.0.1 port 80" + (servers.size() > 1 ? " and 443" : "")
                + "; seed " + Seed.file() + ". Point the hosts in stubs/hosts at 127.0.0.1. Ctrl-C stops it.");
        Thread.currentThread().join();
    }
}
