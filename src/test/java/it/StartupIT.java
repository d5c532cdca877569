/*
 * Integration tests against the deployed WAR through Web. One checks that the update-check action
 * answers and that start-up left a timestamp-named log. The other calls TestServlet directly and
 * looks for its request in the app's newest log.
 */
package it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.servlet.TestServlet;

import java.io.File;

import org.junit.Test;

/** Start-up, the update check answer, TestServlet's sample call. */
public class StartupIT {

	@Test
	public void startupOpensLogAndApiBaseAnswers() throws Exception {
		Web.Answer a = Web.get("api_base.do?action=checkupdate");
		assertEquals(200, a.code);
		assertEquals("没有发现更新版本", a.text());
		File[] logs = Web.logDir().listFiles();
		// Only logs[0] is checked, in whatever order listFiles returns: eight digits, underscore,
		// six digits, then .txt.
		assertTrue(logs.length > 0 && logs[0].getName().matches("\\d{8}_\\d{6}\\.txt"));
	}

	@Test
	public void testServletCallReachesApi3x() throws Exception {
		// this JVM resolves api.example to 127.0.0.1 (failsafe's argLine)
		new TestServlet().doGet(null, null);
		// waitFor returns quietly on timeout, so the assertion below checks again and prints the
		// log if the line never appeared.
		Web.waitFor(() -> Web.logText().contains("MAPAction:getpage\r\nRequestUrl:http://api.example:8080/USGames/Universiade/02-1-1.xml"));
		String log = Web.logText();
		assertTrue(log, log.contains("MAPAction:getpage\r\nRequestUrl:http://api.example:8080/USGames/Universiade/02-1-1.xml"));
	}
}
