/*
 * A Runnable that calls one of five static MainActivity actions chosen by index, so any of these
 * calls can be passed around as one object.
 */
package com.obreria.h5player;

public final class MainActivityActionRunner implements Runnable {
    public final int index;
    public final MainActivity activity;

    public MainActivityActionRunner(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // 0 runs init, 1 pause, 2 blank and 3 hides the action bar. Any other index, negatives
        // included, calls runRestoreTaxi.
        switch (index) {
            case 0:
                MainActivity.runInit(activity);
                break;
            case 1:
                MainActivity.runPause(activity);
                break;
            case 2:
                MainActivity.runBlank(activity);
                break;
            case 3:
                MainActivity.hideActionBar(activity);
                break;
            default:
                MainActivity.runRestoreTaxi(activity);
                break;
        }
    }
}
