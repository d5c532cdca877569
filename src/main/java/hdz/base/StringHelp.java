/*
 * Static string helpers that cut text around a marker, convert text to numbers or bytes, search
 * with a regex and split on a literal separator. The cutting helpers find the marker with indexOf
 * or lastIndexOf. When the marker is absent they return the input unchanged, except GetFirstMid,
 * which returns an empty string. The conversions pass failures to Config.ThrowException and fall
 * back to the default value or null if that call returns.
 */
package hdz.base;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelp {
	/**
	 * 搜索包含在LeftFlag和RightFlag中间的第一段字符串
	 * @param InputString
	 * @param LeftFlag
	 * @param RightFlag
	 * @return
	 * @throws Exception
	 */
	public static String GetFirstMid(String InputString,String LeftFlag,String RightFlag) throws Exception{
		String return_v = "";
		try{
			// The search for RightFlag starts just past LeftFlag. For example, 'a[bc]d' with '['
			// and ']' gives leftIndex 2, rightIndex 4 and the result 'bc'; a missing flag or empty
			// content such as '[]' leaves the result empty.
			int leftIndex = InputString.indexOf(LeftFlag);
			if (leftIndex > -1) leftIndex += LeftFlag.length();
			int rightIndex = InputString.indexOf(RightFlag, leftIndex);
			if (rightIndex > leftIndex && leftIndex >-1) return_v = InputString.substring(leftIndex, rightIndex);
		}catch (Exception ex) { Config.ThrowException(ex,0); }
		return return_v;
	}
	/**
	 * 取得字符串中最后一个Spliter左边的字串段
	 * 如果原字符串中不包含Spliter，则返回原字符串
	 * @param InputString
	 * @param Spliter
	 * @return
	 */
	public static String GetMaxLeft(String InputString,String Spliter) throws Exception
	{
		String return_v=InputString;
		try
		{
			// Uses the last occurrence: 'a.b.c' with '.' gives 'a.b'.
			int index = InputString.lastIndexOf(Spliter);
			if (index > -1){ return_v = InputString.substring(0,index);}
		}
		catch (Exception ex){ Config.ThrowException(ex,0);
		};
		return return_v;
	}

	/**
	 * 取得字符串Spliter左边的最少字串段
	 * 如果原字符串中不包含Spliter，则返回原字符串
	 * @param InputString
	 * @param Spliter
	 * @return
	 */
	public static String GetMinLeft(String InputString,String Spliter) throws Exception{
		String return_v=InputString;
		try
		{
			// Uses the first occurrence: 'a.b.c' with '.' gives 'a'.
			int index = InputString.indexOf(Spliter);
			if ( index > -1){ return_v = InputString.substring(0,index); }
		}
		catch ( Exception ex){ Config.ThrowException(ex,0);
		};
		return return_v;
	}
	/**
	 * 取得字符串中第一个Spliter右边的全部字串段
	 * 如果原字符串中不包含Spliter，则返回原字符串
	 * @param InputString
	 * @param Spliter
	 * @return
	 */
	public static String GetMaxRight(String InputString, String Spliter) throws Exception{
		String return_v=InputString;
		try
		{
			// Returns everything after the first marker: 'a.b.c' with '.' gives 'b.c'.
			int index = InputString.indexOf(Spliter);
			if (index > -1){ return_v = InputString.substring(index + Spliter.length()); }
		}
		catch ( Exception ex){ Config.ThrowException(ex,0);
		};
		return return_v;
	}

	/**
	 * 取得字符串Spliter右边的最少字串段
	 * 如果原字符串中不包含Spliter，则返回原字符串
	 * @param InputString
	 * @param Spliter
	 * @return
	 */
	public static String GetMinRight(String InputString,String Spliter) throws Exception{
		String return_v=InputString;
		try
		{
			// Returns only what follows the last marker: 'a.b.c' with '.' gives 'c'.
			int index = InputString.lastIndexOf(Spliter);
			if(index > -1){ return_v = InputString.substring(index + Spliter.length()); }
		}
		catch (Exception ex){ Config.ThrowException(ex,0);
		};
		return return_v;
	}

	/**
	 * 将字符串转换为32位整数
	 * @param InputString
	 * @param DefaultValue
	 * @return
	 * @throws Exception
	 */
	public static int ToInt32(String InputString,int DefaultValue) throws Exception{
		try{
			// The text is trimmed, so ' 42 ' parses to 42; null or non-numeric text ends up in the
			// catch.
			return Integer.parseInt(InputString.trim());
		}catch(Exception ex){
			Config.ThrowException(ex,0);
			return DefaultValue;
		}
	}

	/**
	 * 将字符串使用指定编码转换为byte[]数组
	 * @param InputString
	 * @param encodingName
	 * @return
	 * @throws Exception
	 */
	public static byte[] ToBytes(String InputString, String encodingName) throws Exception
	{
		try{
			return InputString.getBytes(encodingName);
		}catch(Exception ex){
			Config.ThrowException(ex,0);
			return null;
		}
	}

	/**
	 * 将字符串以float方式读取值
	 * @param s
	 * @param DefaultValue 默认浮点值，当转换失败时返回该值
	 * @return
	 * @throws Exception
	 */
	public static float ToFloat(String s, float DefaultValue) throws Exception{
		float result=DefaultValue;
		try{
			// Float.parseFloat itself ignores leading and trailing whitespace.
			result=Float.parseFloat(s);
		}catch(Exception ex){
			Config.ThrowException(ex,0);
		}
		return result;
	}

	/**
	 *以long方式读取字符串值
	 * @param s
	 * @param DefaultValue 默认值，当转换失败时返回该值
	 * @return
	 * @throws Exception
	 */
	public static long ToLong(String s, long DefaultValue) throws Exception{
		long result=DefaultValue;
		try{
			// Unlike ToInt32, the text is not trimmed here, so ' 7' fails and yields DefaultValue.
			result=Long.parseLong(s);
		}catch(Exception ex){
			Config.ThrowException(ex,0);
		}
		return result;
	}

	/**
	 * 以正则表达式查找字符串，返回第一个匹配的起始位置，未找到返回-1
	 * @param inputString
	 * @param regex
	 * @return
	 */
	public static int FindByRegexExpress(String inputString,String regex){
		// Matching ignores case and lets '.' match line breaks. An invalid regex throws
		// PatternSyntaxException to the caller, since nothing is caught here. For example, 'Hello'
		// with 'L+' returns 2.
		Pattern pattern=Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher matcher=pattern.matcher(inputString);
		if(matcher.find()){
			return matcher.start();
		}else{
			return -1;
		}
	}

	/**
	 * 按照指定分隔符分割字符串为 String数组
	 * @param StrInput 原始待分隔字符串
	 * @param Spliter 分隔符
	 * @return
	 */
	public static String[] SplitToArray(String StrInput,String Spliter)
	{
		String StringInput=StrInput;
		ArrayList List_OK = new ArrayList(10);
		int index = 0;
		// Spliter is matched literally, not as a regex, and empty pieces are kept: 'a,,b' gives
		// 'a', '', 'b', and 'a,' gives 'a', ''.
		while((index = StringInput.indexOf(Spliter, 0)) !=-1)
		{
			List_OK.add(StringInput.substring(0,index));
			StringInput = StringInput.substring(index + Spliter.length());
		}
		// The text after the last separator is always added, so input without Spliter gives a
		// one-element array.
		List_OK.add(StringInput);
		if(List_OK.size() > 0){
			return (String[])List_OK.toArray(new String[0]);
		}
		return null;
	}
}
