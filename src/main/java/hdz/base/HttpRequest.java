package hdz.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * 用于HTTP(S)通信的类
 * */
public class HttpRequest
{	
	private HttpURLConnection netRef=null;
	/**
	 * 服务器响应的HTTP状态码，值为-1时，表示服务器尚未响应请求 <br/>
	 * 若要从服务器获取响应内容，请访问以下方法： 
	 * ReadResponseDataAndWrite(OutputStream outStream) <br/>
	 * 或 GetResponseData() <br/>
	 * */
	public int StatusCode=-1;
	/**
	 * 服务器响应数据长度<br/> 
	 * */
	public int ResponseContentLength=0;
	/**
	 * 辅助键值对<br/>
	 * */
	public Map DataMap;
	/**
	 * 请求的URL
	 * */
	public String RequestURL=null;
	
	/**
	 * 当创建此类的一个新实例时，将指定将要建立连接的目标URL
	 * @param httpUrl 将要建立连接的目标URL。基目录用 / 字符来指定
	 * */
	public HttpRequest(String httpUrl) throws Exception{
		// This is a static default, so it affects every URLConnection created afterwards in the
		// JVM.
		URLConnection.setDefaultAllowUserInteraction(false);
	
		RequestURL=httpUrl;
		netRef=createConnection(httpUrl);
		netRef.setDoInput(true);
		netRef.setDoOutput(true);
		DataMap=new HashMap(2);
	}
	   /**
     * 设置请求头<br/>
     * 提示：在提交请求数据之前，设置的请求头才有效<br/>
     * */
    public void SetRequestHeader(String key,String value){
    	// Request headers must be set before the connection is made; HttpURLConnection throws
    	// IllegalStateException afterwards.
    	netRef.setRequestProperty(key, value);
    }
    /**
	 * 读取请求头
	 * @param key 请求头键名
	 * @param defValue 获取不到时的默认值
	 * @return 请求头键值
	 * */
	public String GetRequestHeader(String key,String defValue){
		String v=netRef.getRequestProperty(key);
		if(v!=null){
			return v;
		}
		return defValue;
	}   
    /**
     * 提交GET、POST等多种方式的请求，并读取服务器响应，返回服务器响应状态码<br/>
     * 提示：提交之前请设置HttpRequest各请求头属性 <br/>
     * @param method 请求方法，GET or POST
     * @param postData POST 提交的数据
     * @return 服务器响应状态码 <br/>
     * */
    public int SendRequest(String method,byte[] postData)throws Exception{
    	int r=0;
    	// Only POST with data sends a body; any other method sends none, even if postData is
    	// given.
    	if(method.equalsIgnoreCase("POST") && postData!=null){
    		ByteArrayInputStream inStream=new ByteArrayInputStream(postData);
    		r=SendRequest_ByPostStream(method, inStream, postData.length);
    		inStream.close();
    	}else{
    		r=SendRequest_ByPostStream(method, null,0);
    	}
    	return r;
	}
    /**
     * 
     * 提交GET、POST等多种方式的请求，并读取服务器响应，返回服务器响应状态码<br/>
     * 提示：提交之前请设置HttpRequest各请求头属性 <br/>
     * @param method 请求方法，GET or POST
     * @param postFilePath  POST 提交的文件
     * @return 服务器响应状态码 <br/>
     * */
	public int SendRequest_ByPostFile(String method,String postFilePath)throws Exception{
		int r=0;
		FileInputStream inStream=new FileInputStream(postFilePath);
		try{
			// For a FileInputStream, available() gives the bytes left in the file and is used as
			// the Content-Length. The stream is closed even if sending fails.
			r=SendRequest_ByPostStream(method, inStream,inStream.available());
		}finally{
			inStream.close();
		}
		return r;
	}
    /**
     * 提交GET、POST等多种方式的请求，并读取服务器响应，返回服务器响应状态码<br/>
     * 提示：提交之前请设置HttpRequest各请求头属性 <br/>
     * @param method 请求方法, GET or POST
     * @param inStream POST 提交的数据流 
     * @param contentLength  POST 提交的数据流的长度
     * @return 服务器响应状态码 <br/>
     * */
	public int SendRequest_ByPostStream(String method,InputStream inStream,int contentLength)throws Exception{
		netRef.setRequestMethod(method);
		netRef.setRequestProperty("Accept-Encoding","");
		
        // The form content type is used only when the caller has not set a Content-Type.
        if(GetRequestHeaderItem("Content-Type",null)==null){
        	SetRequestHeader("Content-Type", "application/x-www-form-urlencoded");
        }
		
		if(method.equalsIgnoreCase("POST") && inStream!=null){
			SetRequestHeader("CONTENT-LENGTH",String.valueOf(contentLength));
		}
		// Headers are fixed from here on, so everything above must happen before connect().
		netRef.connect();
		// 传递POST数据的通道
		if(inStream!=null){
			outStream=netRef.getOutputStream();
		
			int n,sent=0;
			byte[] buffer = new byte[1024];
			// Copies in 1024-byte blocks until at least contentLength bytes are written or the
			// stream ends, whichever comes first.
			while (sent<contentLength) {
				n = inStream.read(buffer, 0, 1024);
				if (n == -1) {
					break;
				}
				outStream.write(buffer, 0, n);
				sent += n;
			}
			outStream.close();
		}
			
	    // Blocks until the response headers arrive. getContentLength() is -1 when the server gives
	    // no length.
	    StatusCode=netRef.getResponseCode();
	    ResponseContentLength=netRef.getContentLength();
	    
	    return StatusCode;
	}
	
	private OutputStream outStream=null;
	/**
	 * 开始提交数据<br/>
	 * 提示：提交之前请设置HttpRequest各请求头属性之后，调用此方法。 <br/>
	 * @param method 请求方法,本方法对 GET 请求无效
	 * @param content_length  POST 提交的数据的长度
	 * */
	public void BegainRequest(String method,int content_length)throws Exception{
		// Content-Length must be set before getOutputStream(), which connects. Without POST and a
		// positive length no stream is opened, and ContinueRequest then writes nothing.
		if(method.equalsIgnoreCase("POST") && content_length>0){
			SetRequestHeader("CONTENT-LENGTH",String.valueOf(content_length));
			outStream=netRef.getOutputStream();
		}
	}
	/**
	 * 提交部分post数据<br/> 
	 * 提示：<br/>
	 * 1.调用BegainRequest方法之后，根据实际POST数据的长度，分几次调用此方法，按POST数据顺序提交出去<br/> 
	 * 2.请注意提交的post数据的总长度，请与BegainRequest中的 content_length 参数一致。<br/> 
	 * @param partPostData 要POST出去的部分数据 
	 * */
	public void ContinueRequest(byte[] partPostData)throws Exception{
		if(outStream!=null && partPostData!=null){
			outStream.write(partPostData, 0, partPostData.length);
		}
	}
	/**
	 * 表示POST数据提交完毕，读取响应头，等待读取服务器响应内容<br/> 
	 * 提示：ContinueRequest 方法提交数据结束之后，调用此方法，返回http响应状态码<br/> 
	 * 若要从服务器获取响应内容，请访问以下方法：<br/> 
	 * ReadResponseDataAndWrite(OutputStream outStream) <br/> 
	 * 或 GetResponseData() <br/> 
	 * @return 服务器响应状态码 
	 * */
	public int EndRequest()throws Exception{
		 // Reading the response code finishes sending the request and waits for the response
		 // headers.
		 StatusCode=netRef.getResponseCode();
		 ResponseContentLength=netRef.getContentLength();
		 return StatusCode;
	}
	/**
	 * 读取服务器的响应状态码<br/>
	 * @return Http状态码
	 * */
	public int GetResponseCode(){
		return StatusCode;
	}
	
	/**
	 * 读取服务器响应内容，并写入到 输出流 中 <br/>
	 * 提示：提交请求成功之后，才可调用此方法<br/> 
	 * @param outStream 目标输出流 
	 * */
	public void ReadResponseDataAndWrite(OutputStream outStream)throws Exception{
		readResponseDataAndWriteOut(netRef,outStream);
	}
	
    /**
     * 读取服务器响应头列表<br/>
     * @return 响应头列表<br/>
     * */
    public Set GetResponseHeaderSet(){
    	// HttpURLConnection includes a null key for the status line in this set.
    	return netRef.getHeaderFields().keySet();
    }
	/**
	 * 读取服务器响应的全部数据 <br/>
	 * 提示：提交请求成功之后，才可调用此方法<br/> 
	 * @return 字节数组 
	 * */
	public byte[] GetResponseData()throws Exception{
		return readResponseData(netRef);
	}
	/**
	 * 读取服务器响应的文本数据 <br/>
	 * @param encoding 文本数据的编码 
	 * @return 字符串<br/>
	 * */
	public String GetResponseText(String encoding)throws Exception{
		byte[] data=readResponseData(netRef);
		
		if(data!=null)
			return new String(data,0,data.length,encoding);
		else
			return null;
	}
	
    /**
     * 获取已设置的请求头值<br/>
     * @param key 键名 
     * @return 键值<br/>
     * */
	public String GetRequestHeaderItem(String key,String defValue){
		String rData=null;
	    // getRequestProperties() throws IllegalStateException once connected, so this is only
	    // usable before the request is sent.
	    Map<String,List<String>> requestHeaders=netRef.getRequestProperties();
		if(requestHeaders!=null && requestHeaders.containsKey(key)){
			List<String> oneHeader=requestHeaders.get(key);
			if(oneHeader!=null && oneHeader.size()==1){
				rData=oneHeader.get(0);
			}else if(oneHeader!=null && oneHeader.size()>1){
				// Multiple values are joined with a ';' after each, e.g. ["a","b"] gives "a;b;".
				// An empty value list gives null rather than defValue.
				rData="";
        		for(int i=0;i<oneHeader.size();i++){
        			String str=oneHeader.get(i);
        			rData+=str+";";
        		}
        	}else{
        		return rData;
        	}
		}else{
			return defValue;
		}
		return rData;
	}
    /**
     * 获取响应头值<br/>
     * 注意：在提交请求之后，才有效<br/>
     * @param key 键名 
     * @return 键值<br/>
     * */
	public String GetResponseHeaderItem(String key,String defValue){
		String rData=null;
	    Map tHeaders=netRef.getHeaderFields();
		if(tHeaders!=null && tHeaders.containsKey(key)){
			List oneHeader=(List)tHeaders.get(key);
			if(oneHeader!=null && oneHeader.size()==1){
				rData=(String)oneHeader.get(0);
			}else if(oneHeader!=null && oneHeader.size()>1){
				// Same joining as for request headers; an absent key gives defValue.
				rData="";
        		for(int i=0;i<oneHeader.size();i++){
        			String str=(String)oneHeader.get(i);
        			rData+=str+";";
        		}
        	}else{
        		return rData;
        	}
		}else{
			return defValue;
		}
		return rData;
	}
	/**
	 * 释放当前类资源，关闭连接 <br/>
	 * @param flag 保留参数
	 * */
	public void Dispose(int flag){
		if(netRef!=null){
			netRef.disconnect();
			netRef=null;
		}
		if(DataMap!=null){
			DataMap.clear();
			DataMap=null;
		}
	}
	
	/* 静态同步方法 */
	
	private static HttpURLConnection createConnection(String httpUrl)throws Exception{
		return (HttpURLConnection)new URL(httpUrl).openConnection();
	}
	
	/**
	 * 提交POST方式的请求数据，并获取服务器响应的状态码 <br/>
	 * @param net 建立好连接的 HttpURLConnection 对象
	 * @param method 请求方法，GET或POST（大小写无关）
	 * @param postData POST提交的数据
	 * @return 服务器响应的Http状态码
	 * */
	public static int writeRequestData(HttpURLConnection net,String method,byte[] postData) throws Exception{
		int code=0;
		// The body is written only when postData is non-empty; the response code below sends the
		// request either way.
		if(postData!=null && postData.length>0){
			OutputStream out = net.getOutputStream();
			out.write(postData, 0, postData.length);
			out.flush();
			out.close();
		}
		
		code=net.getResponseCode();
		return code;
	}
	
	private static void readResponseDataAndWriteOut(HttpURLConnection net,OutputStream out)throws Exception{
		// HttpURLConnection throws IOException here for error statuses (400 and above).
		InputStream in = net.getInputStream();
		int count=0;
		byte[] buffer = new byte[1024];
		int allLength=net.getContentLength();
		String cEncoding=net.getContentEncoding();
		int hasLength=0;
		
		String chunkedEncoding=net.getHeaderField("Transfer-Encoding");
		// Gzip bodies are decompressed before writing, so hasLength counts decompressed bytes.
		if(cEncoding!=null && cEncoding.equalsIgnoreCase("gzip")){
			GZIPInputStream gInStream=new GZIPInputStream(in);
			while (true) {
				count = gInStream.read(buffer, 0, 1024);
				if (count == -1) {
					gInStream.close();
                    break;
                }
                out.write(buffer, 0, count);
                hasLength+=count;
            }
		}else if(chunkedEncoding!=null && chunkedEncoding.equalsIgnoreCase("chunked")){
			// HttpURLConnection already removes the chunk framing, so this just reads to the end
			// of the stream.
			byte[] bufferB = new byte[1024];
			int length = -1;
			while ((length = in.read(bufferB)) != -1)
			{
				out.write(bufferB, 0, length);
			}

		}else{
			// allLength is -1 when the server names no length and ends the body by closing
			while (allLength<0 || hasLength<allLength) {
				count  = in.read(buffer, 0, 1024);
				if (count == -1) {
                    break;
                }
                out.write(buffer, 0, count);
                hasLength+=count;
            }
		}
		// Only the response stream is closed; the target stream stays open for the caller.
		in.close();
	}
	
	/**
	 * 从服务器读取响应数据<br/>
	 * @param net 建立好连接的 HttpURLConnection 连接对象<br/>
	 * @return 服务器响应数据的字节数组<br/>
	 * */
	public static byte[] readResponseData(HttpURLConnection net)throws Exception{
		
		// Holds the whole response body in memory.
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		readResponseDataAndWriteOut(net,out);
		out.close();
		
		return out.toByteArray();
	}

	
}
