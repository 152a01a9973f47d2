import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the ad service and the configuration-file host, which can't be had here. It
 * serves GET /site/mobile/configuration/v2 from the file configuration.json and
 * GET /mobile/conf/conf_android.bin from the file conf_android.bin, both read afresh from its
 * folder at each request; a missing file, or any other path, answers 404. Each request line is
 * appended to requests.log in the same folder.
 *
 * Usage: java StubServer FOLDER KEYSTORE PASSWORD HTTP_PORT HTTPS_PORT
 */
public class StubServer implements HttpHandler {
    private final Path folder;

    StubServer(Path folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        Path folder = Paths.get(args[0]);
        Files.createDirectories(folder);
        StubServer handler = new StubServer(folder);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[3])), 0);
        http.createContext("/", handler);
        http.start();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, args[2].toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, args[2].toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[4])), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", handler);
        https.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Files.write(folder.resolve("requests.log"),
                (exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        Path file = null;
        if (path.equals("/site/mobile/configuration/v2")) {
            file = folder.resolve("configuration.json");
        } else if (path.equals("/mobile/conf/conf_android.bin")) {
            file = folder.resolve("conf_android.bin");
        }
        byte[] body = file != null && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
