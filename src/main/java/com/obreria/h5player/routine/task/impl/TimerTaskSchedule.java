/*
 * Tells the player that its content changed once the day-start value differs from the one stored
 * at construction, then sets when() to one day after the stored day start. update() only sets
 * when() to 0.
 */
package com.obreria.h5player.routine.task.impl;

import com.obreria.h5player.App;
import com.obreria.h5player.PlayerControl;
import com.obreria.h5player.routine.task.TimerTaskBase;

import java.util.Date;

import app.time.DateUtils;

public class TimerTaskSchedule extends TimerTaskBase {
    private static final String TAG = "TimerTaskSchedule";
    private volatile long when = 0; //下次运行时间戳
    /**
     * Starts at today's value, so a run on the day of creation signals no change.
     */
    private long date = DateUtils.startOfDay(new Date()); //当前日期

    @Override
    public void run() {
        final long day = DateUtils.startOfDay(new Date());
        if (day != date) {
            super.output("TimerTaskSchedule : dateChange");
            PlayerControl player = App.getInstance().getPlayer();
            if (player != null) {
                player.contentChanged();
                super.output("TimerTaskSchedule : contentChanged > 0k");
            }
            date = day;
        }
        when = date + 24 * 60 * 60 * 1000;
    }

    @Override
    public void update() {
        when = 0L;
    }

    @Override
    public long when() {
        return when;
    }
}
