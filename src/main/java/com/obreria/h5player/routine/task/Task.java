/*
 * Contract for timed jobs: refresh, report due time, run, accept output.
 */
package com.obreria.h5player.routine.task;

public interface Task {
    public void update();
    public long when();
    public void run();
    public void setOutput(TaskOutput output);
}
