/*
 * Base for timed tasks that forwards log lines to the output set by the runner.
 */
package com.obreria.h5player.routine.task;

public abstract class TimerTaskBase implements Task {
    private TaskOutput output;

    protected void output(String s) {
        // Silent before setOutput; outputs other than TimerTaskRoutine throw ClassCastException.
        if(output != null) ((TimerTaskRoutine)output).log(s);
    }

    @Override
    public void setOutput(TaskOutput output) { this.output = output; }

    @Override
    public abstract void update();
    @Override
    public abstract long when();
    @Override
    public abstract void run();
}
