/*
 * Schedules the player's five timed tasks from one shared instance. getInstance builds the
 * no-argument form, whose task map is polled by waitNextTask on the routine's worker thread.
 * setThread records that thread so that updateTasks and updateAndInterrupt can refresh tasks and
 * interrupt its sleep, which makes the wait start over with the new due times. The same two fields
 * are also read as SQLite query arguments and as a Glide bitmap pool and encoder.
 */
package com.obreria.h5player.routine.task;

import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.EncodeStrategy;
import com.obreria.h5player.routine.task.impl.TimerTaskAlarmClock;
import com.obreria.h5player.routine.task.impl.TimerTaskDownloadSpeed;
import com.obreria.h5player.routine.task.impl.TimerTaskHibernate;
import com.obreria.h5player.routine.task.impl.TimerTaskSchedule;
import com.obreria.h5player.routine.task.impl.TimerTaskVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Methods cast thread and tasks to what their constructor stored. The no-argument form serves the
 * timer methods. The bitmapPool form serves encode and getEncodeStrategy. The changes form serves
 * getChanges. getSql and bindTo expect a String and an Object[]. Calling across
 * forms throws ClassCastException.
 */
public final class TimerTaskManager implements SupportSQLiteQuery, ResourceEncoder {
    // 两个字段按所用的构造函数存放不同类型的对象
    private Object thread;
    private Object tasks;
    /**
     * Created lazily under the class lock by getInstance and never replaced.
     */
    private static TimerTaskManager instance;

    /**
     * Stores the pool in thread and the encoder in tasks for use by encode and getEncodeStrategy.
     */
    public TimerTaskManager(Object bitmapPool, BitmapEncoder encoder) {
        thread = bitmapPool;
        tasks = encoder;
    }

    public static synchronized TimerTaskManager getInstance() {
        if (instance == null) {
            instance = new TimerTaskManager();
        }
        return instance;
    }

    public TimerTaskManager() {
        thread = null;
        HashMap<String, Task> taskMap = new HashMap<>();
        taskMap.put("alarmClock", new TimerTaskAlarmClock());
        taskMap.put("downloadSpeed", new TimerTaskDownloadSpeed());
        taskMap.put("hibernate", new TimerTaskHibernate());
        taskMap.put("volume", new TimerTaskVolume());
        taskMap.put("schedule", new TimerTaskSchedule());
        tasks = taskMap;
    }

    public void setThread(Thread thread) {
        this.thread = thread;
    }

    /**
     * ms is compared against ten minutes: 700000 updates all five tasks, while -5000 updates only
     * schedule. Only the last key interrupts the worker, so it wakes once, after every update is
     * done.
     */
    public void updateTasks(long ms) {
        ArrayList<String> keys = new ArrayList<>();
        if(Math.abs(ms) > 10*60*1000) {
            /*
             * 时间偏移大于10分钟，更新所有任务
             */
            keys.add("alarmClock");
            keys.add("downloadSpeed");
            keys.add("hibernate");
            keys.add("volume");
        }
        keys.add("schedule"); // 最后更新schedule并打断线程

        for(int i=0; i<keys.size(); ++i) {
            updateTask(keys.get(i), (i == keys.size()-1));
        }
    }

    public void updateAndInterrupt(String key) {
        updateTask(key, true);
    }

    /**
     * An unknown key does nothing, and no interrupt is sent while no worker thread is registered.
     */
    private void updateTask(String key, boolean interrupt) {
        Task task = ((HashMap<String, Task>) tasks).get(key);
        if(task != null) {
            task.update();
            if(interrupt) {
                if(thread != null) {
                    ((Thread) thread).interrupt();
                }
            }
        }
    }

    /**
     * Returns the task with the least time left among those due within ten minutes, after sleeping
     * until it is due. With tasks due in 3 and 12 minutes it sleeps 180000 ms and returns the
     * first; with none due within ten minutes it sleeps the full ten and returns null. An overdue
     * task gives a negative delta, so the method returns at once. An interrupt during the sleep
     * propagates, so the caller picks again.
     */
    public Task waitNextTask() throws InterruptedException {
        long delta = 10 * 60 * 1000;
        long now = System.currentTimeMillis();
        Task nextTask = null;

        Iterator<String> it = ((HashMap<String, Task>) tasks).keySet().iterator();
        while(it.hasNext()) {
            String key = it.next();
            Task current = ((HashMap<String, Task>) tasks).get(key);
            long untilDue = current.when() - now;
            // Using <= lets a later task with an equal due time replace an earlier one, so ties
            // depend on HashMap order.
            if(untilDue <= delta) {
                delta = untilDue;
                nextTask = current;
            }
        }
        if(delta > 0) {
            Thread.sleep(delta);
        }
        return nextTask;
    }

    public final Map getChanges() {
        return (Map) thread;
    }

    @Override
    public final String getSql() {
        return (String) thread;
    }

    @Override
    public final int getArgCount() {
        // A null argument array counts as zero arguments.
        return tasks == null ? 0 : ((Object[]) tasks).length;
    }

    @Override
    public final void bindTo(SupportSQLiteProgram program) {
        Object[] bindArgs = (Object[]) tasks;
        if (bindArgs != null) {
            int length = bindArgs.length;
            int i = 0;
            while (i < length) {
                Object arg = bindArgs[i];
                // 绑定位置从1开始
                i++;
                if (arg == null) {
                    program.bindNull(i);
                    continue;
                }
                if (arg instanceof byte[]) {
                    program.bindBlob(i, (byte[]) arg);
                    continue;
                }
                if (arg instanceof Float) {
                    program.bindDouble(i, ((Float) arg).floatValue());
                    continue;
                }
                if (arg instanceof Double) {
                    program.bindDouble(i, (Double) arg);
                    continue;
                }
                if (arg instanceof Long) {
                    program.bindLong(i, (Long) arg);
                    continue;
                }
                if (arg instanceof Integer) {
                    program.bindLong(i, ((Integer) arg).intValue());
                    continue;
                }
                if (arg instanceof Short) {
                    program.bindLong(i, ((Short) arg).shortValue());
                    continue;
                }
                if (arg instanceof Byte) {
                    program.bindLong(i, ((Byte) arg).byteValue());
                    continue;
                }
                if (arg instanceof String) {
                    program.bindString(i, (String) arg);
                    continue;
                }
                if (!(arg instanceof Boolean)) {
                    // i has already been incremented, so the message gives the 1-based position.
                    throw new IllegalArgumentException("Cannot bind " + arg + " at index " + i
                            + " Supported types: null, byte[], float, double, long, int, short, byte, string");
                }
                program.bindLong(i, ((Boolean) arg).booleanValue() ? 1L : 0L);
            }
        }
    }

    @Override
    public final boolean encode(Object data, File file, Options options) {
        Resource resource = (Resource) data;
        return ((ResourceEncoder) tasks).encode(
                new BitmapResource(((BitmapDrawable) resource.get()).getBitmap(), (BitmapPool) thread), file, options);
    }

    @Override
    public final EncodeStrategy getEncodeStrategy(Options options) {
        // Delegates to the stored encoder unchanged.
        return ((ResourceEncoder) tasks).getEncodeStrategy(options);
    }
}
