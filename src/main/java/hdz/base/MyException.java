/*
 * Exception carrying a numeric code, a message and an optional payload object. getMessage returns
 * TheMsg, because the message is stored in a field rather than passed to Exception.
 */
package hdz.base;

/***
 * 自定义异常类<br/>
 * 
 * */
public class MyException extends Exception{

	private static final long serialVersionUID = 1L;
	/**
	 * 异常信息代码<br/>
	 * */
	public int TheCode=0;
	/**
	 * 异常信息字符串<br/>
	 * */
	public String TheMsg=null;
	/**
	 * 异常信息对象<br/>
	 * */
	public Object TheObject=null;
	/***
	 * 请求停止(中断)内核服务或工作流程的异常代码 <br/>
	 * */
	public final static int ExceptionCode_Stop=101;
	public MyException(int code,String msg){
		TheCode=code;
		TheMsg=msg;
	}	
	public String getMessage(){
		return TheMsg;
	}
}
