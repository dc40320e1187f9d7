// Stand-in for the ad network's server, for the tests and the example: on 127.0.0.1 it serves a
// landing page at /landing, answers the notify URL /notify and keeps the notify queries it got.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
	public static final String LANDING_PAGE = "<html><body><h1>Landing page</h1></body></html>";
	public final List<String> notifyQueries = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	// port 0 takes a free port
	public AdServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/landing", e -> answer(e, LANDING_PAGE));
		server.createContext("/notify", e -> {
			notifyQueries.add(e.getRequestURI().getRawQuery());
			answer(e, "OK");
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	public void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
