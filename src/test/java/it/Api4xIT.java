/*
 * Checks that api4x.do runs the app's own resources for clients: relative paths, and absolute URLs
 * that request_url_mapping turns into local paths. Tests cover logging, AES bodies with check keys
 * and gzip answers, the separate check key for AD clients, and refusals. Blocked WEB-INF paths and
 * admin pages without a login are among the refusals. They also cover header and body passing to a
 * nested resource and getimage on local and remote targets.
 */
package it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;

import org.junit.Test;

/** api4x.do runs the app's own resources for clients. */
public class Api4xIT {
	/**
	 * The single message every refused api4x.do call answers with.
	 */
	private static final String INVALID = "<message type='error' title='error' text=\"invalidate request\"/>";

	private static String api(String action, String url) throws Exception {
		return "api4x.do?mapaction=" + action + "&requesturl=" + Web.enc(url);
	}

	@Test
	public void getRunsTheResourceAndIsLogged() throws Exception {
		Web.Answer a = Web.get(api("getxml", "/api_base.do?action=checkupdate"), "MAP_CLIENTID", "c41");
		assertEquals("没有发现更新版本", a.text());
		// an absolute URL matching request_url_mapping runs here too
		assertEquals("没有发现更新版本", Web.get(api("getxml", "http://api.example:8080/m_server3/api_base.do?action=checkupdate")).text());
		// The log can lag behind the answer, so the test polls for the client line.
		Web.waitFor(() -> Web.logText().contains("ClientID:c41\r\n"));
		String log = Web.logText();
		assertTrue(log.contains("ClientID:c41\r\n"));
		assertTrue(log.contains("RequestUrl:/api_base.do?action=checkupdate\r\n"));
	}

	@Test
	public void postWithAesBodyCheckKeyAndGzip() throws Exception {
		String form = "action=check&radio=1&xmlContent=" + Web.enc("<a><b></a>");
		byte[] body = Web.aes(Cipher.ENCRYPT_MODE, form.getBytes(StandardCharsets.UTF_8), "c42");
		// MAPAccept-Encoding asks for a gzip answer. The login cookie is needed because
		// xml_check.jsp is an admin page.
		Web.Answer a = Web.call("POST", api("getxml", "/xml_check.jsp"), body, "MAP_CLIENTID", "c42", "MAP_DataEncoding", "AES",
			"MAP_CheckKey", Web.checkKey(body, "CHECKKEY4XIP"), "MAPAccept-Encoding", "gzip", "Cookie", Web.login());
		assertEquals("AES", a.header("MAP_DataEncoding"));
		assertEquals("gzip", a.header("MAPContent-Encoding"));
		// The answer is gzipped first and then encrypted, so it is decrypted with the client key
		// before being un-gzipped.
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Web.aes(Cipher.DECRYPT_MODE, a.body, "c42")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) out.write(b);
		String page = new String(out.toByteArray(), StandardCharsets.UTF_8);
		// the page read the decrypted form: it checked the pasted XML
		assertTrue(page, page.contains("<pre>结果:") && page.contains("[fatalError]"));
	}

	@Test
	public void checkKeyUsesTheAdKeyForAdClients() throws Exception {
		byte[] body = ("action=check&radio=1&xmlContent=" + Web.enc("<a/>")).getBytes();
		// Client "AD-1" passes with a check key computed with the AD key.
		assertTrue(Web.call("POST", api("getxml", "/xml_check.jsp"), body, "MAP_CLIENTID", "AD-1",
			"MAP_CheckKey", Web.checkKey(body, "CHECKKEY4XAD"), "Cookie", Web.login()).text().contains("<pre>结果:"));
		// The same AD client signed with the IP key is refused as an illegal client.
		assertEquals("<message type='error' title='警告' text=\"非法客户端，请勿使用\"/>", Web.call("POST", api("getxml", "/xml_check.jsp"), body,
			"MAP_CLIENTID", "AD-1", "MAP_CheckKey", Web.checkKey(body, "CHECKKEY4XIP")).text());
	}

	@Test
	public void refusedCallsGetTheirMessages() throws Exception {
		assertEquals(INVALID, Web.get(api("getxml", "/api_base.do?action=checkupdate"), "MAP_CLIENTID", "BADCLIENT-4").text());
		assertEquals(INVALID, Web.get("api4x.do?mapaction=getxml").text());
		assertEquals(INVALID, Web.get("api4x.do?requesturl=%2Fapi_base.do").text());
		// the app's own WEB-INF is not run for clients, however the path is spelt
		assertEquals(INVALID, Web.get(api("getxml", "/WEB-INF/config.xml")).text());
		// An encoded "..%2F" that would climb into WEB-INF is refused as well.
		assertEquals(INVALID, Web.get(api("getxml", "/x/..%2FWEB-INF/config.xml")).text());
		// nor does it open an admin page without its login
		assertFalse(Web.get(api("getxml", "/log_list.jsp")).text().contains("<table"));
	}

	@Test
	public void requestHeadersSetReachTheResource() throws Exception {
		try (Remote remote = new Remote()) {
			remote.on("/t", 200, "ok".getBytes());
			// the resource is api3x.do, which passes MAP_Server (request_headers_transfer) on to the remote
			Web.get(api("getxml", "/api3x.do?mapaction=GetText&requesturl=" + Web.enc(remote.url("/t"))));
			assertEquals("m_server3", remote.headers.get("MAP_Server"));
			// a client's POST reaches the resource as a POST, with its body
			Web.call("POST", api("getxml", "/api3x.do?mapaction=GetText&requesturl=" + Web.enc(remote.url("/t"))), "p=1".getBytes());
			// A client's POST reaches the nested resource as a POST carrying its body "p=1".
			assertEquals("POST", remote.method);
			assertEquals("p=1", new String(remote.body));
		}
	}

	@Test
	public void getimageLocalAndRemote() throws Exception {
		Web.Answer a = Web.get(api("getimage", "/login_in.jsp"));
		// A local page is returned as it is.
		assertTrue(a.text().contains("action=\"login_in.jsp?action=login\""));
		// The check-update answer under getimage gives the format error message instead.
		assertEquals("<message type='error' title='错误' text=\"返回数据格式错误!\"/>", Web.get(api("getimage", "/api_base.do?action=checkupdate")).text());
		try (Remote remote = new Remote()) {
			byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
			remote.on("/i.png", 200, png, "Content-Type: image/png");
			assertArrayEquals(png, Web.get(api("getimage", remote.url("/i.png"))).body);
			remote.on("/i.bin", 200, png, "Content-Type: application/octet-stream");
			// A remote answer typed application/octet-stream is not passed through, so its bytes
			// do not appear in the text.
			assertFalse(Web.get(api("getimage", remote.url("/i.bin"))).text().contains("PNG"));
		}
	}
}
