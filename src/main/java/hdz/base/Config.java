/*
 * Shared static settings for error handling and logging in this package. One buffer keeps the last
 * error text. A flag decides whether ThrowException rethrows. An optional LogWriter records errors
 * and info lines. The class also holds an application root path with a fallback to the working
 * directory.
 */
package hdz.base;

/**
 * 异常处理与日志记录的配置
 */
public class Config {

	static boolean ThrowOutException = false;
	static LogWriter LoggingRecorder = null;
	static StringBuffer LastErrorBuffer = new StringBuffer(1024*1); // 最后错误信息

	/**
	 * Clears the buffer before appending, so only the latest error is kept.
	 */
	static void SetLastError(String ex) {
		LastErrorBuffer.delete(0, LastErrorBuffer.length());
		LastErrorBuffer.append(ex);
	}

	/**
	 * With flag 1 the message is also sent to the log writer, if one is set.
	 */
	static void SetLastError(Exception ex, int flag) {
		LastErrorBuffer.delete(0, LastErrorBuffer.length());
		LastErrorBuffer.append(ex.getMessage());
		if (flag == 1 && LoggingRecorder != null)
			LoggingRecorder.Debug("LogReconder", ex.getMessage());
	}

	/**
	 * 异常处理方式：用抛出异常的方式提供给调用者（程序员）进行处理
	 * 
	 * @param ex
	 * @throws Exception
	 */
	static void ThrowException(Exception ex, int flag) throws Exception {
		// flag 1 always rethrows, and flag 0 rethrows only when ThrowOutException is set. Any
		// other case logs the message instead, when a writer exists. The last error is stored
		// first in every case.
		System.out.println("ThrowException" + ex.getLocalizedMessage());
		SetLastError(ex.getMessage());
		if (flag == 1 || (flag == 0 && ThrowOutException == true))
			throw ex;
		else {
			if (LoggingRecorder != null)
				LoggingRecorder.Debug("LogReconder", ex.getMessage());
		}
	}

	static void ThrowException(String ex, int flag) throws Exception {
		ThrowException(new Exception(ex), flag);
	}

	public static String GetLastError() {
		return LastErrorBuffer.toString();
	}

	/**
	 * 异常处理设置：是否抛出异常 是否启用log记录
	 * 
	 * @param IsThrowOut
	 *            是否抛出异常
	 * @param LogDir
	 *            是否启动log记录，若为NULL或空字符串，则不启用
	 */
	public static void CatchException_Set(boolean IsThrowOut, String LogDir) {
		ThrowOutException = IsThrowOut;
		if (LogDir != null && !LogDir.isEmpty())
			try {
				// The log file is 125.txt inside LogDir, joined with a backslash.
				LoggingRecorder = new LogWriter(LogDir + "\\125.txt");
			} catch (Exception ex) {
				LoggingRecorder = null;
				SetLastError(ex.getMessage());
			}
	}

	/**
	 * Needs CatchException_Set to have been called first with a non-empty directory, since it
	 * calls LoggingRecorder without a null check.
	 */
	public static void AddLogInfo(String logStr) {
		LoggingRecorder.Info("hdz.base.loginfo", logStr);
	}

	/**
	 * 程序物理路径，结尾肯定有/
	 */
	private static String _AppRoot = null;

	public static void SetAppRoot(String str) {
		if (!str.endsWith("/"))
			str = str + "/";
		_AppRoot = str;
	}

	/**
	 * The fallback is not stored, so each call without SetAppRoot rebuilds it from user.dir, e.g.
	 * "/srv/app/log/".
	 */
	public static String GetAppRoot() {
		if (_AppRoot != null)
			return _AppRoot;

		String myPath = System.getProperty("user.dir") + "/log/";// 得到程序的当前目录
		System.out.println(myPath);
		return myPath;
	}

}
