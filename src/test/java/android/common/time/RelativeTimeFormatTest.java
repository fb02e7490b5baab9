/*
 * Checks ChatRelativeTimeFormat in both languages against one fixed now, 15 March 2024 at 15:30.
 * The cases are same-day times, yesterday and the day before by calendar day, an earlier date this
 * year, an earlier year, a later date, and a language passed to format that overrides the
 * constructor's.
 */
package android.common.time;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

/** ChatRelativeTimeFormat on today, yesterday, older days and another year. */
public class RelativeTimeFormatTest {
	/**
	 * Clearing first zeroes the seconds and milliseconds. Months are given from 1 and shifted to
	 * Calendar's 0-based months.
	 */
	private static Date at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute);
		return c.getTime();
	}

	private static void check(IRelativeTimeFormat english, IRelativeTimeFormat chinese) {
		Date now = at(2024, 3, 15, 15, 30);
		Date today = at(2024, 3, 15, 9, 5);
		Date yesterday = at(2024, 3, 14, 20, 15);
		Date dayBefore = at(2024, 3, 13, 12, 0);
		Date thisYear = at(2024, 3, 5, 14, 30);
		Date lastYear = at(2022, 6, 1, 7, 0);
		Date later = at(2024, 3, 20, 8, 0);

		assertEquals("morning09:05", english.format(now, today));
		assertEquals("yesterday evening20:15", english.format(now, yesterday));
		assertEquals("the day before yesterday noon12:00", english.format(now, dayBefore));
		assertEquals("03-05afternoon14:30", english.format(now, thisYear));
		assertEquals("2022-06-01", english.format(now, lastYear));
		// A date five days later in the same year is expected to print like a time of day today.
		assertEquals("morning08:00", english.format(now, later));

		assertEquals("早上09:05", chinese.format(now, today));
		assertEquals("昨天 晚上20:15", chinese.format(now, yesterday));
		assertEquals("前天 中午12:00", chinese.format(now, dayBefore));
		assertEquals("3月5日 下午14:30", chinese.format(now, thisYear));
		assertEquals("2022年6月1日 ", chinese.format(now, lastYear));
		// the language given to format wins over the constructor's
		assertEquals("昨天 晚上20:15", english.format(now, yesterday, 2052));

		// calendar days, across the year's end
		assertEquals("yesterday evening23:50", english.format(at(2024, 1, 1, 0, 10), at(2023, 12, 31, 23, 50)));
		// 00:10 on 1 January against 01:00 on 30 December counts as two calendar days back, though
		// the times are under 48 hours apart.
		assertEquals("前天 凌晨01:00", chinese.format(at(2024, 1, 1, 0, 10), at(2023, 12, 30, 1, 0)));
	}

	@Test
	public void chatAndNewsFormats() {
		// As the assertions show, 1033 gives English text and 2052 Chinese.
		check(new ChatRelativeTimeFormat(1033), new ChatRelativeTimeFormat(2052));
	}
}
