/*
 * Turns a millisecond timestamp into short display text relative to the current time. Both public
 * methods compare the year, month and day of month of now and of the given time in the default
 * time zone. Only when year and month both match does the day difference choose a relative label
 * from string resources; otherwise a month-day date is shown. Each private helper creates a new
 * SimpleDateFormat for one pattern on every call.
 */
package com.quabevia.mobile.util;

import android.content.Context;

import com.quabevia.mobile.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormat {
  /**
   * 根据给定的日期,返回一个相对于日期的相对字符串，如 12-22
   * @param when
   * @return
   */
  
  public static String formatRelative(Context context,long when) {
    String formatWhen;
    // Day of month only; the day difference is the plain difference of these two numbers.
    SimpleDateFormat sdf = new SimpleDateFormat("dd");
    Date nowDate = new Date(System.currentTimeMillis());
    Date whenDate = new Date(when);
    
    SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
    String nowYear = sdfYear.format(new Date(System.currentTimeMillis()));
    String whenYear = sdfYear.format(new Date(when));
    
    SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
    String nowMonth = sdfMonth.format(new Date(System.currentTimeMillis()));
    String whenMonth = sdfMonth.format(new Date(when));
    
    // Year and month are compared as separate numbers, so December of one year against January of
    // the next gives diffYear 1 and takes the month-day branch.
    int diffYear = Integer.parseInt(nowYear) - Integer.parseInt(whenYear);
    int diffMonth = Integer.parseInt(nowMonth) - Integer.parseInt(whenMonth);
    if (diffYear == 0 && diffMonth == 0) {
      // when发生在本月
      switch (Integer.parseInt(sdf.format(nowDate)) - Integer.parseInt(sdf.format(whenDate))) {
        // Same day gives only the time, such as " 09:05" with the leading space from the pattern.
        case 0:
          formatWhen = formatTimeOfDay(when);
          break;
        case 1:
          formatWhen = context.getString(R.string.time_yesterday);
          break;
        case 2:
          formatWhen = context.getString(R.string.time_anteayer);
          break;
        // Three to seven days back gives the weekday name, so the 20th viewed on the 24th shows as
        // a weekday.
        case 3:
          formatWhen = formatWeekday(when);
          break;
        case 4:
          formatWhen = formatWeekday(when);
          break;
        case 5:
          formatWhen = formatWeekday(when);
          break;
        case 6:
          formatWhen = formatWeekday(when);
          break;
        case 7:
          formatWhen = formatWeekday(when);
          break;
        // More than seven days back in this month, or a negative difference when the time lies
        // later in the month than now, shows an unpadded date such as "3-7".
        default:
          formatWhen = formatMonthDay(when);
          break;
      }
    } else {
      formatWhen = formatMonthDay(when);
    }
    
    return formatWhen;
  }
  
  /**
   * 根据给定的日期,返回一个相对于日期的相对字符串，如 01-07 23:15
   * @param when
   * @return
   */
  
  public static String formatRelativeWithTime(Context context,long when) {
    String formatWhen;
    SimpleDateFormat sdf = new SimpleDateFormat("dd");
    Date nowDate = new Date(System.currentTimeMillis());
    Date whenDate = new Date(when);
    
    SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
    String nowYear = sdfYear.format(new Date(System.currentTimeMillis()));
    String whenYear = sdfYear.format(new Date(when));
    
    SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
    String nowMonth = sdfMonth.format(new Date(System.currentTimeMillis()));
    String whenMonth = sdfMonth.format(new Date(when));

    int diffYear = Integer.parseInt(nowYear) - Integer.parseInt(whenYear);
    int diffMonth = Integer.parseInt(nowMonth) - Integer.parseInt(whenMonth);
    if (diffYear == 0 && diffMonth == 0) {
      // when发生在本月
      switch (Integer.parseInt(sdf.format(nowDate)) - Integer.parseInt(sdf.format(whenDate))) {
        case 0:
          // The leading space in formatTimeOfDay's pattern separates the today label from the
          // time.
          formatWhen = context.getString(R.string.time_today) + formatTimeOfDay(when);
          break;
        case 1:
          formatWhen = context.getString(R.string.time_yesterday)
              + formatTimeOfDay(when);
          break;
        case 2:
          formatWhen = context.getString(R.string.time_anteayer)
              + formatTimeOfDay(when);
          break;
        // Three or more days back, or a later day in this month, gives the zero-padded form such
        // as "01-07 23:15".
        default:
          formatWhen = formatMonthDayTime(when);
          break;
      }
    } else {
      formatWhen = formatMonthDayTime(when);
    }
    return formatWhen;
  }
  
  private static String formatWeekday(long when) {
    SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
    return sdf.format(new Date(when));
  }
  
  private static String formatWeekdayTime(long when) {
    SimpleDateFormat sdf = new SimpleDateFormat("EEEE HH:mm");
    return sdf.format(new Date(when));
  }
  
  private static String formatTimeOfDay(long when) {
    SimpleDateFormat sdf = new SimpleDateFormat(" HH:mm");
    return sdf.format(new Date(when));
  }
  
  private static String formatMonthDay(long when) {
    // Month and day are unpadded: March 7 gives "3-7".
    SimpleDateFormat sdf = new SimpleDateFormat("M-d");
    return sdf.format(new Date(when));
  }
  
  private static String formatMonthDayTime(long when) {
    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
    return sdf.format(new Date(when));
  }
  
  /**
   * Parses "yyyy-MM-dd HH:mm" text in the default zone; on any exception the stack trace is
   * printed and 0 is returned.
   */
  private static long parseTimestamp(String strDate){
    long timestamp = 0;
    try{
       SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
       timestamp = sdf.parse(strDate).getTime();
    } catch (Exception e){    
        e.printStackTrace();    
    } 
    return timestamp;
  }
}
