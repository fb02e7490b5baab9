package android.common;

import java.text.Collator;
import java.util.Locale;

/**
 * Sort keys for names in Chinese order, which for Chinese characters is pinyin order: the
 * Chinese collator's key as hex text, so String.compareTo on two keys orders the names as the
 * collator does ("李四" before "王五" before "张三").
 */
public class ChinesePinyinUtility {
	private final Collator _collator = Collator.getInstance(Locale.CHINA);

	/**
	 * "" for null.
	 */
	public synchronized String getSortKey(String name) {
		if (name == null) {
			return "";
		}
		byte[] key = _collator.getCollationKey(name).toByteArray();
		StringBuilder sb = new StringBuilder(key.length * 2);
		for (byte b : key) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
