/*
 * Checks that api3x.do writes a row into the log table for URLs covered by the record setting, and
 * that it refuses IP addresses listed in IP_Remark. Before each test, a Remote serves /record/r
 * and /other, and the test opens its own JDBC connection using the db_url read from the webapp's
 * config.xml. After each test, both the connection and the Remote are closed.
 */
package it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** api3x.do records calls in the database (H2 standing in for SQL Server) and refuses listed IPs. */
public class DatabaseIT {
	private Remote remote;
	private Connection db;

	@Before
	public void open() throws Exception {
		remote = new Remote();
		remote.on("/record/r", 200, "记录 answer".getBytes(StandardCharsets.UTF_8));
		remote.on("/other", 200, "other".getBytes());
		// Reads the same config file the app uses, so the test reaches the app's database.
		String config = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/config.xml")), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<db_url value=\"([^\"]+)\"").matcher(config);
		assertTrue(m.find());
		// the app opens the database first (AUTO_SERVER lets this JVM in too)
		Web.get("api3x.do?mapaction=GetText&requesturl=" + Web.enc(remote.url("/other")));
		db = DriverManager.getConnection(m.group(1), "sa", "");
	}

	@After
	public void close() throws Exception {
		db.close();
		remote.close();
	}

	/**
	 * Selects the logged columns for one client id, stored in ClientType.
	 */
	private ResultSet row(String client) throws Exception {
		PreparedStatement st = db.prepareStatement("select ip, DateTime, RequestUrl, PostParam, ReturnMessage from log where ClientType=?");
		st.setString(1, client);
		return st.executeQuery();
	}

	@Test
	public void recordedCallLeavesARow() throws Exception {
		// A nanoTime suffix keeps the client id unique, so rows from earlier runs cannot match.
		String client = "db-" + System.nanoTime();
		Web.call("POST", "api3x.do?mapaction=getpage&requesturl=" + Web.enc(remote.url("/record/r")), "p=1".getBytes(),
			"MAP_CLIENTID", client, "x-forwarded-for", "127.0.0.66");
		// The row may be inserted after the answer is sent, so the test polls for it.
		Web.waitFor(() -> row(client).next());
		ResultSet rs = row(client);
		assertTrue(rs.next());
		// The ip column holds the x-forwarded-for address, and DateTime has the form yyyy-MM-dd
		// HH:mm:ss.
		assertEquals("127.0.0.66", rs.getString(1));
		assertTrue(rs.getString(2).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(remote.url("/record/r"), rs.getString(3));
		assertEquals("p=1", rs.getString(4));
		assertEquals("记录 answer", rs.getString(5));
	}

	@Test
	public void urlOutsideRecordSettingLeavesNoRow() throws Exception {
		String client = "db-" + System.nanoTime();
		assertEquals("other", Web.get("api3x.do?mapaction=GetText&requesturl=" + Web.enc(remote.url("/other")), "MAP_CLIENTID", client).text());
		// /other is outside the record setting, so no row is written for it.
		assertTrue(!row(client).next());
	}

	@Test
	public void listedIpIsRefused() throws Exception {
		db.createStatement().executeUpdate("insert into IP_Remark(IP) values('127.0.0.77')");
		// Clearing the last method lets the assertion below show that the refused call never
		// reached the remote.
		remote.method = null;
		try {
			assertEquals("<message type='error' title='警告' text=\"你的ip已被记录在黑名单！\"/>",
				Web.get("api3x.do?mapaction=GetText&requesturl=" + Web.enc(remote.url("/other")), "x-forwarded-for", "127.0.0.77").text());
			assertNull(remote.method);
		} finally {
			// The listed IP is removed in finally so that later tests are not refused.
			db.createStatement().executeUpdate("delete from IP_Remark where IP='127.0.0.77'");
		}
		// the address the call comes from is refused whatever x-forwarded-for says
		db.createStatement().executeUpdate("insert into IP_Remark(IP) values('127.0.0.1')");
		try {
			assertTrue(Web.get("api3x.do?mapaction=GetText&requesturl=" + Web.enc(remote.url("/other")), "x-forwarded-for", "127.0.0.78")
				.text().contains("你的ip已被记录在黑名单"));
			assertNull(remote.method);
		} finally {
			db.createStatement().executeUpdate("delete from IP_Remark where IP='127.0.0.1'");
		}
	}
}
