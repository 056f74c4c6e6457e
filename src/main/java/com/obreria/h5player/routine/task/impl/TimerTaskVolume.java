/*
 * Sets the music stream volume from today's volume policies. load() keeps today's exception
 * policies if any match, or else the normal ones, and builds windows that carry a volume plus the
 * sorted future start and end times. run() reloads on a new day-start value or after update(),
 * then uses the latest-starting window that covers now or else the stored default. It applies that
 * volume only when it lies in 0 to 100, and sets when() to the next point or to one day after
 * today's start.
 */
package com.obreria.h5player.routine.task.impl;

import android.content.Context;
import android.media.AudioManager;

import com.obreria.h5player.App;
import com.obreria.h5player.models.VolumeModel;
import com.obreria.h5player.routine.task.TimerTaskBase;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.DefaultAttributeService;
import com.obreria.h5player.sqlite.service.VolumeService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import app.time.DateUtils;

public class TimerTaskVolume extends TimerTaskBase {
    private static final String TAG = "TimerTaskVolume";
    /**
     * Read from the default attributes; -1 is logged as no policy, and any value outside 0 to 100
     * leaves the volume untouched.
     */
    private int defaultVolume;
    private volatile long when = 0; //下次运行时间戳
    private volatile boolean updated = true;
    private long date = 0;
    private List<VolumeModel> originalPolicy = null;
    private List<VolumeItem> sortedItems = new ArrayList<>();
    private LinkedList<Long> sortedPoints = new LinkedList<>();

    static final class VolumeItem {
        private VolumeItem() {
        }

        /**
         * Package-private so that VolumeItemStartComparator, a separate class, can read it.
         */
        long start;
        private long end;
        private int volume;
    }

    private void load(boolean needUpdate) {
        // The default and the rows are refetched only on the first load or after update(); a new
        // day on its own reuses them.
        if (needUpdate || originalPolicy == null) {
            defaultVolume = DatabaseManager.instance().getService(DefaultAttributeService.class).findByName("default_volume");
            originalPolicy = DatabaseManager.instance().getService(VolumeService.class).list();
            super.output("TimerTaskVolume : loadPolicy");
        }
        sortedItems.clear();
        sortedPoints.clear();
        if (originalPolicy.size() == 0) {
            if (defaultVolume != -1) {
                super.output("TimerTaskVolume : only have defaultVolume > defaultVolume = " + defaultVolume);
            } else {
                super.output("TimerTaskVolume : noPolicy");
            }
            return;
        }
        List<VolumeModel> normalList = new ArrayList<>();
        List<VolumeModel> exceptionList = new ArrayList<>();
        for (VolumeModel policy : originalPolicy) {
            if (policy.matchToday()) {
                if (policy.isException()) {
                    exceptionList.add(policy);
                } else {
                    normalList.add(policy);
                }
            }
        }
        List<VolumeModel> list = exceptionList.size() > 0 ? exceptionList : normalList;//优先取特殊策略
        long startOfToday = DateUtils.startOfDay(new Date());
        long currentMs = Calendar.getInstance().getTimeInMillis();
        for (VolumeModel policy : list) {
            long endTs = startOfToday + policy.dayEndTime();
            if (currentMs > endTs)
                continue;
            long startTs = startOfToday + policy.dayBeginTime();
            if (startTs > endTs) {
                continue;
            }
            VolumeItem item = new VolumeItem();
            item.start = startTs;
            item.end = endTs;
            item.volume = policy.getVolume();//音量
            sortedItems.add(item);
            // Starts that have passed are left out; for a window in force now, only its end is a
            // future change.
            if (startTs >= currentMs) {
                sortedPoints.add(startTs);
            }
            sortedPoints.add(endTs);
        }
        Collections.sort(sortedPoints);
        // Descending start order makes run() pick the window that began last when several cover
        // now.
        Collections.sort(sortedItems, new VolumeItemStartComparator());
    }

    /**
     * Steps the stream one unit at a time toward the target, rereading the level after each step
     * and showing the system volume UI. The target is the volume percent of the maximum, with
     * integer division first: 50 with a maximum of 15 gives 750 / 100 = 7. The loop allows at most
     * the maximum plus one steps, so it ends even if the level never reaches the target.
     */
    private void changeVolume(int volume) {
        AudioManager audio = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int target = Math.round (volume * maxVolume / 100);
        for (int i = 0; i <= maxVolume; ++i) {
            if (currentVolume != target) {
                boolean up = currentVolume <= target;
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            } else {
                break;
            }
            currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        super.output(TAG + ": setVolume > volume = " + volume);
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
        int volume = defaultVolume;
        for (VolumeItem item : sortedItems) {
            if (item.start <= currentMs && currentMs < item.end) {
                volume = item.volume;
                break;
            }
        }
        // Only values from 0 to 100 are applied; a default of -1 with no covering window leaves
        // the volume as it is.
        if (volume >= 0 && volume <= 100) {
            changeVolume(volume);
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
        if (!schedule) {
            // With no later point left, the next run is one day after today's day-start value.
            when = todayMs + 24 * 60 * 60 * 1000;
        }
    }

    /**
     * Marks the rows as stale and sets when() to 0, so the next run() refetches them.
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
