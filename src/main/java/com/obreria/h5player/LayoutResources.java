/*
 * Holds layout ids as mutable public static ints that callers read at run time. The values rise
 * down the list with gaps and no two are alike. Each must match the layout the build packaged, or
 * inflating it throws Resources.NotFoundException.
 */
package com.obreria.h5player;

/**
 * Layout resource values (R.layout).
 */
public final class LayoutResources {
    public static int activity_main = 2131492892;
    public static int activity_primery = 2131492893;
    public static int autofill_keyboard_accessory_icon = 2131492894;
    public static int autofill_keyboard_accessory_item = 2131492895;
    public static int color_picker_advanced_component = 2131492896;
    public static int color_picker_dialog_title = 2131492897;
    public static int date_time_picker_dialog = 2131492899;
    public static int date_time_suggestion = 2131492900;
    public static int dropdown_item = 2131492916;
    public static int float_window_small = 2131492917;
    public static int fragment_crack = 2131492918;
    public static int menulayout = 2131492936;
    public static int multi_field_time_picker_dialog = 2131492966;
    public static int passwordlayout = 2131492973;
    public static int two_field_date_picker = 2131492995;
    public static int validation_message_bubble = 2131492996;
}
