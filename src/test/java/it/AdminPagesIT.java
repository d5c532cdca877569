/*
 * Drives the admin JSP pages over HTTP with a session cookie. The tests cover login and logout,
 * and listing, downloading, viewing and deleting log files. They also cover the HTTP test,
 * monitor, update, log settings and XML check pages. The cookie field carries the session between
 * the page helper and each test. An After hook logs the session out, so no login carries over to
 * the next test.
 */
package it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** The admin pages, with a session cookie. */
public class AdminPagesIT {
	private String cookie;

	/**
	 * GET when there is no form, otherwise POST with the form as a urlencoded UTF-8 body. Either
	 * way the current session cookie is sent.
	 */
	private Web.Answer page(String path, String form) throws Exception {
		return Web.call(form == null ? "GET" : "POST", path, form == null ? null : form.getBytes(StandardCharsets.UTF_8),
			"Cookie", cookie, "Content-Type", "application/x-www-form-urlencoded");
	}

	private Web.Answer login(String password) throws Exception {
		return page("login_in.jsp?action=login", "username=admin&password=" + password);
	}

	/**
	 * Starts a fresh session and logs in with the admin password, failing the test if the error
	 * text appears.
	 */
	private void loggedIn() throws Exception {
		cookie = Web.session();
		assertFalse(login("admin").text().contains("用户名或密码错误"));
	}

	@After
	public void logout() throws Exception {
		// Only logs out when a test actually opened a session.
		if (cookie != null) page("index.jsp?action=logout", null);
	}

	@Test
	public void loginWrongThenRightThenLogout() throws Exception {
		cookie = Web.session();
		// before login every admin page answers with the login form and does nothing
		File kept = new File(Web.logDir(), "kept.txt");
		Files.write(kept.toPath(), "kept".getBytes());
		// The delete request is sent before login, so the successful kept.delete() later proves
		// the page left the file alone.
		page("log_list.jsp?act=del&fileName=kept.txt", null);
		for (String p : new String[] {"log_view.jsp?act=read&fileName=kept.txt", "http_test.jsp", "monitor.jsp", "xml_check.jsp"})
			assertTrue(p, page(p, null).text().contains("action=\"login_in.jsp?action=login\""));
		assertTrue(kept.delete());
		Web.Answer a = page("log_list.jsp", null);
		assertTrue(a.text().contains("action=\"login_in.jsp?action=login\""));
		assertFalse(a.text().contains("<table"));
		assertTrue(login("wrong").text().contains("用户名或密码错误"));
		a = login("admin");
		// A right password answers with a 302 redirect to the log list rather than with a page.
		assertEquals(302, a.code);
		assertTrue(a.header("Location").endsWith("/m_server3/log_list.jsp"));
		// a wrong password after someone's right one is still refused
		String other = cookie;
		// A second session gets its own refusal, so an earlier login does not make every password
		// pass.
		cookie = Web.session();
		assertTrue(login("wrong").text().contains("用户名或密码错误"));
		// Switches back to the logged-in session, which must still be valid.
		cookie = other;
		assertTrue(page("index.jsp", null).text().contains("href=\"log_list.jsp\""));
		assertTrue(page("index.jsp?action=logout", null).text().contains("action=\"login_in.jsp?action=login\""));
		// After logout the same cookie no longer opens index.jsp.
		assertTrue(page("index.jsp", null).text().contains("action=\"login_in.jsp?action=login\""));
	}

	@Test
	public void logListDownloadsAndDeletes() throws Exception {
		loggedIn();
		File dir = Web.logDir();
		File scratch = new File(dir, "scratch.txt");
		Files.write(scratch.toPath(), "scratch 日志".getBytes(StandardCharsets.UTF_8));
		// The list row shows the file name and its size in bytes followed by "B".
		assertTrue(page("log_list.jsp", null).text().contains("<tr><td>scratch.txt</td><td>" + scratch.length() + "B</td>"));
		Web.Answer a = page("log_list.jsp?act=download&fileName=scratch.txt", null);
		assertEquals("attachment;filename=scratch.txt", a.header("Content-Disposition"));
		// The download must be byte-for-byte the file, including the UTF-8 Chinese text.
		assertArrayEquals(Files.readAllBytes(scratch.toPath()), a.body);
		// Deleting answers with the refreshed list, which must no longer name the file. The file
		// must also be gone from disk.
		assertFalse(page("log_list.jsp?act=del&fileName=scratch.txt", null).text().contains("scratch.txt"));
		assertFalse(scratch.exists());
	}

	@Test
	public void logViewShowsTheFileText() throws Exception {
		loggedIn();
		File f = new File(Web.logDir(), "view.txt");
		Files.write(f.toPath(), "view 日志 line".getBytes(StandardCharsets.UTF_8));
		String t = page("log_view.jsp?act=read&fileName=view.txt", null).text();
		// The file is removed right after the page is fetched, before the assertions can fail.
		f.delete();
		assertTrue(t.contains("<p>view.txt</p>"));
		assertTrue(t.contains(">view 日志 line</textarea>"));
	}

	@Test
	public void httpTestShowsTheAnswer() throws Exception {
		loggedIn();
		// The page fetches the given URL and shows the answer in a textarea. Here that answer is
		// the check-update message.
		String t = page("http_test.jsp?action=test", "RequestURL=" + Web.enc(Web.BASE + "api_base.do?action=checkupdate")).text();
		assertTrue(t, t.contains(">没有发现更新版本</textarea>"));
	}

	@Test
	public void monitorShowsTheLastApiCall() throws Exception {
		loggedIn();
		// Makes one api3x.do call under client id mon-it for the monitor to report.
		Web.get("api3x.do?mapaction=getpage&requesturl=" + Web.enc(Web.BASE + "api_base.do?action=checkupdate"), "MAP_CLIENTID", "mon-it");
		String t = page("monitor.jsp", null).text();
		assertTrue(t.contains("MAP_CLIENTID: mon-it<br/>"));
		assertTrue(t.contains("mapaction: getpage<br/>"));
		assertTrue(t.contains("requesturl: " + Web.BASE + "api_base.do?action=checkupdate</p>"));
		assertTrue(t.contains("<a href=\"monitor.jsp?clientid=mon-it\">mon-it</a>"));
		assertTrue(t.contains("localhost:8080") && t.contains("20150101"));
		// The per-client view shows that client's last answer.
		assertTrue(page("monitor.jsp?clientid=mon-it", null).text().contains("没有发现更新版本</textarea>"));
	}

	@Test
	public void updatePageAsksTheUpdateServer() throws Exception {
		loggedIn();
		assertTrue(page("update.jsp?action=checkupdate&MacheId=m1&Version=1", null).text().contains("<p>没有发现更新版本</p>"));
	}

	@Test
	public void logSettingsListConfigEntries() throws Exception {
		loggedIn();
		assertTrue(page("log_config.jsp", null).text().contains("<tr><td>log_forEachClient</td><td>按客户端记录最后一次调用</td><td>1</td></tr>"));
	}

	@Test
	public void xmlCheckReportsFatalErrorsOnlyForBrokenXml() throws Exception {
		loggedIn();
		// radio=1 checks pasted XML. An unclosed <b> must give a fatal error, and well-formed XML
		// gives a result without one.
		String broken = page("xml_check.jsp", "action=check&radio=1&xmlContent=" + Web.enc("<a><b></a>")).text();
		assertTrue(broken.contains("[fatalError]"));
		String good = page("xml_check.jsp", "action=check&radio=1&xmlContent=" + Web.enc("<a><b/></a>")).text();
		assertTrue(good.contains("<pre>结果:"));
		assertFalse(good.contains("[fatalError]"));
		// radio=2 takes an address, which is fetched from a local Remote server here.
		try (Remote remote = new Remote()) {
			remote.on("/ok.xml", 200, "<a/>".getBytes());
			String t = page("xml_check.jsp", "action=check&radio=2&xmlContent=" + Web.enc(remote.url("/ok.xml"))).text();
			assertTrue(t.contains(remote.url("/ok.xml")));
			assertFalse(t.contains("[fatalError]"));
		}
		// an address reads no file of this machine
		File notXml = File.createTempFile("check", ".txt");
		notXml.deleteOnExit();
		// A file: URI of an empty local file gives no [fatalError], showing that the file's
		// content was not parsed.
		String t = page("xml_check.jsp", "action=check&radio=2&xmlContent=" + Web.enc(notXml.toURI().toString())).text();
		assertFalse(t, t.contains("[fatalError]"));
	}
}
