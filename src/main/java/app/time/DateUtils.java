package app.time;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day boundaries, times of day, and the sizes, rates and hashes shown for downloads.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** Epoch milliseconds of the local midnight that starts the date's day. */
    public static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getDayStartMillis(Date date) {
        return startOfDay(date);
    }

    public static long truncate(Date date) {
        return startOfDay(date);
    }

    /** Milliseconds since local midnight of the date's time of day. */
    public static long toDayMillis(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return ((calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60L
                + calendar.get(Calendar.SECOND)) * 1000L + calendar.get(Calendar.MILLISECOND);
    }

    public static long toMillisOfDay(Date date) {
        return toDayMillis(date);
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / 1048576.0);
        }
        return String.format(Locale.US, "%.2fGB", bytes / 1073741824.0);
    }

    public static String formatRate(long bytesPerSecond) {
        return formatSize(bytesPerSecond) + "/s";
    }

    /** A hex string (a SHA-1's 40 digits) as its bytes. */
    public static byte[] parseHash(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
