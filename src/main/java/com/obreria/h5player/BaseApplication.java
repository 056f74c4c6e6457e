/*
 * Runs a one-time injection step at application start through Hilt's ApplicationComponentManager,
 * whose supplier always yields an EmptyInjector.
 */
package com.obreria.h5player;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

abstract class BaseApplication extends Application {
    /**
     * generatedComponent() creates the component from this supplier, and the result is cast to
     * Injector, so the supplier must return an Injector.
     */
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {

        @Override
        public final Object get() {
            return new EmptyInjector();
        }
    });

    private boolean injected = false;

    @Override
    public void onCreate() {
        // The flag keeps inject() to a single call on this instance, and injection finishes before
        // Application.onCreate runs.
        if (!injected) {
            injected = true;
            ((Injector) componentManager.generatedComponent()).inject();
        }
        super.onCreate();
    }
}
