/*
 * Stand-in for the Hangame JP e-mail OAuth server (the HanEmailJpLoginView's token request). Not
 * rebuilt: a loopback HTTP server that answers POST <path>/accesstoken.nhn (form fields grant_type,
 * client_id, client_secret, code, redirect_uri) with {"access_token": "token-<code>"} when the
 * client id and secret are the ones it was built with and a code is given, else HTTP 400.
 * answerWith(body) makes it answer such a request with that body instead (a broken answer).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OAuthServer {
	private final String clientId;
	private final String clientSecret;
	private volatile String answer;
	private HttpServer server;

	public OAuthServer(String clientId, String clientSecret) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	/** Listens on 127.0.0.1:port. */
	public OAuthServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	/** Stand-in plumbing: the body of every accepted answer (null: the access token). */
	public OAuthServer answerWith(String body) {
		answer = body;
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())
					|| !exchange.getRequestURI().getPath().endsWith("/accesstoken.nhn")) {
				send(exchange, 404, "");
				return;
			}
			Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String code = form.get("code");
			if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))
					|| code == null || code.isEmpty()) {
				send(exchange, 400, "{\"error\":\"invalid_request\"}");
				return;
			}
			send(exchange, 200, answer != null ? answer
					: "{\"access_token\":" + JSONObject.quote("token-" + code) + "}");
		} finally {
			exchange.close();
		}
	}

	/** Form fields or a query, "k=v&k2=v2", decoded; null gives none. */
	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		if (body == null) {
			return form;
		}
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (!kv[0].isEmpty()) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream os = exchange.getResponseBody();
			os.write(bytes);
		}
	}
}
