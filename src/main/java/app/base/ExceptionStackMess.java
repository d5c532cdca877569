/*
 * Turns an exception into text for logging. getStackMessage writes its toString, a colon, then
 * each stack frame followed by CRLF, without any cause chain. main shows this by catching the
 * NullPointerException that test throws.
 */
package app.base;

public class ExceptionStackMess {
	
	/** 
     * 获取Exception对象的StackMess 
     *  
     * @param e  
     * @return stackMess  
     */  
    public static String getStackMessage(Exception e){  
        StackTraceElement[] stes = e.getStackTrace();  
        StringBuffer buf = new StringBuffer();  
        buf.append(e.toString()).append(":");  
        for (int i = 0; i < stes.length; i++) {  
            StackTraceElement ste = stes[i];  
            buf.append(ste.toString());  
            buf.append("\r\n");  
        }  
        return buf.toString();  
    }

    //抛出异常方法  
    public static String test(){  
        throw new NullPointerException();  
    }  
  
    public static void main(String[] arags){  
        try {  
            test();  
        } catch (Exception e) { 
            System.out.println( e.toString());  
        }  
    }  
}
