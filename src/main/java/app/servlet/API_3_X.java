/*
 * Forwards a client request to the URL given in its requesturl query parameter and returns the
 * upstream answer to the client. ProcessRequest checks the caller against IP and client-id
 * blacklists. It then dispatches on mapaction to GetText or GetData. Both of these call
 * begain_Web_Request, which copies configured headers upstream, forwards the body and copies
 * configured response headers back; WriteToStream then sends the body, AES-encrypted when the
 * configured mode asks for it. An IpLog collects a shown text and a written text per request;
 * after the call it goes to the database, the per-client view and the log file.
 */
package app.servlet;

import app.base.Config;
import app.jsp.jsp__code;
import app.util.AESEncodeDecode;
import app.base.ExceptionStackMess;

import hdz.base.Function;
import hdz.base.HttpRequest;
import hdz.base.MyException;
import hdz.base.StringHelp;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class API_3_X extends HttpServlet 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Separator placed between the sections of each request's log: the header lines, request
	 * headers, body and response headers.
	 */
	private static final String line1 = "-------------------------------------------";
	private boolean InitOK = false;
	public void init()
	{
		InitOK = true;
		Print("api3x.do_init");
	}
	
	public void destroy() 
	{
		super.destroy();
	}
	
	/**
	 * Returns true for every request, so doGet and doPost always go on to ProcessRequest.
	 */
	private boolean CheckRequest(HttpServletRequest request, HttpServletResponse response)
	{
		return true;
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
	{
		if(CheckRequest(request,response)){ProcessRequest("GET", request, response);}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
	{
		if(CheckRequest(request,response)){ProcessRequest("POST", request, response);}
	}
    
	/********************************获取IP响应*******************************/
	private String getIpAddr(HttpServletRequest request) 
	{
    // Tries x-forwarded-for, then Proxy-Client-IP, then WL-Proxy-Client-IP, skipping any that is
    // missing, empty or "unknown", and falls back to the socket address; a comma-separated
    // x-forwarded-for chain is returned whole.
    String ip = request.getHeader("x-forwarded-for");
  
    if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip))
    	ip = request.getHeader("Proxy-Client-IP");
    
    if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip))
    	ip = request.getHeader("WL-Proxy-Client-IP");
    
    if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip))
    	ip = request.getRemoteAddr();
  
    return ip;
	}
	
	/**
	 * Blacklist and parameter checks each answer with a message and return before any upstream
	 * call; a failure during dispatch skips the database insert but still reaches the log file at
	 * the end.
	 */
	private void ProcessRequest(String method,HttpServletRequest request, HttpServletResponse response)
	{
		//先检测本次请求的IP
		String MAP_ClientIP = getIpAddr(request);
		
		// Blacklist lookups run only when db_record_enable is "1"; any positive count from
		// IsInBlackList stops the request with a warning.
		if( Config.db_record_enable.equalsIgnoreCase("1"))
		{
			// the address the call came from counts as well as the one its headers name
			int k = SqlHelp.IT().IsInBlackList( MAP_ClientIP);
			if( k==0 && !request.getRemoteAddr().equals(MAP_ClientIP)) k = SqlHelp.IT().IsInBlackList( request.getRemoteAddr());
			if(k>0){WriteMessage(request,response,null,"警告","你的ip已被记录在黑名单！");return ;}
		}
		
		//注意，就算没有开启数据库 也一样可以记录日志文件和日志对象！
		IpLog sb = new IpLog();
		
		
		
		// User-Agent is used when MAP_CLIENTID is absent, and this value is the one checked
		// against the client-id blacklist.
		String clientID = request.getHeader("MAP_CLIENTID");
		if(clientID == null) {clientID = request.getHeader("User-Agent");}			
		String queryString = request.getQueryString();
		// Both mapaction and requesturl must be in the raw query string; requesturl is URL-decoded
		// as UTF-8 only inside the try, so a decoding failure becomes an error message.
		if (queryString == null){WriteMessage(request,response,null,"Error","request.getQueryString() is null");return;}	
		String function = Function.GetParameter(queryString, "mapaction");
		if (function == null){WriteMessage(request,response,null,"alert","can not find mapaction in the url request");return;}
		String requestUrl = Function.GetParameter(queryString, "requesturl");
		if (requestUrl == null){WriteMessage(request,response,null,"alert","can not find requesturl in the url request");return;}
		if( clientID!=null && Config.InBlackList(clientID))
		{
			WriteMessage(request,response,null,"警告","the clientid[" + clientID + "] is in black list");
			return ;
		}
		HttpRequest web = null;
		
		try
		{
			requestUrl = Function.Url_Decode(requestUrl, "utf-8");
			// Records this request's time, client id, action and decoded URL on jsp__code.IT();
			// each request overwrites the values.
			jsp__code.IT().lastTime=Function.GetNowString(1);
			jsp__code.IT().MAP_CLIENTID = clientID;
			jsp__code.IT().mapAction=function;
			jsp__code.IT().requestURL=requestUrl;
			
			//检测此请求是否要记录至数据库 是则设置IpLog的记录字段 反之不设置
			if( SqlHelp.IT().IsNeedToRecord(requestUrl) ){sb.setClientType(clientID);sb.setDateTime(Function.GetNowString(3));sb.setRequestUrl(requestUrl);sb.setIp(getIpAddr(request));}
			// These header lines go into the log whether or not IsNeedToRecord picked this URL for
			// the database fields set above.
			sb.appendAll("==============================================\r\n");
			sb.appendAll("Method:"+method+"\r\n");
			sb.appendAll("MAPAction:"+function+"\r\n");
			sb.appendAll("RequestUrl:"+requestUrl+"\r\n");
			sb.appendAll(line1 + "\r\n");
			// The upstream request is created inside the try and disposed after it, so a dispatch
			// failure still reaches the Dispose call.
			web= new HttpRequest(requestUrl);
			web.SetRequestHeader("MAP_ClientIP", MAP_ClientIP); //转发客户端IP
			// getpage, GetText, getmuil and checknews also decode and log the response body;
			// GetData and getimage log only its size. Names match ignoring case, and any other
			// value throws, which the catch turns into a message.
			if( function.equalsIgnoreCase("getpage") ){ GetText(request,response,web,sb); }
			else if( function.equalsIgnoreCase("GetData") ){ GetData(request,response,web,sb); }
			else if( function.equalsIgnoreCase("getimage") ){ GetData(request,response,web,sb); }
			else if( function.equalsIgnoreCase("GetText") ) { GetText(request,response,web,sb); }
			else if( function.equalsIgnoreCase("getmuil") )	{ GetText(request,response,web,sb); }
			else if( function.equalsIgnoreCase("checknews") ){ GetText(request,response,web,sb); }
			else{ throw new MyException(1, "not support mapaction:" + function );	}
			// Insertion happens only when recording is on, IsNeedToRecord accepts the URL and
			// nothing threw before this point.
			if( Config.db_record_enable.equalsIgnoreCase("1") && SqlHelp.IT().IsNeedToRecord(requestUrl) )
			{
				SqlHelp.IT().Insert(sb);	
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			try 
			{
				// The exception text is XML-encoded because WriteMessage puts it inside a quoted
				// attribute; the full stack trace is appended to the log below.
				WriteMessage(request,response,null,"提示",Function.Xml_Encode(ex.toString()));
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			sb.appendAll("异常信息：" + ExceptionStackMess.getStackMessage(ex) + "\r\n");
		}
		if( web!=null)web.Dispose(1);
		
		try
		{
			// log_action_flags is matched as a substring: with flags "GETPAGE,GETDATA" and action
			// getdata, indexOf finds "GETDATA" and the shown log is kept for this client id.
			if( Config.log_forEachClient_enable.equalsIgnoreCase("1") && Config.log_action_flags.toUpperCase().indexOf( function.toUpperCase() )>=0)
			{
				jsp__code.IT().SetLastResponseXML( clientID, sb.LogToShow.toString() );
			}
			jsp__code.IT().responseXML=sb.LogToShow.toString();//responseXML
			// WriteLog masks oldpwd and newpwd values before the written log reaches the file.
			WriteLog(function,sb.LogToWrite.toString());//写入日志文件 此日志文件是以个请求为单位 写日志文件的。
		}
		catch(Exception ex){ex.printStackTrace();}
	}
		
	/************************************************************数据传输管道 ------WriteToStream， 提示信息 ------WriteMessage， 核心处理过程************************************************************/
	//数据流传输管道
	private void WriteToStream(HttpServletRequest request,HttpServletResponse response,HttpRequest web,byte[] bs)
	{
		try
		{
			// Encryption is considered only when an upstream request exists; WriteMessage passes
			// null, so its messages are always plain. Mode "1" always encrypts, "2" follows the
			// client's MAP_DataEncoding header, "3" follows the upstream response's header, and
			// "0" or any other value leaves b1 false.
			boolean b1 = false;
			if( web != null )
			{
				if( Config.data_encoding_mode.equals("0") ) b1 = false;
				if( Config.data_encoding_mode.equals("1") ) b1 = true;
				else if( Config.data_encoding_mode.equals("2") ) b1 = "AES".equals( request.getHeader("MAP_DataEncoding") );
				else if( Config.data_encoding_mode.equals("3") ) b1 = "AES".equals( web.GetResponseHeaderItem("MAP_DataEncoding", null) );
			}
			if( b1 ) //是否对数据进行加密传输
			{
				String ClientID = request.getHeader("MAP_CLIENTID");
				byte[] key = Function.MD5_GetByteS( ClientID );///md5加密后才为16字节
				// bs now holds the AES form, keyed by the MD5 digest of the MAP_CLIENTID header,
				// so the Content-Length set below is the encrypted length.
				bs = AESEncodeDecode.AESEncode(bs, key);
				
				response.setHeader("MAP_DataEncoding", "AES");
			    response.setHeader("Content-type", "text/html");
			}
			
			response.setIntHeader("Content-Length" , bs.length); 
			ServletOutputStream outStream = response.getOutputStream(); 
			outStream.write(bs, 0, bs.length);  // 二进制输出，直接输出
			outStream.flush();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Write failures are only printed and logged; the caller is not told.
			WriteLog("WriteToStream",ex.getMessage());
		}
	}
	
	private void WriteMessage(HttpServletRequest request,HttpServletResponse response,HttpRequest web,String msgTitle, String msgText)
	{
		// Stores the text as the latest response on jsp__code.IT() and then sends it as one XML
		// element; for example, title alert and text x give <message type='error' title='alert'
		// text="x"/>.
		jsp__code.IT().responseXML=msgText;//responseXML
		try
		{
			StringBuffer sb = new StringBuffer(512);
			sb.append("<message type='error' title='");sb.append(msgTitle);sb.append("' text=\"");sb.append(msgText);sb.append("\"/>");
			WriteToStream(request,response,web,sb.toString().getBytes("utf-8"));	
		}
		catch(Exception ex){ex.printStackTrace();}
	}
	
	//核心处理过程-----begain_Web_Request
	private void begain_Web_Request(final HttpServletRequest request,final HttpServletResponse response,HttpRequest web,IpLog sb) throws Exception
	{
		// Uses the request's own HTTP method, not the name passed to ProcessRequest; every method
		// except GET is forwarded as POST.
		String method = request.getMethod();
		String temp_x = null;
		//请求头		
		int code =-1;
		// Only header names listed in request_headers_transfer are copied upstream. Each copied
		// header always reaches the shown log, and reaches the written log only when
		// log_requestHeaders_enable is "1".
		for (int i=0;i<Config.request_headers_transfer.size();i++)
		{
			String headName = (String)Config.request_headers_transfer.get(i); 		
			temp_x = request.getHeader(headName);
			if( temp_x!=null)
			{
				web.SetRequestHeader(headName,temp_x);
				if( Config.log_requestHeaders_enable.equalsIgnoreCase("1") ){ sb.appendWrite( headName +":"+temp_x+"\r\n");}
				sb.appendShow( headName +":"+temp_x+"\r\n");
			}
		}
		sb.appendAll(line1 + "\r\n");
		
		//请求体
		if(method.equalsIgnoreCase("GET"))
		{
			code = web.SendRequest(method, null);
			sb.appendAll("PostData:null\r\n");
		}
		else
		{
			// Picks one of three body paths by declared length. Zero sends an empty POST. Below
			// 102400 bytes, including -1 for unknown length, the body is buffered, checked and
			// possibly decrypted. Larger bodies are streamed on in pieces without check,
			// decryption or body logging.
			int contentLenth = request.getContentLength();
			if( contentLenth==0 ) 
			{ sb.appendAll("PostData:null\r\n");//NULL
				code = web.SendRequest("POST", null);}
			else if( contentLenth < 1024*100 )//Post or Put  contentLenth < 1024*100
			{
				ServletInputStream inStream = request.getInputStream();
				byte[] data0 = HelpServlet.IT().ReadFormStream(inStream, contentLenth<0 ? Integer.MAX_VALUE : contentLenth);//-1: chunked, read to the end
				
				//如果此时需要对原生数据进行改造
				boolean check = false;
				// Mode "0" or an unknown value skips the check, "1" always checks, and "2" checks
				// only when the client sent MAP_CheckKey.
				if (Config.data_check_mode.equalsIgnoreCase("0")){ check = false;}
				else if (Config.data_check_mode.equalsIgnoreCase("1")) { check = true; }
				else if (Config.data_check_mode.equalsIgnoreCase("2") && request.getHeader("MAP_CheckKey") != null) { check = true; }
				
				if (check) 
				{
					// 1：取出校验码的串，并且转换为byte []数组(这一步可提前做在构造函数中!)
					byte[] checkKeyEnd = Config.data_check_key.getBytes();
					
					// 2：合并第一步的所有byte[] 最终形成一个byte[]
					byte[] nData = new byte[data0.length + checkKeyEnd.length];
					System.arraycopy(data0, 0, nData, 0, data0.length);//原数据
					System.arraycopy(checkKeyEnd, 0, nData, data0.length, checkKeyEnd.length);//追加上校验码的值
														
					// 3：以下就是验证数据与新数据的md5值对比
					String checkKey1 = request.getHeader("MAP_CheckKey");
					// The check runs on the raw bytes before decryption. The header must equal,
					// ignoring case, the MD5 of the body as received followed by data_check_key;
					// for example, body "ab" with key "k" hashes the bytes "abk".
					String checkKey2 = Function.MD5_GetString(nData);
					
					// Dumps both byte arrays to standard output, one number per byte.
					Print("\n原生数据：[");for (int k = 0; k < data0.length; k++) { System.out.print(data0[k] + ","); }Print("]\n");
					Print("\n添加数据：[");for (int k = 0; k < nData.length; k++) { System.out.print(nData[k] + ",");}Print("]\n");

					if( checkKey1==null || checkKey2==null ){Print(checkKey1+"\n"+checkKey2);throw new Exception("未能通过数据效验");}
					if( !checkKey2.equalsIgnoreCase(checkKey1) ){Print(checkKey1+"\n"+checkKey2);throw new Exception("未能通过数据效验");}
				}	
				
				//对POST原数据进行解密
				byte[] data2 = data0;
				// Decryption comes after the check and uses the same MD5-of-client-id key as
				// WriteToStream, so logging and forwarding below see the plain bytes.
				if( "AES".equals( request.getHeader("MAP_DataEncoding") ) )//是否对POST数据进行了加密
				{
					String cid = request.getHeader("MAP_CLIENTID");
					byte[] AesKey = Function.MD5_GetByteS(cid);
					data2=AESEncodeDecode.AESDecode(data0,AesKey);
					Print("POST数据解密结果：");
					Print(new String(data2,"utf-8"));
					sb.appendAll("MAP_DataEncoding:AES\r\n");	
				}

				String post_str = new String(data2,"utf-8");
				if( Config.log_requestBody_enable.equalsIgnoreCase("1") )
				{
					sb.appendWrite( "PostData:"+post_str+"\r\n");
				}
				sb.setPostParam( post_str );//这个post_str是去除了AES之后的
				sb.appendShow( "PostData:"+post_str+"\r\n");
				
				//追加配置中设定的请求头
				if( Config.request_headers_set!=null)
				{
					Set setList = Config.request_headers_set.keySet();
					if(setList!=null)
					{
						Iterator setList_iterator = setList.iterator();
					  while(setList_iterator!=null && setList_iterator.hasNext())
					  {
					  	String key = (String) setList_iterator.next();
				    	String value = (String)Config.request_headers_set.get(key);
				    	web.SetRequestHeader(key,value);
					  }
					}
				}
				
				// The decrypted bytes, not the received ones, go upstream.
				code = web.SendRequest("POST", data2);
				inStream.close();
			}
			else if( contentLenth < Integer.MAX_VALUE )//太大了 需要分次读取再发送出去
			{
				byte[] byteSend = null;
				int hasPostLength = 0;
				ServletInputStream inStream = request.getInputStream();
				// The full length is announced up front, then pieces are forwarded until the count
				// of bytes passed on reaches contentLenth.
				web.BegainRequest("POST", contentLenth);
				while( hasPostLength < contentLenth )
				{
					byteSend = HelpServlet.IT().ReadFormStream(inStream, 1024);
					web.ContinueRequest(byteSend); hasPostLength += byteSend.length;
				}
				code = web.EndRequest();
			}
		}
		sb.appendAll(line1 + "\r\n");
		
		//应答头
		response.setStatus(code);
		
		for (int i=0;i<Config.response_headers_transfer.size();i++)
		{
			String headName = (String)Config.response_headers_transfer.get(i);
			temp_x = web.GetResponseHeaderItem(headName, null);
			if( temp_x!=null)
			{
				response.setHeader(headName,temp_x);
				if( Config.log_responseHeaders_enable.equalsIgnoreCase("1") ){ sb.appendWrite( headName +":"+temp_x+"\r\n");}
				sb.appendShow( headName +":"+temp_x+"\r\n");
			}
		}
		sb.appendAll(line1 + "\r\n");
	}

	/******************************************************
	 * 日志（隐藏密码参数）
	 ******************************************************/

	private void WriteLog(String title,String msg)
	{
		// Masks the value after &oldpwd= up to the next & or the end: "a=1&oldpwd=xyz&b=2" becomes
		// "a=1&oldpwd=******&b=2". replace changes every occurrence of that value in the message.
		if(msg!=null && msg.indexOf("&oldpwd")>=0)
		{
			int k0 = msg.indexOf("&oldpwd=", 0) + "&oldpwd=".length();
			int k1 = msg.indexOf("&", k0);
			if(k1<0) k1 = msg.length();
			String oldpwd = msg.substring(k0, k1);
			msg = msg.replace(oldpwd, "******");
		}
		// Same masking for &newpwd=, applied to the already masked text.
		if(msg!=null && msg.indexOf("&newpwd")>=0)
		{
			int k0 = msg.indexOf("&newpwd=",0)+"&newpwd=".length();
			int k1 = msg.indexOf("&",k0);
			if(k1<0) k1 = msg.length();
			String oldpwd = msg.substring(k0,k1);
			msg = msg.replace(oldpwd, "******");
		}
		Config.LogIT.Info(title, msg);
	}

	/**************************************************************** 针对各种不同的请求对象！执行不同的核心处理过程 ****************************************************************/	
	private void GetText(HttpServletRequest request,HttpServletResponse response,HttpRequest web,IpLog sb) throws Exception
	{
		// Must run first, since it sends the upstream request whose data and StatusCode are read
		// below.
		begain_Web_Request(request,response,web,sb);
		byte[] data_2 = web.GetResponseData();
		sb.EndTime=new Date();
		// Sets the status again from web.StatusCode, after the one begain_Web_Request set from
		// SendRequest's return value.
		response.setStatus(web.StatusCode);
		WriteToStream(request,response,web,data_2);
		// data_2 still refers to the bytes from before any encryption in WriteToStream, so the
		// logs hold plain text. The shown log always gets it; the written log and return message
		// get it only when log_responseBody_enable is "1".
		String xmlContent = new String(data_2,0,data_2.length,"utf-8");
		if( Config.log_responseBody_enable.equalsIgnoreCase("1") )
		{
			sb.appendWrite("\r\n"+line1);
			sb.appendWrite("\r\n"+xmlContent);
			sb.setReturnMessage( xmlContent );
		}
		sb.appendShow(xmlContent);
	}
	
	private void GetData(HttpServletRequest request,HttpServletResponse response,HttpRequest web,IpLog sb) throws Exception
	{
		// Same flow as GetText, but the status stays as begain_Web_Request set it and only the
		// size is logged; for example, a 2048-byte body logs "GetData,dataSize=2048".
		begain_Web_Request(request,response,web,sb);
		byte[] data_2 = web.GetResponseData();
		sb.EndTime=new Date();
		WriteToStream(request,response,web,data_2);
		if( Config.log_responseBody_enable.equalsIgnoreCase("1") )
		{
			//二进制数据只记录大小
			sb.setReturnMessage( "GetData数据,dataSize="+data_2.length );
			sb.appendWrite("GetData,dataSize="+data_2.length);
		}
		sb.appendShow("GetData,dataSize="+data_2.length);
	}
	
	//图片生成
	public static boolean CreateThumbnail(InputStream inStream,String size,OutputStream outStream) throws Exception
	{
		// Integer.MIN_VALUE marks a missing dimension. size must split into exactly two parts, so
		// "400" alone leaves both unset and keeps the original scale.
		int w = Integer.MIN_VALUE;
		int h = Integer.MIN_VALUE;
		String[] ss = size.split(",");
		if(ss.length==2){w=StringHelp.ToInt32(ss[0], Integer.MIN_VALUE);h=StringHelp.ToInt32(ss[1],Integer.MIN_VALUE);}
		
		//ext : 文件类型
		String ext="png";
		//Ratio_w:宽度缩放比例 Ratio_h:高度缩放比例
		double Ratio_w=1.0d,Ratio_h=1.0d;
		BufferedImage Bi = ImageIO.read(inStream);

	  // With both dimensions set, each axis scales on its own; with one set, the aspect ratio is
	  // kept. For an 800x600 image, "400,300" gives 0.5 and 0.5, and width 200 with height unset
	  // gives 0.25 for both, so 200x150.
	  if( w!=Integer.MIN_VALUE && h!=Integer.MIN_VALUE )
	  {
			Ratio_w = (double)w/Bi.getWidth();
			Ratio_h = (double)h/Bi.getHeight();
	  }
	  else if( w!=Integer.MIN_VALUE && h==Integer.MIN_VALUE )
	  {
			Ratio_w = (double)w /Bi.getWidth();
		  Ratio_h = Ratio_w;		    
	  }
	  else if( w==Integer.MIN_VALUE && h!=Integer.MIN_VALUE )
	  {
	    Ratio_h = (double)h/Bi.getHeight();
	  	Ratio_w = Ratio_h;	  		
	  }

		AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(Ratio_w, Ratio_h), null);  
		BufferedImage Itemp = op.filter(Bi, null); 
		try  
		{  
	    // Output is always PNG whatever the input format; a write error is rethrown with its
	    // message.
	    ImageIO.write(Itemp, ext, outStream);  
		} 
		catch (Exception ex) 
		{  
			throw  new Exception(" ImageIo.write error in CreatThum.: " + ex.getMessage());
		}
		return true;
	}

	private void Print(String str){ System.out.println(str);} 
}
