/*
 * Formats and parses times with SimpleDateFormat in the device's default time zone, both for text
 * shown on screen and for the server pattern. Every call creates its own formatter, so no
 * formatter is shared between threads. The today and yesterday labels compare against the local
 * midnight that getDayStart returns.
 */
package xyz.velrorix.android.util2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtils {
    /** 服务端的时间格式 */
    private static final String SERVER_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String DAY_PATTERN = "yyyy-MM-dd";
    private static final String DAY_TIME_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * Locale.CHINA fixes field names and digits. The time zone is still the device default.
     */
    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * @param display true: 界面显示格式, false: 服务端格式
     */
    public static String formatTime(long time, boolean display) {
        return display ? formatTime(time) : format(time, SERVER_PATTERN);
    }

    /**
     * 消息时间: 今天 HH:mm, 昨天 HH:mm, 今年 MM-dd HH:mm, 否则 yyyy-MM-dd
     */
    public static String formatTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(time);
        long todayStart = getDayStart(now.getTimeInMillis());
        // Any time at or after today's midnight, future times included, shows only HH:mm.
        if (time >= todayStart) {
            return format(time, "HH:mm");
        }
        // Yesterday is the 24-hour span before today's midnight.
        if (time >= todayStart - 24L * 60 * 60 * 1000) {
            return "昨天 " + format(time, "HH:mm");
        }
        // Example: a time three days ago in the current year shows as MM-dd HH:mm. A time in an
        // earlier year drops the time of day.
        if (now.get(Calendar.YEAR) == target.get(Calendar.YEAR)) {
            return format(time, "MM-dd HH:mm");
        }
        return format(time, DAY_PATTERN);
    }

    /**
     * @param withTime true: yyyy-MM-dd HH:mm, false: yyyy-MM-dd
     */
    public static String formatDate(long time, boolean withTime) {
        return format(time, withTime ? DAY_TIME_PATTERN : DAY_PATTERN);
    }

    /**
     * formatDate 的逆运算, 解析失败返回 0
     */
    public static long parseDate(String date, boolean withTime) {
        try {
            // SimpleDateFormat.parse(String) is lenient by default and may ignore trailing text,
            // so a 30th of February rolls into March, and a yyyy-MM-dd parse accepts a string that
            // has a time after the date.
            return new SimpleDateFormat(withTime ? DAY_TIME_PATTERN : DAY_PATTERN, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * yyyy-MM-dd 显示为 今天 / 昨天 / M月d日 (今年) / yyyy年M月d日
     */
    public static String formatDisplayDate(String day) {
        long time = parseDate(day, false);
        // Input that cannot be parsed is returned unchanged.
        if (time == 0) {
            return day;
        }
        long todayStart = getDayStart(System.currentTimeMillis());
        if (time >= todayStart) {
            return "今天";
        }
        if (time >= todayStart - 24L * 60 * 60 * 1000) {
            return "昨天";
        }
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(time);
        if (target.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return format(time, "M月d日");
        }
        return format(time, "yyyy年M月d日");
    }

    /**
     * 服务端时间显示为 yyyy.MM.dd
     */
    public static String formatDotDate(String serverTime) {
        try {
            // Z expects an offset such as +0800. A trailing 'Z' letter or +08:00 fails to parse,
            // and the input is returned unchanged.
            Date date = new SimpleDateFormat(SERVER_PATTERN, Locale.CHINA).parse(serverTime);
            return format(date.getTime(), "yyyy.MM.dd");
        } catch (ParseException e) {
            e.printStackTrace();
            return serverTime;
        }
    }

    /**
     * 今天零点, 服务端格式
     */
    public static String getTodayStart() {
        // Local midnight of the current day, written in the server pattern with the device's
        // offset.
        return format(getDayStart(System.currentTimeMillis()), SERVER_PATTERN);
    }

    /**
     * Returns local midnight of the day that contains time.
     */
    private static long getDayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
