package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the Dalronor backend, which can't be had here: answers GET .../&lt;beacon id&gt;
 * from &lt;dir&gt;/&lt;X-Api-Key&gt;/&lt;beacon id&gt;.json, 401 for a key with no folder, 404 for a
 * beacon with no file. Run: java stubs/backend/BackendStub.java &lt;dir&gt; &lt;port&gt;
 */
public final class BackendStub {
  public static void main(String[] args) throws IOException {
    start(Path.of(args[0]), Integer.parseInt(args[1]));
  }

  public static HttpServer start(Path dir, int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      String key = exchange.getRequestHeaders().getFirst("X-Api-Key");
      Path keyDir = dir.resolve(key == null ? "" : key);
      Path file = keyDir.resolve(path.substring(path.lastIndexOf('/') + 1) + ".json");
      int status = key == null || key.isEmpty() || !Files.isDirectory(keyDir) ? 401
          : Files.isRegularFile(file) ? 200 : 404;
      byte[] body = status == 200 ? Files.readAllBytes(file) : new byte[0];
      exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    return server;
  }
}
