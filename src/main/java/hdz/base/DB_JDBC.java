/*
 * Thin JDBC wrapper around one Connection held in db. A static method loads a driver by short name
 * or class name. The other methods run raw SQL text: GetQuery gives an update count, the GetScalar
 * methods give the first column of the first row as bytes, string or int, and GetReader hands back
 * an open Statement. Most failures are caught and stored in LastError, and a default or null is
 * returned.
 */
package hdz.base;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 封装了java直接操作标准数据库的方法集合
 * 支持多种db:例如mssql，sqlite,db2等，在初试化连接字符串时指定连接的数据库
 */
public class DB_JDBC {
	public static boolean DB_LoadDrivers(String DbClassName) throws Exception {
		boolean r = false;
		// "db2" and "sqlite" map to their driver classes. Any other value is treated as a full
		// driver class name, and a failure to load throws instead of returning false.
		if (DbClassName.equalsIgnoreCase("db2")) {
			Class.forName("com.ibm.db2.jcc.DB2Driver").newInstance();
			r = true;
		} else if (DbClassName.equalsIgnoreCase("sqlite")) {
			Class.forName("org.sqlite.JDBC").newInstance();
			r = true;
		} else {
			Class.forName(DbClassName).newInstance();
			r = true;
		}
		return r;
	}

	public Connection db = null;
	public String LastError = null;
	public String TheUrl = null;
	public String TheUser = null;
	public String ThePassword = null;

	/**
	 * 创建对象
	 */
	public DB_JDBC(String url, String user, String password) {

		try {
			TheUrl = url;
			TheUser = user;
			ThePassword = password;

			// Connects with the URL alone. Open later reconnects with the stored user and
			// password, replacing db.
			db = DriverManager.getConnection(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int Open() {
		try {
			db = DriverManager.getConnection(TheUrl, TheUser, ThePassword);
			return 1;
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 执行对象存储 更新 删除
	 * 
	 * @param sql
	 * @throws SQLException
	 */
	public int GetQuery(String sql) throws SQLException {
		int r = 0;
		Statement stmt = db.createStatement();
		// Returns the number of rows changed. SQL errors propagate to the caller.
		r = stmt.executeUpdate(sql);
		return r;
	}

	/**
	 * 查询首行第一列 例如：查询数据数量用到
	 */
	public byte[] GetScalar(String sql) {
		byte[] r = null;
		java.sql.Statement stmt = null;
		try {
			stmt = db.createStatement();
			// 执行sql语句
			if (stmt.execute(sql)) {
				// 返回查询结果对象
				java.sql.ResultSet rs = stmt.getResultSet();
				// 结果集中数据保存顺序是从1开始
				rs.next();
				r = rs.getBytes(1);

			}
		} catch (Exception ex) {
			LastError = ex.getMessage();
			r = null;
		} finally {
			// closing the statement closes its result set too
			try { if (stmt != null) stmt.close(); } catch (Exception e) { }
		}
		return r;
	}

	/**
	 * 查询首行第一列，以字符串形式返回 例如：查询表中某个列值等
	 */
	public String GetScalarToString(String sql, String defValue) {
		String r = null;
		java.sql.Statement stmt = null;
		try {
			stmt = db.createStatement();
			// execute返回true表示执行结果为结果集，否则为更新计数或无结果
			if (stmt.execute(sql)) {
				// 返回查询结果对象
				java.sql.ResultSet rs = stmt.getResultSet();
				// 游标初始位于第一行之前，用next移动到第一行
				rs.next();
				r = rs.getString(1);
				rs.close();
			} else {
				// The default is returned when the SQL gives an update count instead of a result
				// set. A SQL NULL in the column still yields null.
				r = defValue;
			}
		} catch (Exception ex) {
			r = defValue;
		} finally {
			try { if (stmt != null) stmt.close(); } catch (Exception e) { }
		}
		return r;
	}

	/**
	 * 查询首行第一列 例如：查询表中某个列值等
	 * 
	 * @param sql
	 * @param defValue
	 */
	public int GetScalarToInt(String sql, int defValue) {
		int r = defValue;
		java.sql.Statement stmt = null;
		try {
			stmt = db.createStatement();
			// 执行sql语句
			if (stmt.execute(sql)) {
				// 返回查询结果对象
				ResultSet rs = stmt.getResultSet();
				// 结果集中数据保存顺序是从1开始
				 
				rs.next();
				// getInt turns a SQL NULL into 0, not defValue.
				r = rs.getInt(1);
				rs.close();
			}
		} catch (Exception ex) {
			LastError = ex.getMessage();
			r = defValue;
		} finally {
			try { if (stmt != null) stmt.close(); } catch (Exception e) { }
		}
		return r;

	}

	/**
	 * Returns the statement still open with its result set; returns null, with the statement
	 * closed, when the SQL gives no result set or fails. The caller must close it.
	 */
	public Statement GetReader(String ct) {
		Statement r = null;
		try {
			r = db.createStatement();
			if (!r.execute(ct)) {
				r.close();
				return null;
			}
		} catch (Exception ex) {
			LastError = ex.getMessage();
			try { if (r != null) r.close(); } catch (Exception e) { }
			return null;
		}

		return r;
	}

	/**
	 * 关闭连接
	 */
	public void Close() {
		try {
			db.close();
		} catch (SQLException ex) {
			LastError = ex.getMessage();
		}
	}
}
