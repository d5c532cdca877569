/*
 * Converts between byte arrays and hexadecimal text, two characters per byte, and parses a hex
 * string into an int. Empty or invalid input gives null, and the null-or-empty case also records
 * the last error in Config.
 */
package hdz.base;

public class ConvertHelp {

	/**
	 * 回将表示16进制值的字符串转换为byte数组,和BytesToHexstr(byte[])互为可逆的转换过程
	 * 
	 * @param strHexString
	 *            16进制格式的字符串
	 * @return 转换后的byte数组结果
	 */
	public static byte[] HexstrToBytes(String strHexString) {
		if (strHexString == null || strHexString.length() == 0) {
			Config.SetLastError("HexstrToBytes????1??Ч");
			return null;
		}

		int len = strHexString.length();
		// Odd lengths return null without setting the last error.
		if (len % 2 != 0) {
			return null;
		}

		int byteLen = len / 2; // 每两个16进制字符对应一个字节

		byte[] bytes = new byte[byteLen];
		for (int i = 0; i < byteLen; i++) {
			// Each pair is parsed as one value, so "0aFF" gives bytes 0x0A and (byte)0xFF, which
			// is -1.
			bytes[i] = (byte) Integer.parseInt(strHexString.substring(i * 2,
					i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * 回将byte数组转换为表示16进制值的字符串,和方法HexstrToBytes(String)互为可逆的转换过程
	 * 
	 * @param bytes
	 *            需要转换的byte数组
	 * @return 转换后的16进制格式的字符串
	 */
	public static String BytesToHexstr(byte[] bytes) {
		if (bytes == null || bytes.length == 0)
			return null;

		StringBuffer sb = new StringBuffer(bytes.length * 2);// 一个byte为8位，可用两个十六进制位标识

		String tempStr = null;
		for (int k = 0; k < bytes.length; k++) {
			// Masking with 0xFF turns -1 into 255 and so "ff"; 0x0A gives "a", which the next step
			// pads to "0a".
			tempStr = Integer.toHexString(bytes[k] & 0XFF);
			if (tempStr.length() == 1) // 每个字节由两个字符表示，位数不够，高位补0
				sb.append("0");
			sb.append(tempStr);
		}
		return sb.toString();
	}

	// 将16进制字符转换为10进制数值
	public static int HexstrToInt32(String strHexString) {
		int sum = 0;
		char c;
		int k;
		strHexString = strHexString.toUpperCase();
		// Each digit shifts the sum left four bits, so "1F" gives 1*16 + 15 = 31. A character that
		// is not a hex digit counts as 0 but still shifts, so "1G" gives 16. Past eight digits,
		// only the low 32 bits remain.
		for (int i = 0; i < strHexString.length(); i++) {
			c = strHexString.charAt(i);
			k = 0;
			if (c >= '0' && c <= '9')
				k = c - '0';
			else if (c >= 'A' && c <= 'F')
				k = c - 'A' + 10;
			sum = (sum << 4) + k;
		}
		return sum;
	}

}
