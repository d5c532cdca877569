/*
 * Static helpers that return a request parameter or header, or a default when it is absent, and
 * that pull the charset out of a response's Content-Type header.
 */
package app.servlet;

import hdz.base.HttpRequest;

import javax.servlet.http.HttpServletRequest;

public class WebHelp {
	/**
	 * The default is used only when the parameter is absent; an empty value is returned as is.
	 */
	public static String getParameter(HttpServletRequest request,String key,String defValue){
		if(request.getParameter(key)!=null) return request.getParameter(key);
		return defValue;
	}
	
	public static String getHeader(HttpServletRequest request,String key,String defValue){
		if(request.getHeader(key)!=null) return request.getHeader(key);
		return defValue;
	}
	
	/**
	 * 从http response headers获取 charset，默认为utf-8
	 */
	public static String GetCharset(HttpRequest web) {
		String charset = "utf-8";
		String temp_x = web.GetResponseHeaderItem("Content-Type", null);
		if (temp_x != null) {
			// The search uses a lower-cased copy, but the substring is cut from the original, so
			// "text/html; Charset=GBK; q" gives "GBK" with its case kept.
			int k2 = temp_x.toLowerCase().indexOf("charset=");
			if (k2 > -1) {
				k2 = k2 + "charset=".length();
				int k3 = temp_x.toLowerCase().indexOf(";", k2);
				if (k3 > 0) {
					charset = temp_x.substring(k2, k3);
				} else {
					charset = temp_x.substring(k2);
				}
			}
		}
		return charset;
	}
}
