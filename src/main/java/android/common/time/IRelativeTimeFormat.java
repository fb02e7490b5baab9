package android.common.time;

import java.util.Date;

/**
 * Formats a time relative to now. languageLocalId 2052 is Simplified Chinese; other values give
 * English.
 */
public interface IRelativeTimeFormat {
	String format(Date now, Date target, int languageLocalId);

	String format(Date now, Date target);
}
