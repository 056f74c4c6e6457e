/*
 * Single-method contract that BaseApplication calls once during onCreate.
 */
package com.obreria.h5player;

public interface Injector {

    void inject();
}
