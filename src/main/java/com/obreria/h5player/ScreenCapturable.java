/*
 * Contract for a view that can hand back its content as a Bitmap and be destroyed.
 */
package com.obreria.h5player;

import android.graphics.Bitmap;

public interface ScreenCapturable {
    void destroy();

    Bitmap screenshot();
}
