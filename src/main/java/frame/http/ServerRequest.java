package frame.http;

import frame.http.model.ServerResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ServerRequest {
	/**
	 * When set (for example http://127.0.0.1:9020), replaces the scheme, host and port of every
	 * URL that send is given.
	 */
	public static final String SERVER_PROPERTY = "frame.server";

	/**
	 * POSTs params as a JSON body. Never returns null: a failed request or an answer that is not a
	 * JSON object gives a response whose getJson() is null.
	 */
	public ServerResponse send(String url, JSONObject params) {
		try {
			URL target = new URL(url);
			String server = System.getProperty(SERVER_PROPERTY);
			if (server != null) {
				target = new URL(server + target.getFile());
			}
			HttpURLConnection conn = (HttpURLConnection) target.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(params.toString().getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
			} finally {
				conn.disconnect();
			}
			return new ServerResponse(new JSONObject(body.toString("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return new ServerResponse(null);
		}
	}
}
