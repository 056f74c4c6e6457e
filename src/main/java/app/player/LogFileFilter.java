/*
 * Accepts log file names of the form key.stamp.log whose stamp has the start key's length and lies
 * between the start and end keys inclusive. LogWriter.readLogs uses it with hour stamps.
 */
package app.player;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 日志文件筛选器
 * 在日志文件夹中，筛选出给定时间戳范围内的日志文件名单元，并提取出来
 *
 */
final class LogFileFilter implements FilenameFilter {
    final String startKey;
    final String endKey;

    LogFileFilter(String start, String end) {
        this.startKey = start;
        this.endKey = end;
    }

    /**
     * 判断文件名是否为 key.时间戳.log 格式，且时间戳在起止范围内
     *
     * @param dir      日志文件夹
     * @param fileName 文件名
     * @return 是否符合条件
     */
    @Override
    public final boolean accept(File dir, String fileName) {
        boolean flag = false;
        if (fileName.endsWith(".log")) {
            // key.时间戳.log
            String[] str = fileName.split("\\.");
            // Exactly three dot-separated parts are required, so names with extra dots are
            // rejected.
            if (str != null && str.length == 3) {
                String startStr = this.startKey;
                // The equal-length check makes string order match numeric order for digit stamps;
                // without it "9" would sort after "10". The end key's length is not checked.
                if (startStr.length() == str[1].length() && startStr.compareTo(str[1]) <= 0 && str[1].compareTo(this.endKey) <= 0) {
                    flag = true;
                }
            }
        }
        return flag;
    }
}
