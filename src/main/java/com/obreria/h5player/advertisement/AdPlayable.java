/*
 * Common contract AdArea uses to load, release and capture either player.
 */
package com.obreria.h5player.advertisement;

import android.graphics.Bitmap;

interface AdPlayable {
    void release();

    void loadUrl(String url);

    Bitmap screenshot();
}
