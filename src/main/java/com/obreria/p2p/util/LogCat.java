/*
 * Joins its arguments into one debug message under the P2P tag, and builds the string only when
 * that tag is loggable at DEBUG.
 */
package com.obreria.p2p.util;

import android.util.Log;

/**
 * Debug logging of the P2P module.
 */
public final class LogCat {
    private LogCat() {
    }

    public static void d(Object... parts) {
        if (Log.isLoggable("P2P", Log.DEBUG)) {
            StringBuilder sb = new StringBuilder();
            for (Object part : parts) {
                sb.append(part);
            }
            Log.d("P2P", sb.toString());
        }
    }
}
