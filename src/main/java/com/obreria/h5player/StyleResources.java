/*
 * Holds style and theme ids as mutable public static ints that callers read at run time, for code
 * that applies a style or theme by id.
 */
package com.obreria.h5player;

/**
 * Style resource values (R.style).
 */
public final class StyleResources {
    /**
     * ButtonCompat through SelectPopupDialog rise down the list, with gaps, and no two fields in
     * the class share a value.
     */
    public static int ButtonCompat = 2131820817;
    public static int ButtonCompatBase = 2131820818;
    public static int ButtonCompatBorderless = 2131820819;
    public static int ButtonCompatBorderlessOverlay = 2131820820;
    public static int ButtonCompatOverlay = 2131820821;
    public static int Dialog = 2131820825;
    public static int DialogFullScreen = 2131820826;
    public static int DropdownPopupWindow = 2131820828;
    public static int SelectActionMenuShare = 2131820881;
    public static int SelectActionMenuWebSearch = 2131820882;
    public static int SelectPopupDialog = 2131820883;
    /**
     * The two ThemeOverlay_* values are higher than every Theme_* value but below the four
     * Widget_* values. The list is ordered by name, not by value, so declaration order does not
     * match numeric order here.
     */
    public static int ThemeOverlay_Meeting_FullscreenContainer = 2131821232;
    public static int ThemeOverlay_Trunk_FullscreenContainer = 2131821233;
    public static int Theme_H5 = 2131821057;
    public static int Theme_H5_Fullscreen = 2131821058;
    public static int Theme_H5_NoActionBar = 2131821059;
    public static int Theme_H5_Translucent = 2131821060;
    public static int Theme_Meeting_Dialog = 2131821134;
    public static int Widget_Theme_H5_ActionBar_Fullscreen = 2131821582;
    public static int Widget_Theme_H5_ButtonBar_Fullscreen = 2131821583;
    public static int Widget_Theme_Trunk_ActionBar_Fullscreen = 2131821584;
    public static int Widget_Theme_Trunk_ButtonBar_Fullscreen = 2131821585;
}
