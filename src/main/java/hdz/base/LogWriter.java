/*
 * Appends timestamped log entries to a text file in LogDir named after the current time as
 * yyyyMMdd_HHmmss.txt, and moves to a freshly named file once the counted bytes pass MaxFileSize.
 * The constructor opens the file for appending. Debug and Info go through Write_mod, which writes
 * the timestamp and fills the chosen format, and writeString does the size check and rollover.
 * Dispose or finalization closes the stream.
 */
package hdz.base;

import java.io.File;
import java.io.FileOutputStream;

/*
 * 日志写入类
*/

public class LogWriter {
	private File fileIt=null;
	private FileOutputStream fileWriter;
	/**日志文件存放目录*/
	public String LogDir=null;
	private int thisFileSize=0;
	/**日志文件最大大小，默认：1048576，即1mb*/
	public int MaxFileSize=1048576;
	/**调试日志写入格式,默认：_DEBUG in %s1:\r\n%s2\r\n\r\n*/
	public String DebugFormat="_DEBUG in %s1:\r\n%s2\r\n\r\n";
	/**信息日志写入写法，默认： _Info in %s1:\r\n%s2\r\n\r\n*/
	public String InfoFormat="_Info in %s1:\r\n%s2\r\n\r\n";

	/**
	 * 构造日志写入对象
	 * @param logDir 日志文件存放目录，例如：D:/Documents/Desktop/
	 * */
	public LogWriter(String logDir)throws Exception{
		LogDir=logDir;
		// LogDir is joined directly to the file name, so it must end with a path separator.
		String filePath=Function.GetRepalcePath(LogDir+Function.GetNowString(1)+".txt");
		
		fileIt=new File(filePath);
		if(!fileIt.exists()){
			fileIt.createNewFile();
		}
		
		// Counting starts from the existing file's length, since the stream appends to it.
		thisFileSize=(int)fileIt.length();
		fileWriter=new FileOutputStream(fileIt,true);
	}
	
	protected void Dispose(boolean disposing) throws Exception {
        if (fileWriter != null) {
            try {
            	fileWriter.close();
                fileWriter = null;
               
            } catch (Exception ex) {
                Config.ThrowException(ex,0);
            }
        }
    }

    /** 执行与释放或重置非托管资源相关的应用程序定义的任务。*/
    public void Dispose() {
        try {
            Dispose(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected void finalize() throws Exception {
        Dispose(false);
    }
	
    /**
     * 写日志（调试模式）<br/>
     * @param where 发生的位置
     * @param what 写入的内容
     * */
	public void Debug(String where,Object what){
		Write_mod(1,where,what);
	}
	/**
     * 写日志（信息模式）<br/>
     * @param where 发生的位置
     * @param what 写入的内容
     * */
	public void Info(String where,Object what){
		Write_mod(2,where,what);
	}

	private void Write_mod(int mod,String where,Object what){
		try {
			byte[] temp=Function.GetNowString(2).getBytes("utf-8");
			fileWriter.write(temp,0,temp.length);
			
			
		    String text="";
		    if(mod==1){
		    	// %s1 becomes the location and %s2 the content, with null written as "null".
		    	text=DebugFormat.replace("%s1", String.valueOf(where));
		    	text=text.replace("%s2", String.valueOf(what));
			}else{
				text=InfoFormat.replace("%s1", String.valueOf(where));
		    	text=text.replace("%s2", String.valueOf(what));
			}
	        writeString(text);
	        fileWriter.flush();	
	        
		} catch (Exception e) {			
			// Write failures are recorded through Config.SetLastError and never reach the caller.
			Config.SetLastError(e.toString());
		}
	}
	
    private void writeString(String str) throws Exception {
		// The check runs before writing, so a file can pass MaxFileSize by one entry before the
		// next entry starts a new file.
		if(thisFileSize>MaxFileSize){
            fileWriter.flush();
            fileWriter.close();

            String filePath=Function.GetRepalcePath(LogDir+Function.GetNowString(1)+".txt");
            
            fileIt=new File(filePath);
    			if(!fileIt.exists()){
    				fileIt.createNewFile();
    			}
    			
    			fileWriter=new FileOutputStream(fileIt,true);
    			thisFileSize=0;
		}		
		byte[] temp=StringHelp.ToBytes(str, "utf-8");
		fileWriter.write(temp,0,temp.length);
		thisFileSize+=temp.length;
	}
}
