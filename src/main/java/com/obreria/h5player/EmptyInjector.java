/*
 * Injector whose inject() does nothing; BaseApplication's component manager supplies it.
 */
package com.obreria.h5player;

final class EmptyInjector extends BaseInjector {

    @Override
    public final void inject() {

    }
}
