// Stand-in for the app's backend servers. The request classes hard-code full URLs on a dozen example
// hosts; stubs/hosts (given to the JVM as -Djdk.net.hosts.file) points them all at 127.0.0.1, where
// this server answers plain HTTP on port 80 and HTTPS on port 443 (self-signed certificate in
// stub.jks, password changeit, trusted through -Djavax.net.ssl.trustStore), routing by path alone to
// StubStore. Start it with StubServer.start(), or run main() to keep it running alone.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String STOP = "/__stub/stop";
    private static StubServer running;

    private final Path dir;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool;
    private final List<String> requests = new ArrayList<>();
    private volatile StubStore store;

    /** Starts the stand-in once per JVM (or takes the ports over from another copy) and answers the running instance. */
    public static synchronized StubServer start() {
        if (running != null) return running;
        for (int attempt = 0; ; attempt++) {
            try {
                running = new StubServer();
                return running;
            } catch (BindException e) {
                // The ports are held by another copy of this class (each Robolectric sandbox loads its
                // own, and main() may be running): ask it to stop, then bind again.
                if (attempt == 50) throw new IllegalStateException("ports 80/443 stay busy", e);
                try {
                    if (attempt == 0) new URL("http://127.0.0.1" + STOP).openStream().close();
                    Thread.sleep(100);
                } catch (IOException | InterruptedException ignored) {
                    // not a stand-in, or already gone: keep trying
                }
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in cannot start", e);
            }
        }
    }

    public static void main(String[] args) {
        StubServer s = start();
        System.out.println("backend stand-in on http://127.0.0.1:80 and https://127.0.0.1:443, seed " + s.dir.resolve("seed.json"));
    }

    private StubServer() throws Exception {
        String trust = System.getProperty("javax.net.ssl.trustStore", "");
        dir = Paths.get(System.getProperty("stub.dir", trust.endsWith("stub.jks") ? Paths.get(trust).getParent().toString() : "stubs/server"));
        store = new StubStore(Files.readString(dir.resolve("seed.json")));
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(dir.resolve("stub.jks"))) {
            keys.load(in, PASSWORD);
        }
        // Conscrypt's TLS when it is there: a Robolectric sandbox puts Conscrypt first before each test
        // (after @BeforeClass, where this starts), and the JDK's own engine (SunJSSE) then fails to
        // initialise.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        Provider conscrypt = conscrypt();
        SSLContext tls = conscrypt == null ? SSLContext.getInstance("TLS") : SSLContext.getInstance("TLS", conscrypt);
        tls.init(kmf.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer s : List.of(http, https)) {
            s.createContext("/", this::serve);
            s.setExecutor(pool);
            s.start();
        }
    }

    private static Provider conscrypt() {
        try {
            return (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    public synchronized void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
        synchronized (StubServer.class) {
            if (running == this) running = null;
        }
    }

    /** Back to the seed: all data made since is dropped, and so are the request and SMS logs. */
    public void reset() {
        try {
            store = new StubStore(Files.readString(dir.resolve("seed.json")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        synchronized (requests) {
            requests.clear();
        }
    }

    /** What reached the stand-in, oldest first (the last 500): "METHOD scheme://host/path body", a long body cut at 4000 chars. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The text of the last SMS sent to a phone, or null. */
    public String lastSms(String phone) {
        synchronized (store) {
            for (int i = store.sms.size() - 1; i >= 0; i--) {
                if (store.sms.get(i)[0].equals(phone)) return store.sms.get(i)[1];
            }
        }
        return null;
    }

    /** The live data (the seed's tree), for a test to read or to change, e.g. data().getJSONObject("app"). */
    public JSONObject data() {
        return store.db;
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (requests) {
            if (requests.size() == 500) requests.remove(0);
            requests.add(method + " " + (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http") + "://"
                    + ex.getRequestHeaders().getFirst("Host") + path + (body.isEmpty() ? "" : " " + (body.length() > 4000
                    ? body.substring(0, 4000) + "..." : body)));
        }
        int code = 200;
        Object reply;
        try {
            reply = path.equals(STOP) ? JSON.parseObject("{\"status\":1}") : store.handle(method, path, body);
            if (reply == null) {
                code = 404;
                reply = JSON.parseObject("{\"status\":0}").fluentPut("message", "no endpoint " + method + " " + path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            reply = JSON.parseObject("{\"status\":-1}").fluentPut("message", String.valueOf(e));
        }
        byte[] bytes;
        if (reply instanceof StubStore.Raw) {
            ex.getResponseHeaders().set("Content-Type", ((StubStore.Raw) reply).type());
            bytes = ((StubStore.Raw) reply).bytes();
        } else {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            bytes = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
        if (path.equals(STOP)) new Thread(this::stop).start();
    }
}
