/*
 * Stand-in for the game's open server (auto-login and ticket API), which is not rebuilt here.
 * A plain loopback HTTP server: it answers the SDK's two requests (Constants.OPENSV_PATH_AUTOLOGIN,
 * OPENSV_PATH_TICKET; query gid, mid, tid, apikey) from a member table the run sets up, with
 * <result><code>..</code>[<accId>..</accId> | <ticket>..</ticket>]</result>.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.ixrorio.hcsdk.api.InterfaceSdkCallback;
import jp.co.ixrorio.hcsdk.internal.Constants;
import jp.co.ixrorio.hcsdk.util.Tools;

public class OpenServer {
	private final String gameKey;
	/** userId -> loginKey */
	private final Map<String, String> members = new ConcurrentHashMap<String, String>();
	private final AtomicInteger ticketCount = new AtomicInteger();
	private HttpServer server;

	public OpenServer(String gameKey) {
		this.gameKey = gameKey;
	}

	public OpenServer start() {
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/" + Constants.OPENSV_PATH_AUTOLOGIN, handler("accId"));
		server.createContext("/" + Constants.OPENSV_PATH_TICKET, handler("ticket"));
		server.start();
		return this;
	}

	/** R_OK with an account id ("accId") or a fresh ticket ("ticket") for a known member, else R_NOLOGIN. */
	private HttpHandler handler(final String tag) {
		return new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> q = OAuthServer.parseForm(ex.getRequestURI().getRawQuery());
				if (!isMember(q)) {
					answer(ex, "<code>" + InterfaceSdkCallback.R_NOLOGIN + "</code>");
					return;
				}
				String mid = q.get("mid");
				String value = tag.equals("accId") ? "ACC" + mid : "T" + mid + "-" + ticketCount.incrementAndGet();
				answer(ex, "<code>" + InterfaceSdkCallback.R_OK + "</code><" + tag + ">" + value + "</" + tag + ">");
			}
		};
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void addMember(String userId, String loginKey) {
		members.put(userId, loginKey);
	}

	public void stop() {
		server.stop(0);
	}

	/** A known member whose apiKey matches the one computed from its loginKey and the device id. */
	private boolean isMember(Map<String, String> q) {
		String mid = q.get("mid");
		String loginKey = (mid == null) ? null : members.get(mid);
		return loginKey != null && Tools.getApiKey(loginKey, q.get("tid"), gameKey).equals(q.get("apikey"));
	}

	private static void answer(HttpExchange ex, String body) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>" + body + "</result>")
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
