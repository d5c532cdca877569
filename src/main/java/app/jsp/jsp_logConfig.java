/*
 * Serves the log settings page to a logged-in session. With no action, it turns each child element
 * of /log_setting in config.xml into a LogConfig holding the element's name and its remark and
 * value attributes, and puts the list in the list request attribute.
 */
package app.jsp;

import app.base.Config;
import app.base.LogConfig;

import hdz.base.Function;
import hdz.base.XMLReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Node;

/**
 * 日志参数配置
 */
public class jsp_logConfig {
	public void do_logConfig(HttpServletRequest request,HttpServletResponse response){
		// Stops when CheckSession has already forwarded to the login page.
		if(!jsp__code.IT().CheckSession(request, response)) return;
		
		String action=request.getParameter("action");
		if(null==action || action.equals(""))
		{
			/** 查看日志信息  */
			List<LogConfig> list=new ArrayList<LogConfig>();
			try {
				String path = Function.GetRepalcePath(Config.WebRoot+File.separator+"WEB-INF"+File.separator+"config.xml");
		    	XMLReader xml = new XMLReader(XMLReader.Flag_Localfile,path);
		        // If the node cannot be selected, no rows are added but an empty list is still set
		        // for the page.
		        if(xml.SetTheNode("/log_setting"))
		        {
		        	xml.temp_list = XMLReader.GetChildList(xml.theNode, null);
			        for(int k=0;k<xml.temp_list.size() ;k++ )
					{
			        	LogConfig item=new LogConfig();
			        	item.LogName=((Node) xml.temp_list.get(k)).getNodeName();
			        	item.LogRemark=XMLReader.GetAttribute((Node)xml.temp_list.get(k), "remark");
			        	item.LogValue=XMLReader.GetAttribute((Node)xml.temp_list.get(k), "value");
			        	list.add(item);
			        }
		        }
		    	
			}catch (Exception e) {
				// A read error is only printed; rows added before it stay in the list.
				e.printStackTrace();
			}
			request.setAttribute("list", list);
		}else if("alter".equals(action)){
		}
	}
}
