// Stand-in for the Wave Forge account and update server, for trying the program and for tests.
// Run: java stubs/StubServer.java PORT LATEST_VERSION   (listens on 127.0.0.1:PORT)
// Tests start it in-process with StubServer.start(port, latest); port 0 picks a free port.
//   POST /login           form username=..&password=..; a blank field is refused, anything else
//                         signs in with an unpaid subscription (expired yesterday, no features).
//                         Only test code may set `paid`: then the licence runs a year ahead with
//                         features 4 and 24.
//   GET  /updates/latest  version=LATEST_VERSION and a download url on this server.
// Answers are java.util.Properties text (key=value lines).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class StubServer {
  /** Set by test code only: sign-ins then get a paid licence. */
  public static volatile boolean paid = false;

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]), args[1]);
    System.out.println("Stub server on http://localhost:" + server.getAddress().getPort() + " (latest version " + args[1] + ")");
  }

  /** Starts the server on 127.0.0.1:port (0 = a free port) announcing `latest` as the newest release. */
  public static HttpServer start(int port, String latest) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/login", new LoginHandler());
    server.createContext("/updates/latest", new LatestHandler(latest, server));
    server.start();
    return server;
  }

  static final class LoginHandler implements HttpHandler {
    public void handle(HttpExchange exchange) throws IOException {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      exchange.getRequestBody().transferTo(body);
      Map<String, String> form = new HashMap<>();
      for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) {
          form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
      }
      Properties answer = new Properties();
      if (form.getOrDefault("username", "").isBlank() || form.getOrDefault("password", "").isBlank()) {
        answer.setProperty("ok", "false");
        answer.setProperty("message", "Username and password are required");
      } else if (paid) {
        answer.setProperty("ok", "true");
        answer.setProperty("message", "Signed in");
        answer.setProperty("expires", LocalDate.now().plusYears(1).toString());
        answer.setProperty("features", "4,24");
      } else {
        answer.setProperty("ok", "true");
        answer.setProperty("message", "Signed in");
        answer.setProperty("expires", LocalDate.now().minusDays(1).toString());
        answer.setProperty("features", "");
      }
      send(exchange, answer);
    }
  }

  static final class LatestHandler implements HttpHandler {
    private final String latest;
    private final HttpServer server;

    LatestHandler(String latest, HttpServer server) {
      this.latest = latest;
      this.server = server;
    }

    public void handle(HttpExchange exchange) throws IOException {
      Properties answer = new Properties();
      answer.setProperty("version", latest);
      answer.setProperty("url", "http://localhost:" + server.getAddress().getPort() + "/downloads/waveforge-" + latest + ".jar");
      send(exchange, answer);
    }
  }

  static void send(HttpExchange exchange, Properties answer) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (Writer out = new OutputStreamWriter(bytes, StandardCharsets.UTF_8)) {
      answer.store(out, null);
    }
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    exchange.sendResponseHeaders(200, bytes.size());
    try (OutputStream out = exchange.getResponseBody()) {
      bytes.writeTo(out);
    }
  }
}
