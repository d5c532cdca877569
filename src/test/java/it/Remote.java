/*
 * Runs a one-connection-at-a-time HTTP/1.1 server on the loopback interface. It answers fixed
 * routes and records the last request it received. A background daemon thread accepts a
 * connection, serves it and closes it, and keeps doing this until close() shuts the socket. Tests
 * register answers with on(), build addresses with url(), and then read method, path, headers and
 * body, which the server thread writes.
 */
package it;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The test's own small HTTP server on this machine, standing for a remote site. It writes header
 * names exactly as given (the JDK's HttpServer would change their case).
 */
public class Remote implements AutoCloseable {
	private final ServerSocket server;
	/**
	 * Maps a path without its query to {status, body bytes, header lines}, in a concurrent map
	 * because tests add routes while the server thread reads them.
	 */
	private final Map<String, Object[]> routes = new ConcurrentHashMap<>();
	/** the last request: method, path, headers (any case) and body */
	public volatile String method, path;
	public volatile Map<String, String> headers;
	public volatile byte[] body;

	public Remote() throws Exception {
		// Port 0 picks a free port. The backlog of 50 holds connections waiting while one is being
		// served.
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				// Errors on a connection are swallowed. Once close() shuts the socket, accept
				// throws and the loop ends.
				try (Socket s = server.accept()) { serve(s); } catch (Exception e) { }
			}
		});
		// A daemon thread does not keep the JVM alive if a test forgets to close the server.
		t.setDaemon(true);
		t.start();
	}

	public String url(String p) { return "http://127.0.0.1:" + server.getLocalPort() + p; }

	/** headers: "Name: value" lines */
	public void on(String p, int status, byte[] answer, String... headers) { routes.put(p, new Object[] {status, answer, headers}); }

	private static String line(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Reads up to LF, drops every CR, and stops at end of stream, so "Host: h\r\n" gives
		// "Host: h".
		for (int c; (c = in.read()) != '\n' && c >= 0;) if (c != '\r') b.write(c);
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private void serve(Socket s) throws Exception {
		InputStream in = s.getInputStream();
		String[] first = line(in).split(" ");
		// The case-insensitive map lets tests look up headers whatever case the client used.
		Map<String, String> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (String l; !(l = line(in)).isEmpty();) h.put(l.substring(0, l.indexOf(':')), l.substring(l.indexOf(':') + 1).trim());
		// Only Content-Length decides the body size; without it, the body is empty.
		byte[] b = new byte[h.containsKey("Content-Length") ? Integer.parseInt(h.get("Content-Length")) : 0];
		// Loops because a single read may return fewer bytes than were asked for.
		for (int off = 0, n; off < b.length && (n = in.read(b, off, b.length - off)) > 0;) off += n;
		method = first[0]; headers = h; body = b;
		path = first[1];
		// The query string is ignored when choosing a route, so "/text?user=u9" answers as
		// "/text".
		Object[] r = routes.get(path.indexOf('?') < 0 ? path : path.substring(0, path.indexOf('?')));
		if (r == null) r = new Object[] {404, "no".getBytes(), new String[0]};
		byte[] answer = (byte[]) r[1];
		StringBuilder sb = new StringBuilder("HTTP/1.1 " + r[0] + " X\r\n");
		for (String x : (String[]) r[2]) sb.append(x).append("\r\n");
		// Content-Length and Connection: close let the client know where the answer ends.
		sb.append("Content-Length: " + answer.length + "\r\nConnection: close\r\n\r\n");
		OutputStream out = s.getOutputStream();
		out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		out.write(answer);
		out.flush();
	}

	public void close() throws Exception { server.close(); }
}
