/*
 * Tests Config's client black list, its check and encoding keys, and its URL prefix mapping
 * against a config.xml written into a temporary web root. A BeforeClass hook builds the WEB-INF
 * folder and the file once, then calls Config.InitIT with the root path. Every test then reads the
 * same static Config state, so the tests depend on that hook having run first.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The black list and URL mapping rules, loaded from a config.xml the way the app loads it. */
public class ConfigTest {

	@BeforeClass
	public static void load() throws Exception {
		File root = Files.createTempDirectory("webroot").toFile();
		// The folder must exist before Files.write, which creates the file but not its parent
		// directories.
		new File(root, "WEB-INF").mkdir();
		Files.write(new File(root, "WEB-INF/config.xml").toPath(), ("<root><black_list enable='1'><item map_clientid='BAD'/>"
			+ "<item map_clientid='a.b'/></black_list><request_url_mapping><item origin_prefix='http://h.example/app' new_prefix=''/>"
			+ "<item origin_prefix='http://x.example/' new_prefix='http://y.example/$1/'/></request_url_mapping></root>").getBytes());
		// Config reads WEB-INF/config.xml under the path it is given, so the root is passed and
		// not the file.
		Config.InitIT(root.getPath());
	}

	@Test
	public void blackListMatchesEntriesAndTheirPrefixes() {
		// A client id is listed when it starts with an entry, so "BAD-123" matches "BAD". Matching
		// is case-sensitive, and the id must start with the entry rather than merely contain it.
		assertTrue(Config.InBlackList("BAD"));
		assertTrue(Config.InBlackList("BAD-123"));
		assertTrue(Config.InBlackList("a.b.c"));
		// The dot in "a.b" is a literal character and not a wildcard, so "axb" is not listed.
		assertFalse(Config.InBlackList("axb"));
		assertFalse(Config.InBlackList("xBAD"));
		assertFalse(Config.InBlackList("bad"));
	}

	@Test
	public void keysMissingFromTheFileHaveNoBuiltInValue() {
		// The written file sets none of these keys, so each field stays null.
		assertNull(Config.data_check_key);
		assertNull(Config.data_check_key_ad);
		assertNull(Config.data_check_key_ip);
		assertNull(Config.data_encoding_key);
	}

	@Test
	public void mappingReplacesALiteralLeadingPrefix() {
		assertEquals("/api_base.do?a=1", Config.GetNewUrlAfterMapping("http://h.example/app/api_base.do?a=1"));
		// "$1" is copied literally, because the mapping is a plain text replacement and not a
		// regex.
		assertEquals("http://y.example/$1/i.png", Config.GetNewUrlAfterMapping("http://x.example/i.png"));
		assertEquals("http://xxexample/i.png", Config.GetNewUrlAfterMapping("http://xxexample/i.png"));
		// The origin prefix is only replaced at the start of the URL, and not where it appears
		// later in the query.
		assertEquals("http://o.example/?u=http://h.example/app", Config.GetNewUrlAfterMapping("http://o.example/?u=http://h.example/app"));
	}
}
