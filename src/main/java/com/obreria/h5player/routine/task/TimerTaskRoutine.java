/*
 * Runs the timed tasks on one daemon thread as a lifecycle service. The thread registers itself
 * with the shared TimerTaskManager and then repeatedly waits for the next due task, gives it this
 * routine as its log output and runs it. stop sets a flag, interrupts the thread and joins it.
 */
package com.obreria.h5player.routine.task;

import app.player.LogWriter;

import app.service.LifecycleService;

public final class TimerTaskRoutine implements LifecycleService, TaskOutput {
    private TaskThread thread;

    public final void log(String message) {
        LogWriter.getInstance().log("TimerTaskRoutine", message);
    }

    @Override
    public final void start() {
        thread = new TaskThread();
        thread.setDaemon(true);
        thread.start();
        log("start thread " + thread.getName());
    }

    @Override
    public final void stop() {
        if(thread != null) {
            // requestStop interrupts as well as setting the flag, so a pending sleep ends and the
            // loop sees stopped without waiting out the delay; join then blocks until any running
            // task returns.
            thread.requestStop();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread = null;
        }
    }

    private class TaskThread extends Thread {
        /**
         * volatile so that the flag set from stop is seen by the loop.
         */
        private volatile boolean stopped = false;
        public TaskThread() { super("TimerTaskRoutine.TaskThread"); }

        synchronized void requestStop() {
            stopped = true;
            interrupt();
        }

        @Override
        public void run() {
            TimerTaskManager manager = TimerTaskManager.getInstance();
            manager.setThread(this);
            Task task;
            while(!stopped) {
                try {
                    task = manager.waitNextTask();
                    if(task != null) {
                        task.setOutput(TimerTaskRoutine.this);
                        task.run();
                    }
                } catch (InterruptedException e) {
                    // 用于线程打断
                } catch (Exception e) {
                    // Other task failures are printed and the loop continues after a minute, since
                    // a task that threw keeps its old time and would be picked again at once.
                    e.printStackTrace();
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException interrupted) {
                        // 用于线程打断
                    }
                }
            }
            // Unregistering keeps later updates from interrupting a finished thread.
            manager.setThread(null);
        }
    }
}
