/*
 * Static helpers used across the package, plus two instance methods: random numbers and strings,
 * current-time and date formatting and parsing, DES encryption to and from hex text, MD5 and SHA-1
 * digests, URL and XML escaping, hex conversion, query-string lookup, path separators and tolerant
 * integer parsing. The methods are mostly independent: GetRandomString picks characters through
 * GetRandom, the digest and cipher methods render bytes as hex through ConvertHelp, and Url_Encode
 * writes each escaped byte through BytesToHexString. The digest and date-parsing helpers catch
 * their exceptions and return null. DES_Encrypt and DES_Decrypt are the only non-static methods,
 * so they need a Function instance.
 */
package hdz.base;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Function {
    /**
     * 产生随机数
     * */
    public static int GetRandom(int MinValue,int MaxValue) {
        // Math.random() lies in [0,1) and the cast truncates, so the result runs from MinValue to
        // MaxValue-1; for example, GetRandom(0, 62) yields 0 to 61 and never 62.
        int value=MinValue+(int)(Math.random()*(MaxValue-MinValue));
        return value;
    }
    /**
     * 始终返回null
     * */
	public static String GetRandomString(){
		return null;
    }
    /**
     * 获取当前时间字符串<br/>
     * @param FormatType 0:yyyyMMddHHmmss;1:yyyyMMdd_HHmmss;2:yyyyMMdd HH:mm:ss;3:yyyy-MM-dd HH:mm:ss;4:yyyy.MM.dd HH:mm:ss;<br/>5:yyyyMMdd;6:yyyy.MM.dd;7:yyyy-MM-dd <br/>
     * */
    public static String GetNowString(int FormatType){
    	String result="";
        // Any FormatType outside 0 to 7 keeps this default, which is the same pattern as type 2.
        String pattern = "yyyyMMdd HH:mm:ss";
        if(FormatType==0)pattern="yyyyMMddHHmmss";
        else if(FormatType==1)pattern="yyyyMMdd_HHmmss";
        else if(FormatType==2)pattern="yyyyMMdd HH:mm:ss";
        else if(FormatType==3)pattern="yyyy-MM-dd HH:mm:ss";
        else if(FormatType==4)pattern="yyyy.MM.dd HH:mm:ss";
        else if(FormatType==5)pattern="yyyyMMdd";
        else if(FormatType==6)pattern="yyyy.MM.dd";
        else if(FormatType==7)pattern="yyyy-MM-dd";

        SimpleDateFormat simple = new SimpleDateFormat(pattern);
        // The current time is rendered in the JVM's default time zone, with a new formatter on
        // each call.
        result = simple.format(Calendar.getInstance().getTime()); 
        return result;
    }
    
    public static String GetRandomString(int length) throws IOException{
    	StringBuffer sb = new StringBuffer();
        char temp=' ';
        // Builds the 62-character alphabet in order: codes 48 to 57 give '0' to '9', then 'A' to
        // 'Z' and 'a' to 'z', so indexes 0-9 are digits, 10-35 upper case and 36-61 lower case.
        for(int i=0;i<10;i++){
        	 temp=(char)(i+48);
        	 sb.append(temp);
        }
        for(int i=0;i<26;i++){
       	temp=(char)(i+65);//大写字母A-Z
       	sb.append(temp);
       }
       for(int i=0;i<26;i++){
            	temp=(char)(i+97);//小写字母a-z
            	sb.append(temp);
       }
       
        StringBuffer key = new StringBuffer();
        int index = 0;
        for(int i=0;i<length;i++){
        	// GetRandom(0, 62) returns 0 to 61, exactly the alphabet's index range; a length of
        	// zero or less leaves the key empty.
        	index = Function.GetRandom(0, 62);
        	key.append(sb.charAt(index));
        }
        return key.toString();
    }
    
    /**
	 * 获取日期字符串
	 * @param dateTime 日期对象
	 * @param FormatString 转换的日期格式表达式
	 * @return 日期字符串
	 * */
	public static String GetDateFormatString(Date dateTime,String FormatString){
		String r = null;
		SimpleDateFormat simple = new SimpleDateFormat(FormatString);
		r = simple.format(dateTime);
		return r;
	}
	/**
	 * 日期字符串转换为日期
	 * @param dateTime 日期字符串
	 * @param FormatString 日期格式表达式
	 * @return 日期
	 * */
	public static Date GetDateFormString(String dateTime,String FormatString){
		Date r = null;
		try{
			SimpleDateFormat simple = new SimpleDateFormat(FormatString);
			// parse reads from the start of the text and may stop before its end, so trailing
			// characters are tolerated; unparseable text or a bad pattern is caught and yields
			// null.
			r = simple.parse(dateTime);
		}catch(Exception ex){
			ex.printStackTrace();
			r= null;
		}

		return r;
	}
	
	/** 
     * DES算法，加密 
     *  
     * @param srcString 待加密字符串 
     * @param  keyString 加密密钥 
     * @return 以16进制返回加密后的字符串 
     */  
    public String DES_Encrypt(String srcString,String keyString){  
        String Algorithm="DES";
        // The key bytes come from keyString in the platform default charset, so DES_Decrypt must
        // be given the same key string under the same charset.
        SecretKey key = new SecretKeySpec(keyString.getBytes(), Algorithm);
        byte[] cipherByte = null;  
        
        try {  
            // Plain "DES" leaves mode and padding to the provider's defaults; DES_Decrypt requests
            // the same name, so the two match.
            Cipher cipher = Cipher.getInstance(Algorithm);  
            cipher.init(Cipher.ENCRYPT_MODE, key);  
            cipherByte = cipher.doFinal(srcString.getBytes());  
        } catch (Exception ex) {  
        	// On failure the message goes to Config.SetLastError and cipherByte is still null when
        	// passed on.
        	Config.SetLastError(ex.getMessage());
        } 
        return ConvertHelp.BytesToHexstr(cipherByte);
    }
    
    /** 
     * DES算法，解密 
     *  
     * @param srcString 待解密字符串 
     * @param keyString 解密密钥 
     * @return 解密后的字符串
     */  
    public String DES_Decrypt(String srcString,String keyString){
        String Algorithm="DES";
        SecretKey key=new SecretKeySpec(keyString.getBytes(),Algorithm);
        byte[] cipherByte =null;  
        try {  
            Cipher cipher = Cipher.getInstance(Algorithm);  
            cipher.init(Cipher.DECRYPT_MODE, key);  
            // The input is the hex text from DES_Encrypt, turned back into bytes before
            // decryption.
            cipherByte = cipher.doFinal(ConvertHelp.HexstrToBytes(srcString));  
        } catch (Exception e) {
            e.printStackTrace();  
        }  
        // Plaintext bytes are decoded with the platform default charset, matching the getBytes()
        // used when encrypting.
        return new String(cipherByte);
    }
	    
    /**
     * 获取字符串的MD5值
     * @param str 字符串
     * @return 16进制MD5值
     * */
	public static String MD5_GetString(String str){
		byte[] digesta=MD5_GetByteS(str);  
		String rs=ConvertHelp.BytesToHexstr(digesta); 
		return rs;
	}
	/**
	 * 获取字节数据的MD5值
	 * @param str 字节数据
	 * @return 16进制MD5值
	 * */
	public static String MD5_GetString(byte[] str){
		byte[] digesta=MD5_GetByteS(str);  
		String rs=ConvertHelp.BytesToHexstr(digesta); 
		return rs;
	}
	/**
	 * 获取字符串MD5值，并返回MD5字节数组
	 * @param str 字符串 
	 * @return 字节数组 MD5字节数组
	 * */
	public static byte[] MD5_GetByteS(String str) {
		byte[] digesta=null;  

		// A null string or a missing MD5 algorithm is caught here, leaving digesta null.
		try {  
		//生成实现指定摘要算法的 MessageDigest 对象。
	    MessageDigest md = MessageDigest.getInstance("MD5");  

	    //使用指定的字节数组更新摘要。
	    md.update(str.getBytes());  

	   //通过执行诸如填充之类的最终操作完成哈希计算。调用此方法后摘要被重置。
	    digesta=md.digest();  

	} catch (Exception e) {  
	    e.printStackTrace();  
	} 
		return digesta;
	}
	/**
	 * 获取字节数据的MD5值，并返回字节数组
	 * @param str 字节数据
	 * @return 字节数组 MD5字节数组
	 * */
	public static byte[] MD5_GetByteS(byte[] str) {  
		byte[] digesta=null;  
	    try {  
		    // A null array is caught like a missing algorithm, so null is returned instead of the
		    // 16-byte digest.
		    MessageDigest md = MessageDigest.getInstance("MD5");  
		    md.update(str);  
		    digesta=md.digest();  
		} catch (Exception e) {  
		    e.printStackTrace();  
		}  
		return digesta;  
	}
	/**
	 * 生成字符串的SHA1值，并返回SHA1值
	 * @param inStr 字符串 
	 * @return SHA1字符串
	 * */
	public static String SHA1_Encode(String inStr) {  
		   MessageDigest md = null;  
		   String outStr = null;  
		   try {  
		        md = MessageDigest.getInstance("SHA-1");  //选择SHA-1，也可以选择MD5  
		        // The string's default-charset bytes give a 20-byte SHA-1 digest; on any failure,
		        // including null input, outStr stays null.
		        byte[] digest = md.digest(inStr.getBytes());       //返回的是byet[]，要转化为String存储比较方便  
		        outStr = ConvertHelp.BytesToHexstr(digest);  
		   } catch (Exception e) {  
			   e.printStackTrace();  
		   }  
		   return outStr;  
	}
	/**
	 * 对字符串进行Url编码
	 * @param InputStr 字符串
	 * @param theEncoding 字符串编码
	 * @return 转换后的字符串
	 * */
    public static String Url_Encode(String InputStr,String theEncoding){
        if(InputStr==null){
            return "";
        }
        try{
            StringBuffer rValue=new StringBuffer(InputStr.length()*2);
            byte[] bytes=null;
            for (int i = 0; i < InputStr.length(); i++) {
                // Only ASCII digits and letters pass unchanged; a space becomes "%20" rather than
                // '+', and any other character is encoded alone in theEncoding with each byte
                // written as lowercase %xx, e.g. "a b/" gives "a%20b%2f".
                if (InputStr.charAt(i) == ' '){
                    rValue.append("%20");  
                } else if (InputStr.charAt(i) >= '0' && InputStr.charAt(i) <= '9'){
                    rValue.append(InputStr.charAt(i));  
                }else if (InputStr.charAt(i) >= 'a' && InputStr.charAt(i) <= 'z'){
                    rValue.append(InputStr.charAt(i));
                }else if (InputStr.charAt(i) >= 'A' && InputStr.charAt(i) <= 'Z'){
                    rValue.append(InputStr.charAt(i));
                }else{
                    bytes=(new String(new char[]{InputStr.charAt(i)})).getBytes(theEncoding);
                    rValue.append(BytesToHexString(bytes,'%'));
                }
            }
            return rValue.toString();
        }catch(Exception ex){
            // An unsupported encoding name ends up here, and the result is null, not a partial
            // string.
            return null;
        }
    }
    /**
     * Url解码，将“%XX”编码的字符串还原为原字符
     * @ param InputStr 需要转换的字符串
     * @ param theEncoding 字符串编码
     * @ return 转换后的字符串
     */
    public static String Url_Decode(String InputStr,String theEncoding) throws Exception{
        if(InputStr==null || InputStr.equals("")){
            return "";
        }
        // URLDecoder also turns '+' into a space, and a malformed escape or an unknown encoding
        // throws to the caller.
        return URLDecoder.decode(InputStr, theEncoding);
    }
    /** 
     * 将不符合XML命名规则的字符串转换为用Unicode编码的命名规则字符串，以便适合创建XML标签名称。 
     *  
     * @param inputStr 将要转换成Unicode编码的字符串。 
     * @return 支持XmlTag命名规则的字符串。 
     */  
    public static String Xml_Encode(String inputStr) throws IOException {  
        StringBuffer sBuffer = new StringBuffer();  
        for (int i = 0; i < inputStr.length(); i++) {  
            char ch = inputStr.charAt(i);  
            // Control characters below 32, including tab and newline, characters above 126 and the
            // five XML-special characters become decimal references, so '<' gives "&#60;"; other
            // characters pass through.
            boolean controlCharacter = ch < 32;//unprintable   
            boolean unicodeButNotAscii = ch > 126;//not ascii   
            boolean characterWithSpecialMeaningInXML = ch == '<' || ch == '&' || ch == '>'   
                    || ch == '\'' || ch == '"';   
            if (characterWithSpecialMeaningInXML || unicodeButNotAscii  
                    || controlCharacter)   
            {   
                sBuffer.append("&#" + (int) ch + ";");  
  
            }   
            //如果不需要转换命名方式  
            else {  
                sBuffer.append(ch);  
            }  
        }  
        return sBuffer.toString();  
    }
    /**
     * 将表示0-9,a-f,A-F的字符转换为与之对应的10进制数<br/>
     * @param h 字符
     * @return 与字符对应的10进制数，如果非十六进制字符，则返回-1
     * */
    public static int HexToInt(char h) {
        // For example, 'B' gives 'B'-'A'+10 = 11, '7' gives 7, and 'g' falls through to -1.
        if ((h >= '0') && (h <= '9')) {
            return h - '0';
        }
        if ((h >= 'a') && (h <= 'f')) {
            return h - 'a' + 10;
        }
        if ((h >= 'A') && (h <= 'F')) {
            return h - 'A' + 10;
        }
        return -1;
    }
    /**
     * *从key-value格式的字符串中，解析指定key的value值<br/>
     * @param inputString 源字符串，例如：key1=value1&key2=value2
     * @param key 键名，例如：key1
     * @return 键名对应的键值，例如：value1
     * */
    public static String GetParameter(String inputString,String key){
    	String defValue = null;
    	if(inputString != null){
    		int start=-1;
            // At the very start the key is matched as "key="; elsewhere it must follow '&' or '?',
            // so a whole key is found rather than the tail of a longer one.
            if (inputString.startsWith(key + '=')) {
                start = key.length() + 1;
            }
            else {
                start = inputString.indexOf('&' + key + '=');
                if (start < 0) {
                    start = inputString.indexOf('?' + key + '=');
                }
                if (start > -1) {
                    // indexOf points at the separator, so the value starts key.length()+2 further
                    // on: in "a=1&bb=22", "&bb=" is at 3 and the value starts at 7.
                    start += key.length() + 2;
                }
            }
       
            if (start > -1) {
                int end = 0;
                
                // The value ends at the next '&' or, when indexOf gives -1, at the end of the
                // string, so the example yields "22"; only the first match is used, and the value
                // is not decoded.
                end = inputString.indexOf('&', start);
                if (end >= start) {
                    defValue = inputString.substring(start, end);
                }
                else {
                    defValue = inputString.substring(start, inputString.length());
                }
            }
    	}
    	// Null input or an absent key returns null; a key with nothing after its '=' returns an
    	// empty string.
    	return defValue;
    }
    /**
     * 字节转换十六进制字符串<br/> 
     * @param data 二进制字节数组<br/> 
     * @param splite 分隔符 
     * @return String 
     */ 
    public static String BytesToHexString(byte[] data,char splite) throws IOException{ 
        StringBuffer sb = new StringBuffer();  
        for (int i = 0; i < data.length; i++){ 
            // Masking with 0xFF maps a negative byte to 0-255, and the digits are lowercase,
            // padded below to two: -1 gives "ff", 10 gives "0a".
            String temp = Integer.toHexString(data[i] & 0xFF); 
            // A separator of '\0' means none; otherwise it precedes each byte, so {10, -1} with
            // '%' gives "%0a%ff".
            if(splite>0){
                sb.append(splite);
            }
            for (int t = temp.length(); t < 2; t++){ 
                sb.append("0"); 
            } 
            sb.append(temp); 
        } 
        return sb.toString(); 
    }
    
    /**
	 * 16进制字符串转化为byte字节数组<br/> 
	 * @param hexStr 字符串
	 * @return byte[]
	 */ 
	public static byte[] HexSringToBytes(String hexStr)
	{
		// Two characters make one byte and an odd trailing character is ignored: "0aff" gives {10,
		// -1}; a non-hex pair makes parseInt throw NumberFormatException.
		byte[] bytes = new byte[hexStr.length() / 2];
		for (int i = 0, j = 0; j < bytes.length; j++)
		{
			bytes[j] = (byte)Integer.parseInt(hexStr.substring(i, i + 2), 16);
			i += 2;
		}
		return bytes;
	}
    
	
	 /**
     * 将文本文件中的路径分割轴正方向替换为当前操作系统的路径分割轴方向
     * @param thePath 文本文件中的路径
     * @return 当前操作系统的路径
     * */
    public static String GetRepalcePath(String thePath){
    	return thePath.replace("/", File.separator);
    }
    
    /**
	 * 将字符串转换为int
	 * @param str 字符串
	 * @param defValue 默认值
	 * @return int
	 * */
	public static int StringToInt(String str,int defValue){
		int r=defValue;
		try{
			// Null, empty, non-numeric or out-of-range text all fall to defValue; for example,
			// StringToInt("12a", -1) gives -1.
			r=Integer.parseInt(str);
		}catch(Exception ex){
			r=defValue;
		}
		return r;
	}
	
}
