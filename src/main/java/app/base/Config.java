/*
 * Loads the web application's settings into static fields once at startup and answers lookups
 * against them. InitIT records the web root, opens a LogWriter on WEB-INF/log, then has
 * LoadConfigXml read WEB-INF/config.xml section by section into the public fields, lists and maps.
 * Other code reads those fields directly. InBlackList and GetNewUrlAfterMapping consult the black
 * list and URL prefix map built during loading, so they give meaningful answers only after InitIT
 * has run. Settings absent from the XML keep the values written on their declarations.
 */
package app.base;

import hdz.base.Function;
import hdz.base.LogWriter;
import hdz.base.XMLReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class Config
{
	/**
	 * Set to 1 once InitIT has finished loading, so later calls to InitIT return at once without
	 * rebuilding the log writer or rereading the configuration.
	 */
	private static int hasInit = 0;
	//****************底层****************************************************

	 public static String WebRoot=null;//项目的根目录

	public static final int MyException_LicenseOut = -1;
	
	//*****************全局****************************************************************************************************************************************


	//**************Log写入************
	public static LogWriter LogIT=null;


	//*****************license********************************
	public static boolean license_init_ok=false;

	//***********************************黑名单***********************************
	private static List blackList=null;
	/**
	 * Read from the enable attribute of the /black_list node; InBlackList itself never looks at
	 * this flag.
	 */
	public static String blackList_enable="0";//默认不对黑名单进行任何操作
	
	
	
	//**********************自动转换头部**************************
	public static List request_headers_transfer=null;
	
	
	
	//**********************自动加入头部*******************************
	public static List response_headers_transfer=null;	
	
	//**********************自定义自动加入头部*******************************
	public static Map request_headers_set=null;

	//***********URL重定位*********************************
	public static Map request_url_mapping=null;
	//******************************************记录上次访问的链接***************************************	
	public static java.lang.String TheBeforURL=null;

	
	//***********log************************
	public static List logFlags=null;
	
	//****************************APP设置**********************
	public static String server_ip_or_host=null;//服务器地址端口
	public static String update_server_url=null;//更新软件地址
	public static String app_name=null;//APP名称
	public static String data_encoding_mode="0";//传输数据加密方式 0=不进行加密 1=AES加密

	// The keys have no built-in value: each deployment sets its own in config.xml.
	public static String data_encoding_key=null;//传输数据加密密钥
	public static String data_check_mode="0";//传输数据完整性检测方式 0=时间戳,1=动态时间戳
	public static String data_check_key=null;//传输数据完整性检测密钥
	public static String data_check_key_ad=null;//传输数据完整性检测密钥-后台使用
	public static String data_check_key_ip=null;//传输数据完整性检测密钥-前台使用
	/**
	 * LoadConfigXml never assigns this field, so within this class it keeps its declared value.
	 */
	public static String API_base="http://203.0.113.10:8888/m_server/api_base.do";//基础接口地址
	
	
	//****************************数据库开关**************************************
	public static String db_record_enable="0";
	/**
	 * Filled from the value attributes of the db_url, db_user and db_password children of
	 * /db_setting; each stays null when that section or child is missing.
	 */
	public static String db_url=null;	
	public static String db_user=null;	
	public static String db_password=null;
	
	//*****************************日志设置********************************
	public static String log_requestHeaders_enable="0";
	/**
	 * The log switches hold the attribute text from /log_setting, "1" or "0" by default, rather
	 * than booleans, so any test of them compares strings.
	 */
	public static String log_requestBody_enable="1";	
	public static String log_responseHeaders_enable="0";
	public static String log_responseBody_enable="1";	
	public static String log_forEachClient_enable="0";
	public static String log_action_flags="";
	public static String log_debugInSystemLog="0";
	
	
	//********************************初始化*******************************************************************************************************************
	public static void InitIT(String webRootpath)
	{
		
		// Only the first call that reaches the end of the block does any work; hasInit stays 0 if
		// an exception escapes, so a later call would try again.
		if(hasInit==0)
		{
			try {
			//******************************************底层******************

			WebRoot= webRootpath;

		    //***********************************Log**********************************************
			try {
				// The log directory is WEB-INF/log under the web root, with a trailing separator.
				// mkdir creates only that last directory, so WEB-INF must already exist.
				String path=WebRoot+File.separator+"WEB-INF"+File.separator+"log"+File.separator;
				System.out.println("path:"+path);
				File file = new File(path);//文件路径(路径+文件名)
				if(!file.exists()){//文件不存在
				    file.mkdir();//创建文件夹
				}

				LogIT=new LogWriter(path);		

			} catch (Exception ex) {
				// A failure here is printed and swallowed, so configuration loading still runs and
				// LogIT stays null.
				ex.printStackTrace();
				System.out.println("InitLog出错了");
				System.out.println(ExceptionStackMess.getStackMessage(ex));
			}

			
			//***********************************加载配置**********************************************
			
			Config.LoadConfigXml();


			// Marked done only after loading returns. Because LoadConfigXml catches its own
			// exceptions, an unreadable config file still counts as initialised and is not read
			// again.
			hasInit=1;
			} catch (Exception e) {
				e.printStackTrace();
			
			}			
		}
	}
	
	/**
	 * Scans xNode's attributes for a name match that ignores case, returning the first match's
	 * value or null when none matches. Each attribute name it checks is printed to standard output
	 * without a newline.
	 */
	public static String GetAttribute(Node xNode,String Attribute_Name)
	{
		String result = null;
		NamedNodeMap mp=xNode.getAttributes();
		for(int  k=0;k<mp.getLength();k++)
		{
			 System.out.print(mp.item(k).getNodeName()); 
			 if(mp.item(k).getNodeName().equalsIgnoreCase(Attribute_Name))
			 {
				 result = mp.item(k).getNodeValue();
				 break;
			 }  
		}
		return result;
	}
	private static void LoadConfigXml()
	{
		 // One try block covers every section, so an exception part way through leaves earlier
		 // sections loaded and later fields at their declared values or null.
		 try {
			String path=Function.GetRepalcePath(WebRoot+File.separator+"WEB-INF"+File.separator+"config.xml");
			XMLReader xml = new XMLReader(XMLReader.Flag_Localfile, path);
			 //***********************APP*****************************************************************************************************
			if(xml.SetTheNode("/app_info"))
			{
				// Unlike the later sections, the app_info entries go through the reader's own
				// GetAttribute with a second argument. For every entry after server_ip_host that
				// argument is null, including the mode fields that are declared as "0".
				if (xml.SetTheNode("/app_info/app_name"))
					app_name = xml.GetAttribute("value", "value");	

				if (xml.SetTheNode("/app_info/server_ip_host"))
					server_ip_or_host = xml.GetAttribute("value", "127.0.0.1");
				if (xml.SetTheNode("/app_info/update_url"))
						update_server_url = xml.GetAttribute("value", null);
				if (xml.SetTheNode("/app_info/data_encoding_mode"))
						data_encoding_mode = xml.GetAttribute("value", null);
				if (xml.SetTheNode("/app_info/data_encoding_key"))
						data_encoding_key = xml.GetAttribute("value", null);
				if (xml.SetTheNode("/app_info/data_check_mode"))
						data_check_mode = xml.GetAttribute("value", null);
				if (xml.SetTheNode("/app_info/data_check_key"))
						data_check_key = xml.GetAttribute("value", null);	
				if (xml.SetTheNode("/app_info/data_check_key_ad"))
					data_check_key_ad = xml.GetAttribute("value", null);	
				if (xml.SetTheNode("/app_info/data_check_key_ip"))
					data_check_key_ip = xml.GetAttribute("value", null);		
			}

			
			//***********************log*****************************************************************************************************
			
			if (xml.SetTheNode("/log_setting"))
			{
				
				// Each log entry is read only when its node exists; a missing one keeps its default.
				if (xml.SetTheNode("/log_setting/log_requestHeaders"))
					log_requestHeaders_enable =  GetAttribute(xml.theNode, "value");	

				// From here on the static XMLReader.GetAttribute is used on the current node,
				// whereas log_requestHeaders above goes through this class's case-insensitive
				// GetAttribute.
				if (xml.SetTheNode("/log_setting/log_requestBody"))
					log_requestBody_enable = XMLReader.GetAttribute(xml.theNode, "value");	

				if (xml.SetTheNode("/log_setting/log_responseHeaders"))
					log_responseHeaders_enable = XMLReader.GetAttribute(xml.theNode, "value");

				if (xml.SetTheNode("/log_setting/log_responseBody"))
					log_responseBody_enable = XMLReader.GetAttribute(xml.theNode, "value");					


				if (xml.SetTheNode("/log_setting/log_forEachClient"))
					log_forEachClient_enable =XMLReader.GetAttribute(xml.theNode, "value");
			
				if (xml.SetTheNode("/log_setting/log_action"))
					log_action_flags =XMLReader.GetAttribute(xml.theNode, "value");	
				
				if (xml.SetTheNode("/log_setting/log_debugInSystemLog"))
					log_debugInSystemLog =XMLReader.GetAttribute(xml.theNode, "value");					 
			}	
			
			//********************************db设置*********************************************
			if(xml.SetTheNode("/db_setting"))
			{
				// The enable flag is taken from the /db_setting node itself before any child
				// lookup moves xml.theNode. Reading it after the children would read a child node
				// instead.
				db_record_enable =XMLReader.GetAttribute(xml.theNode, "enable");	
				
				if (xml.SetTheNode("/db_setting/db_url"))
					db_url=XMLReader.GetAttribute(xml.theNode, "value");
				if (xml.SetTheNode("/db_setting/db_user"))
					db_user=XMLReader.GetAttribute(xml.theNode, "value");
				
				if (xml.SetTheNode("/db_setting/db_password"))
					db_password=XMLReader.GetAttribute(xml.theNode, "value");			
				 
			}
			
//***********************黑名单*****************************************************************************************************
			
				if(xml.SetTheNode("/black_list"))	
				{		
					blackList_enable =XMLReader.GetAttribute(xml.theNode, "enable");
					// A /black_list section always gets a new list, so with no item children the
					// list is empty; without the section blackList stays null.
					blackList=new ArrayList();
					xml.temp_list = XMLReader.GetChildList(xml.theNode, "item");
					if(xml.temp_list!=null && xml.temp_list.size()>0)
					{
						Node xNode=null;
						String xStr=null;						
						for(int  k=0;k<xml.temp_list.size();k++)
						{
							xNode=(Node)xml.temp_list.get(k);	
							// Each item contributes its map_clientid attribute, which InBlackList
							// treats as a client ID prefix.
							xStr = XMLReader.GetAttribute(xNode, "map_clientid");
							blackList.add(xStr);
						}						
					}					
				}				
				
//***********************request_headers_transfer*****************************************************************************************************
			
				if(xml.SetTheNode("/request_headers_transfer"))	
				{		
					// Entries are collected in document order from each item's value attribute;
					// duplicates are kept.
					request_headers_transfer=new ArrayList();
					xml.temp_list = XMLReader.GetChildList(xml.theNode, "item");
					if(xml.temp_list!=null && xml.temp_list.size()>0)
					{
						Node xNode=null;
						String xStr=null;						
						for(int  k=0;k<xml.temp_list.size();k++)
						{
							xNode=(Node)xml.temp_list.get(k);	
							xStr = XMLReader.GetAttribute(xNode, "value");
							request_headers_transfer.add(xStr);
						}						
					}					
				}				

//***********************response_headers_transfer*****************************************************************************************************
			
				if(xml.SetTheNode("/response_headers_transfer"))	
				{		
					// Built the same way as request_headers_transfer, from each item's value
					// attribute in document order.
					response_headers_transfer=new ArrayList();
					xml.temp_list = XMLReader.GetChildList(xml.theNode, "item");
					if(xml.temp_list!=null && xml.temp_list.size()>0)
					{
						Node xNode=null;
						String xStr=null;						
						for(int  k=0;k<xml.temp_list.size();k++)
						{
							xNode=(Node)xml.temp_list.get(k);	
							xStr = XMLReader.GetAttribute(xNode, "value");
							response_headers_transfer.add(xStr);
						}						
					}					
				}				
				
//***********************request_headers_set*****************************************************************************************************
			
				if(xml.SetTheNode("/request_headers_set"))	
				{		
					// Each item maps its key attribute to its value attribute; a repeated key
					// keeps the last item's value.
					request_headers_set=new HashMap<String,String>();
					xml.temp_list = XMLReader.GetChildList(xml.theNode, "item");
					if(xml.temp_list!=null && xml.temp_list.size()>0)
					{
						Node xNode=null;
						String xStr=null;
						String xKey = null;
						for(int  k=0;k<xml.temp_list.size();k++)
						{
							xNode=(Node)xml.temp_list.get(k);	
							xKey = XMLReader.GetAttribute(xNode, "key");
							xStr = XMLReader.GetAttribute(xNode, "value");
							request_headers_set.put(xKey, xStr);
						}						
					}					
				}				

//***********************request_url_mapping*****************************************************************************************************
				
				if(xml.SetTheNode("/request_url_mapping"))	
				{		
					// Maps each item's origin_prefix to its new_prefix for GetNewUrlAfterMapping;
					// a repeated origin_prefix keeps the last mapping.
					request_url_mapping=new HashMap<String,String>();
					xml.temp_list = XMLReader.GetChildList(xml.theNode, "item");
					if(xml.temp_list!=null && xml.temp_list.size()>0)
					{
						Node xNode=null;
						String xStr=null;
						String xKey = null;
						for(int  k=0;k<xml.temp_list.size();k++)
						{
							xNode=(Node)xml.temp_list.get(k);	
							xKey = XMLReader.GetAttribute(xNode, "origin_prefix");
							xStr = XMLReader.GetAttribute(xNode, "new_prefix");
							request_url_mapping.put(xKey, xStr);
						}						
					}					
				}	
		 } catch (Exception e) {
			e.printStackTrace();
			 System.out.println("LoadConfigXml出错了");
			 System.out.println(ExceptionStackMess.getStackMessage(e));
		 }
	}
	
	//黑名单
	public static boolean InBlackList(String clientID)
	{
		// Matches when clientID equals an entry or starts with one; e.g. the entry "abc" matches
		// both "abc" and "abc42". It expects LoadConfigXml to have built blackList from a
		// /black_list section.
		if (blackList.contains(clientID))
			return true;
		else
		{
			for(int i=0;i<blackList.size();i++)
			{
				if (clientID.startsWith((String) blackList.get(i)))
					return true;			
			}		
			return false;
		}
	}
	
	//url重映射
	public static String GetNewUrlAfterMapping(String url)
	{
		// The url is returned unchanged when no mapping section was loaded or no prefix matches.
		String result=url;
		Set setList;  
		Iterator setList_iterator;
		if (request_url_mapping == null)
			return result;
		setList= request_url_mapping.keySet();   
		if (setList == null)
			return result;
		setList_iterator = setList.iterator();
		// HashMap iteration order is unspecified, so when two prefixes both match, e.g. "/a" and
		// "/a/b", which one is applied is not defined. The loop stops at the first match it meets.
		while (setList_iterator != null && setList_iterator.hasNext()) { 
			String key = (String)setList_iterator.next();// 获得key即name值存到key中 
            
			String value = (String)request_url_mapping.get(key);// 根据key获得Value值 
			// Because url starts with key, replaceFirst rewrites the leading prefix; e.g. the
			// mapping "/old/" to "/new/" turns "/old/list.do" into "/new/list.do".
			if (url.startsWith(key))
			{
				// 前缀按字面替换
				result = url.replaceFirst(Pattern.quote(key), Matcher.quoteReplacement(value));
				break;
			}

        }
		return result;
	}
	
}
