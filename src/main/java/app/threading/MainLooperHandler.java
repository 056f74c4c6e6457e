/*
 * Constructing it creates a Handler bound to the main thread's Looper.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import app.listener.Listener;

public final class MainLooperHandler {
    public MainLooperHandler(Listener listener) {
        new Handler(Looper.getMainLooper());
    }
}
