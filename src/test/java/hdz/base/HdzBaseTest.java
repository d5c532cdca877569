/*
 * Pins down the hdz.base helper behaviours that the servlets and admin pages rely on. The tests
 * cover DES text encryption, XML navigation, string splitting, hex and URL coding, gzip, SQL
 * building run against an in-memory H2 database, query-string parameter lookup, file reading and
 * HTTP response reading. Each test is independent and builds its own input.
 */
package hdz.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The helper library's rules that api3x.do, api4x.do and the admin pages rest on. */
public class HdzBaseTest {

	@Test
	public void desRoundTripUsesTheKeyString() {
		Function f = new Function();
		String enc = f.DES_Encrypt("m_server3 测试", "12345678");
		// The DES output is lowercase hex and depends on the key string, so a different key gives
		// different text.
		assertTrue(enc != null && enc.matches("[0-9a-f]+"));
		assertFalse(enc.equals(f.DES_Encrypt("m_server3 测试", "87654321")));
		assertEquals("m_server3 测试", f.DES_Decrypt(enc, "12345678"));
	}

	@Test
	public void xmlReaderWalksAConfigShapedDocument() throws Exception {
		XMLReader xml = new XMLReader(XMLReader.Flag_InnerXml, "<root><app_info version='2'><update server_url='u'/></app_info>"
			+ "<black_list><item map_clientid='A'/><item map_clientid='B'/><other/></black_list></root>");
		// A trailing slash is accepted, and GetAttribute returns the given default only when the
		// attribute is missing.
		assertTrue(xml.SetTheNode("/root/app_info/"));
		assertEquals("2", xml.GetAttribute("version", null));
		// Paths below the root element reach nodes without the root's name.
		assertTrue(xml.SetTheNode("/app_info/update"));
		// Attribute names match case-insensitively, so "SERVER_URL" finds server_url.
		assertEquals("u", xml.GetAttribute("SERVER_URL", null));
		assertEquals("def", xml.GetAttribute("missing", "def"));
		// a missing node answers false and leaves theNode where it was
		assertFalse(xml.SetTheNode("/nothing/here"));
		assertEquals("update", xml.theNode.getNodeName());
		assertTrue(xml.SetTheNode("/black_list"));
		assertEquals(2, XMLReader.GetChildList(xml.theNode, "item").size());
		// A null name lists every child element, so 3 here including other. A name with no matches
		// gives null rather than an empty list.
		assertEquals(3, XMLReader.GetChildList(xml.theNode, null).size());
		assertNull(XMLReader.GetChildList(xml.theNode, "none"));
	}

	@Test
	public void stringHelpSplitsAndFindsTheMiddle() throws Exception {
		// Adjacent separators keep an empty element between them, and a string with no separator
		// comes back as one element.
		assertArrayEquals(new String[] {"a", "", "b"}, StringHelp.SplitToArray("a&&b", "&"));
		assertArrayEquals(new String[] {"abc"}, StringHelp.SplitToArray("abc", "&"));
		assertEquals("b", StringHelp.GetFirstMid("a[b]c[d]", "[", "]"));
		// The result is "" both when no opening mark comes before the closing one and when nothing
		// lies between the marks.
		assertEquals("", StringHelp.GetFirstMid("abc]", "[", "]"));
		assertEquals("", StringHelp.GetFirstMid("a[]c", "[", "]"));
	}

	@Test
	public void hexPairRoundTrips() {
		byte[] bs = {0, 5, -1, 127, -128};
		// Each byte becomes two lowercase hex digits, with negative bytes shown unsigned, so -1
		// becomes "ff".
		assertEquals("0005ff7f80", ConvertHelp.BytesToHexstr(bs));
		// Parsing accepts upper and lower case digits. An odd-length string and an empty array
		// both give null.
		assertArrayEquals(bs, ConvertHelp.HexstrToBytes("0005FF7f80"));
		assertNull(ConvertHelp.HexstrToBytes("abc"));
		assertNull(ConvertHelp.BytesToHexstr(new byte[0]));
	}

	@Test
	public void gzipRoundTrips() {
		byte[] src = "压缩 gzip gzip gzip".getBytes(java.nio.charset.StandardCharsets.UTF_8);
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		assertTrue(NetIO.GZIP_Encode(new ByteArrayInputStream(src), zipped));
		// 0x1f is the first byte of the gzip header, which shows the output is gzip and not raw
		// deflate.
		assertEquals(0x1f, zipped.toByteArray()[0]);
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		assertTrue(NetIO.GZIP_Decode(new ByteArrayInputStream(zipped.toByteArray()), back));
		assertArrayEquals(src, back.toByteArray());
	}

	@Test
	public void sqlBuilderQuotesThroughJdbc() throws Exception {
		DB_JDBC db = new DB_JDBC("jdbc:h2:mem:hdz;DB_CLOSE_DELAY=-1", "sa", "");
		db.GetQuery("create table person(name varchar(50), age int)");
		DB_SqlBuilder b = new DB_SqlBuilder("person");
		// The third argument 1 quotes the value as a string and doubles the apostrophe in
		// "O'Neil". The value 0 inserts the value unquoted.
		b.BindNewColumnValue("name", "O'Neil", 1);
		b.BindNewColumnValue("age", "30", 0);
		assertEquals(1, db.GetQuery(b.GetSqlForInsert(null)));
		assertEquals("O'Neil", db.GetScalarToString("select name from person where age=30", null));
		b = new DB_SqlBuilder("person");
		b.BindNewColumnValue("name", "D'Arcy", 1);
		assertEquals(1, db.GetQuery(b.GetSqlForUpdate("age=30")));
		// GetScalarToInt takes a default of 0. The matching count of 1 proves the update stored
		// the doubled-quote name correctly.
		assertEquals(1, db.GetScalarToInt("select count(*) from person where name='D''Arcy'", 0));
		db.Close();
	}

	@Test
	public void getParameterFindsWholeKeysOnly() {
		String q = "xmapaction=1&mapaction=getpage&requesturl=http%3A%2F%2Fh%2Fa";
		// The key must match a whole name, so "xmapaction=1" does not satisfy "mapaction". Values
		// are returned still URL-encoded.
		assertEquals("getpage", Function.GetParameter(q, "mapaction"));
		assertEquals("http%3A%2F%2Fh%2Fa", Function.GetParameter(q, "requesturl"));
		assertEquals("1", Function.GetParameter(q, "xmapaction"));
		// A key directly after "?" is found too.
		assertEquals("2", Function.GetParameter("/a.do?k=2", "k"));
		// An absent key and a null query both give null.
		assertNull(Function.GetParameter(q, "action"));
		assertNull(Function.GetParameter(null, "action"));
		// an empty value is empty, not the rest of the string
		assertEquals("", Function.GetParameter("a=&b=2", "a"));
	}

	@Test
	public void readingAFileClosesIt() throws Exception {
		java.io.File f = java.io.File.createTempFile("read", ".txt");
		f.deleteOnExit();
		java.nio.file.Files.write(f.toPath(), "读取".getBytes("utf-8"));
		// Counts this process's open descriptors under /proc/self/fd, which works on Linux only.
		// Twenty reads adding fewer than 10 descriptors shows that each read closes its file.
		int before = new java.io.File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) assertEquals("读取", NetIO.ReadText_FromFilePath(f.getPath(), "utf-8"));
		assertTrue(new java.io.File("/proc/self/fd").list().length < before + 10);
	}

	@Test
	public void responseEndedByClosingIsReadWhole() throws Exception {
		// Port 0 picks a free port, and the backlog of 1 is enough for the one connection.
		try (java.net.ServerSocket server = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (java.net.Socket s = server.accept()) {
					java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
					// Skips the request headers up to the blank line before answering.
					while (!in.readLine().isEmpty()) { }
					// An HTTP/1.0 answer without Content-Length ends when the socket closes, so
					// the reader must read until end of stream.
					s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nno length given".getBytes());
				} catch (Exception e) { }
			}).start();
			HttpRequest web = new HttpRequest("http://127.0.0.1:" + server.getLocalPort() + "/");
			assertEquals(200, web.SendRequest("GET", null));
			assertEquals("no length given", web.GetResponseText("utf-8"));
		}
	}

	@Test
	public void urlCodingRoundTrips() throws Exception {
		// Url_Encode writes lowercase hex, encodes a space as %20 and turns null into "".
		assertEquals("a%20b%26c%3d%e6%b5%8b", Function.Url_Encode("a b&c=测", "utf-8"));
		assertEquals("", Function.Url_Encode(null, "utf-8"));
		// Url_Decode reads "+" as a space and decodes escapes in either case.
		assertEquals("a b&c=测", Function.Url_Decode("a+b%26c%3D%e6%b5%8b", "utf-8"));
		assertEquals("", Function.Url_Decode(null, "utf-8"));
	}
}
