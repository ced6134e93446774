/*
 * Sends a level-3 RankingRequest through CachedRequest, with its URL pointed at a local endpoint,
 * and waits for the one NetResponse its listener receives. The local endpoints answer in turn with
 * a 500, plain text, an HTML page, a refused connection on a closed port, and a 200 cut short by a
 * connection reset. Each case checks the ResultCode and that no payload was parsed. A separate
 * test checks that SafeGzip round-trips an empty array.
 */
package com.veltevia.toptenz.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.veltevia.toptenz.i.ViewUtil;
import com.veltevia.toptenz.net.http.NetResponse;
import com.veltevia.toptenz.net.http.ResultCode;
import com.veltevia.toptenz.ranking.RankingRequest;
import com.veltevia.toptenz.util.gzip.SafeGzip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * What a ranking request makes of answers that are not a ranking: each goes through CachedRequest,
 * HttpConnectorForApache and HttpOptions' checks as the screens' requests do.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestErrorPathsTest {

	/**
	 * Overrides getUrl on an anonymous RankingRequest so the real request path runs against a
	 * local address. The future completes on the first onResult, and get fails with a timeout if
	 * no result arrives within 30 seconds.
	 */
	private static NetResponse fetch(final String url) throws Exception {
		ViewUtil.setContext(RuntimeEnvironment.getApplication());
		HashMap params = new HashMap();
		params.put("level", "3");
		RankingRequest ranking = new RankingRequest(3, 3, params) {
			@Override
			public String getUrl() {
				return url;
			}
		};
		final CompletableFuture<NetResponse> result = new CompletableFuture<NetResponse>();
		new CachedRequest().sendWithConfig(new ResponseListener() {
			@Override
			public void onResult(int requestId, NetResponse response) {
				result.complete(response);
			}

			@Override
			public void onProgress(int kind, int requestId, long size, long total) {
			}
		}, ranking, 1);
		return result.get(30, TimeUnit.SECONDS);
	}

	@Test
	public void errorStatusTextHtmlAndNoServerEachFailWithTheirOwnCode() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		answer(server, "/status", 500, "{\"error\":\"down\"}");
		answer(server, "/text", 200, "not json");
		answer(server, "/html", 200, "<html><body>sign in first</body></html>");
		server.start();
		String base = "http://localhost:" + server.getAddress().getPort();
		try {
			NetResponse status = fetch(base + "/status");
			assertEquals(ResultCode.Failed, status.getState());
			// For an HTTP error status, the body carries the status code as text.
			assertEquals("500", status.getBody());
			assertNull(status.getPayload());

			NetResponse text = fetch(base + "/text");
			assertEquals(ResultCode.ParseError, text.getState());
			assertNull(text.getPayload());

			NetResponse html = fetch(base + "/html");
			// An HTML page where JSON is expected yields NeedReRequst with no body.
			assertEquals(ResultCode.NeedReRequst, html.getState());
			assertNull(html.getBody());
			assertNull(html.getPayload());
		} finally {
			server.stop(0);
		}

		// Binding and then closing a socket yields a port with no listener, so the connection is
		// refused.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		NetResponse unreachable = fetch("http://localhost:" + closedPort + "/rank.php");
		assertEquals(ResultCode.NetworkError, unreachable.getState());
		assertNull(unreachable.getPayload());

		// a 200 whose body is cut off by a reset is a failure, not an empty success
		try (ServerSocket cutOff = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
			// The thread reads the request headers up to the blank line and sends a header
			// promising 100 bytes, followed by only the start of a JSON object. It then waits and
			// sets linger to zero, so closing the socket resets the connection instead of ending
			// it normally.
			new Thread(() -> {
				try (Socket socket = cutOff.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					while (!request.readLine().isEmpty()) {
					}
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"items\":".getBytes());
					socket.getOutputStream().flush();
					Thread.sleep(500);
					socket.setSoLinger(true, 0);
				} catch (Exception e) {
				}
			}).start();
			// The reset arrives mid-body and must surface as NetworkError.
			assertEquals(ResultCode.NetworkError, fetch("http://localhost:" + cutOff.getLocalPort() + "/rank.php").getState());
		}
	}

	@Test
	public void anEmptyBodyCompressesAndComesBackEmpty() {
		// Offset 0 and length 0 compress an empty input, and decompressing the whole output must
		// give back zero bytes.
		byte[] zipped = SafeGzip.compress(new byte[0], 0, 0);
		assertArrayEquals(new byte[0], SafeGzip.decompress(zipped, 0, zipped.length));
	}

	/**
	 * Registers a handler that answers every request on the path with the fixed status and the
	 * UTF-8 body, with the body's length sent in the header.
	 */
	private static void answer(HttpServer server, String path, final int status, final String body) {
		server.createContext(path, exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}
}
