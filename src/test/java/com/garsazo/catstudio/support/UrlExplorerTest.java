/*
 * Starts a JDK HttpServer on a free loopback port and calls UrlExplorer.get against it, checking
 * what reaches the server and what comes back. The second test aims at a port that has just been
 * released, so the connection fails.
 */
package com.garsazo.catstudio.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Test;

/**
 * The registration request, against a server the test starts on this machine.
 */
public class UrlExplorerTest {

	@Test
	public void getSendsParametersAndReturnsBody() throws Exception {
		// The one-element array lets the handler, an anonymous class, pass the raw query back to
		// the test thread.
		final String[] query = new String[1];
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/catstudio/registration.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				query[0] = exchange.getRequestURI().getRawQuery();
				// The body has a leading space and a trailing newline, so the expected
				// "SUCCESS_REGISTRATION" shows that get trims it.
				byte[] body = " SUCCESS_REGISTRATION\n".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("OWNER", "Ann&Bob");
			params.put("REL_DATE", "20061110");
			// The address has no scheme, only host, port and path.
			String response = UrlExplorer.get("127.0.0.1:" + server.getAddress().getPort()
					+ "/catstudio/registration.php", params);
			assertEquals("SUCCESS_REGISTRATION", response);
			// The & in the value must arrive as %26, or the server would see a second parameter.
			assertTrue(query[0], query[0].contains("OWNER=Ann%26Bob"));
			assertTrue(query[0], query[0].contains("REL_DATE=20061110"));
		} finally {
			server.stop(0);
		}
	}

	// LicenseKeeper shows "connection failed" when this throws
	@Test(expected = IOException.class)
	public void getThrowsWhenNoServerAnswers() throws Exception {
		// Binding port 0 and then closing the socket yields a port with no listener, so nothing
		// answers there.
		ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		UrlExplorer.get("127.0.0.1:" + port + "/catstudio/verification.php", new HashMap<String, String>());
	}
}
