/*
 * Plain holder for a log entry's name, remark and value strings, all initially null.
 */
package app.base;

public class LogConfig 
{
	public  String 			LogName			= null;
	public  String			LogRemark		= null;
	public  String			LogValue		= null;

	
	
	public LogConfig() {
		super();
		
	}
}
