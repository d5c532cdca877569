/*
 * Checks that api3x.do forwards a client's call to a remote URL and passes the status, headers,
 * body and cookies back. Remote stands in for the remote site and records the last request it got,
 * so each test can check what arrived there. A new Remote is started before each test and closed
 * after it. The /text route gives a 201 status, two Set-Cookie headers and MAP_Version.
 */
package it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** api3x.do passes clients' calls on to a remote URL. */
public class Api3xIT {
	private Remote remote;

	@Before
	public void start() throws Exception {
		remote = new Remote();
		remote.on("/text", 201, "远端 text".getBytes(StandardCharsets.UTF_8), "Set-Cookie: a=1", "Set-Cookie: b=2", "MAP_Version: 7");
	}

	@After
	public void stop() throws Exception {
		remote.close();
	}

	/**
	 * Builds the api3x.do query with the target URL URL-encoded as requesturl.
	 */
	private String api(String action, String url) throws Exception {
		return "api3x.do?mapaction=" + action + "&requesturl=" + Web.enc(url);
	}

	@Test
	public void textActionPassesStatusAndHeadersBothWays() throws Exception {
		Web.Answer a = Web.get(api("GetText", remote.url("/text")), "MAP_CLIENTID", "c1", "MAP_Version", "3",
			"Cookie", "k=v", "x-forwarded-for", "127.0.0.9");
		assertEquals(201, a.code);
		assertEquals("远端 text", a.text());
		assertEquals("GET", remote.method);
		assertEquals("c1", remote.headers.get("MAP_CLIENTID"));
		assertEquals("3", remote.headers.get("MAP_Version"));
		assertEquals("k=v", remote.headers.get("Cookie"));
		// The client address taken from x-forwarded-for reaches the remote as MAP_ClientIP.
		assertEquals("127.0.0.9", remote.headers.get("MAP_ClientIP"));
		assertEquals("7", a.header("MAP_Version"));
		// both values of the two Set-Cookie headers, joined, with nothing before them
		String cookie = a.header("Set-Cookie");
		// The two Set-Cookie values come back as one header, each value ending in ";", in either
		// order.
		assertTrue(cookie, cookie.matches("(a=1;b=2;|b=2;a=1;)"));
	}

	@Test
	public void binaryActionGivesTheBytesUnchanged() throws Exception {
		// Covers every byte value from 0 to 255, so any text conversion along the way would show
		// up.
		byte[] png = new byte[256];
		for (int i = 0; i < png.length; i++) png[i] = (byte) i;
		remote.on("/img.png", 200, png, "Content-Type: image/png");
		assertArrayEquals(png, Web.get(api("getimage", remote.url("/img.png"))).body);
		assertArrayEquals(png, Web.get(api("GetData", remote.url("/img.png"))).body);
	}

	@Test
	public void postWithCheckKeyAndAesBodyGivesAnAesAnswer() throws Exception {
		// The body is AES-encrypted with the key Web.aes derives from the client id "c2". The
		// check key is computed over the encrypted bytes with CHECKKEY3X.
		byte[] body = Web.aes(Cipher.ENCRYPT_MODE, "a=1&b=测试".getBytes(StandardCharsets.UTF_8), "c2");
		Web.Answer a = Web.call("POST", api("getpage", remote.url("/text")), body, "MAP_CLIENTID", "c2",
			"MAP_DataEncoding", "AES", "MAP_CheckKey", Web.checkKey(body, "CHECKKEY3X"));
		assertEquals("POST", remote.method);
		// The remote gets the decrypted form, and the answer comes back AES-encrypted with the
		// same client key.
		assertEquals("a=1&b=测试", new String(remote.body, StandardCharsets.UTF_8));
		assertEquals("m_server3", remote.headers.get("MAP_Server"));
		assertEquals("AES", a.header("MAP_DataEncoding"));
		assertEquals("远端 text", new String(Web.aes(Cipher.DECRYPT_MODE, a.body, "c2"), StandardCharsets.UTF_8));
	}

	@Test
	public void wrongCheckKeyFailsBeforeTheRemote() throws Exception {
		Web.Answer a = Web.call("POST", api("getpage", remote.url("/text")), "a=1".getBytes(), "MAP_CLIENTID", "c3",
			"MAP_CheckKey", Web.checkKey("a=1".getBytes(), "WRONG"));
		assertTrue(a.text(), a.text().startsWith("<message type='error' title='提示' text=\"java.lang.Exception: "));
		// A null method shows the remote was never called.
		assertNull(remote.method);
	}

	@Test
	public void refusedCallsGetTheirMessages() throws Exception {
		// The test expects a client id beginning with BADCLIENT to be refused with the black-list
		// message.
		assertEquals("<message type='error' title='警告' text=\"the clientid[BADCLIENT-9] is in black list\"/>",
			Web.get(api("GetText", remote.url("/text")), "MAP_CLIENTID", "BADCLIENT-9").text());
		assertEquals("<message type='error' title='alert' text=\"can not find mapaction in the url request\"/>",
			Web.get("api3x.do?requesturl=x").text());
		assertEquals("<message type='error' title='alert' text=\"can not find requesturl in the url request\"/>",
			Web.get("api3x.do?mapaction=GetText").text());
		// An unknown mapaction is refused with the exception text, and none of the refused calls
		// reach the remote.
		assertEquals("<message type='error' title='提示' text=\"hdz.base.MyException: not support mapaction:nosuch\"/>",
			Web.get(api("nosuch", remote.url("/text"))).text());
		assertNull(remote.method);
	}

	@Test
	public void passwordsAreMaskedInTheLog() throws Exception {
		Web.get(api("getmuil", remote.url("/text?user=u9&oldpwd=secret1&newpwd=secret2")));
		// The log may be written after the answer has been sent, so the test polls until the line
		// appears.
		Web.waitFor(() -> Web.logText().contains("/text?user=u9&oldpwd=******&newpwd=******"));
		String log = Web.logText();
		// Values of oldpwd and newpwd are replaced with six asterisks, while other parameters such
		// as user stay.
		assertTrue(log.contains("/text?user=u9&oldpwd=******&newpwd=******"));
		assertFalse(log.contains("secret1") || log.contains("secret2"));
	}
}
