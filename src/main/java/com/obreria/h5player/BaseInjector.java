/*
 * Abstract base for Injector implementations that adds nothing to the interface.
 */
package com.obreria.h5player;

public abstract class BaseInjector implements Injector {

}
