/*
 * Gives each view a public static int id that other classes read directly. The fields are not
 * final, so they are not compile-time constants: callers read the current value at run time, any
 * class can reassign one, and none can serve as a switch case label.
 */
package com.obreria.h5player;

/**
 * View id values (R.id).
 */
public final class IdResources {
    /**
     * Values rise strictly down the list and no two fields share one. A value that differs from
     * the id the build assigned makes findViewById return null for that view.
     */
    public static int ampm = 2131296328;
    public static int arrow_image = 2131296333;
    public static int autofill_keyboard_accessory_item_label = 2131296340;
    public static int autofill_keyboard_accessory_item_sublabel = 2131296341;
    public static int color_button_swatch = 2131296370;
    public static int container = 2131296374;
    public static int date_picker = 2131296385;
    public static int date_time_suggestion = 2131296387;
    public static int date_time_suggestion_label = 2131296388;
    public static int date_time_suggestion_value = 2131296389;
    public static int download_service_notification = 2131296407;
    public static int dropdown_icon = 2131296414;
    public static int dropdown_label = 2131296415;
    public static int dropdown_label_wrapper = 2131296416;
    public static int dropdown_popup_window = 2131296418;
    public static int dropdown_sublabel = 2131296419;
    /**
     * Callers bind to these fields by name, so renaming edtPassword or any other field breaks
     * every reference to it.
     */
    public static int edtPassword = 2131296424;
    public static int fullscreen_content = 2131296444;
    public static int gradient = 2131296449;
    public static int gradient_border = 2131296450;
    public static int hour = 2131296462;
    public static int icon_view = 2131296465;
    public static int loginCancel = 2131296487;
    public static int loginConfirm = 2131296488;
    public static int main_text = 2131296489;
    public static int main_view = 2131296490;
    public static int menu_web = 2131296511;
    public static int milli = 2131296515;
    public static int minute = 2131296517;
    public static int pickers = 2131296587;
    public static int position_in_year = 2131296590;
    public static int second = 2131296626;
    public static int second_colon = 2131296627;
    public static int second_dot = 2131296628;
    public static int seek_bar = 2131296629;
    /**
     * The seven select_action_menu_* ids form one unbroken run of values, each one above the last.
     */
    public static int select_action_menu_copy = 2131296630;
    public static int select_action_menu_cut = 2131296631;
    public static int select_action_menu_paste = 2131296632;
    public static int select_action_menu_select_all = 2131296633;
    public static int select_action_menu_share = 2131296634;
    public static int select_action_menu_text_processing_menus = 2131296635;
    public static int select_action_menu_web_search = 2131296636;
    public static int selected_color_view = 2131296639;
    public static int selected_color_view_border = 2131296640;
    public static int small_window_layout = 2131296649;
    public static int sub_text = 2131296673;
    public static int text = 2131296694;
    public static int text_wrapper = 2131296705;
    public static int time_picker = 2131296713;
    public static int title = 2131296714;
    public static int top_view = 2131296720;
    public static int txtName = 2131296730;
    /**
     * webView_inner and webview differ only in case and hold adjacent but different values, so
     * using one in place of the other selects a different view.
     */
    public static int webView_inner = 2131296743;
    public static int webview = 2131296744;
    public static int year = 2131296750;
}
