/*
 * Converts between date strings, Date objects and epoch millisecond timestamps, and turns
 * durations and elapsed times into short Chinese or English phrases. Each formatter is a new
 * SimpleDateFormat in the default time zone. The "WithOffset", toUtc and toLocal helpers shift a
 * timestamp by the default zone's raw offset before formatting or returning it. formatRelativeTime
 * picks its language from CommonUtils.isChineseLocale and steps through minutes, hours, days and
 * weeks.
 */
package im.fir.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
    private static final int MILLIS_PER_SECOND = 1000;
    private static final int SECONDS_PER_MINUTE = 60;
    private static final int HOURS_PER_DAY = 24;
    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    public static Date parseDate(String date) {
        return parseDate(date, DEFAULT_FORMAT);
    }

    /**
     * 将指定日期字符串parseStr解析为java.util.Date对象，如果解析过程中出现了异常，则返回null.
     *
     * @param parseStr
     *            日期字符串
     * @param pattern
     *            日期字符串格式
     * @return 如果解析过程中出现了异常，则返回null，否则返回日期字符串parseStr对应的java.util.Date对象
     * @see #formatDate(Date)
     * @see #parseDate(String)
     */
    public static Date parseDate(String parseStr, String pattern) {
        // A new formatter for each call means no SimpleDateFormat, which keeps parse state, is
        // shared between threads. Parsing is lenient by default, so a month of 13 rolls over into
        // the next year instead of failing.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = formatter.parse(parseStr);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return date;
    }

    public static String formatDate(Date date) {
        return formatDate(date, DEFAULT_FORMAT);
    }

    /**
     * 直接将java.util.Date对象`date`按照格式`pattern`格式化为时间字符串.
     *
     * @param date
     *            时间对象
     * @param pattern
     *            时间字符串格式
     * @return 时间字符串
     * @see #formatDate(Date)
     * @see #parseDate(String)
     */
    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String formatTimestamp(long timestamp) {
        return formatTimestamp(timestamp, DEFAULT_FORMAT);
    }

    public static String formatTimestamp(long timestamp, String pattern) {
        // DateFormat.format takes a Number as epoch milliseconds, so the boxed long is formatted
        // directly.
        return  new SimpleDateFormat(pattern).format(timestamp);
    }

    public static String formatTimestampWithOffset(long timestamp) {
        return formatTimestampWithOffset(timestamp, DEFAULT_FORMAT);
    }

    public static String formatTimestampWithOffset(long timestamp, String pattern) {
        TimeZone tz = TimeZone.getDefault();
        // The raw offset is the zone's standard offset without daylight saving; in UTC+8 it adds
        // 28,800,000 ms, so the text reads eight hours later than formatTimestamp gives for the
        // same value.
        timestamp += tz.getRawOffset();
        return formatTimestamp(timestamp, pattern);
    }

    public static Date toDate(long timestamp) {
        return new Date(timestamp);
    }

    public static Date toDateWithOffset(long timestamp) {
        TimeZone tz = TimeZone.getDefault();
        timestamp += tz.getRawOffset();
        return toDate(timestamp);
    }

    public static long toUtc(long timestamp) {
        TimeZone tz = TimeZone.getDefault();
        // The inverse of toLocal, so toLocal(toUtc(t)) returns t.
        return timestamp - tz.getRawOffset();

    }

    public static long toLocal(long timestamp) {
        TimeZone tz = TimeZone.getDefault();
        return timestamp + tz.getRawOffset();

    }

    public static long getUtcNowMillis() {
        // In UTC+8 this is 28,800,000 ms less than getCurrentMillis.
        return toUtc(getCurrentMillis());
    }

    public static long getCurrentMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * 把一个时间从一个时区转换到另一个时区,时间一般是通过Calendar返回的
     *
     * @param cal
     *            待转换的时间,时间以fromZone为时区
     * @param fromZone
     *            cal参数的时区
     * @param toZone
     *            要转换到的时区
     * @return 将时间cal从fromZone转换到toZone后的时间
     */
    public static Date convertTimeZone(Date cal, TimeZone fromZone, TimeZone toZone) {
        if (cal == null) {
            return null;
        }
        int fromOffset = fromZone.getRawOffset();
        int toOffset = toZone.getRawOffset();
        // 计算时间差
        int offset = fromOffset - toOffset;
        // 取得时间milliseconds
        long tm = cal.getTime();
        // With fromZone UTC+8 (28,800,000) and toZone UTC (0), the offset is 28,800,000, so the
        // result is eight hours earlier; the Date holds only millis and no zone.
        return new Date(tm - offset);
    }

    /**
     * Builds text from whole hours, minutes and seconds, each padded to two digits and left out
     * when zero; 3725 gives "01小时02分05秒", and 0 gives an empty string.
     */
    public static String formatDuration(long secs) {
        // 计算总共分钟数
        long allMinutes = secs / SECONDS_PER_MINUTE;
        // 计算总共小时数
        long hours = allMinutes / SECONDS_PER_MINUTE;
        // These are the seconds covered by whole hours: 3725 gives 3600, which leaves 125 s for
        // minutes = 2. SECONDS_PER_MINUTE also stands for minutes per hour here, since both are
        // 60.
        long tempHours = hours * SECONDS_PER_MINUTE * SECONDS_PER_MINUTE;
        long minutes = 0;
        if (secs - tempHours > 0) {
            long tempSeconds = secs - tempHours;
            // 计算剩余的分钟数
            minutes = tempSeconds / SECONDS_PER_MINUTE;
        }
        // 计算剩余的秒数
        long seconds = secs >= SECONDS_PER_MINUTE ? secs % SECONDS_PER_MINUTE : secs;
        // Values of 10 or more get no padding, so 125 hours prints "125小时".
        return (hours == 0 ? "" : (hours < 10 ? "0" + hours : hours) + "小时")
                + (minutes == 0 ? "" : (minutes < 10 ? "0" + minutes : minutes) + "分")
                + (seconds == 0 ? "" : (seconds < 10 ? "0" + seconds : seconds) + "秒");
    }

    public static String formatRelativeTime(long timestamp) {
        boolean isChinese = CommonUtils.isChineseLocale();
        String result = formatDate(new Date(timestamp));
        // The difference is absolute, so a future timestamp is worded the same as one equally far
        // in the past.
        long diff = Math.abs((new Date()).getTime() - timestamp);
        if (diff < SECONDS_PER_MINUTE * MILLIS_PER_SECOND) {
            result = isChinese ? "刚刚" : "Just now";
        } else {
            // Whole minutes, truncated, so 119 s gives 1.
            int minutes = (int) (diff / MILLIS_PER_SECOND / SECONDS_PER_MINUTE);
            if (minutes < 60) {
                if(minutes < 60) {
                    result = isChinese ? minutes + "分钟前" : minutes + " m ago";
                }
            } else {
                int hours = minutes / 60;
                if (hours < HOURS_PER_DAY) {
                    result = isChinese ? hours + "小时前" : hours + " h ago";
                } else {
                    // 50 hours gives days 2, so "2 days ago".
                    int days = hours / HOURS_PER_DAY;
                    if (days < 1) {
                        result = isChinese ? "昨天" : "Yesterday";
                    }
                    if (days <= 6 && days >= 1) {
                        result = isChinese ? days + "天前" : days + " days ago";
                    } else {
                        // Any 7 to 13 days gives weeks 1, and 20 days gives 2.
                        final int weeks = days / 7;
                        if (weeks >= 1) {
                            result = isChinese ? weeks + "周前" : weeks + " weeks ago";
                        }
                    }
                }
            }
        }

        return result;
    }

    public static long parseIsoTimestamp(String isoDateStr) {
        // The 'Z' is matched as literal text and not read as a zone, so the digits are parsed as
        // default-zone local time.
        String dateFormatIso = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        Date d = null;
        try {
            // Parsing reads the digits as default-zone time, and toLocal then adds the raw offset
            // back. Without daylight saving, the result is the epoch millis of those digits read
            // as UTC.
            d = new SimpleDateFormat(dateFormatIso).parse(isoDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // text that does not parse gives 0
        return d == null ? 0 : TimeUtil.toLocal(d.getTime());
    }
}
