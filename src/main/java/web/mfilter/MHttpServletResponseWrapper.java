/*
 * Captures everything a forwarded target writes, through getWriter or getOutputStream, into an
 * MServletOutputStream held by the wrapper rather than into the real response. The filter can then
 * read it back as bytes or as UTF-8 text. The writer always encodes UTF-8 and does not flush
 * itself, so both read methods flush it first.
 */
package web.mfilter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class MHttpServletResponseWrapper extends HttpServletResponseWrapper
{
	PrintWriter pWriter=null; 
	MServletOutputStream outStream=null;
	private HttpServletResponse response=null;
	public MHttpServletResponseWrapper(HttpServletResponse response)
	{
		super(response);
		this.outStream = new MServletOutputStream( );
		this.pWriter=new PrintWriter(new OutputStreamWriter(this.outStream,StandardCharsets.UTF_8),false);
		this.response=response;
	}
	String contentType=null;
	/**
	 * Returns only what was passed to setContentType; null if the target never called it.
	 */
	public String getContentType()
	{
		return contentType;
	}
	public void setContentType(String type)
	{
		this.contentType=type;
		super.setContentType(type);
	}
	public PrintWriter getWriter() throws IOException 
   {
	    return this.pWriter;
   }
	public ServletOutputStream getOutputStream() throws IOException 
   {
	  return this.outStream;
   }
	public void flushBuffer() throws IOException
	 {
       this.outStream.flush();
       this.pWriter.flush();
	 }
	public byte[] GetResponseData()
	{
	   this.pWriter.flush();
	   return this.outStream.myData.toByteArray();
	}
	public String GetResponseTextForUTF8()
	{
	   String rsTxt=null;
	   try {
		this.flushBuffer();
	   } catch (IOException e) {
		e.printStackTrace();
	   }
	   // The bytes are read after flushing, so text still held by the writer is included.
	   byte[] dd=this.outStream.myData.toByteArray();
	   try{
	   rsTxt=new String(dd,0,dd.length,StandardCharsets.UTF_8);
	   }catch(Exception ex){ex.printStackTrace();}
	   return rsTxt;
	}
}
