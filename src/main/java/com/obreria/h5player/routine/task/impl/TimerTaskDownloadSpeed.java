/*
 * Applies a time-of-day speed limit to downloads and to four UDP directions, and recomputes it on
 * each run. load() keeps today's matching policies, or only today's exception policies when any of
 * them match. It turns them into windows with their limits and a sorted list of future start and
 * end times. run() reloads when the day-start value changes or update() was called, then uses the
 * covering window or else the stored defaults. It passes the limits, multiplied by 1000, to
 * ModuleInterface.setSpeedLimit and sets when() to the next start or end time, or to one day after
 * today's start if none remain.
 */
package com.obreria.h5player.routine.task.impl;

import com.obreria.h5player.models.DownloadSpeedModel;
import com.obreria.h5player.routine.task.TimerTaskBase;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.DefaultAttributeService;
import com.obreria.h5player.sqlite.service.DownloadSpeedService;
import com.obreria.p2p.ModuleInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import app.time.DateUtils;

public class TimerTaskDownloadSpeed extends TimerTaskBase {
    private static final String TAG = "TimerTaskDownloadSpeed";

    /**
     * Multiplier applied to every limit before it is passed on, so 512 becomes 512000; the log
     * line divides by 1000 again and prints 512.
     */
    private static final int BYTE_TO_KILOBYTE = 1000;

    /**
     * Fallback limits read by name from the default attributes; run() uses all five when no window
     * covers the current time, and load() logs a download default of -1 as no policy.
     */
    private int defaultDownloadSpeed;
    private int defaultUdpDown;
    private int defaultUdpLocalDown;
    private int defaultUdpLocalUp;
    private int defaultUdpUp;

    /**
     * Volatile so that a write made by update() or run() on one thread is seen by when() and the
     * next run() on another.
     */
    private volatile long when = 0; //下次运行时间戳
    private volatile boolean updated = true;

    private long date = 0; //当前日期
    /**
     * Policy rows cached from the database; null until the first load, and refetched only when
     * load() is asked to update.
     */
    private List<DownloadSpeedModel> originalPolicy = null;

    /**
     * Today's windows that have not yet ended, sorted by descending start so that run() takes the
     * latest-starting window that covers now.
     */
    private List<SpeedItem> sortedItems = new ArrayList<>();
    /**
     * Future start and end times in ascending order; run() trims the passed ones and takes the
     * first later one as the next run time.
     */
    private LinkedList<Long> sortedPoints = new LinkedList<>();

    private void load(boolean needUpdate) {
        // A new day with no pending update only rebuilds the windows from the cached rows and does
        // not read the database again.
        if (needUpdate || originalPolicy == null) {
            DefaultAttributeService defaultAttributeService = DatabaseManager.instance().getService(DefaultAttributeService.class);
            defaultDownloadSpeed = defaultAttributeService.findByName("default_downloadSpeed");//下载速率
            defaultUdpDown = defaultAttributeService.findByName("default_udpDown");
            defaultUdpLocalDown = defaultAttributeService.findByName("default_udpLocalDown");
            defaultUdpLocalUp = defaultAttributeService.findByName("default_udpLocalUp");
            defaultUdpUp = defaultAttributeService.findByName("default_udpUp");

            originalPolicy = DatabaseManager.instance().getService(DownloadSpeedService.class).list();
            super.output("TimerTaskDownloadSpeed : loadPolicy");
        }
        sortedItems.clear();
        sortedPoints.clear();
        // With no policy rows both lists stay empty, so run() falls back to the defaults and
        // schedules itself one day after today's start.
        if (originalPolicy.size() == 0) {
            if (defaultDownloadSpeed != -1) {//没有策略 下载速率启用 默认
                super.output("TimerTaskDownloadSpeed : only have  defaultDownloadSpeed > defaultDownloadSpeed = " + defaultDownloadSpeed + "KB/s");
            } else {//没有策略 下载速率禁用 不需默认
                super.output("TimerTaskDownloadSpeed : noPolicy");
            }
            return;
        }
        List<DownloadSpeedModel> normalList = new ArrayList<>();
        List<DownloadSpeedModel> exceptionList = new ArrayList<>();
        for (DownloadSpeedModel policy : originalPolicy) {
            if (policy.matchToday()) {
                if (policy.isException()) {
                    exceptionList.add(policy);
                } else {
                    normalList.add(policy);
                }
            }
        }
        // Any matching exception policy hides all normal policies for the whole day.
        List<DownloadSpeedModel> list = exceptionList.size() > 0 ? exceptionList : normalList;//优先取特殊策略
        long startOfToday = DateUtils.startOfDay(new Date());
        long currentMs = Calendar.getInstance().getTimeInMillis();
        for (DownloadSpeedModel policy : list) {
            long endTs = startOfToday + policy.dayEndTime();
            // A window that ended before now is skipped, so it adds neither an item nor a time
            // point.
            if (currentMs > endTs)
                continue;
            long startTs = startOfToday + policy.dayBeginTime();
            // A window whose start lies after its end is never used.
            if (startTs > endTs) {
                continue;
            }
            SpeedItem item = new SpeedItem();
            item.start = startTs;
            item.end = endTs;
            item.downloadSpeed = policy.getDownloadSpeed();// 限速速率
            item.udpDown = policy.getUdpDown();
            item.udpLocalDown = policy.getUdpLocalDown();
            item.udpLocalUp = policy.getUdpLocalUp();
            item.udpUp = policy.getUdpUp();
            sortedItems.add(item);
            // A start that has already passed needs no wake-up, because the window is in force now
            // and only its end matters; at 09:00 a window from 08:00 to 12:00 adds only 12:00.
            if (startTs >= currentMs) {
                sortedPoints.add(startTs);
            }
            sortedPoints.add(endTs);
        }
        Collections.sort(sortedPoints);
        // Descending start order means that where windows overlap, the one that began last wins in
        // run().
        Collections.sort(sortedItems, new SpeedItemStartComparator());
    }

    /**
     * 设置下载速率
     *  @param downloadSpeed 下载速率 单位byte/s 下载速率  if  -1 : 不限速  0 : 禁用  other 限速大小
     */

    private void setSpeed(int downloadSpeed,int udpUp ,int udpDown,int udpLocalUp,int udpLocalDown) {
        ModuleInterface.setSpeedLimit(downloadSpeed,udpUp,udpDown,udpLocalUp,udpLocalDown);
    }

    /**
     * The first covering item wins and its five limits replace all five defaults together. The
     * download limit is then logged as disabled at 0, as no limit when negative (a default of -1
     * becomes -1000), and otherwise in KB/s.
     */
    @Override
    public void run() {
        long todayMs = DateUtils.startOfDay(new Date());
        if (todayMs != date || updated) {
            // Cleared before the read, so an update() meanwhile is read next time.
            boolean fetch = updated;
            updated = false;
            load(fetch);
            date = todayMs;
        }
        long currentMs = System.currentTimeMillis();
        //下载速率设定
        int downloadSpeed = defaultDownloadSpeed;
        int udpUp = defaultUdpUp;
        int udpDown = defaultUdpDown;
        int udpLocalDown = defaultUdpLocalDown;
        int udpLocalUp = defaultUdpLocalUp;

        for (SpeedItem item : sortedItems) {
            if (item.start <= currentMs && currentMs < item.end) {
                downloadSpeed = item.downloadSpeed;
                udpUp = item.udpUp;
                udpDown = item.udpDown;
                udpLocalUp = item.udpLocalUp;
                udpLocalDown = item.udpLocalDown;
                break;
            }
        }
        //任务执行 ↓↓↓↓↓
        int speed = downloadSpeed * BYTE_TO_KILOBYTE;
        setSpeed(speed,udpUp * BYTE_TO_KILOBYTE,udpDown * BYTE_TO_KILOBYTE,udpLocalUp * BYTE_TO_KILOBYTE,udpLocalDown * BYTE_TO_KILOBYTE);
        if (speed == 0) {
            super.output("TimerTaskDownloadSpeed : Download  disable");
        }else {
            if ( speed < 0) {
                super.output("TimerTaskDownloadSpeed : Download no limit");
            } else {
                super.output("TimerTaskDownloadSpeed : setSpeed >  downloadSpeed = " + speed /1000 + "KB/s");
            }
        }

        //任务执行 ↑↑↑↑↑
        while (sortedPoints.size() > 0) {
            // Drops points before now from the front; a point equal to now is kept, but the search
            // below needs one strictly later.
            long nextTs = sortedPoints.getFirst();
            if (nextTs < currentMs) {
                sortedPoints.removeFirst();
            } else {
                break;
            }
        }
        boolean schedule = false;
        for (int i = 0; i < sortedPoints.size(); ++i) {
            long nextTs = sortedPoints.get(i);
            if (nextTs > currentMs) {
                when = nextTs;
                schedule = true;
                break;
            }
        }
        if (!schedule) {
            // With no later point left, the next run is one day (86,400,000 ms) after today's
            // day-start value, and run() reloads for the new day then.
            when = todayMs + 24 * 60 * 60 * 1000;
        }
    }

    /**
     * Marks the cached policy as stale and sets when() to 0, so the next run() rereads the
     * defaults and policies from the database.
     */
    @Override
    public void update() {
        updated = true;
        when = 0L;
    }

    @Override
    public long when() {
        return when;
    }

    /**
     * One window of today: absolute start and end times and the five limits in the policy's own
     * units, before the 1000 multiplier.
     */
    static final class SpeedItem {
        private SpeedItem() {
        }

        /**
         * Package-private, unlike the other fields, because SpeedItemStartComparator is a separate
         * class and must read it.
         */
        long start;
        private long end;

        private int downloadSpeed = 0;
        private int udpUp = 0;
        private int udpLocalUp = 0;
        private int udpLocalDown = 0;
        private int udpDown = 0;
    }
}
