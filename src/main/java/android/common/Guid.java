package android.common;

import java.io.Serializable;
import java.util.UUID;

/**
 * A 128-bit id. The text form is 32 lower-case hex digits with no hyphens; parse also takes the
 * hyphenated 8-4-4-4-12 form, in any case. Equal ids are equal objects, so a Guid can be a map
 * key and can ride in an Intent.
 */
public final class Guid implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The all-zero id.
	 */
	public static final Guid empty = new Guid(0L, 0L);

	private final long _high;
	private final long _low;

	private Guid(long high, long low) {
		_high = high;
		_low = low;
	}

	public static Guid newGuid() {
		UUID uuid = UUID.randomUUID();
		return new Guid(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
	}

	/**
	 * Throws IllegalArgumentException for null, empty or malformed text.
	 */
	public static Guid parse(String text) {
		if (text == null) {
			throw new IllegalArgumentException("Guid text is null.");
		}
		String hex = text.trim();
		if (hex.length() == 36) {
			if (hex.charAt(8) != '-' || hex.charAt(13) != '-' || hex.charAt(18) != '-' || hex.charAt(23) != '-') {
				throw new IllegalArgumentException("Invalid Guid: " + text);
			}
			hex = hex.substring(0, 8) + hex.substring(9, 13) + hex.substring(14, 18) + hex.substring(19, 23)
					+ hex.substring(24);
		}
		if (hex.length() != 32) {
			throw new IllegalArgumentException("Invalid Guid: " + text);
		}
		return new Guid(parseHex(hex.substring(0, 16), text), parseHex(hex.substring(16), text));
	}

	private static long parseHex(String hex, String text) {
		long value = 0;
		for (int i = 0; i < hex.length(); i++) {
			int digit = Character.digit(hex.charAt(i), 16);
			if (digit < 0) {
				throw new IllegalArgumentException("Invalid Guid: " + text);
			}
			value = (value << 4) | digit;
		}
		return value;
	}

	public static boolean isNullOrEmpty(Guid guid) {
		return guid == null || guid.isEmpty();
	}

	public boolean isEmpty() {
		return _high == 0L && _low == 0L;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Guid)) {
			return false;
		}
		Guid other = (Guid) o;
		return _high == other._high && _low == other._low;
	}

	@Override
	public int hashCode() {
		long x = _high ^ _low;
		return (int) (x ^ (x >>> 32));
	}

	/**
	 * 32 lower-case hex digits, e.g. "00000000000000000000000000000001".
	 */
	@Override
	public String toString() {
		return toHex(_high) + toHex(_low);
	}

	private static String toHex(long value) {
		String hex = Long.toHexString(value);
		StringBuilder sb = new StringBuilder(16);
		for (int i = hex.length(); i < 16; i++) {
			sb.append('0');
		}
		return sb.append(hex).toString();
	}
}
