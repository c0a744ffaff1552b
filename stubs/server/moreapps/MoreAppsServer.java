// Stand-in for the more-apps server, an ad service that is not rebuilt. It answers on 127.0.0.1:
// GET /apps/KidsFrame_getAppDetails.php with the given JSON file, and GET /apps/NAME with the
// file NAME beside it (the icons that the JSON names). The app's URL stays as it is; the JVM's
// http.proxyHost/http.proxyPort point it here.
package moreapps;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class MoreAppsServer {
    private final HttpServer server;

    public MoreAppsServer(Path answer) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apps/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = path.endsWith("/KidsFrame_getAppDetails.php") ? answer
                    : answer.resolveSibling(path.substring(path.lastIndexOf('/') + 1));
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
