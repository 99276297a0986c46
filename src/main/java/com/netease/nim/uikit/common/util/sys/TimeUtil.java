package com.netease.nim.uikit.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting of the UI kit.
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    /** True when more than {@code millis} ms have passed since {@code lastTime} (ms). */
    public static boolean checkIsTimeOut(long lastTime, int millis) {
        return System.currentTimeMillis() - lastTime > millis;
    }

    /** A duration in seconds as mm:ss, or h:mm:ss from one hour on. */
    public static String formatTime(long seconds) {
        long s = Math.max(0, seconds);
        long h = s / 3600;
        long m = (s % 3600) / 60;
        long sec = s % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, sec) : String.format(Locale.US, "%02d:%02d", m, sec);
    }

    /** yyyyMMdd of a time in ms. */
    public static String getDateString(long millis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(millis));
    }

    /** HHmmss of a time in ms. */
    public static String getTimeString(long millis) {
        return new SimpleDateFormat("HHmmss", Locale.US).format(new Date(millis));
    }

    /**
     * A message time for lists: HH:mm today, "Yesterday HH:mm", MM-dd HH:mm this year, else yyyy-MM-dd HH:mm.
     * Values below 10^12 are taken as seconds (server timelines), the rest as ms.
     */
    public static String getTimeShowString2(long time) {
        long millis = time < 1_000_000_000_000L ? time * 1000 : time;
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(then.getTime());
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday " + hm;
        }
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return hm;
            }
            if (days == 1) {
                return "Yesterday " + hm;
            }
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(then.getTime());
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(then.getTime());
    }

    public static String getTimeShowString2(String time) {
        try {
            return getTimeShowString2(Long.parseLong(time.trim()));
        } catch (RuntimeException e) {
            return time;
        }
    }
}
