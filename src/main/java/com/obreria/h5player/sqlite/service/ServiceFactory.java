/*
 * Builds a new service object reflectively through Class.newInstance on each call, and passes
 * reflection errors on to the caller.
 */
package com.obreria.h5player.sqlite.service;

import com.obreria.h5player.sqlite.DatabaseServiceBase;

public final class ServiceFactory {

    private ServiceFactory() {}

    public static <T extends DatabaseServiceBase> T newInstance(Class<T> serviceClass) throws IllegalAccessException, InstantiationException {
        return serviceClass.newInstance();
    }
}
