/*
 * Backs a set of admin JSP pages through one shared instance. It gates pages on a session flag,
 * logs in against the admin list in WEB-INF/config.xml and logs out. It also posts an update check
 * to a configured server, reads, lists, downloads and deletes files in the log directory, and
 * fetches a given URL for testing. Pages get the object from IT(); most handlers read the query
 * string or parameters and return results as request attributes for the JSP to render.
 * CheckSession runs first in the protected handlers, forwarding to the login page and saving the
 * requested URI that on_CheckLogin later redirects back to. Fields such as isLogin and MasterTools
 * sit on the single instance, so all requests share them.
 */
package app.jsp;

import app.base.Config;

import hdz.base.Function;
import hdz.base.HttpRequest;
import hdz.base.NetIO;
import hdz.base.XMLReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Node;

public class jsp__code
{
	public static jsp__code _it = null;
	/**
	 * Returns the shared instance, creating it on the first call; every page that uses IT() sees
	 * the same fields.
	 */
	public static jsp__code IT()
	{
		if(_it == null)
		{
			_it = new jsp__code();
		}
		return _it;
	}
	
	public  String lastTime = "-";
	public  String MAP_CLIENTID = "-";
	public  String mapAction = "-";
	public  String requestURL = "-";
	public  String responseXML = "-";
	
	/**
	 * Static map from a key (GetClientIDList treats the keys as client IDs) to the last response
	 * XML stored for it; stays null until the first SetLastResponseXML call.
	 */
	private static Map MapForResponseXML = null;
	public void SetLastResponseXML(String key,String xml)
	{
		if(MapForResponseXML == null)
		{
			MapForResponseXML = new HashMap(10);
		}
		MapForResponseXML.put(key, xml);
	}
	/**
	 * Falls back to the responseXML field, initially "-", when the map has not been created or has
	 * no entry for the key.
	 */
	public String GetLastResponseXML(String key)
	{
		if(MapForResponseXML != null && MapForResponseXML.containsKey(key))
			return (String)MapForResponseXML.get(key);
		else
			return this.responseXML;
	}
	/**
	 * Copies the map's keys into a new list in HashMap iteration order, which is not fixed;
	 * returns null rather than an empty list if nothing has been stored yet.
	 */
	public List GetClientIDList()
	{
		if(MapForResponseXML != null)
		{
			List rList = new ArrayList(10);
			Iterator ir = MapForResponseXML.keySet().iterator();
			while(ir.hasNext())
			{
				rList.add(ir.next());
			}
			return rList;
		}
		else
		{
			return null;
		}
	}
	public String GetMachID()
	{
		return Config.server_ip_or_host;
	}
	
    // false, after forwarding to the login page, when the session has not logged in
    public boolean CheckSession(HttpServletRequest request,HttpServletResponse response)
    {
        HttpSession  session = request.getSession();
        // Any non-null s_admin attribute counts as logged in; on_CheckLogin sets it and
        // do_IndexJsp removes it on logout.
        if(session.getAttribute("s_admin") == null)
        {
        	// Saved so on_CheckLogin can send the user back to this page after a successful login.
        	session.setAttribute("TheBeforURL", request.getRequestURI());
        	RequestDispatcher dispatcher  = request.getRequestDispatcher("/login_in.jsp");
	  		// A failed forward is swallowed and false is still returned, so callers must stop
	  		// handling the request whenever they get false.
	  		try
			{
	  			dispatcher.forward(request,response);
			}
			catch(Exception ex)
			{
			}
	  		return false;
        }
        return true;
    }
    /**
     * Compares the pair with the username and password attributes of each item under
     * /root/admin_list in config.xml, stopping at the first exact, case-sensitive match; any
     * exception while reading is printed and yields false.
     */
    private boolean check_user(String x_name,String x_pass)
    {
    	boolean x_flag = false;
    	String path = Function.GetRepalcePath(Config.WebRoot +File.separator+"WEB-INF"+File.separator+"config.xml");
		System.out.print(path);
		try
		{
			XMLReader xml = new XMLReader(XMLReader.Flag_Localfile,path);
			xml.SetTheNode("/root/admin_list/");
			xml.temp_list = XMLReader.GetChildList(xml.theNode, "item");
	        if(xml.temp_list != null && xml.temp_list.size() > 0)
	        {
	        	Node xNode = null;
	        	String xStr = null;
	        	String yStr = null;
	        	for(int k=0;k<xml.temp_list.size();k++)
				{
	        		xNode = (Node)xml.temp_list.get(k);
					xStr = XMLReader.GetAttribute(xNode, "username");
					yStr = XMLReader.GetAttribute(xNode, "password");
					if(xStr.equals(x_name) && yStr.equals(x_pass))
					{
						x_flag = true;
						break;
					}
				}
	        }
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			x_flag = false;
		}
    	return x_flag;		
    }
    /**
     * Reads the version attribute of /root/app_info in config.xml, passing "20000101" as the
     * fallback argument; returns null if the file cannot be read.
     */
    public String get_version()
    {
    	String myVersion = null;
    	String path =Function.GetRepalcePath(Config.WebRoot+File.separator+"WEB-INF"+File.separator+"config.xml");
    	try
		{
			XMLReader xml = new XMLReader(XMLReader.Flag_Localfile,path);
        
			xml.SetTheNode("/root/app_info/");
        
			myVersion = xml.GetAttribute("version", "20000101");
		}
		catch(Exception e)
		{
			return null;
		}
    	return myVersion;
    }
	/**
	 * Needs a logged-in session and action=checkupdate; it posts MacheId and Version from the
	 * request to server_url from /root/app_info/update in config.xml and stores the reply text in
	 * msg, and any error becomes the msg text instead.
	 */
	public  void do_Update(HttpServletRequest request,HttpServletResponse response)
	{
		if(!CheckSession(request, response)) return;
		try
		{
	    	String queryString = request.getQueryString(); 
	        if(queryString == null || queryString.length() == 0)
	        {
	        	return;
	        }
	        String function = Function.GetParameter(queryString,"action");
	        if(function.equalsIgnoreCase("checkupdate"))
	        {
	        	String path =Function.GetRepalcePath(Config.WebRoot+File.separator+"WEB-INF"+File.separator+"config.xml");
	        	XMLReader xml = new XMLReader(XMLReader.Flag_Localfile,path);
	        	String server_url = null;
	        	
	        	xml.SetTheNode("/root/app_info/update/");
	        	server_url  = xml.GetAttribute("server_url", null);
	        	
	        	// getParameter returns null for a missing parameter, and string concatenation
	        	// writes that as the text null; the body also begins with &.
	        	String pp = "&MacheId="+request.getParameter("MacheId")+"&Version="+request.getParameter("Version");
	        	byte[] pp_str =  pp.getBytes("utf-8");
	        	HttpRequest web = new HttpRequest(server_url);
	    	    web.SendRequest("POST", pp_str);
	    	    String str_r = web.GetResponseText("utf-8");
	    	    web.Dispose(1);
	    	    
	    	    request.setAttribute("msg", str_r);
	    	    
	        }
		}
		catch(FileNotFoundException ex)
		{
			// Prefixed so a missing config file or unreachable resource can be told apart from
			// other errors in msg.
			request.setAttribute("msg", "FileNotFoundException:"+ex.getMessage());
		}
		catch(Exception ex)
		{
			request.setAttribute("msg", ex.getMessage());
		}
	}
	/**
	 * Extra menu HTML for the index page, set only when the last index request's query string
	 * contained master; shared by all requests on the single instance.
	 */
	public String MasterTools = "";
	public void do_IndexJsp(HttpServletRequest request,HttpServletResponse response)
	{
		try
		{
			// Cleared first so a link set by an earlier master request does not carry over.
			MasterTools = "";
	    	String queryString = request.getQueryString(); 
	        if(queryString == null || queryString.length() == 0)
	        {
	        	return;
	        }
	        // A plain substring test over the whole query string, so for example ?x=masterful also
	        // turns the link on.
	        if(request.getQueryString().indexOf("master") > -1)
	        {
	        	MasterTools = "<a href='license.jsp' target='main'>证书生成</a><br /><br />";
	        }
	        String function = Function.GetParameter(queryString,"action");
	        // Every action other than logout ends here, after MasterTools has been set.
	        if(!function.equalsIgnoreCase("logout"))
	        {
	        	return;
	        }
	        isLogin = 0;
	        
	        HttpSession  session = request.getSession();
	        session.removeAttribute("s_admin");
		}
		catch(Exception e)
		{
		}
	}
	/**
	 * 1 after the last successful login, 0 after a failed login or a logout; one value for the
	 * shared instance, not per session.
	 */
	public int isLogin = 0;
	/**
	 * For action=login, a matching pair marks the session with s_admin and redirects to the URI
	 * saved by CheckSession, or index.jsp if none was saved; otherwise it forwards to the login
	 * page with flag=no.
	 */
	public void on_CheckLogin(HttpServletRequest request,HttpServletResponse response)
	{
		try
		{
	    	String queryString = request.getQueryString(); 
	        if(queryString == null || queryString.length() == 0)
	        {
	        	return;
	        }
	        String function = Function.GetParameter(queryString,"action");
	        if(function == null || !function.equalsIgnoreCase("login"))
	        {
	        	return;
	        }
	        String name = request.getParameter("username");	
	        String pass = request.getParameter("password");
	        if(name != null && pass != null && this.check_user(name, pass))
	        {
	        	HttpSession  session = request.getSession();
	        	// CheckSession tests only that s_admin is non-null; the value itself is not read
	        	// in this code.
	        	session.setAttribute("s_admin","10000");
	        	isLogin = 1;
	        	Object url = session.getAttribute("TheBeforURL");
	        	response.sendRedirect(url == null ? "index.jsp" : (String)url);
	        	
	        }
	        else
	        {
	        	isLogin = 0;
	        	RequestDispatcher dispatcher  = request.getRequestDispatcher("/login_in.jsp?flag=no");
	        	dispatcher.forward(request,response);
        	}
		}
		catch(Exception e)
		{
		}
	}
	// accepts only a bare file name inside the log directory
	private static boolean isPlainName(String fileName)
	{
		// Rejects names containing .., / or \, so an accepted name appended to LogDir stays in
		// that directory; a null name passes the check.
		return fileName == null || (fileName.indexOf("..") < 0 && fileName.indexOf('/') < 0 && fileName.indexOf('\\') < 0);
	}
	/**
	 * For act=read, loads the named log file as UTF-8 text into the FileName and FileContent
	 * attributes; a rejected name, a missing file or any error leaves both unset.
	 */
	public void on_ViewLog(HttpServletRequest request,HttpServletResponse response)
    {
		try
		{
	    	String act = request.getParameter("act");
	        if(act != null && act.equalsIgnoreCase("read"))
	        {
	        	String fileName = request.getParameter("fileName");	
	        	if(!isPlainName(fileName))
	        	{
	        		return;
	        	}
	   			// LogDir is joined by plain concatenation, so it must end with a separator for the
	   			// name to fall inside it.
	   			String  path1 = Function.GetRepalcePath(Config.LogIT.LogDir+fileName);
	        	File file = new File(path1);
				if(file.exists())
				{
					request.setAttribute("FileName", fileName);
					request.setAttribute("FileContent", NetIO.ReadText_FromFilePath(path1,"utf-8"));
				}
	        }
		}
		catch(Exception e)
		{
		}
    }
	/**
	 * Needs a logged-in session; act=del deletes the named log file if it exists, act=download
	 * sends the whole file as an attachment, any other act or none does nothing, and errors are
	 * swallowed.
	 */
	public void on_ListLog(HttpServletRequest request,HttpServletResponse response)
    {
		if(!CheckSession(request, response)) return;
		try
		{
	    	String act = request.getParameter("act");
	        if(act != null)
	        {
	        	if(act.equalsIgnoreCase("del"))
	        	{
	        	
		        	String fileName = request.getParameter("fileName");	
		        	if(!isPlainName(fileName))
		        	{
		        		return;
		        	}
		   			String  path1 = Function.GetRepalcePath(Config.LogIT.LogDir+fileName);
		        	File file = new File(path1);
					if(file.exists())
					{
						file.delete();


					}
	        	}
	        	else if(act.equalsIgnoreCase("download"))
	        	{
	        	
		        	String fileName = request.getParameter("fileName");	
		        	if(!isPlainName(fileName))
		        	{
		        		return;
		        	}
		   			String  path1 = Function.GetRepalcePath(Config.LogIT.LogDir+fileName);
		   			
					{
						// The whole file is read into memory before anything is written, so a read
						// failure throws before the response is touched.
						byte[] bs = NetIO.ReadBytes_FromFile(path1,Integer.MAX_VALUE);
						
						// Drops anything buffered so far, such as JSP template text, so the
						// download holds only the file bytes; resetBuffer keeps headers and
						// status.
						response.resetBuffer(); 
				        response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
				        ServletOutputStream outStream = response.getOutputStream();
				        
				        outStream.write(bs,0,bs.length);
				        outStream.flush();
				        outStream.close();
				        response.flushBuffer();
					}

	        	}
	        }
		}
		catch(Exception e)
		{
		}
    }
	/**
	 * For action=test, requests RequestURL, adding mapCoookie as the cookie header and
	 * MAP_CLIENTID as a header of that name when given; PostData, if present, is sent as a UTF-8
	 * POST, otherwise a GET is made. The decoded reply goes into responseXml, and a failure stores
	 * "Exception:" plus the message.
	 */
	public void on_HttpTest(HttpServletRequest request,HttpServletResponse response)
	{
		
		try
		{
	    	String queryString = request.getQueryString(); 
	        if(queryString == null || queryString.length() == 0)
	        {
	        	return;
	        }
	        String function = Function.GetParameter(queryString,"action");
	        if(!function.equalsIgnoreCase("test"))
	        {
	        	return;
	        }
	        
	        HttpRequest web;
	        String content_type = null;
	        byte[] postData;
	        byte[] resData;
	        String resString;
	        String temp_x = null;
	        
	        String charset = "utf-8";//default when the response names no charset
	        int k2,k3;
	        
	        temp_x = request.getParameter("RequestURL") ;
	        if(temp_x == null || temp_x.equals(""))
	        {
	        	request.setAttribute("responseXml", "RequestURL can not be null");
	        	return;
	        }

	        web = new HttpRequest(temp_x);
	        
	        
	        temp_x = request.getParameter("mapCoookie");
	        if(temp_x != null && temp_x.length() > 0)
	        {
	        	web.SetRequestHeader("cookie", temp_x);
	        }
	        temp_x = request.getParameter("MAP_CLIENTID");
	        if(temp_x != null && temp_x.length() > 0)
	        {
	        	web.SetRequestHeader("MAP_CLIENTID", temp_x);
	        }
	        
	        temp_x = request.getParameter("PostData");
	        if(temp_x != null && temp_x.length() > 0)
	        {
				postData = temp_x.getBytes("utf-8");
				web.SendRequest("POST", postData);
			}
			else
			{
				web.SendRequest("GET", null);
			}
			content_type = web.GetResponseHeaderItem("Content-Type", null);
			if(content_type != null)
			{
				// Example: for text/xml; charset=GBK; x=1, k2 moves just past charset= to the G,
				// k3 finds the next ; and charset becomes GBK; with no ; after it, the rest of the
				// header is taken.
				k2 = content_type.toLowerCase().indexOf("charset=");
				if(k2 > -1)
				{
					k2 += "charset=".length();
					k3 = content_type.toLowerCase().indexOf(";",k2);
					if(k3 > 0)
						charset = content_type.substring(k2,k3);
					else
						charset = content_type.substring(k2);
				}
			}
			resData = web.GetResponseData();
			web.Dispose(1);
			// An unsupported charset name throws UnsupportedEncodingException here, which the
			// catch below reports in responseXml.
			resString = new String(resData,charset);
			request.setAttribute("responseXml", resString);

		}
		catch(Exception ex)
		{
			request.setAttribute("responseXml", "Exception:"+ex.getMessage());
		}
        
	}
	
	public String FileName = null;
	public String FileContent = null;
	/**
	 * Builds one table row per file in the log directory, giving its name, size in bytes and
	 * act=download and act=del links that on_ListLog handles; zero-length files are deleted as a
	 * side effect rather than listed. Returns an empty string when LogDir is not a directory.
	 */
	public String getListHtml()
	{
		StringBuffer sb = new StringBuffer(1024);
		{
			File file =new File(Config.LogIT.LogDir);
			if(file.isDirectory())
			{
				File[] fileList= file.listFiles();
				File item = null;
				for(int i=0;i<fileList.length;i++)
				{
					item = fileList[i];
					if(item.length()==0)
					{
						item.delete();
					}
					else
					{
						sb.append("<tr>");
						sb.append("<td>");
						sb.append(item.getName());
						sb.append("</td>");
						sb.append("<td>");
						sb.append(item.length()+"B");
						sb.append("</td>");
						sb.append("<td>");
						sb.append("<a href='?act=download&fileName="+item.getName()+"'>Download</a>");
						sb.append("-<a href='?act=del&fileName="+item.getName()+"' onclick='return confirm(\"Are you sure to delete?\")'>Delete</a>");
						sb.append("</td>");
						sb.append("</tr>");
					}
				}
			}
		}
		return sb.toString();
	}

}
