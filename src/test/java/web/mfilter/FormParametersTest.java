/*
 * Both tests feed a proxy request to the code under test. The wrapper must merge the query string
 * with posted bytes, URL-decoding each value into a String array. ReadFormStream must re-encode a
 * parameter map into an urlencoded body.
 */
package web.mfilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.servlet.HelpServlet;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/** The parameters api4x.do's request wrapper hands on, and the form body HelpServlet rebuilds from them. */
public class FormParametersTest {

	/** A container's request whose body has been read already. */
	private static HttpServletRequest request(String query, String contentType, Map parameters) {
		return (HttpServletRequest) Proxy.newProxyInstance(FormParametersTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
			(proxy, m, args) -> {
				switch (m.getName()) {
				case "getQueryString": return query;
				case "getContentType": return contentType;
				case "getParameterMap": return parameters;
				// -1 is the servlet API's answer for a missing int header.
				case "getIntHeader": return -1;
				case "getInputStream": return new MServletInputStream(new byte[0]);
				default: return null;
				}
			});
	}

	@Test
	public void wrapperMapHoldsDecodedValueArrays() {
		MHttpServletRequestWrapper w = new MHttpServletRequestWrapper(request("q=a%20b%26c&k=1", null, null));
		w.SetPostData("p=%E6%B5%8B".getBytes());
		Map m = w.getParameterMap();
		assertArrayEquals(new String[] {"a b&c"}, (String[]) m.get("q"));
		assertArrayEquals(new String[] {"测"}, (String[]) m.get("p"));
	}

	@Test
	public void formBodyIsRebuiltFromTheParameters() throws Exception {
		Map params = new HashMap();
		params.put("a b", new String[] {"1", "2&"});
		byte[] body = HelpServlet.IT().ReadFormStream(request(null, "application/x-www-form-urlencoded; charset=UTF-8", params));
		// Each array element becomes its own pair with the key repeated, space as %20 and & as
		// %26; the body starts with a leading &.
		assertEquals("&a%20b=1&a%20b=2%26", new String(body, "utf-8"));
		// With no content type, the same map yields an empty body.
		assertEquals(0, HelpServlet.IT().ReadFormStream(request(null, null, params)).length);
	}
}
