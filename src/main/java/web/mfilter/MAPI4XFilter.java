/*
 * Fronts a mapped API: each request names a target path in its query string (mapaction,
 * requesturl) and is screened against a client blacklist and against internal paths. It is then
 * forwarded inside the container through wrapped request and response objects that capture the
 * target's output. For getimage, the target (a local path or a remote http(s) URL) is fetched, and
 * its bytes are passed back unencrypted if the type is image, plain text or HTML. Other actions
 * may check and AES-decrypt the POST body, then gzip and AES-encrypt the captured reply. Details
 * gather in an IpLog and go to jsp__code.IT() and Config.LogIT.
 */
package web.mfilter;

import app.base.Config;
import app.jsp.jsp__code;
import app.servlet.HelpServlet;
import app.servlet.IpLog;
import app.util.AESEncodeDecode;

import hdz.base.Function;
import hdz.base.HttpRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 带有持久化配置的主处理过滤器
 */
public class MAPI4XFilter implements Filter {

    /**
     * Separator written between the sections of each IpLog record.
     */
    private static final String line1 = "-------------------------------------------";
    
    public void init(FilterConfig fConfig)  throws ServletException
    {
        System.out.println("init:"+this.getClass().toString());
    }

    public void destroy() 
    {
    	System.out.println("destroy:"+this.getClass().toString());
    }

    public void doFilter(ServletRequest request, ServletResponse response,  FilterChain chain) throws  ServletException, IOException 
    {
    	HttpServletRequest  httpRequest=(HttpServletRequest)request;
    	Print("进入过滤器:"+httpRequest.getRequestURI());
    	HttpServletResponse httpResponse=(HttpServletResponse)response;
    	// The wrappers let the filter inject headers, a replaced body and a forced method, and
    	// make the forwarded target write into a capture buffer instead of the real response, so
    	// its output can be post-processed.
    	MHttpServletRequestWrapper wrappedRequest=new MHttpServletRequestWrapper(httpRequest);
    	MHttpServletResponseWrapper wrappedResponse=new MHttpServletResponseWrapper(httpResponse);
    	try {
			wrappedRequest.setCharacterEncoding("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} 
    	wrappedResponse.setCharacterEncoding("UTF-8");
		// Both routing parameters are read from the raw query string only, not through
		// getParameter, so a POST body does not supply them.
		String queryString=httpRequest.getQueryString();//获得请求的参数部分
        String function=Function.GetParameter(queryString,"mapaction");
        String requestURL=Function.GetParameter(queryString,"requesturl");
        //获得客户端设备ID
        String clientID=httpRequest.getHeader("MAP_CLIENTID");
        // getSession(true) creates a session if none exists; its id is used only in the log
        // record.
        String sessionID=httpRequest.getSession(true).getId();
        // Clients without MAP_CLIENTID are identified by User-Agent for the blacklist and the log;
        // the AES key code further down still reads the MAP_CLIENTID header directly.
        if(clientID==null){
        	clientID=httpRequest.getHeader("User-Agent");
        }
        if(clientID!=null&&Config.InBlackList(clientID))
        {
        	// Error replies go through WriteToStream with flag 0, so they are gzipped and
        	// encrypted by the same rules as normal replies.
        	byte[] bData=MakeMessageStream("error","invalidate request");
			WriteToStream(httpRequest,httpResponse,bData,0);
    		return;
        }
        if(function==null || requestURL==null){
	           //必须参数为空,返回错误
        	 	byte[] bData=MakeMessageStream("error","invalidate request");
        		WriteToStream(httpRequest,httpResponse,bData,0);
   		        return;
        }
        String filePath=null;
        try {
	            // requesturl arrives URL-encoded; a decode failure is answered with the generic
	            // error message.
	            requestURL=Function.Url_Decode(requestURL,"utf-8");
	            filePath=requestURL;
        } catch (Exception e) {
        	e.printStackTrace();
        	byte[] bData=MakeMessageStream("error","invalidate request");
        	WriteToStream(httpRequest,httpResponse,bData,0);
        	return;
        }
        if(filePath.startsWith("http://") || filePath.startsWith("https://")){
        	String basePath = httpRequest.getScheme() + "://"+ httpRequest.getServerName() + ":"+ httpRequest.getServerPort()+ httpRequest.getContextPath();
        	filePath=filePath.replaceAll(basePath, "");//自动截头
        }
        
        // Still absolute means another host, so Config's URL mapping is consulted; it may yield a
        // local path or another absolute URL.
        if(filePath.startsWith("http://") || filePath.startsWith("https://")){
        	 filePath =Config.GetNewUrlAfterMapping(requestURL);
	    }
        // Screening runs after mapping, so a local path produced by the mapping is checked as
        // well.
        if(!filePath.startsWith("http://") && !filePath.startsWith("https://") && IsProtectedPath(filePath)){
        	byte[] bData=MakeMessageStream("error","invalidate request");
        	WriteToStream(httpRequest,httpResponse,bData,0);
        	return;
        }

        // getimage always forwards as a bodiless GET, whatever method the client used.
        if(function.equalsIgnoreCase("getimage"))//定制调用
        {
            Print("imagefilePath:"+filePath);
            wrappedRequest.SetMethod("GET");
            wrappedRequest.SetPostData(null);
            byte[] bData=null;
            String ct=null;
            // A failed remote fetch leaves bData and ct null, which leads to the format error
            // below.
            if(filePath.startsWith("http://") || filePath.startsWith("https://")){
               	try {
            		HttpRequest web1= new HttpRequest(filePath);
            		web1.SendRequest("GET",null);
    			    bData=web1.GetResponseData();
    			   ct=web1.GetResponseHeaderItem("Content-Type", "");
    		    } catch (Exception e2) {
    			e2.printStackTrace();
    		    }
            }
            else{
            	RequestDispatcher requestDispatcher=request.getRequestDispatcher(filePath);
	            requestDispatcher.forward(wrappedRequest,wrappedResponse);
	            // ct is only what the target passed to the wrapper's setContentType; null if it
	            // never called it.
	            ct=wrappedResponse.getContentType();
	            bData=wrappedResponse.GetResponseData();
            }
            if(ct!=null){ Print("getContentType:"+ct.toLowerCase());}
            if(ct!=null && (ct.toLowerCase().startsWith("image/")
              || ct.toLowerCase().startsWith("text/plain")
              || ct.toLowerCase().startsWith("text/html")))
            {
            	 // Flag -1 suppresses AES encryption even when configured; gzip still applies if
            	 // the client asked for it.
            	 WriteToStream(httpRequest,httpResponse,bData,-1);
            }
            else
            {
               	bData=MakeMessageStream("错误","返回数据格式错误!");
               	WriteToStream(httpRequest,httpResponse,bData,0);
            }
            //getimage定制调用结束
        }
        else{
	        // Other actions accept only local targets; an absolute URL here means the mapping did
	        // not resolve to a local path.
	        if(filePath.startsWith("http://") || filePath.startsWith("https://")){
	        	byte[] bData=MakeMessageStream("错误","地址映射无效");
	        	WriteToStream(httpRequest,httpResponse,bData,0);
			    return;
	        }
	      //设置主处理参数
	      jsp__code.IT().lastTime=Function.GetNowString(1);
	      jsp__code.IT().MAP_CLIENTID=clientID;
	      jsp__code.IT().mapAction=function;
	      jsp__code.IT().requestURL=requestURL;
	      //日志记录
	      IpLog sb = new IpLog();
	      sb.appendAll("==============================================\r\n");
	      sb.appendAll("ClientID:"+clientID+"\r\n");
	      sb.appendAll("SessionID:"+sessionID+"\r\n");
	      sb.appendAll("Method:"+httpRequest.getMethod()+"\r\n");
	      sb.appendAll("MAPAction:"+function+"\r\n");
	      sb.appendAll("RequestUrl:"+requestURL+"\r\n");
	      sb.appendAll(line1+"\r\n");
	      try {
	  	    // Headers must be placed on the wrapper before any forward, because the target reads
	  	    // them through the wrapper.
	  	    ProcessRequestHeader(httpRequest,httpResponse,filePath,sb,wrappedRequest,wrappedResponse);
	  	    
	  	    // GET is forwarded directly; any other method goes through body handling, which
	  	    // forwards itself, or writes a warning and returns false when the check key fails, in
	  	    // which case the filter stops.
	  	    if(httpRequest.getMethod().equalsIgnoreCase("GET")){
		    	RequestDispatcher requestDispatcher=wrappedRequest.getRequestDispatcher(filePath);
		    	Print("filePath:"+filePath);
		    	delMapParame(wrappedRequest);
		        requestDispatcher.forward(wrappedRequest,wrappedResponse);
		        sb.appendAll("PostData:null"+"\r\n");
	  	    }
		    else
		    {
		    	//=====================处理请求内容=========================
		    	if(!ProcessRequestBodydata(httpRequest,httpResponse,filePath,sb,wrappedRequest,wrappedResponse)) return;
		    }
		    //============================处理返回头===============================
		    ProcessResponseHeader(httpRequest,httpResponse,filePath,sb,wrappedRequest,wrappedResponse);
		    
				//=========================发送返回内容==================================
				byte[] responseData=null;
				// The captured output is decoded as UTF-8 and re-encoded, then written with flag
				// 0, so encryption follows Config.data_encoding_mode.
				String responseText=wrappedResponse.GetResponseTextForUTF8();
				responseData =responseText.getBytes("utf-8");
				Print("MHttpServletResponseWrapper：返回数据:");
				Print(responseText);
				 
				if(responseData!=null)
				{
					WriteToStream(httpRequest,httpResponse,responseData,0);
				}
				sb.appendAll(line1+"\r\n");
				//=======================日志记录===============================
				sb.appendShow("\r\n"+responseText);//日志返回参数必须记录
				if(Config.log_responseBody_enable.equalsIgnoreCase("1"))//配置判断
				{
				    sb.appendWrite("\r\n"+responseText);
				    sb.setReturnMessage(responseText);//用于日志展示
				}
				//=======================按user设备记录调用记录===============================
				if(Config.log_forEachClient_enable.equalsIgnoreCase("1"))//配置判断
				{
					// log_action_flags is matched as a case-insensitive substring: with flags
					// LOGIN,QUERY the action query matches, and so does LOG.
					if(Config.log_action_flags.toUpperCase().indexOf(function.toUpperCase())>=0)
                    {
						jsp__code.IT().SetLastResponseXML(clientID,sb.LogToShow.toString());//用于页面查看
               	    }
			    }
				//====================内存记录=================================
		        jsp__code.IT().responseXML=sb.LogToShow.toString();
		        //===============文件记录==========================
		        Config.LogIT.Info(function,sb.LogToWrite.toString());
           } catch (Exception e) {
   				e.printStackTrace();
   				// Once the response is committed nothing more is written; otherwise the
   				// XML-encoded exception text is sent as a message.
   				if(!httpResponse.isCommitted()) WriteMessage(httpRequest,httpResponse,"提示",Function.Xml_Encode(e.toString()));
   		   }
         }
    }

    
    //============================处理请求头===============================================
    private void  ProcessRequestHeader(HttpServletRequest httpRequest,HttpServletResponse httpResponse,String filePath,IpLog sb,
    		MHttpServletRequestWrapper wrappedRequest, MHttpServletResponseWrapper wrappedResponse) throws Exception
    {
    	//=========== 记录客户请求的header头====================================
    	String temp_x=null;
        // Listed headers are only logged, not copied, since the wrapper already exposes the
        // original headers; they always go to the display log and to the file log only when
        // log_requestHeaders_enable is 1.
        for(int i=0;i<Config.request_headers_transfer.size();i++)
        {
        	String headName=(String)Config.request_headers_transfer.get(i);
        	temp_x=httpRequest.getHeader(headName);
        	if(temp_x!=null)
        	{
        		if(Config.log_requestHeaders_enable.equalsIgnoreCase("1"))
        		{
        			sb.appendWrite(headName+":"+temp_x+"\r\n");
        		}
      			sb.appendShow(headName+":"+temp_x+"\r\n");
        	}
        }
        // MAP_CLIENTIP goes into the wrapper's fallback map, and the wrapper's getHeader prefers
        // the original request's headers, so a MAP_CLIENTIP sent by the client is what the target
        // sees.
        wrappedRequest.SetHeader("MAP_CLIENTIP", GetClientIpAddr(httpRequest));//添加请求IP头
        
        sb.appendAll(line1+"\r\n");
        //====================处理配置定制的请求头===============================
        if(Config.request_headers_set!=null)
        {
        	// Fixed headers from configuration follow the same rule, original headers first; each
        	// is written to the file log unconditionally.
        	Set setList=Config.request_headers_set.keySet();
        	Iterator setList_iterator=setList.iterator();
        	String key="",value="";
        	while(setList_iterator!=null && setList_iterator.hasNext())
        	{
        		key=(String)setList_iterator.next();
        		value=(String)Config.request_headers_set.get(key);
        		wrappedRequest.SetHeader(key, value);
        		sb.appendWrite(key+":"+value+"\r\n");
        	}
        }

    }
    //===================处理请求内容，校验未通过时已写出警告并返回false===============================================
    private boolean ProcessRequestBodydata(HttpServletRequest httpRequest,HttpServletResponse httpResponse,
    		String filePath,IpLog sb,MHttpServletRequestWrapper wrappedRequest, 
    		MHttpServletResponseWrapper wrappedResponse) throws Exception
    {
    	//===================处理POST过来的数据===========================================
    	 int contentLenth=httpRequest.getContentLength();
    	 byte[] decodedData=null;
   	     if(contentLenth>0)
    	 {
    		//=====================验证消息抬头======================================
    		String cid=httpRequest.getHeader("MAP_CLIENTID");
    		ServletInputStream  inStream =httpRequest.getInputStream();
    		byte[] rawData= HelpServlet.IT().ReadFormStream(inStream, contentLenth);
    		 
	    	//data_check_mode为1时必须带校验码，与api3x.do相同
	    	if(httpRequest.getHeader("MAP_CheckKey")!=null || Config.data_check_mode.equals("1"))
	    	{
	    		byte[] checkKeyEnd=Config.data_check_key_ip.getBytes();//非AD端
	    		if(cid!=null && cid.indexOf("AD")>=0){checkKeyEnd=Config.data_check_key_ad.getBytes();}
	    		byte[] nData=new byte[rawData.length+checkKeyEnd.length];
	    		System.arraycopy(rawData, 0, nData, 0, rawData.length);
	    		System.arraycopy(checkKeyEnd, 0, nData, rawData.length, checkKeyEnd.length);
	    		
	    		String checkKey1=httpRequest.getHeader("MAP_CheckKey");
	    		String checkKey2=Function.MD5_GetString(nData);
	    		Print("checkKey1:"+checkKey1);
	    		Print("checkKey2:"+checkKey2);
	    		// Under mode 1 a missing header fails here; the comparison ignores letter case.
	    		if(checkKey1==null || checkKey2==null || !checkKey2.equalsIgnoreCase(checkKey1))
	    		{
	    			Print(checkKey1+"\n"+checkKey2);
	    			WriteMessage( httpRequest,httpResponse,"警告","非法客户端，请勿使用");
					return false;
	    		}
	    	}
	    	//=================消息体处理content-lenly====================================
	    	if("AES".equals(httpRequest.getHeader("MAP_DataEncoding")))
	    	{
	    		Print("MAP_CLIENTID："+cid);
	    		byte[] AesKey=Function.MD5_GetByteS(cid);
	    		decodedData=AESEncodeDecode.AESDecode(rawData,AesKey);
	            Print("POST数据解密结果：");
	            Print(new String(decodedData,"utf-8"));
	            sb.appendAll("MAP_DataEncoding:AES"+"\r\n");
	    	}
	    	//=================上面只是尝试解密处理===================================
	    	if(decodedData==null){decodedData=rawData;}    	
        }
        // SetPostData also parses the body into form fields for getParameter, and the decoded size
        // is offered as Content-Length through the wrapper's header map.
        if(decodedData!=null){
	        	Print("Post方法中的参数："+new String(decodedData,"utf-8"));
	        	wrappedRequest.SetPostData(decodedData);
	        	String postString=new String(decodedData,"utf-8");
	        	//日志处理
	        	if(Config.log_requestBody_enable.equalsIgnoreCase("1"))
	        	{
	        		sb.appendWrite("PostData:"+postString+"\r\n");
	        	}
	        	sb.setPostParam(postString);//用于日志记录
	    		sb.appendShow("PostData:"+postString+"\r\n");
	        	Print(postString);
	        	//客户调用数据尺寸
	        	wrappedRequest.SetHeader("Content-Length", decodedData.length+"");
        }
    	// Forwarding happens for any non-GET method, including requests whose body was not read.
    	RequestDispatcher requestDispatcher=wrappedRequest.getRequestDispatcher(filePath);
        Print("Post方法中的filePath1："+filePath);
        delMapParame(wrappedRequest);
        requestDispatcher.forward(wrappedRequest,wrappedResponse);
        return true;
    }
    /**
     * Values come from the incoming request headers: each header named in
     * Config.response_headers_transfer that the client sent is echoed back on the real response.
     */
    private void ProcessResponseHeader(HttpServletRequest httpRequest,HttpServletResponse httpResponse,
    		String filePath,IpLog sb,MHttpServletRequestWrapper wrappedRequest, 
    		MHttpServletResponseWrapper wrappedResponse) throws Exception
    {
    	sb.appendAll(line1+"\r\n");
    	//=====================添加透传的header==================================
    	String temp_x=null;
		for(int i=0;i<Config.response_headers_transfer.size();i++)
		{
			String headName=(String)Config.response_headers_transfer.get(i);
			temp_x=httpRequest.getHeader(headName);
			if(temp_x!=null)
			{
				httpResponse.setHeader(headName,temp_x);
				
				if(Config.log_responseHeaders_enable.equalsIgnoreCase("1"))
				{
					sb.appendWrite(headName+":"+temp_x+"\r\n");
        		}
				sb.appendShow(headName+":"+temp_x+"\r\n");
			}
		}
        //=====================添加结束==================================
    }
    //应用内部目录（WEB-INF、META-INF）不可转发，路径解码后再判断
    private boolean IsProtectedPath(String filePath)
    {
    	// The query string is dropped, then the path is decoded again and upper-cased, so
    	// /web-inf/x and %57EB-INF/x both match anywhere in the path; a decode failure counts as
    	// protected.
    	String path=filePath.indexOf('?')<0 ? filePath : filePath.substring(0,filePath.indexOf('?'));
    	try { path=Function.Url_Decode(path,"utf-8").toUpperCase(); } catch (Exception e) { return true; }
    	return path.indexOf("WEB-INF")>=0 || path.indexOf("META-INF")>=0;
    }
    private String GetClientIpAddr(HttpServletRequest request)
    {
        // Tries x-forwarded-for, Proxy-Client-IP and WL-Proxy-Client-IP in order, skipping empty
        // or unknown values, then the socket address; a forwarded value is returned whole, so it
        // may list several addresses.
        String ip = request.getHeader("x-forwarded-for");
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) 
        {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) 
        {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) 
        {
            ip = request.getRemoteAddr();
        }
        return ip; 
    }
    private void Print(String message)
    {
    	// Debug output appears only when log_debugInSystemLog is 1; an unset value keeps it
    	// silent.
    	if(Config.log_debugInSystemLog!=null && Config.log_debugInSystemLog.equals("1"))
    	{
    		System.out.println(message);
    	}
    }
    /// <summary>
	/// 写二进制内容到Response流
	/// 说明：针对错误的处理，外部可以根据错误信息对Content-type进行更新
	/// </summary>
	private void WriteToStream(HttpServletRequest request,HttpServletResponse response,byte[] bs,int AESEncodingFlag)
	{
	   try
	   {
		  // Flag 1 forces AES and -1 forbids it; any other value defers to data_encoding_mode,
		  // where 0 is off, 1 is on and 2 follows the request's MAP_DataEncoding, and unknown
		  // modes leave it off.
		  boolean b1=false;
   		  if(AESEncodingFlag==1)
		  {
			  
			  b1=true;
		  }
		  else if(AESEncodingFlag==-1)
		  {
			  
			  b1=false;
		  }
		  else
		  {
			 if(Config.data_encoding_mode.equals("0")){b1=false;}//不加密
			 else if(Config.data_encoding_mode.equals("1")){b1=true;}
			 else if(Config.data_encoding_mode.equals("2"))
			 {
				 String MAPDataEncoding=request.getHeader("MAP_DataEncoding");
				 b1=("AES".equals(MAPDataEncoding));
			 }
		  }
		  Print("b1："+b1);
		  // Gzip runs before encryption, so a client must decrypt and then gunzip; the marker uses
		  // the custom MAPContent-Encoding header, not the standard Content-Encoding.
		  if(bs!=null && this.isGzipSupported(request))
		  {
			  Print("GZIP前:"+bs.length);
			  bs=app.util.Function.gZip(bs);
			  Print("GZIP后:"+bs.length);
			  response.setHeader("MAPContent-Encoding", "gzip"); //添加到HTTP头
		  }
		  
		  if(b1)
		  {
			   // The key is the MD5 of MAP_CLIENTID, or of an empty string when it is absent,
			   // matching the key used to decrypt request bodies.
			   String ClientID=request.getHeader("MAP_CLIENTID");
			   if(ClientID==null){ClientID="";}
			   byte[] key= Function.MD5_GetByteS(ClientID);
			   bs=AESEncodeDecode.AESEncode(bs,key);
			   response.setHeader("MAP_DataEncoding", "AES"); //添加到HTTP头
			   response.setHeader("Content-type", "text/html;charset=utf-8"); //添加到HTTP头
			   Print("加密后大小:"+bs.length);
		  }

	   	  // Content-Length is the final size after gzip and encryption; closing the stream ends
	   	  // the response.
	   	  response.setIntHeader("Content-Length", bs.length); //添加到HTTP头
		  ServletOutputStream outStream=response.getOutputStream();
		  outStream.write(bs,0,bs.length);
		  outStream.flush();
		  outStream.close();
	   }
	   catch (Exception ex) {ex.printStackTrace(); WriteLog("WriteToStream", ex.getMessage());}
    }
	private byte[] MakeMessageStream(String msgTitle,String msgText)
	{
	   byte[] r=null;
	   try {
	    StringBuffer sb=new StringBuffer(512);
        // Title and text are inserted as given, so callers must pass XML-safe values, as doFilter
        // does with Xml_Encode; the result is null if encoding fails.
        sb.append("<message type='error' title='");
        sb.append(msgTitle);
        sb.append("' text=\"");
        sb.append(msgText);
        sb.append("\"/>");
        r=sb.toString().getBytes("utf-8");
	    } catch (Exception ex) {ex.printStackTrace(); }
   	 return r;
	}
    private void WriteLog(String title,String msg)
    {
 	   Config.LogIT.Info(title, msg);
    }
    private boolean isGzipSupported(HttpServletRequest httpRequest)
    {
   	 boolean result=false;
   	 String mapAccept = httpRequest.getHeader("MAPAccept-Encoding");
   	 Print("mapAccept:"+mapAccept);
   	 // Only the exact, case-sensitive value gzip enables compression; a list such as gzip, deflate
   	 // does not.
   	 if("gzip".equals(mapAccept)){result = true;}
   	 return result;
    }
    //转发前移除处理参数
     private void delMapParame(HttpServletRequest request)
     {
    	 request.removeAttribute("requesturl");
    	 request.removeAttribute("mapaction");
     }
     /// <summary>
 	 /// 写出特定对象消息，对象消息的
 	 /// </summary>
 	 /// <param name="msgTitle">消息标题</param>
 	 /// <param name="msgText">消息内容</param>
 	private void WriteMessage(HttpServletRequest  request,HttpServletResponse response,String msgTitle,String msgText)
 	{
 	 	// The bare text is stored as the shared responseXML before the same message XML as
 	 	// MakeMessageStream is built and written with flag 0.
 	 	jsp__code.IT().responseXML=msgText;
 	 	try { 
 			StringBuffer sb=new StringBuffer(512);
 	        sb.append("<message type='error' title='");
 	        sb.append(msgTitle);
 	        sb.append("' text=\"");
 	        sb.append(msgText);
 	        sb.append("\"/>");
 	        WriteToStream(request,response,sb.toString().getBytes("utf-8"),0);
 		 } 
 		catch (Exception ex) {
 			ex.printStackTrace(); 
 			}
 		
 	}
}
