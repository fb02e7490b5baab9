package com.obrevan.leadergene.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/**
 * RelativeTimeFormat's branches (future, the day before yesterday, yesterday, today, this year,
 * other years) in Chinese (2052) and English (any other code).
 */
public class RelativeTimeFormatTest {
	private static final int ZH = RelativeTimeFormat.SIMPLIFIED_CHINESE;
	private static final int EN = 1033;

	private static Date at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute);
		return c.getTime();
	}

	@Test
	public void formatsRelativeToNowInBothLanguages() {
		RelativeTimeFormat format = new RelativeTimeFormat(ZH);
		Date now = at(2024, 3, 10, 9, 0);
		assertEquals("evening20:15", format.format(now, at(2024, 3, 10, 20, 15), EN));
		assertEquals("前天 下午14:30", format.format(now, at(2024, 3, 8, 14, 30), ZH));
		assertTrue(format.format(now, at(2024, 3, 8, 14, 30), EN).startsWith("the day before yesterday"));
		assertEquals("凌晨00:30", format.format(now, at(2024, 3, 10, 0, 30)));
		assertEquals("03月5日 中午12:00", format.format(now, at(2024, 3, 5, 12, 0), ZH));
		assertEquals("2023-03-05", format.format(now, at(2023, 3, 5, 12, 0), EN));
		// Yesterday is checked before the year, so Dec 31 seen on Jan 1 is still yesterday.
		assertEquals("yesterday morning07:05", format.format(at(2024, 1, 1, 9, 0), at(2023, 12, 31, 7, 5), EN));
		assertEquals("昨天 晚上23:59", new RelativeTimeFormat(ZH).format(at(2024, 1, 1, 9, 0), at(2023, 12, 31, 23, 59)));
	}
}
