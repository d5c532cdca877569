package app.util;

public class ExceptionStackMess {

	/**
	 * The frames are joined after the exception text, with CRLF after each frame.
	 */
	public static String getStackMessage(Exception e){
		StackTraceElement[] stes=e.getStackTrace();
		StringBuffer buf=new StringBuffer();
		buf.append(e.toString()).append(":");
		for(int i=0;i<stes.length;i++){
			StackTraceElement ste=stes[i];
			buf.append(ste.toString());
			buf.append("\r\n");
		}
		return buf.toString();
	}
	public static String test(){
		throw new NullPointerException();
	}
	public static void main(String[] arags){
		try{
			test();
		}catch(Exception e){
			System.out.println(e.toString());
		}
	}
}
