/*
 * A Runnable that calls one of six static MainActivity UI routines chosen by index, so each call
 * can be handed on as a Runnable.
 */
package com.obreria.h5player;

public final class MainActivityUiRunner implements Runnable {
    public final int index;
    public final MainActivity activity;

    public MainActivityUiRunner(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // 0 sends the location notify, 1 the location update, 2 update, 3 stop and 4 play. Any
        // other index, negatives included, calls runUserViewport.
        switch (index) {
            case 0:
                MainActivity.runLocationNotify(activity);
                break;
            case 1:
                MainActivity.runLocationUpdate(activity);
                break;
            case 2:
                MainActivity.runUpdate(activity);
                break;
            case 3:
                MainActivity.runStop(activity);
                break;
            case 4:
                MainActivity.runPlay(activity);
                break;
            default:
                MainActivity.runUserViewport(activity);
                break;
        }
    }
}
