// Stand-in for the app's content server (its maker's, which can't be had here): serves the online
// frames, the "more apps" list, the cross-promotion, the new-version notice and the launch reports
// from a data folder, one folder per app key, over plain HTTP.
package frameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FrameServer {
	/** Starts the server on port (0: any free port) with the given data folder. */
	public static HttpServer start(int port, File dataDir) throws IOException {
		Map<String, Integer> launches = new ConcurrentHashMap<String, Integer>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange, dataDir, launches);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange, File dataDir, Map<String, Integer> launches) throws IOException {
		// /<appKey>/<request>
		String[] parts = exchange.getRequestURI().getPath().substring(1).split("/", 2);
		File appDir = new File(dataDir, parts[0]);
		if (parts.length < 2 || parts[0].isEmpty() || !appDir.isDirectory()) {
			send(exchange, 404, new byte[0]);
			return;
		}
		String request = parts[1];
		if (request.equals("frames")) {
			String[] thumbs = new File(appDir, "frames/thumbs").list();
			StringBuilder answer = new StringBuilder();
			if (thumbs != null) {
				Arrays.sort(thumbs);
				for (String thumb : thumbs) {
					answer.append("files/frames/thumbs/").append(thumb).append('\n');
				}
			}
			send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
		} else if (request.equals("version") || request.equals("promo") || request.equals("apps")) {
			File file = new File(appDir, request + ".txt");
			send(exchange, 200, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
		} else if (request.equals("launch")) {
			int count = launches.merge(parts[0], 1, Integer::sum);
			send(exchange, 200, (count + "\n").getBytes(StandardCharsets.UTF_8));
		} else if (request.startsWith("files/") && new File(appDir, request.substring(6)).isFile()) {
			send(exchange, 200, Files.readAllBytes(new File(appDir, request.substring(6)).toPath()));
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream output = exchange.getResponseBody()) {
			output.write(body);
		}
	}

	/** Arguments: [port] [data folder]; defaults 8080 and stubs/frameserver/data. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/frameserver/data");
		start(port, dataDir);
		System.out.println("FrameServer on http://localhost:" + port + "/ serving " + dataDir);
	}
}
