/*
 * Wraps a request so the filter can replace its body, force its method and add headers before
 * forwarding. A replaced body is kept as bytes for getInputStream and also split into name=value
 * pairs joined by &. Those pairs back getParameter, getAttribute and getParameterMap whenever the
 * original request has no value of its own. Added headers likewise fill in only names that the
 * original request lacks.
 */
package web.mfilter;

import hdz.base.Function;
import hdz.base.StringHelp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * http请求包装,需要添加参数和添加HEADER头
 */
public class MHttpServletRequestWrapper extends HttpServletRequestWrapper
{
	byte[]  mPostData=null;
	String mPostDataStr=null;
	HashMap mHeaders=null;
	HashMap mPostDataMap=null;
	String mPostDataStrArray[]=null;
	String mMethod=null;//未调用SetMethod时用原请求的方法
	/**
	 * Values are URL-decoded and names are not; a later duplicate overwrites an earlier one, so
	 * a=1&a=2 yields a=2. Passing null restores the original input stream but keeps fields parsed
	 * earlier.
	 */
	public void SetPostData(byte[]  postData)
	{
		this.mPostData=postData;
		if(mPostData!=null)
		{
			try {
				mPostDataStr=new String(mPostData,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(mPostDataStr!=null)
			{
				mPostDataStrArray=StringHelp.SplitToArray(mPostDataStr, "&");
				if(mPostDataStrArray!=null)
				{
					for(int i=0;i<mPostDataStrArray.length;i++)
					{
						String[] itemArry=StringHelp.SplitToArray(mPostDataStrArray[i], "=");
						if(itemArry.length>=2)
						{
							String v=itemArry[1];
							if(!"".equals(v) && v!=null)
							{
								try {
									v=Function.Url_Decode(v,"utf-8");
								} catch (Exception e) {
									e.printStackTrace();
								}
							};
							mPostDataMap.put(itemArry[0],v);
						}
					}
				}
			}
		}
		
	}
	public void SetHeader(String name,String value)
	{
		this.mHeaders.put(name,value);
	}
	public MHttpServletRequestWrapper(HttpServletRequest request)
	{
		super(request);
		 // Both maps must exist before SetHeader or SetPostData runs; nothing else creates them.
		 this.mHeaders= new HashMap(2);
		 this.mPostDataMap= new HashMap();
	}
	@Override
	public ServletInputStream getInputStream() throws IOException
	{
		if(mPostData==null)
	 	{
			return super.getInputStream();
	 	}
		else
		{
			MServletInputStream inputStream=new MServletInputStream(mPostData);
			return inputStream;
		}
	}
	@Override
	public String getParameter(String name)
	{
		String value=super.getParameter(name);
		if(value==null)
		{
			value=(String)mPostDataMap.get(name);
		}
		// Every lookup is printed to standard output, unconditionally.
		System.out.println("name:"+name+"  value:"+value);
	    return value;
	}
	@Override
	public Object getAttribute(String name)
	{
		Object value=super.getAttribute(name);
		System.out.println("getAttributeOldName:"+name+"  value:"+value);
		if(value==null)
		{
			if(mPostDataMap.containsKey(name))
			{
				value=mPostDataMap.get(name);
			}
			else
			{
				value=null;
			}
			
		}
		System.out.println("getAttributeNewName:"+name+"  value:"+value);
		return value;
	}
	/** 将查询串中的参数（URL解码后）并入POST参数表后返回 */
 	public Map getParameterMap()
	{
		 // Each call merges query-string pairs into the body field map, replacing body values of
		 // the same name, and that change also affects later getParameter and getAttribute
		 // fallbacks; pairs without exactly one =, such as x=a=b, are skipped.
		 String queryString=super.getQueryString();
	     if(queryString!=null  && queryString.length()>=0)
	     {
	    	 String []val=queryString.split("&");
	    	 if(val!=null)
	    	 {
	    		 for(String v:val)
	    		 {
	    			 String []keys=v.split("=");
	    			 if(keys!=null && keys.length ==2)
	    			 {
	    				try { mPostDataMap.put(keys[0], Function.Url_Decode(keys[1],"utf-8")); } catch (Exception e) { e.printStackTrace(); }
	    			 }
	    		 }
	    	 }
	     }
	     //按servlet约定，每个值是String[]
	     Map r=new HashMap();
	     for(Object k:mPostDataMap.keySet()){ r.put(k, new String[]{(String)mPostDataMap.get(k)}); }
	     return r;
	 }
 	public String getHeader(String name)
	{
		String r=super.getHeader(name);
		if(r==null)
		{
			r=(String) this.mHeaders.get(name);
		}
		return r;
	}
 	public String getMethod()
	  {
	     if(mMethod!=null)
	     {return mMethod;}
	     return super.getMethod();
	  }
	  public void  SetMethod(String method)
	  {
	     mMethod=method;
	  }
	
}
