/*
 * Puts the device to sleep during today's power windows and wakes it outside them. load() reads
 * the power policies and keeps today's exception policies if any match, or else the normal ones.
 * It merges windows that overlap or lie within two minutes of each other and lists the future
 * start and end times. run() reloads on a new day-start value or after update(), calls sleep()
 * inside a window and wakeup() outside one, and sets when() to the next point or to one day after
 * today's start.
 */
package com.obreria.h5player.routine.task.impl;

import com.obreria.h5player.App;
import com.obreria.h5player.models.PowerModel;
import com.obreria.h5player.routine.task.TimerTaskBase;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.PowerService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import app.device.DeviceControl;
import app.time.DateUtils;

public class TimerTaskHibernate extends TimerTaskBase {
    private static final String TAG = "TimerTaskHibernate";
    private volatile long when = 0;
    private volatile boolean updated = true;
    private long date = 0; //当前日期
    private List<PowerModel> originalPolicy = null;


    private List<PowerSlot> sortedItems = new ArrayList<>();
    private LinkedList<Long> sortedPoints = new LinkedList<>();

    /**
     * Merges in place until no pair crosses; after each merge the scan restarts from the first
     * slot, because the widened slot may now cross one checked earlier. Example: 10:00–11:00 and
     * 11:01–12:00 lie one minute apart and become 10:00–12:00.
     */
    private void combine(List<PowerSlot> sortedItems) {
        restart:
        while (true) {
            for (int i = 0; i < sortedItems.size(); ++i) {
                boolean merged = false;
                PowerSlot cur = sortedItems.get(i);
                for (int j = i + 1; j < sortedItems.size(); ++j) {
                    PowerSlot item = sortedItems.get(j);
                    if (isCross(cur, item)) {
                        cur.start = Math.min(cur.start, item.start);
                        cur.end = Math.max(cur.end, item.end);
                        merged = true;
                        // Removing j before restarting keeps the indices valid; the merged range
                        // now lives in cur.
                        sortedItems.remove(j);
                        break;
                    }
                }
                if (merged) {
                    continue restart;
                }
            }
            break;
        }
    }

    /**
     * True if either end of slot lies inside other, if slot covers other, or if the gap between
     * them is at most 2 minutes (120000 ms) on either side.
     */
    private boolean isCross(PowerSlot slot, PowerSlot other) {
        if ((slot.start >= other.start && slot.start <= other.end)
                || (slot.end >= other.start && slot.end <= other.end)
                || (slot.start <= other.start && slot.end >= other.end)) {
            return true;
        }
        if (Math.abs(slot.start - other.end) <= 2 * 60 * 1000) {
            return true;
        }
        if (Math.abs(slot.end - other.start) <= 2 * 60 * 1000) {
            return true;
        }
        return false;
    }

    /**
     * A sleep window held as absolute start and end times; a merge widens start and end in place.
     */
    private static final class PowerSlot {
        PowerSlot() {
        }

        private long start;
        private long end;
    }

    private void load(boolean needUpdate) {
        // Rows are fetched on the first load or after update(); a new day on its own reuses the
        // cached rows.
        if (needUpdate || originalPolicy == null) {
            originalPolicy = DatabaseManager.instance().getService(PowerService.class).list(1);
            super.output("TimerTaskHibernate : loadPolicy");
        }
        sortedItems.clear();
        sortedPoints.clear();
        if (originalPolicy.size() == 0) {
            super.output("TimerTaskHibernate : noPolicy");
            return;
        }
        final Calendar calendar = Calendar.getInstance();
        List<PowerModel> normalList = new ArrayList<>();
        List<PowerModel> exceptionList = new ArrayList<>();
        for (PowerModel policy : originalPolicy) {
            // All policies are matched against the one Calendar taken before the loop, so each is
            // tested against the same instant.
            if (policy.match(calendar)) {
                if (policy.isException()) {
                    exceptionList.add(policy);
                } else {
                    normalList.add(policy);
                }
            }
        }
        List<PowerModel> list = exceptionList.size() > 0 ? exceptionList : normalList;//优先取特殊策略
        long startOfToday = DateUtils.startOfDay(new Date());
        long currentMs = Calendar.getInstance().getTimeInMillis();
        for (PowerModel policy : list) {
            long endTs = startOfToday + policy.dayEndTime();
            // Windows that are already over, or whose start lies after their end, are skipped and
            // never slept in.
            if (currentMs > endTs)
                continue;
            long startTs = startOfToday + policy.dayBeginTime();
            if (startTs > endTs) {
                continue;
            }
            PowerSlot item = new PowerSlot();
            item.start = startTs;
            item.end = endTs;
            sortedItems.add(item);
        }
        // Merging happens before the time points are built, so no wake-up is planned inside the
        // short gap between two close windows.
        combine(sortedItems);
        for (PowerSlot item : sortedItems) {
            // Only starts not yet passed become points; for a window in force now, its end is the
            // next change.
            if (item.start >= currentMs) {
                sortedPoints.add(item.start);
            }
            sortedPoints.add(item.end);
        }
        Collections.sort(sortedPoints);
    }

    /**
     * Does nothing when the device reports no sleep support; otherwise it sets run level 2 and
     * sleeps on every run that falls inside a window.
     */
    private void sleep() {
        if (DeviceControl.isSleepSupported()) {
            App.getInstance().setRunLevel(2);
            DeviceControl.sleep();
            super.output(TAG + " : sleep");
        }
    }

    private void wakeup() {
        // Skipped while the run level is already 3, so the device is woken once after it leaves a
        // window; level 3 is set only when sleep is supported.
        if (App.getInstance().getRunLevel() != 3) {
            if (DeviceControl.isSleepSupported()) {
                App.getInstance().setRunLevel(3);
                DeviceControl.wakeUp();
                super.output(TAG + " : wakeup");
            }
        }
    }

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
        boolean sleep = false;
        for (PowerSlot item : sortedItems) {
            if (item.start <= currentMs && currentMs < item.end) {
                sleep = true;
                break;
            }
        }
        if (sleep) {
            sleep();
        } else {
            wakeup();
        }

        while (sortedPoints.size() > 0) {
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
        // With no later point left, the next run is one day after today's day-start value.
        if (!schedule) {
            when = todayMs + 24 * 60 * 60 * 1000;
        }
    }

    /**
     * Marks the cached rows as stale and sets when() to 0, so the next run() refetches the
     * policies.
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
}
