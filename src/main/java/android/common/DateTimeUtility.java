package android.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One date text form, "yyyy-MM-dd HH:mm:ss", for writing and reading. The servers send and
 * take UTC times in it. A Date read from that text holds the UTC wall-clock time in the device
 * zone: convertUtcToLocal turns it into the local time to show, and convertLocalToUtc turns a
 * local time back before it is written.
 */
public class DateTimeUtility {
	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Returns null for null or empty text, and for text that does not begin with the date text
	 * form; the rest (such as ".000") is ignored.
	 */
	public static Date covertStringToDate(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US);
		format.setLenient(false);
		try {
			return format.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The date text form; "" for null.
	 */
	public static String getDateTimeString(Date date) {
		return getDateTimeString(date, DATE_TIME_PATTERN);
	}

	/**
	 * A SimpleDateFormat pattern such as "yyyy-MM-dd"; "" for null.
	 */
	public static String getDateTimeString(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Adds the device zone's offset at that time; null stays null.
	 */
	public static Date convertUtcToLocal(Date utc) {
		if (utc == null) {
			return null;
		}
		long time = utc.getTime();
		return new Date(time + TimeZone.getDefault().getOffset(time));
	}

	/**
	 * Subtracts the device zone's offset at that time; null stays null.
	 */
	public static Date convertLocalToUtc(Date local) {
		if (local == null) {
			return null;
		}
		long time = local.getTime();
		return new Date(time - TimeZone.getDefault().getOffset(time));
	}
}
