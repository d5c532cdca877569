/*
 * Static byte, text and compression helpers built on java.io streams. Reads come from a stream,
 * from a file, or from an HTTP GET or POST made through HttpRequest. Writes go to a stream or
 * replace a file. The text helpers wrap the byte helpers with a named charset, and the GZIP
 * helpers copy one stream into another through java.util.zip. Most byte and HTTP helpers pass
 * errors to Config.ThrowException and return null or false if that call returns, while the text
 * and GZIP helpers record errors with Config.SetLastError and return null or false.
 */
package hdz.base;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NetIO {
	/**
	 * 从文件流读取数据
	 * @param pStream  stream对象
	 * @param theLength  要读取的长度，为Integer.MAX_VALUE时读到流结束
	 * @return
	 * @throws Exception
	 */
	public static byte[] ReadBytes_FromStream(InputStream pStream,int theLength) throws Exception
	{
		// Returns null without reading when the stream is null or the length is zero or less.
		if(pStream==null || theLength<=0)return null;
		try{
			// Integer.MAX_VALUE means read to the end of the stream: chunks of up to 1024 bytes
			// are collected in a growing buffer until read returns -1.
			if(theLength ==Integer.MAX_VALUE ){
				ByteArrayOutputStream mm = new ByteArrayOutputStream(1024);
				byte[] buf=new byte[1024];
				int count=0;
				while(count !=-1){
					count=pStream.read(buf,0,1024);
					if(count== -1){
						break;
					}
					if(count >0){
						mm.write(buf,0,count);
					}
				}
				return mm.toByteArray();
			}
			byte[] buf=new byte[theLength];
			int count=0, off=0 ;
			// A single read may return fewer bytes than asked for, so the loop keeps reading into
			// the next free slot. For example, theLength 10 with reads of 4 and then 6 moves off
			// to 4 and then 10, and remaining to 6 and then 0.
			for(int remaining=theLength ; remaining >0 ; remaining-=count){
				count=pStream.read(buf,off,remaining);
				// Reaching the end of the stream before theLength bytes arrive is treated as an
				// error, not as a short array.
				if(count== -1){
					throw new MyException(1,"????[ReadBytes_FromStream(InputStream pStream, int theLength)]??theLength????pStream??????");
				}
				off+=count;
			}
			return buf;
		}catch(Exception ex){
			// Every failure here, including a stream that ends early, goes to
			// Config.ThrowException; null is returned only if that call returns.
			Config.ThrowException(ex,0);
			return null;
		}
	}
	/**
	 * 从文件读取指定长度字节串，长度为Integer.MAX_VALUE时一直读到文件结束
	 * @param filePath   文件全路径
	 * @param theLength   要读取的长度
	 * @return
	 * @throws Exception
	 */
	public static byte[] ReadBytes_FromFile(String filePath,int theLength) throws Exception
	{
		// The stream opened here is closed once ReadBytes_FromStream has read it.
		FileInputStream inFile=new FileInputStream(filePath);
		try{
			return ReadBytes_FromStream(inFile,theLength);
		}finally{
			inFile.close();
		}
	}
	/**
	 * 向文件流写入数据
	 * @param theStream
	 * @param theBytes
	 * @throws Exception
	 */
	public static boolean WriteBytes_ToStream(OutputStream theStream, byte[] theBytes) throws Exception
	{
		try{
			// Writes the whole array; flushing and closing the stream are left to the caller.
			theStream.write(theBytes,0,theBytes.length);
			return true;
		}catch(Exception ex){
			Config.ThrowException(ex,0);
			return false;
		}
	}

	/**
	 * 向文件路径写入字节数组
	 * @param FilePath  文件路径
	 * @param theBytes  要写入的字节数组
	 * @return
	 * @throws Exception
	 */
	public static boolean WriteBytes_ToFilePath(String FilePath,byte[] theBytes) throws Exception{
		FileOutputStream pFileStream=null;
		try{
			File fileIt=new File(FilePath);
			// Deleting and then recreating the file means it ends up holding exactly theBytes,
			// with nothing left over from a longer earlier file.
			if(fileIt.exists())fileIt.delete();
			fileIt.createNewFile();
			pFileStream=new FileOutputStream(fileIt);
			pFileStream.write(theBytes,0,theBytes.length);
			pFileStream.flush();
			return true;
		}catch(Exception ex){
			Config.ThrowException(ex,0);
			return false;
		}finally{
			// Closed in finally, so the handle is released on the failure path as well.
			if(pFileStream!=null)pFileStream.close();
		}
	}

	/**
	 * 用get的方式获取地址的内容
	 * @param webUrl
	 * @param QueryString
	 * @return
	 * @throws Exception
	 */
	public static byte[] GetResponseData_ByGet(String webUrl,String QueryString) throws Exception
	{
		byte[] return_v=null;
		// A '?' is added only when the URL has none, and QueryString is appended as is. So
		// 'host/p' with 'a=1' becomes 'host/p?a=1', and when the URL already has a query the
		// caller must supply the joining '&'.
		if(webUrl.indexOf('?') <0){
			webUrl=webUrl+"?";
		}
		if(QueryString!=null){
			webUrl=webUrl+QueryString;
		}
		HttpRequest request = null;
		try
		{
			request = new HttpRequest(webUrl);
			request.SendRequest("GET",null);
			return_v=request.GetResponseData();
		}
		catch (Exception ex)
		{
			Config.ThrowException(ex,0); return_v = null;
		}
		finally
		{
			// disposed on failure too, so the connection is closed
			if(request!=null)request.Dispose(1);
		}
		return return_v;
	}

	/**
	 * 用post的方式获取地址的内容
	 * @param webUrl
	 * @param PostData
	 * @return
	 * @throws Exception
	 */
	public static byte[] GetResponseData_ByPost(String webUrl,byte[] PostData) throws Exception
	{
		byte[] return_v=null;
		HttpRequest request = null;
		try
		{
			request = new HttpRequest(webUrl);
			// Same flow as the GET helper, except that PostData is sent as the request body and
			// the URL is left untouched.
			request.SendRequest("POST",PostData);
			return_v=request.GetResponseData();
		}
		catch (Exception ex)
		{
			Config.ThrowException(ex,0); return_v = null;
		}
		finally
		{
			if(request!=null)request.Dispose(1);
		}
		return return_v;
	}

	//文本文件读写
	//============================================================================
	/**
	 * 读取文件文本内容
	 * @param FullPath
	 * @param EncodingC
	 * @return
	 */
	public static String ReadText_FromFilePath(String FullPath,String EncodingC)
	{
		String return_v = "";
		try
		{
			// Reads the whole file through the byte helper and decodes it with the named charset.
			// Any failure, including a null byte array, is recorded and yields null rather than
			// the empty default.
			byte[] bs=ReadBytes_FromFile(FullPath,Integer.MAX_VALUE);
			return_v=new String(bs,0,bs.length,EncodingC);
		}catch (Exception ex)
		{
			Config.SetLastError(ex,1);  return null;
		}

		return return_v;
	}

	/**
	 * 写入文本文件
	 * @param FilePath
	 * @param textContent
	 * @param charsetName
	 * @return
	 */
	public static boolean WriteText_ToFilePath(String FilePath, String textContent, String charsetName){
		try{
			// An unknown charset fails here, before the file is touched.
			byte[] bs=textContent.getBytes(charsetName);
			return NetIO.WriteBytes_ToFilePath(FilePath, bs);
		}catch(Exception ex){
			Config.SetLastError(ex,1);
			return false;
		}
	}

	//编码解码
	//========================================================================================================
	/**
	 * 对输入流进行GZIP编码
	 * @param inStreamOfSrc
	 * @param outStreamOfGZIP
	 * @return
	 */
	public static boolean GZIP_Encode(InputStream inStreamOfSrc, OutputStream outStreamOfGZIP){
		try{
			GZIPOutputStream outStream=new GZIPOutputStream(outStreamOfGZIP);
			byte[] buf=new byte[1024];
			int len=0;
			// Copies in 1024-byte chunks until read returns 0 or -1.
			while((len=inStreamOfSrc.read(buf)) >0){
				outStream.write(buf,0,len);
			}
			// On success both streams are closed, the output through the GZIP wrapper, so nothing
			// more can be written to outStreamOfGZIP; finish writes the GZIP trailer before that.
			inStreamOfSrc.close();
			outStream.finish();
			outStream.close();
			return true;
		}catch(Exception ex){
			Config.SetLastError(ex,1);
			return false;
		}
	}
	/**
	 * 对GZIP输入流解码
	 * @param inStreamOfGIP
	 * @param outStream
	 * @return
	 */
	public static boolean GZIP_Decode(InputStream inStreamOfGIP, OutputStream outStream){
		try{
			GZIPInputStream gzipIn=new GZIPInputStream(inStreamOfGIP);
			byte[] buf=new byte[1024];
			int len=0;
			while((len=gzipIn.read(buf)) >0){
				outStream.write(buf,0,len);
			}
			// Closing gzipIn also closes inStreamOfGIP, and outStream is closed too, so on success
			// both sides are closed.
			gzipIn.close();
			outStream.close();
			return true;
		}catch(Exception ex){
			Config.SetLastError(ex,1);
			return false;
		}

	}

	//文件操作
	//========================================================================================================
	/**
	 * 是否存在于FilePath中文件
	 * @param filePath
	 * @return
	 */
	public static boolean IsFileExistAtFilePath(String filePath)
	{
		File file = new File(filePath);
		// isFile is true only for an existing regular file, so a directory path gives false.
		if ((file.isFile()) && (file.exists()))
		{return true;}
		return false;
	}
}
