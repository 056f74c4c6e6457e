/*
 * Holds string resource ids as public static int fields for code that resolves them to text at run
 * time. The fields are not final, so reads happen at run time instead of being inlined, any class
 * can reassign a value, and none works as a switch label. Values rise strictly down the list and
 * are all distinct, but with gaps, so no arithmetic between neighbours is reliable.
 */
package com.obreria.h5player;

/**
 * String resource values (R.string).
 */
public final class StringResources {
    /**
     * The ten accessibility_* values run one apart from first to last. An id that does not match
     * the packaged table makes Resources.getString throw Resources.NotFoundException or return a
     * different string.
     */
    public static int accessibility_date_picker_month = 2131755035;
    public static int accessibility_date_picker_week = 2131755036;
    public static int accessibility_date_picker_year = 2131755037;
    public static int accessibility_datetime_picker_date = 2131755038;
    public static int accessibility_datetime_picker_time = 2131755039;
    public static int accessibility_time_picker_ampm = 2131755040;
    public static int accessibility_time_picker_hour = 2131755041;
    public static int accessibility_time_picker_milli = 2131755042;
    public static int accessibility_time_picker_minute = 2131755043;
    public static int accessibility_time_picker_second = 2131755044;
    public static int actionbar_share = 2131755045;
    public static int actionbar_textselection_title = 2131755046;
    public static int actionbar_web_search = 2131755047;
    /**
     * app_name sits two above actionbar_web_search, and the value between them belongs to no field
     * here.
     */
    public static int app_name = 2131755049;
    public static int autofill_keyboard_accessory_content_description = 2131755051;
    public static int autofill_popup_content_description = 2131755052;
    public static int cancel = 2131755055;
    public static int category = 2131755056;
    /**
     * The color_picker_* block is one unbroken run that continues through company, confirm,
     * connected and the copy fields up to decompression_progress_message, so neighbours differ by
     * one even across unrelated names; disConnect then skips a value.
     */
    public static int color_picker_button_black = 2131755064;
    public static int color_picker_button_blue = 2131755065;
    public static int color_picker_button_cancel = 2131755066;
    public static int color_picker_button_cyan = 2131755067;
    public static int color_picker_button_green = 2131755068;
    public static int color_picker_button_magenta = 2131755069;
    public static int color_picker_button_more = 2131755070;
    public static int color_picker_button_red = 2131755071;
    public static int color_picker_button_set = 2131755072;
    public static int color_picker_button_white = 2131755073;
    public static int color_picker_button_yellow = 2131755074;
    public static int color_picker_dialog_title = 2131755075;
    public static int color_picker_hue = 2131755076;
    public static int color_picker_saturation = 2131755077;
    public static int color_picker_value = 2131755078;
    public static int company = 2131755079;
    public static int confirm = 2131755080;
    public static int connected = 2131755081;
    public static int copy_to_clipboard_failure_message = 2131755082;
    public static int copyfalse = 2131755083;
    public static int copysuccess = 2131755084;
    public static int create_new_file = 2131755085;
    public static int crosswalk_install_title = 2131755086;
    public static int date_picker_dialog_clear = 2131755087;
    public static int date_picker_dialog_other_button_label = 2131755088;
    public static int date_picker_dialog_set = 2131755089;
    public static int date_picker_dialog_title = 2131755090;
    public static int date_time_picker_dialog_title = 2131755091;
    public static int decompression_progress_message = 2131755092;
    public static int disConnect = 2131755094;
    public static int do_not_support = 2131755095;
    /**
     * The download_* fields keep the same one-apart run, ending with dummy_content, and failed
     * then jumps by five.
     */
    public static int download_already_exists_toast = 2131755096;
    public static int download_failed_message = 2131755097;
    public static int download_failed_toast = 2131755098;
    public static int download_finished_toast = 2131755099;
    public static int download_no_permission_toast = 2131755100;
    public static int download_progress_message = 2131755101;
    public static int download_start_toast = 2131755102;
    public static int dummy_content = 2131755103;
    public static int failed = 2131755108;
    public static int google_play_store = 2131755109;
    public static int gradleCompany = 2131755110;
    public static int gradleServer = 2131755111;
    public static int gradleType = 2131755112;
    public static int group = 2131755113;
    /**
     * The four http_auth_* ids are consecutive, and https follows right after them.
     */
    public static int http_auth_log_in = 2131755115;
    public static int http_auth_password = 2131755116;
    public static int http_auth_title = 2131755117;
    public static int http_auth_user_name = 2131755118;
    public static int https = 2131755119;
    public static int incorrect_password = 2131755122;
    public static int js_alert_title = 2131755125;
    public static int js_confirm_title = 2131755126;
    public static int js_prompt_title = 2131755127;
    public static int login = 2131755128;
    /**
     * low_memory_error to media_player_error_button jumps by 46, and month_picker_dialog_title to
     * noPowerTime jumps by 40; these are the two widest gaps in the list.
     */
    public static int low_memory_error = 2131755129;
    public static int media_player_error_button = 2131755175;
    public static int media_player_error_text_invalid_progressive_playback = 2131755176;
    public static int media_player_error_text_unknown = 2131755177;
    public static int media_player_error_title = 2131755178;
    public static int media_player_loading_video = 2131755179;
    public static int month_picker_dialog_title = 2131755180;
    public static int noPowerTime = 2131755220;
    public static int noreszip = 2131755221;
    /**
     * After noreszip skips three values, opening_file_error, password and
     * password_generation_popup_content_description are consecutive.
     */
    public static int opening_file_error = 2131755225;
    public static int password = 2131755226;
    public static int password_generation_popup_content_description = 2131755227;
    /**
     * The four profiler_* toast ids run one apart and lead straight into read_success.
     */
    public static int profiler_error_toast = 2131755233;
    public static int profiler_no_storage_toast = 2131755234;
    public static int profiler_started_toast = 2131755235;
    public static int profiler_stopped_toast = 2131755236;
    public static int read_success = 2131755237;
    /**
     * read_success through root_path_no_found form one run, and select_store_message and server
     * each skip one value after it.
     */
    public static int registerdone = 2131755238;
    public static int registerfalse = 2131755239;
    public static int registering = 2131755240;
    public static int registersuccess = 2131755241;
    public static int root_path_no_found = 2131755242;
    public static int select_store_message = 2131755244;
    public static int server = 2131755246;
    public static int serverPort = 2131755247;
    public static int set_company_id_on_local = 2131755248;
    public static int ssl_alert_title = 2131755249;
    public static int ssl_error_deny_request = 2131755250;
    /**
     * The startup_* ids form five pairs, one each for architecture_mismatch, newer_version,
     * not_found, older_version and signature_check_error. Each message sits on the value just
     * below its title.
     */
    public static int startup_architecture_mismatch_message = 2131755251;
    public static int startup_architecture_mismatch_title = 2131755252;
    public static int startup_newer_version_message = 2131755253;
    public static int startup_newer_version_title = 2131755254;
    public static int startup_not_found_message = 2131755255;
    public static int startup_not_found_title = 2131755256;
    public static int startup_older_version_message = 2131755257;
    public static int startup_older_version_title = 2131755258;
    public static int startup_signature_check_error_message = 2131755259;
    public static int startup_signature_check_error_title = 2131755260;
    public static int systemLanguage = 2131755262;
    /**
     * The six time_picker_dialog_* ids are consecutive, and udpPort through xwalk_retry continue
     * one apart to the last field.
     */
    public static int time_picker_dialog_am = 2131755265;
    public static int time_picker_dialog_hour_minute_separator = 2131755266;
    public static int time_picker_dialog_minute_second_separator = 2131755267;
    public static int time_picker_dialog_pm = 2131755268;
    public static int time_picker_dialog_second_subsecond_separator = 2131755269;
    public static int time_picker_dialog_title = 2131755270;
    public static int udpPort = 2131755271;
    public static int unKnow = 2131755272;
    public static int unsupported_store_message = 2131755273;
    public static int unzipfalse = 2131755274;
    public static int unzipsuccess = 2131755275;
    public static int updating_chrome = 2131755276;
    public static int wait = 2131755277;
    public static int week_picker_dialog_title = 2131755278;
    public static int write_fail = 2131755279;
    public static int write_success = 2131755280;
    /**
     * The five xwalk_* ids end the list. A new field must take the value the packaged table
     * assigns, not simply the next number.
     */
    public static int xwalk_cancel = 2131755281;
    public static int xwalk_close = 2131755282;
    public static int xwalk_continue = 2131755283;
    public static int xwalk_get_crosswalk = 2131755284;
    public static int xwalk_retry = 2131755285;
}
