package com.obreria.h5player;

/**
 * Build constants; DVERSION is the schema version of the "record" store.
 */
public final class BuildConfig {
    public static final int DVERSION = 1;
}
