/*
 * Stand-in for the app's server, for runs on this machine: answers POST /Interface.aspx with
 * {"result":true,"time":<current Unix time in seconds>} for the method GetSysTime and
 * {"result":false} for any other method.
 *
 * Start: java stubs/TimeServer.java [port]   (port 9020 by default)
 * Point the library at it with the system property frame.server=http://127.0.0.1:9020
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeServer {
	private static final Pattern METHOD = Pattern.compile("\"method\"\\s*:\\s*\"([^\"]*)\"");

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9020;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/Interface.aspx", exchange -> {
			String request = new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8);
			Matcher method = METHOD.matcher(request);
			String answer = "POST".equals(exchange.getRequestMethod()) && method.find()
					&& "GetSysTime".equals(method.group(1))
					? "{\"result\":true,\"time\":" + System.currentTimeMillis() / 1000 + "}"
					: "{\"result\":false}";
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("TimeServer on http://127.0.0.1:" + port);
	}
}
