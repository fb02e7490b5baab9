/*
 * Turns a target date into a short display string relative to a reference "now" date, in Chinese
 * or English. format picks one set of label constants by language, then compares the year, month
 * and day of both dates in the default time zone. A target later than now, or on the same day,
 * gets an hour-period label plus HH:mm. Two days ago and yesterday get a day word in front of
 * that. Other days this year get month and day in front, and earlier years get only the full date.
 * The two-argument overload uses the language given to the constructor.
 */
package com.obrevan.leadergene.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 可以给用户一个相对友好的时间显示
 */
public class RelativeTimeFormat {
	
	/**
	 * Language code that selects the Chinese label tables in format; any other value passed there
	 * falls back to the English ones.
	 */
	public static final int SIMPLIFIED_CHINESE = 2052;
	/**
	 * 前天
	 */
	private final static String simplifiedChinese_theDayBeforeYesterday = "前天 ";
	private final static String english_theDayBeforeYesterday = "the day before yesterday ";
	
	/**
	 * 昨天
	 */
	private final static String simplifiedChinese_yesterday = "昨天 ";
	private final static String english_yesterday = "yesterday ";
	
	/**
	 * 非今年
	 */
	private final static String simplifiedChinese_yyyyMMdd = "yyyy年MM月d日 ";
	private final static String english_yyyyMMdd = "yyyy-MM-dd";

	/**
	 * 今年
	 */
	private final static String simplifiedChinese_MMdd = "MM月d日 ";
	private final static String english_MMdd = "MM-dd";
	
	private final static String simplifiedChinese_HHmm = "HH:mm";
	private final static String english_HHmm = "HH:mm";
	
	/**
	 * One label per hour of the day, indexed by Calendar.HOUR_OF_DAY from 0 to 23, so both arrays
	 * hold 24 entries. The label is joined to the HH:mm text with no separator, e.g. hour 14 in
	 * English gives "afternoon14:05".
	 */
	private final static String[] simplifiedChinese_timeStrings = new String[] {"凌晨","凌晨","凌晨","凌晨","凌晨","凌晨","早上","早上","早上","早上","上午","上午","中午","下午","下午","下午","下午","下午","晚上","晚上","晚上","晚上","晚上","晚上"};
	private final static String[] english_timeStrings = new String[] {"early in the morning","early in the morning","early in the morning","early in the morning","early in the morning","early in the morning","morning","morning","morning","morning","a.m.","a.m.","noon","afternoon","afternoon","afternoon","afternoon","afternoon","evening","evening","evening","evening","evening","evening"};
	
	/**
	 * Language used by the two-argument format; the constructor always overwrites this initial
	 * value.
	 */
	private int defaultLanguage = SIMPLIFIED_CHINESE;
	
	public RelativeTimeFormat(int defaultLanguage) {
		super();
		this.defaultLanguage = defaultLanguage;
	}

	/**
	 * Returns the text for targetDate as seen from nowDate; every branch builds its own
	 * SimpleDateFormat, so no formatter is shared between calls.
	 */
	public String format(Date nowDate,Date targetDate,int language){

		String theDayBeforeYesterday,yesterday,yyyyMMdd,MMdd,HHmm;
		String[] timeStrings;
		if(language == SIMPLIFIED_CHINESE) {
			theDayBeforeYesterday = simplifiedChinese_theDayBeforeYesterday;
			yesterday = simplifiedChinese_yesterday;
			yyyyMMdd = simplifiedChinese_yyyyMMdd;
			MMdd = simplifiedChinese_MMdd;
			HHmm = simplifiedChinese_HHmm;
			timeStrings = simplifiedChinese_timeStrings;
		}else {
			theDayBeforeYesterday = english_theDayBeforeYesterday;
			yesterday = english_yesterday;
			yyyyMMdd = english_yyyyMMdd;
			MMdd = english_MMdd;
			HHmm = english_HHmm;
			timeStrings = english_timeStrings;
		}
		
		// Both calendars use the default time zone and locale, so day boundaries are judged in
		// local time.
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(nowDate);
		
		int nowYear = nowCalendar.get(Calendar.YEAR);
		int nowMonth = nowCalendar.get(Calendar.MONTH);
		int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
		
		Calendar targetCalendar = Calendar.getInstance();
		targetCalendar.setTime(targetDate);
		
		int targetYear = targetCalendar.get(Calendar.YEAR);
		int targetMonth = targetCalendar.get(Calendar.MONTH);
		int targetDay = targetCalendar.get(Calendar.DAY_OF_MONTH);
		int targetHour = targetCalendar.get(Calendar.HOUR_OF_DAY);
		
		
		String formatedTime = null;
		
		//目标时间晚于当前时间
		if(nowCalendar.getTimeInMillis() < targetCalendar.getTimeInMillis()) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(HHmm);
			formatedTime = timeStrings[targetHour] + simpleDateFormat.format(targetDate);
		}else {//目标时间不晚于当前时间
			Calendar theDayBeforeYesterdayCalendar = Calendar.getInstance();
			theDayBeforeYesterdayCalendar.setTime(nowDate);
			// Calendar.add also rolls the month and year. That is why the two-days-ago and
			// yesterday checks run before the year check: with now on the first day of a year, a
			// target on the last day of the previous year still reads as yesterday rather than as
			// a full date.
			theDayBeforeYesterdayCalendar.add(Calendar.DAY_OF_YEAR, -2);
			int theDayBeforeYesterdayYear = theDayBeforeYesterdayCalendar.get(Calendar.YEAR);
			int theDayBeforeYesterdayMonth = theDayBeforeYesterdayCalendar.get(Calendar.MONTH);
			int theDayBeforeYesterdayDay = theDayBeforeYesterdayCalendar.get(Calendar.DAY_OF_MONTH);
			if(theDayBeforeYesterdayYear == targetYear
					&& theDayBeforeYesterdayMonth == targetMonth
					&& theDayBeforeYesterdayDay == targetDay) {//消息是前天发的
				
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(HHmm);
				formatedTime = theDayBeforeYesterday + timeStrings[targetHour] + simpleDateFormat.format(targetDate);
			}else {//消息不是前天发的
				Calendar yesterdayCalendar = Calendar.getInstance();
				yesterdayCalendar.setTime(nowDate);
				yesterdayCalendar.add(Calendar.DAY_OF_YEAR, -1);
				int yesterdayYear = yesterdayCalendar.get(Calendar.YEAR);
				int yesterdayMonth = yesterdayCalendar.get(Calendar.MONTH);
				int yesterdayDay = yesterdayCalendar.get(Calendar.DAY_OF_MONTH);
				if(yesterdayYear == targetYear
						&& yesterdayMonth == targetMonth
						&& yesterdayDay == targetDay) {//消息是昨天发的
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(HHmm);
					formatedTime = yesterday + timeStrings[targetHour] + simpleDateFormat.format(targetDate);
				}
				else {//消息既不是前天发的，也不是昨天发的
					// Same year but none of the last three days: MM-dd text, then the period label
					// and time, e.g. English month-day followed by "evening20:30".
					if(nowYear == targetYear) {//消息是今年发的
						if(nowMonth == targetMonth && nowDay == targetDay) {//消息是今天发的
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(HHmm);
							formatedTime = timeStrings[targetHour] + simpleDateFormat.format(targetDate);
						}else {//消息不是今天发的
							SimpleDateFormat hourSimpleDateFormate = new SimpleDateFormat(HHmm);
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(MMdd);
							formatedTime = simpleDateFormat.format(targetDate) + timeStrings[targetHour] + hourSimpleDateFormate.format(targetDate);
						}
					}else {//消息不是今年发的
						// Any other year shows only the date, with no period label or time.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(yyyyMMdd);
						formatedTime = simpleDateFormat.format(targetDate);
					}
				}
			}
		}
		return formatedTime;
	}
	
	/**
	 * Same as the three-argument form, using the language given to the constructor.
	 */
	public String format(Date nowDate,Date targetDate){
		return format(nowDate,targetDate,defaultLanguage);
	}
}
