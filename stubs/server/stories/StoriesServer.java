// Stand-in for the stories API server (stories.example) and YouTube's thumbnail host, which can't
// be had here. The JVM's proxy setting (http.proxyHost, http.proxyPort) sends the app's fixed
// http URLs to it; it answers from the files in stubs/data.
package stories;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoriesServer {
    private static HttpServer server;

    /** Listens on the proxy port, once per JVM. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            int port = Integer.getInteger("http.proxyPort");
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", StoriesServer::answer);
            server.start();
        }
    }

    /**
     * StoryList?ApId=N is answered from StoryList-N.json, ReceiveAdBlocks?A=N&T=Type from
     * Type-N.json, any /vi/ID/mqdefault.jpg from the one placeholder thumbnail; the rest is 404.
     */
    private static void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String file = "";
        if (path.endsWith("/StoryList")) {
            file = "StoryList-" + parameter(uri, "ApId") + ".json";
        } else if (path.endsWith("/ReceiveAdBlocks")) {
            file = parameter(uri, "T") + "-" + parameter(uri, "A") + ".json";
        } else if (path.matches("/vi/[^/]+/mqdefault\\.jpg")) {
            file = "mqdefault.jpg";
        }
        Path found = Paths.get("stubs", "data", file);
        if (file.isEmpty() || !Files.isRegularFile(found)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(found);
        exchange.getResponseHeaders().set("Content-Type", file.endsWith(".jpg") ? "image/jpeg" : "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String parameter(URI uri, String name) {
        Matcher matcher = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(String.valueOf(uri.getQuery()));
        return matcher.find() ? matcher.group(1) : "";
    }
}
