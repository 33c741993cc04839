// Stand-in for the launcher's update, firmware, backgrounds and launcher-service servers, for a
// person's run of the start command: serves DIR/<host>/<path> on 127.0.0.1 port 80 (http) and
// port 443 (https, with stubs/server.p12), answers byte ranges (resumed downloads) and
// POSTs (the configuration request) with the same file, and prints every request with its query.
// Run: java stubs/UpdateServer.java DIR   (from the project folder; ports below 1024 need root)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Both servers send every path to one handler, which prints the request and maps the Host header
 * (port removed) plus the URL path onto a file under root; a path leaving root or naming no
 * regular file gets an empty 404. A single range such as bytes=10- on a 100-byte file yields 206
 * with bytes 10-99/100, a start past the end gives 416, and a Range header of any other form is
 * ignored for a full 200.
 */
public class UpdateServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static Path root;

    public static void main(String[] args) throws Exception {
        root = Paths.get(args.length > 0 ? args[0] : "served").toAbsolutePath().normalize();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        start(http);
        SSLContext ssl = sslContext(Paths.get("stubs", "server.p12"));
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        start(https);
        System.out.println("serving " + root + " on 127.0.0.1:80, :443");
    }

    private static void start(HttpServer server) {
        server.createContext("/", UpdateServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static SSLContext sslContext(Path keyStore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore.toFile())) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        byte[] body = exchange.getRequestBody().readAllBytes();
        System.out.println(exchange.getRequestMethod() + " " + host + path
                + " query=" + exchange.getRequestURI().getRawQuery()
                + (range != null ? " range=" + range : "")
                + (body.length > 0 ? " body=" + new String(body) : ""));

        Path file = root.resolve(host).resolve(path.substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(exchange, 404, new byte[0], null);
            return;
        }
        byte[] data = Files.readAllBytes(file);
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        if (matcher == null || !matcher.matches()) {
            send(exchange, 200, data, null);
            return;
        }
        int from = Integer.parseInt(matcher.group(1));
        int to = matcher.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(matcher.group(2)), data.length - 1);
        if (from >= data.length || from > to) {
            send(exchange, 416, new byte[0], "bytes */" + data.length);
            return;
        }
        byte[] part = new byte[to - from + 1];
        System.arraycopy(data, from, part, 0, part.length);
        send(exchange, 206, part, "bytes " + from + "-" + to + "/" + data.length);
    }

    private static void send(HttpExchange exchange, int code, byte[] data, String contentRange) throws IOException {
        if (contentRange != null) exchange.getResponseHeaders().set("Content-Range", contentRange);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
