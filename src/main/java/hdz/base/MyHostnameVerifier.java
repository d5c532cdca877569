/*
 * Hostname verifier that hands each check to the platform default HttpsURLConnection verifier,
 * captured once at class load, so later changes to that default are not seen.
 */
package hdz.base;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 实现了HostnameVerifier的类，确认域名的合法性<br/>
 * */
class MyHostnameVerifier implements HostnameVerifier {
	private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	public MyHostnameVerifier(){

	}
	/**
	 * 域名认证方法<br/>
	 * 此处交由平台默认的域名认证处理<br/>
	 * */
    public boolean verify(String hostname, SSLSession session){
        return platformVerifier.verify(hostname, session);
    }
}
