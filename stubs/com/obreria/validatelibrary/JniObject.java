package com.obreria.validatelibrary;

import android.app.Activity;

/**
 * Stand-in for the maker's native validation library (not served anywhere): the licence check
 * always refuses.
 */
public class JniObject {
    public boolean inspection(Activity activity) {
        return false;
    }
}
