package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics SDK (not served on Maven Central): records nothing.
 */
public final class MobclickAgent {
    public enum PageMode { AUTO }

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
