package com.obreria.h5player.sqlite.service;

import com.obreria.h5player.sqlite.DatabaseServiceBase;

public final class ServiceFactory {

    private ServiceFactory() {}

    /**
     * Calls the no-arg constructor. The package-private service constructors are accessible
     * because this class shares their package.
     */
    @SuppressWarnings("unchecked")
    public static <T extends DatabaseServiceBase> T newInstance(Class<T> c) throws IllegalAccessException, InstantiationException {
        return (T)c.newInstance();
    }
}
