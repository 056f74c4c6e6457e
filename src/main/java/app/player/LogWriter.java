/*
 * Buffers log lines per tag in memory and appends them to hourly files named key.yyyyMMddHH.log in
 * the log folder. log() records an entry and starts a background flush once a tag holds 40
 * entries; flushAllAsync flushes every tag. readLogs merges file lines with still-buffered entries
 * inside a time window, and cleanOldLogs deletes files more than a week old. Buffer access and use
 * of the shared SimpleDateFormat objects, which are not thread-safe, happen under the singleton's
 * lock.
 */
package app.player;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.util.FileUtils;

/**
 * 日志生成文件管理器
 *
 */
public final class LogWriter {
    /**
     * Timestamp prefix of each line; its fixed-width zero-padded fields let readLogs compare
     * timestamps as strings.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Hour-level stamp used in file names, so each file holds one tag's lines for one hour.
     */
    private static final SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMddHH");
    private static LogWriter instance;
    /**
     * Pending entries per tag; flushing empties a list but never removes its key.
     */
    private HashMap<String, List<LogEntry>> buffers = new HashMap<>();

    private LogWriter() {
    }

    public synchronized static LogWriter getInstance() {
        if (instance == null) {
            instance = new LogWriter();
        }
        return instance;
    }

    static void flushAll(LogWriter writer) {
        // Takes the writer's lock; flushBuffer synchronizes on the same object, so the nested lock
        // is re-entered.
        synchronized (writer) {
            for (String key : writer.buffers.keySet()) {
                writer.flushBuffer(key);
            }
        }
    }

    /**
     * 通过多线程并发，删除一周以上产生的日志文件。
     */
    public static void cleanOldLogs() {
        String logPath = FileUtils.resolvePath("/pure_app/log");
        try {
            File logFolder = new File(logPath);
            if (!logFolder.exists() || !logFolder.isDirectory()) return;
            File[] logs = logFolder.listFiles();
            for (File file : logs) {
                String fileName = file.getName();
                // The stamp is the second dot-separated part, except for tag "script", where it is
                // the third. A name with too few parts throws, and the outer catch then ends the
                // whole scan.
                String logTime = fileName.split("\\.")[1];
                String key = fileName.split("\\.")[0];
                if (key.equals("script")) {
                    logTime = fileName.split("\\.")[2];
                }
                Date todayStart = new Date();
                // The deprecated Date constructor gives today's local midnight; 604800000 ms is
                // seven days. expireTime is the hour stamp of midnight a week earlier, so files
                // from that midnight hour or earlier are deleted, and the following hour is kept.
                todayStart = new Date(todayStart.getYear(), todayStart.getMonth(), todayStart.getDate());
                Date oneWeekAgo = new Date(todayStart.getTime() - 604800000L);
                String expireTime;
                // The shared formatter is used under the instance lock, as the buffer methods do.
                synchronized (getInstance()) {
                    expireTime = fileDateFormat.format(oneWeekAgo);
                }
                String fileTime = logTime;

                // Each file gets its own thread, which compares the stamps as numbers.
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        if (Long.parseLong(expireTime) >= Long.parseLong(fileTime)) {
                            file.delete();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将指定key缓存的日志按小时写入对应的日志文件（key.yyyyMMddHH.log），然后清空缓存
     *
     * @param key 日志标签
     */
    private synchronized void flushBuffer(String key) {
        try {
            List<LogEntry> entryList = this.buffers.get(key);
            if (entryList == null || entryList.size() == 0) return;

            String logPath = FileUtils.resolvePath("/pure_app/log");

            StringBuilder content = new StringBuilder();
            String currentBasePath = "";
            // Consecutive entries bound for the same hour file are joined and appended in one
            // write. A run is written when the target file changes; for example, entries at 10:59
            // and 11:00 go to the ...10 and ...11 files.
            for (LogEntry logEntry : entryList) {
                String filePath = key + "." + fileDateFormat.format(new Date(logEntry.timestamp)) + ".log";
                if (!filePath.equals(currentBasePath) && content.length() > 0) {
                    FileUtils.appendText(FileUtils.joinPath(logPath, currentBasePath), content.toString());
                    content = new StringBuilder();
                }
                content.append(logEntry).append('\n');
                currentBasePath = filePath;
            }

            if (content.length() > 0) {
                FileUtils.appendText(FileUtils.joinPath(logPath, currentBasePath), content.toString());
            }
            // The buffer is cleared only after every append has returned.
            entryList.clear();
        } catch (Exception e) {
        }
    }

    /**
     * Returns only entries still in memory, not lines already written to files.
     */
    public synchronized String getLogText(String key) {
        List<LogEntry> entryList = this.buffers.get(key);

        StringBuilder stringBuilder = new StringBuilder();
        if (entryList != null) {
            Iterator<LogEntry> iterator = entryList.iterator();
            while (iterator.hasNext()) {
                LogEntry log = iterator.next();
                stringBuilder.append(log).append('\n');
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Returns a copy, so callers can iterate without holding the lock.
     */
    public synchronized ArrayList getKeys() {
        ArrayList arrayList = new ArrayList<>();
        arrayList.addAll(this.buffers.keySet());
        return arrayList;
    }

    public synchronized void log(String tag, String message) {
        Log.i(tag, message);
        LogWriter.LogEntry log = new LogEntry();
        // Line breaks become '|' so each entry stays on one line, which readLogs depends on.
        log.message = message.replace('\n', '|').replace('\r', '|');
        log.timestamp = System.currentTimeMillis();
        List<LogEntry> logList = this.buffers.get(tag);
        if (logList == null) {
            logList = new LinkedList<>();
            this.buffers.put(tag, logList);
        }
        logList.add(log);
        // The flush thread waits for this lock, so it runs after log returns and may also write
        // entries added in the meantime.
        if (logList.size() >= 40) {
            Thread thread = new Thread(){
                @Override
                public final void run() {
                    LogWriter.this.flushBuffer(tag);
                }
            };
            thread.setName("write to file:" + tag);
            thread.setDaemon(false);
            thread.start();
        }
    }

    /**
     * 通过指定时间线，获取指定时间范围内的日志文件
     *
     * @param fromTime 开始时间线（毫秒）
     * @return 按日志标签分组的日志行
     */
    public synchronized HashMap readLogs(long fromTime) {
        // The window ends one hour after now, so the current hour's file and every buffered entry
        // fall inside it.
        long endTime = System.currentTimeMillis() + 3600000L;
        HashMap result = new HashMap();

        // 按小时格式化起止时间，并获取日志存放文件路径
        String beginStr = fileDateFormat.format(new Date(fromTime));
        String endStr = fileDateFormat.format(new Date(endTime));
        String logPath = FileUtils.resolvePath("/pure_app/log");

        //获取指定文件夹下的所有以log结尾的日志，文件名按'.'分为3段，且中间时间戳字符串在起始时间点与结束时间内的日志单元
        File[] files = (new File(logPath)).listFiles(new LogFileFilter(beginStr, endStr));
        if (files == null) return result;

        String beginTimeStr = dateTimeFormat.format(new Date(fromTime));
        String endTimeStr = dateTimeFormat.format(new Date(endTime));

        // 将开始到结束时间范围内的所有日志添加到动态日志文件列表中
        for (File file : files) {
            String key = file.getName().split("\\.")[0];
            List logList = (List) result.get(key);
            if (logList == null) {
                logList = new LinkedList();
                result.put(key, logList);
            }

            InputStreamReader inputStreamReader = null;
            try {
                inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader reader = new BufferedReader(inputStreamReader);

                while (true) {
                    String lineStr = reader.readLine();
                    if (lineStr == null) break;

                    // Lines are split on the double tab written by LogEntry.toString; lines
                    // without it are skipped.
                    String[] value = lineStr.split("\\t\\t");
                    if (value == null || value.length < 2) {
                        continue;
                    }

                    // The fixed-width "yyyy-MM-dd HH:mm:ss" prefix makes this string comparison
                    // chronological.
                    if (beginTimeStr.compareTo(value[0]) <= 0 && value[0].compareTo(endTimeStr) <= 0) {
                        logList.add(lineStr);
                    }
                }
            } catch (Exception e) {
            } finally {
                try {
                    // If the file could not be opened the reader is null, and the exception this
                    // throws is caught and ignored.
                    inputStreamReader.close();
                } catch (Exception e) {
                }
            }
        }

        // 追加内存缓存中尚未写入文件、且在时间范围内的日志
        Iterator fileKeys = this.buffers.keySet().iterator();
        while (fileKeys.hasNext()) {
            String key = (String) fileKeys.next();

            List logList = (List) result.get(key);
            if (logList == null) {
                logList = new LinkedList();
                result.put(key, logList);
            }

            List<LogEntry> entries = (List) this.buffers.get(key);
            Iterator iterator = entries.iterator();
            while (iterator.hasNext()) {
                LogEntry entry = (LogEntry) iterator.next();
                if (fromTime <= entry.timestamp && entry.timestamp <= endTime) {
                    logList.add(entry.toString());
                }
            }
        }

        return result;
    }

    /**
     * 日志记录结构体
     *
     */
    private final static class LogEntry {
        long timestamp;
        String message;

        @Override
        public final String toString() {
            // Writes the timestamp, two tabs, then the message: the exact shape readLogs splits
            // on.
            return String.format("%s\t\t%s", LogWriter.dateTimeFormat.format(new Date(this.timestamp)), this.message);
        }

        private LogEntry() {
        }
    }

    public synchronized void flushAllAsync() {
        // Flushes every tag on a background thread and swallows any exception.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    LogWriter.flushAll(LogWriter.this);
                } catch (Exception e) {
                }

            }
        };
        thread.setName("write to file:all");
        thread.setDaemon(false);
        thread.start();
    }
}
