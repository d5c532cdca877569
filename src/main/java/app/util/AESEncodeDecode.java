package app.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for request and answer bodies; callers pass the 16-byte MD5 of the client id as the key.
 */
public class AESEncodeDecode {

	/**
	 * The key must be 16, 24 or 32 bytes or init throws. A 16-byte MD5 gives AES-128. The bare
	 * "AES" transformation leaves mode and padding to the provider's default.
	 */
	public static byte[] AESEncode(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	/**
	 * This must use the same transformation string as AESEncode, or the bytes will not decode.
	 */
	public static byte[] AESDecode(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}
}
