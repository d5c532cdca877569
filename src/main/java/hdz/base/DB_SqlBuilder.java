/*
 * Builds INSERT and UPDATE statements as plain SQL text from column-to-value pairs kept in a
 * HashMap. Values are stored already formatted, quoted or not, at bind time. Both builders walk
 * the map once, so names and values stay paired, though their order follows the map, not the order
 * of binding.
 */
package hdz.base;

import java.util.HashMap;
import java.util.Iterator;

/**
 * sql语句生成类，通过增加列名和值拼装插入sql语句与修改sql语句
 */
public class DB_SqlBuilder {
	private final String InsertCommandtext_Format = "INSERT INTO {0}({1}) VALUES ({2})";
	private final String UpdateCommandtext_Format = "Update {0} set {1} where {2}";
	private HashMap ColumnValues = null; // 列名和值存放

	private String TB_Name = "";

	public DB_SqlBuilder(String tableName) {
		TB_Name = tableName;
		ColumnValues = new HashMap();

	}

	/**
	 * 添加到待转化为sql的项
	 * 
	 * @param ColumnName
	 * @param ValueString
	 * @param IsQuotation
	 *            0代表不加引号 1代表加单引号（值中的单引号会被转义）
	 */
	public void BindNewColumnValue(String ColumnName, String ValueString, int IsQuotation) {

		// Binding the same column again replaces its earlier value. A flag other than 0 or 1
		// stores nothing.
		if (IsQuotation == 0) {
			ColumnValues.put(ColumnName, ValueString);
			return;
		}
		if (IsQuotation == 1) {
			// Single quotes are doubled before wrapping, so O'Brien is stored as 'O''Brien'.
			ColumnValues.put(ColumnName, ("'" + ValueString.replaceAll("'", "''") + "'"));
			return;
		}

	}

	/**
	 * 获取to_update的sql语句
	 * 
	 * @param where
	 * @return
	 */
	public String GetSqlForUpdate(String where) {
		StringBuffer sb = new StringBuffer();
		String ct = null;
		Iterator keys_iterator = ColumnValues.keySet().iterator();
		String key = "";
		String value = "";
		// Each pair is joined as key=value with a trailing comma. The next step drops that last
		// comma, which needs at least one bound column.
		while (keys_iterator != null && keys_iterator.hasNext()) {
			key = (String) keys_iterator.next();
			value = (String) ColumnValues.get(key);
			sb.append(key + "=" + value + ",");
		}
		ct = UpdateCommandtext_Format.replace("{0}", TB_Name);
		ct = ct.replace("{1}", sb.substring(0, sb.length() - 1));
		// With a=1 bound unquoted and where "id=5", the result is "Update t set a=1 where id=5".
		ct = ct.replace("{2}", where);
		return ct;
	}

	/**
	 * 获取to_insert的sql语句
	 * 
	 * @param nouse
	 * @return
	 */
	public String GetSqlForInsert(String nouse) {
		StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		String ct = null;
		Iterator keys_iterator = ColumnValues.keySet().iterator();
		String key = "";
		String value = "";
		while (keys_iterator != null && keys_iterator.hasNext()) {
			key = (String) keys_iterator.next();
			value = (String) ColumnValues.get(key);
			// Names and values are appended in the same pass, so the nth name lines up with the
			// nth value.
			sb1.append(key + ",");
			sb2.append(value + ",");
		}
		ct = InsertCommandtext_Format.replace("{0}", TB_Name);
		ct = ct.replace("{1}", sb1.substring(0, sb1.length() - 1));
		ct = ct.replace("{2}", sb2.substring(0, sb2.length() - 1));
		return ct;
	}

}
