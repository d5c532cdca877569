package it;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** Calls the deployed WAR over HTTP and reads what it wrote under WEB-INF. */
public class Web {
	public static final String BASE = "http://localhost:8080/m_server3/";

	public static class Answer {
		public int code;
		public Map<String, List<String>> headers;
		public byte[] body;
		public String text() { return new String(body, StandardCharsets.UTF_8); }
		public String header(String name) { return headers.get(name) == null ? null : String.join(",", headers.get(name)); }
	}

	/** headers: name, value, name, value... */
	public static Answer call(String method, String path, byte[] body, String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http://") ? path : BASE + path).openConnection();
		// Redirects are not followed, so tests see the 3xx status and its Location header
		// themselves.
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod(method);
		for (int i = 0; i < headers.length; i += 2) c.addRequestProperty(headers[i], headers[i + 1]);
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) { out.write(body); }
		}
		Answer a = new Answer();
		a.code = c.getResponseCode();
		a.headers = c.getHeaderFields();
		// For 4xx and 5xx, getInputStream throws; the error stream can be null when there is no
		// body, hence the check below.
		InputStream in = a.code < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[4096];
			// read blocks until at least one byte arrives, so it returns 0 never here and -1 at
			// the end.
			for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
			in.close();
		}
		a.body = buf.toByteArray();
		return a;
	}

	public static Answer get(String path, String... headers) throws Exception {
		return call("GET", path, null, headers);
	}

	/** AES (javax.crypto's default mode) with MD5 of the client id as the key, as clients do. */
	public static byte[] aes(int mode, byte[] data, String clientId) throws Exception {
		javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES");
		// MD5 gives 16 bytes, so this is AES-128.
		c.init(mode, new javax.crypto.spec.SecretKeySpec(java.security.MessageDigest.getInstance("MD5").digest(clientId.getBytes()), "AES"));
		return c.doFinal(data);
	}

	/** MD5 hex of data followed by key: a client's MAP_CheckKey */
	public static String checkKey(byte[] data, String key) throws Exception {
		java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
		md.update(data);
		md.update(key.getBytes());
		// BigInteger(1, ...) keeps the digest positive; %032x restores leading zeros, so a digest
		// starting 0x0a yields "0a...".
		return String.format("%032x", new java.math.BigInteger(1, md.digest()));
	}

	/** Waits up to five seconds for done: api3x.do records a call only after it has answered. */
	public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// 50 tries of 100 ms make five seconds; a timeout is not an error, so the caller must
		// assert afterwards.
		for (int i = 0; i < 50 && !done.call(); i++) Thread.sleep(100);
	}

	/** A new session's cookie, not logged in. */
	public static String session() throws Exception {
		// Several Set-Cookie values are joined with commas; this keeps the first name=value pair.
		// With no cookie, header returns null and this throws.
		return get("login_in.jsp").header("Set-Cookie").split(";")[0];
	}

	/** A session cookie logged in as config.xml's admin: the admin pages need one. */
	public static String login() throws Exception {
		String cookie = session();
		// The answer is ignored; the same session cookie is now logged in.
		call("POST", "login_in.jsp?action=login", "username=admin&password=admin".getBytes(), "Cookie", cookie);
		return cookie;
	}

	public static String enc(String s) throws Exception { return java.net.URLEncoder.encode(s, "UTF-8"); }

	/** WEB-INF/log of the running app, wherever the plugin unpacked the WAR under target/. */
	public static File logDir() throws Exception {
		try (java.util.stream.Stream<java.nio.file.Path> s = Files.walk(new File("target").toPath())) {
			// Several unpacked copies may exist, so the most recently modified is taken; get
			// throws when none is found.
			return s.filter(p -> p.endsWith("WEB-INF/log") && Files.isDirectory(p)).map(java.nio.file.Path::toFile)
				.max((x, y) -> Long.compare(x.lastModified(), y.lastModified())).get();
		}
	}

	/** The newest log file of the running app: the one it opened at start-up. */
	public static String logText() throws Exception {
		File newest = null;
		// The names are fixed-width digits, so string order is numeric order. An empty directory
		// leaves newest null.
		for (File f : logDir().listFiles()) if (newest == null || f.getName().compareTo(newest.getName()) > 0) newest = f;
		return new String(Files.readAllBytes(newest.toPath()), StandardCharsets.UTF_8);
	}
}
