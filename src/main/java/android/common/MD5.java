/*
 * Hashes bytes with MD5 and writes the 16-byte digest as hex text, two digits per byte.
 */
package android.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * The MD5 digest as 32 lower-case hex digits, which Guid.parse accepts.
	 */
	public static String calculateMD5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// High nibble first; the mask drops sign extension, so the byte -1 gives "ff", not
				// a negative digit.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
