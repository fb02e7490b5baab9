/*
 * Turns a message timestamp into a chat-style label relative to a given now, in simplified Chinese
 * for language id 2052 and English otherwise. The formatting method picks a label set and splits
 * both instants into calendar fields. It then tests, in order: feed later than now, the day before
 * yesterday, yesterday, today, same year, earlier year. All but the last case add a period-of-day
 * word looked up by the feed's hour plus an HH:mm time. The two-argument overload reuses the
 * language given at construction.
 */
package android.common.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @brief ChatRelativeTimeFormat 用于聊天记录中的时间
 */
public class ChatRelativeTimeFormat implements IRelativeTimeFormat{
	
	/**
	 * @brief simplifiedChinese_timeStrings 不需要国际化
	 */
    private static final String[] simplifiedChinese_timeStrings = 
        {"凌晨", "凌晨", "凌晨", "凌晨", "凌晨", "凌晨", // 早上6点起算
        "早上", "早上", "早上", "早上", 
        "上午", "上午", 
        "中午", /*12点为中午*/
        "下午", "下午", "下午", "下午", "下午",
        "晚上", "晚上", "晚上", "晚上", "晚上", "晚上"};    
    /**
     * Like the Chinese table, 24 entries indexed directly by hour of day 0 to 23, with index 12
     * alone mapped to noon.
     */
    private static final String english_timeStrings[] = 
    	{"early in the morning", "early in the morning", "early in the morning", 
    	"early in the morning", "early in the morning", "early in the morning", // 早上6点起算
        "morning", "morning", "morning", "morning", 
        "a.m.", "a.m.", 
        "noon", /*12点为中午*/
        "afternoon", "afternoon", "afternoon", "afternoon", "afternoon",
        "evening", "evening", "evening", "evening", "evening", "evening"};
    
    /**
     * @brief simplifiedChinese_theDayBeforeYesterday 前天
     */
    private static final String simplifiedChinese_theDayBeforeYesterday = "前天 ";
    /**
     * @brief simplifiedChinese_yesterday 昨天
     */
    private static final String simplifiedChinese_yesterday = "昨天 ";
    /**
     * @brief simplifiedChinese_yyyyMMdd Java的时间格式 
     */
    private static final String simplifiedChinese_yyyyMMdd = "yyyy年M月d日 ";
    /**
     * @brief simplifiedChinese_MMdd Java的时间格式
     */    
    private static final String simplifiedChinese_MMdd = "M月d日 ";    
    /**
     * @brief simplifiedChinese_HHmm Java的时间格式
     */
    private static final String simplifiedChinese_HHmm = "HH:mm";
    
    
    private static final String english_theDayBeforeYesterday = "the day before yesterday ";
    private static final String english_yesterday = "yesterday ";
    /**
     * The full-date pattern is used only for earlier years, and that case adds no period word or
     * clock time.
     */
    private static final String english_yyyyMMdd = "yyyy-MM-dd";
    private static final String english_MMdd = "MM-dd";    
    private static final String english_HHmm = "HH:mm"; 
    
    /**
     * @brief defaultLanguage
     */
    private int defaultLanguage;

    /**
     * @brief ChatRelativeTimeFormat 构造
     * @param language
     */
    public ChatRelativeTimeFormat(int language) {
        // Used only by the two-argument format as its language id.
        defaultLanguage = language;
    }
    
    /* (non-Javadoc)
     * @see android.common.time.IRelativeTimeFormat#format(java.util.Date, java.util.Date, int)
     */
    @Override
    public String format(Date nowDateTime, Date feedDateTime,
            int languageLocalId) {
        // English is the default, so any language id other than 2052 gets the English labels.
        String theDayBeforeYesterday = english_theDayBeforeYesterday;
        String yesterday = english_yesterday;
        String yyyyMMdd = english_yyyyMMdd;
        String MMdd = english_MMdd;
        String hhmm = english_HHmm;
        String[] timeStrings = english_timeStrings;
        // 2052 为简体中文
        if (languageLocalId == 2052) {
            theDayBeforeYesterday = simplifiedChinese_theDayBeforeYesterday;
            yesterday = simplifiedChinese_yesterday;
            yyyyMMdd = simplifiedChinese_yyyyMMdd;
            MMdd = simplifiedChinese_MMdd;
            hhmm = simplifiedChinese_HHmm;
            timeStrings = simplifiedChinese_timeStrings;
        }

        // Calendar.getInstance uses the device's default time zone, so day boundaries and hours
        // follow that zone for both instants.
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(nowDateTime);
        int nowYear = currentDate.get(Calendar.YEAR);
        int nowMonth = currentDate.get(Calendar.MONTH);
        int nowDay = currentDate.get(Calendar.DAY_OF_MONTH);

        //feed的日期
        Calendar feedDate = Calendar.getInstance();
        feedDate.setTime(feedDateTime);

        int feedYear = feedDate.get(Calendar.YEAR);
        int feedMonth = feedDate.get(Calendar.MONTH);
        int feedDay = feedDate.get(Calendar.DAY_OF_MONTH);

        // HOUR_OF_DAY runs 0 to 23, so it is always a valid index into the 24-entry tables.
        int feedHour = feedDate.get(Calendar.HOUR_OF_DAY);
        
        String returnFormate;
        // A feed later than now gets no date at all, only period and time, however far ahead it
        // is.
        if(currentDate.getTimeInMillis() < feedDate.getTimeInMillis())
        {
        	SimpleDateFormat hhMMsimpleSdf = new SimpleDateFormat(hhmm);
        	returnFormate = timeStrings[feedHour] + hhMMsimpleSdf.format(feedDateTime);
        } else{
        	 //日期为前天
            Calendar theDayBeforeYesterdayDate = Calendar.getInstance();
            theDayBeforeYesterdayDate.setTime(nowDateTime);
            // Adding to DAY_OF_YEAR also rolls the month and year back, so on day 1 of a month
            // this lands on the second-last day of the month before.
            theDayBeforeYesterdayDate.add(Calendar.DAY_OF_YEAR, -2);
            int theDayBeforeYesterdayYear = theDayBeforeYesterdayDate
                    .get(Calendar.YEAR);
            int theDayBeforeYesterdayMonth = theDayBeforeYesterdayDate
                    .get(Calendar.MONTH);
            int theDayBeforeYesterdayDay = theDayBeforeYesterdayDate
                    .get(Calendar.DAY_OF_MONTH);

            // Matches whole calendar days, not elapsed hours: now at 00:30 and a feed two calendar
            // days back at 23:00, about 25.5 hours earlier, still counts as the day before
            // yesterday.
            if (theDayBeforeYesterdayYear == feedYear
                    && theDayBeforeYesterdayMonth == feedMonth
                    && theDayBeforeYesterdayDay == feedDay) {
                //前天, 显示时间
                SimpleDateFormat hhMMsimpleSdf = new SimpleDateFormat(hhmm);
                // For example, a Chinese feed at 03:15 gives "前天 " + "凌晨" + "03:15" = "前天
                // 凌晨03:15".
                returnFormate = theDayBeforeYesterday + timeStrings[feedHour]
                        + hhMMsimpleSdf.format(feedDateTime);
            } else {
                //日期为昨天
                Calendar yesterdayDate = Calendar.getInstance();
                yesterdayDate.setTime(nowDateTime);
                yesterdayDate.add(Calendar.DAY_OF_YEAR, -1);
                int yesterdayYear = yesterdayDate.get(Calendar.YEAR);
                int yesterdayMonth = yesterdayDate.get(Calendar.MONTH);
                int yesterdayDay = yesterdayDate.get(Calendar.DAY_OF_MONTH);

                // Tested before the same-year check, so with now on the first day of a year a feed
                // from the last day of the previous year is still labelled yesterday.
                if (yesterdayYear == feedYear && yesterdayMonth == feedMonth
                        && yesterdayDay == feedDay) {
                    //昨天, 显示时间
                    SimpleDateFormat hhMMsimpleSdf = new SimpleDateFormat(hhmm);
                    returnFormate = yesterday + timeStrings[feedHour]
                            + hhMMsimpleSdf.format(feedDateTime);
                } else {
                    //不是前天或昨天
                    if (nowYear == feedYear) {
                        //今年
                        if (nowMonth == feedMonth && nowDay == feedDay) {
                            //今天, 显示时间
                            SimpleDateFormat hhMMsimpleSdf = new SimpleDateFormat(
                                    hhmm);
                            // Today carries no day prefix: a Chinese feed at 14:05 gives
                            // "下午14:05".
                            returnFormate = timeStrings[feedHour]
                                    + hhMMsimpleSdf.format(feedDateTime);
                        } else {
                            //该年
                            SimpleDateFormat hhMMsimpleSdf = new SimpleDateFormat(
                                    hhmm);
                            SimpleDateFormat mMddformate = new SimpleDateFormat(
                            		MMdd);
                            // For example, a Chinese feed on month 5 day 3 at 09:05 gives "5月3日 "
                            // + "早上" + "09:05".
                            returnFormate = mMddformate.format(feedDateTime)
                                    + timeStrings[feedHour]
                                    + hhMMsimpleSdf.format(feedDateTime);
                        }

                    } else {
                        //历年
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        		yyyyMMdd);
                        // Only the date is shown here; the Chinese pattern ends in a space that
                        // stays in the result.
                        returnFormate = simpleDateFormat.format(feedDateTime);

                    }
                }
            }
        }
        return returnFormate;
    }
    
    /* (non-Javadoc)
     * @see android.common.time.IRelativeTimeFormat#format(java.util.Date, java.util.Date)
     */
    @Override
    public String format(Date nowDateTime, Date feedDateTime) {
        // Delegates with the language id passed to the constructor.
        return format(nowDateTime, feedDateTime, defaultLanguage);
    }


}
