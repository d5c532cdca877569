/*
 * Callback contract receiving a servlet response, a status code and body bytes.
 */
package app.servlet;

import javax.servlet.http.HttpServletResponse;

//回调接口
public interface API_CallBack 
{
	 public void callBack(final HttpServletResponse response,int code,byte[] data) throws Exception;
}
