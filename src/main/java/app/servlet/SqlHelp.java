/*
 * Database helper built as one shared instance that opens a single SQL Server connection when it
 * is created and reuses it for every query. IsInBlackList counts rows for an address.
 * IsNeedToRecord loads URL fragments from WEB-INF/config.xml once and matches request URLs against
 * them. Insert writes an IpLog record to the log table. If the connection cannot be opened, the
 * error is printed and conn stays null.
 */
package app.servlet;

import app.base.Config;

import hdz.base.DB_SqlBuilder;
import hdz.base.Function;
import hdz.base.XMLReader;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class SqlHelp {
	// 单例模式
	private static SqlHelp _it = null;

	/**
	 * Lazy singleton, synchronized so that only one SqlHelp and one connection are made.
	 */
	public static synchronized SqlHelp IT() {
		if (_it == null) {
			_it = new SqlHelp();
		}
		return _it;
	}

	/**
	 * 与数据库的连接
	 */
	Connection conn = null;
	/**
	 * Starts null and is filled on the first IsNeedToRecord call.
	 */
	List urls=null;

	/**
	 * Loads the SQL Server driver class by name before asking DriverManager for the connection.
	 */
	public SqlHelp() {
		try {
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			conn = DriverManager.getConnection(Config.db_url, Config.db_user, Config.db_password);
			System.out.println("数据连接初始化成功");
		} catch (Exception e) {
			System.out.println("数据连接初始化失败");
			e.printStackTrace();
		}
		
	}

	/**
	 * Opens a new, separate connection on each call, apart from the shared one, so the caller owns
	 * it and must close it.
	 */
	public Connection GetSqlConnection() throws Exception {
		Connection conn = DriverManager.getConnection(Config.db_url, Config.db_user, Config.db_password);
		return conn;
	}

	/**
	 * Returns how many IP_Remark rows hold this exact address, so 0 means not listed, and a listed
	 * address gives 1 or more. An error also gives 0.
	 */
	public int IsInBlackList(String remoteIp) {
		int k = 0;
		String sql = "select count(IP) from IP_Remark where IP=?";
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, remoteIp);
			ResultSet rs = stmt.executeQuery();

			if (rs.next()) {
				k = rs.getInt(1);
			}
			rs.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// closing the statement closes its result set too
			try { if (stmt != null) stmt.close(); } catch (Exception e) { }
		}

		return k;
	}

	
	/**
	 * Reads the value attribute of each item under /record_setting and adds it to urls. It returns
	 * true whenever the file reads without an exception, even if that node is missing or has no
	 * items.
	 */
	private boolean InitConfig() {
		boolean r=false;
		try{
		String path = Function.GetRepalcePath(Config.WebRoot + File.separator + "WEB-INF"
				+ File.separator + "config.xml");
		XMLReader xml = new XMLReader(XMLReader.Flag_Localfile, path);
		if (xml.SetTheNode("/record_setting")) {
			// child node-child list
			xml.temp_list = XMLReader.GetChildList(xml.theNode, "item");
			if (xml.temp_list != null && xml.temp_list.size() > 0) {
				Node xNode = null;
				String xStr = null;
				for (int k = 0; k < xml.temp_list.size(); k++) {
					xNode = (Node) xml.temp_list.get(k);
					xStr = XMLReader.GetAttribute(xNode, "value");
					urls.add(xStr);
				}
			}
		}
		r=true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return r;
	}
	
	public synchronized boolean IsNeedToRecord(String RequestURL){
		// urls is created before InitConfig runs, because InitConfig adds to it; if loading fails
		// the list stays empty and no URL is ever recorded. Synchronized, so no thread sees the
		// list half filled.
		if(urls==null){
			//初始化
			urls=new ArrayList();
			InitConfig();
		}
		for(int i=0;i<urls.size();i++){
			String item=(String)urls.get(i);
			if(RequestURL.indexOf(item)>=0)
				return true;
		}
		return false;
	}
	
	 
	
	/**
	 * Prints the ip column of every row in log, to check that the connection works.
	 */
	public void DBTest(){
		try {
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery("select * from log"); 
			System.out.println("connected");  

			while(rs.next()){    
				System.out.println(rs.getString("ip"));  
			}   
			rs.close();
			stmt.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the column list and value list side by side, so index i of each refers to the same
	 * field.
	 */
	public void Insert(IpLog ip) {
		List columns=new ArrayList();
		List values=new ArrayList();
		columns.add("ip");
		values.add(ip.getIp());
		columns.add("ClientType");
		values.add(ip.getClientType());
		columns.add("DateTime");
		values.add(ip.getDateTime());
		columns.add("RequestUrl");
		values.add(ip.getRequestUrl());
		// PostParam and ReturnMessage are left out when null, so those columns get the table's
		// default instead of an explicit value.
		if(ip.getPostParam()!=null){
			columns.add("PostParam");
			values.add(ip.getPostParam());
		}
		if(ip.getReturnMessage()!=null){
			columns.add("ReturnMessage");
			values.add(ip.getReturnMessage());
		}
		StringBuffer names=new StringBuffer();
		StringBuffer marks=new StringBuffer();
		for(int i=0;i<columns.size();i++){
			if(i>0){
				names.append(",");
				marks.append(",");
			}
			names.append((String)columns.get(i));
			marks.append("?");
		}
		// With both optional fields null this gives INSERT INTO
		// log(ip,ClientType,DateTime,RequestUrl) VALUES (?,?,?,?).
		String sql="INSERT INTO log("+names.toString()+") VALUES ("+marks.toString()+")";
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(sql);
			for(int i=0;i<values.size();i++){
				// JDBC parameters count from 1, so value i binds to placeholder i+1.
				stmt.setString(i+1, (String)values.get(i));
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (stmt != null) stmt.close(); } catch (Exception e) { }
		}
	}
	
	/**
	 * Inserts a sample row with no request URL, then lists the table through the shared instance.
	 */
	public static void main(String[] args) {
		IpLog ipl = new IpLog();
		ipl.setIp("203.0.113.78");
		ipl.setClientType("qqqq");
		ipl.setDateTime("ww");
		SqlHelp.IT().Insert(ipl);
		SqlHelp.IT().DBTest();
	}
}
