/*
 * Servlet that, for GET and POST alike, calls a remote page API. It URL-encodes a target address,
 * passes it as a query parameter, sets two request headers and sends a GET. The reply body is read
 * only when the status is 200; any other status prints a message. Errors are printed rather than
 * passed to the container.
 */
package app.servlet;

import hdz.base.Function;
import hdz.base.HttpRequest;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class TestServlet
 */

public class TestServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public TestServlet() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try{
			// Encoding as UTF-8 lets the whole address, with its colons and slashes, travel as the
			// value of one query parameter.
			String url=Function.Url_Encode("http://api.example:8080/USGames/Universiade/02-1-1.xml","utf-8");
			HttpRequest webR=new HttpRequest("http://api.example:8080/m_server3/api3x.do?mapaction=getpage&requesturl="+url);
			webR.SetRequestHeader("MAP_CLIENTID", "YOUR_CLIENT_ID");
			webR.SetRequestHeader("MAP_DataEncoding", "AES");
			
			// StatusCode is read after SendRequest, since the call is what produces it.
			webR.SendRequest("GET", null);
			int code=webR.StatusCode;
			if(code==200){
				webR.GetResponseData();
			}else{
				System.out.println("出现异常");
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// POST goes through the same path as GET.
		doGet(request, response);
	}

}
