/*
 * Helper, reached through IT(), that reads request bodies into byte arrays and writes bytes or
 * UTF-8 text to a response. The request-based ReadFormStream reads by the content-length header.
 * When that yields nothing for a form post, it rebuilds the body from the parsed parameters. The
 * stream-based overload does the chunked reading, both for that method and for API_3_X.
 */
package app.servlet;

import hdz.base.Function;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HelpServlet
{
	private static HelpServlet _it = null;
	/**
	 * Creates the single instance on first call and returns the same one afterwards.
	 */
	public static HelpServlet IT()
	{
		if (_it == null)_it = new HelpServlet();
		return _it;
	}

	//读取请求体
	public byte[] ReadFormStream(HttpServletRequest request)
	{
		try
		{
			byte[] return_v = null;
			// getIntHeader gives -1 when content-length is absent, which the stream overload
			// treats as nothing to read, giving an empty array.
			int lenth = request.getIntHeader("content-length");
			String Content_Type = request.getContentType();// 媒体类型
			ServletInputStream inStream = request.getInputStream();
			return_v = ReadFormStream(inStream,lenth);
			if( return_v!=null && return_v.length>0){return return_v;}
			
			//请求体已被读取时，由表单参数重新拼出请求体，参数名和值按utf-8做URL编码
            if( Content_Type!=null && Content_Type.toLowerCase().startsWith("application/x-www-form-urlencoded") )
            {
            	ByteArrayOutputStream outStream = new ByteArrayOutputStream(1024);
            	byte[] bytes = null;
                Map headers = request.getParameterMap();
                Iterator headers_iterator = headers.keySet().iterator();
                while (headers_iterator != null && headers_iterator.hasNext())
        	    {
                	String key = (String) headers_iterator.next();
                	// Parameters with an empty name are skipped.
                	if(key.length()>0)
                	{
                		// Each pair starts with "&", so the result does too; for example, a=[1,2]
                		// and b=[x] give "&a=1&a=2&b=x", in the map's iteration order.
                		bytes = "&".getBytes("utf-8");outStream.write(bytes, 0, bytes.length);
                		String encodedKey = Function.Url_Encode(key, "utf-8");
                		bytes = encodedKey.getBytes("utf-8");outStream.write(bytes, 0, bytes.length);
                		bytes = "=".getBytes("utf-8");outStream.write(bytes, 0, bytes.length);
                		Object obj = headers.get(key);
                		String val = null;
                		if( obj instanceof String[] )
                		{
                			String[] str_s = (String[])obj;
                			val=Function.Url_Encode( str_s[0], "utf-8");
                			for(int i=1;i<str_s.length;i++){ val+="&"+encodedKey+"="+Function.Url_Encode(str_s[i], "utf-8"); }
                		}
                		else{ val = obj.toString();}
                		// Values that are not String[] are written via toString() without URL
                		// encoding.
                		bytes = val.getBytes("utf-8");outStream.write(bytes, 0, bytes.length);
                	}	
        	    }
                return outStream.toByteArray();
            }
            else return ReadFormStream(inStream,lenth);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	//读取请求体2
	public byte[] ReadFormStream(ServletInputStream inStream,int lenth)
	{
		try
		{
			ByteArrayOutputStream outStream = new ByteArrayOutputStream(1024);
			int canRead = -1;
			byte[] bufRead = new byte[1024];
			// Integer.MAX_VALUE means an unknown length, so reading goes on until the stream ends.
			if(lenth==Integer.MAX_VALUE)
			{
				while(true)
				{
					canRead=inStream.read(bufRead,0,bufRead.length);
					if(canRead>0){outStream.write(bufRead, 0, canRead);}
					else if(canRead==-1) break;
				}
			}
			else if(lenth>0)
			{
				// Reads in 1024-byte chunks until at least lenth bytes have arrived or the stream
				// ends; each read asks for a full buffer, so more than lenth can come back. Zero
				// or negative lenth gives an empty array, and any exception gives null.
				int kRead = 0;
				while( kRead < lenth )
				{
					canRead = inStream.read(bufRead,0,bufRead.length);//这里可能需要根据情况设置更小的读取
					if(canRead>0){outStream.write(bufRead, 0, canRead);kRead+=canRead;}else if(canRead==-1) break;
				}
			}
			return outStream.toByteArray();
		}
		catch (Exception ex){ex.printStackTrace();}
		return null;
	}
	
	/**
	 * Writes the bytes as given, without setting headers or flushing; failures are only printed.
	 */
	public void WriteToStream(HttpServletResponse response,byte[] bs)
	{
		try
		{
			ServletOutputStream outStream = response.getOutputStream(); 
			outStream.write(bs, 0, bs.length);  // 二进制输出，直接输出
		}
		catch(Exception ex){ex.printStackTrace();}
	}
	
	public void WriteToStream(HttpServletResponse response,String text)
	{
		try
		{
			byte[] bs = text.getBytes("utf-8");
			ServletOutputStream outStream = response.getOutputStream(); 
			outStream.write(bs, 0, bs.length);  // 二进制输出，直接输出
		}
		catch(Exception ex){ex.printStackTrace();}
	}	
}
