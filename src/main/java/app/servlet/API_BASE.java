/*
 * Answers one query action for GET and POST alike: checkupdate gets a fixed no-update text through
 * HelpServlet, and any other action gets an empty reply. Any exception, such as calling
 * equalsIgnoreCase on a null action, is answered with its message text.
 */
package app.servlet;

import hdz.base.Function;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class API_BASE extends HttpServlet 
{
	private static final long serialVersionUID = 1L;

	public void init()
	{
		
	}
	
	public void destroy() {super.destroy();}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
	{
		ProcessRequest("GET", request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
	{
		ProcessRequest("POST", request, response);
	}
	
	private void ProcessRequest(String method,HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			String queryString = request.getQueryString();
			String function = Function.GetParameter(queryString, "action");
			if( function.equalsIgnoreCase("checkupdate") )
			{
				HelpServlet.IT().WriteToStream(response,"没有发现更新版本");
				return ;
			}
		}
		catch (Exception ex)
		{
			WriteToStream(response,ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/************************************************************数据传输管道 ------WriteToStream************************************************************/
	private void WriteToStream(HttpServletResponse response,String strText)
	{
		try
		{
			byte[] bs = strText.getBytes("utf-8");
			ServletOutputStream outStream = response.getOutputStream(); 
			outStream.write(bs, 0, bs.length);  // 二进制输出，直接输出
		}
		catch(Exception ex){ex.printStackTrace();}
	}
}
