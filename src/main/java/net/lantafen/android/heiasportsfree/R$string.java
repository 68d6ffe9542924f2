/*
 * Maps string resource names to the int identifiers that Android's resource system uses to find
 * localized text. A caller passes a field such as R$string.app_name to Context.getString,
 * Resources.getString or a view's setText, and the platform resolves the number against the
 * packaged resource table. The class holds only static final int constants and no behavior, so
 * there is no shared mutable state and no required call order. Each number has to match the
 * compiled resources: a wrong value returns some other string or makes the lookup throw
 * Resources.NotFoundException.
 */
package net.lantafen.android.heiasportsfree;

/**
 * Every field is a compile-time constant, and javac copies such constants into each class that
 * reads them. Editing a value here without recompiling those callers leaves them using the old
 * number, so this class and its readers have to be rebuilt together with the resources.
 */
public final class R$string {
    /**
     * The numbers do not follow the alphabetical order of the names: about_title is 2131165463,
     * about_summary 2131165464 and about_message 2131165465, the reverse of how they are listed.
     * Never infer one id from its neighbour in this listing.
     */
    public static final int about_class = 2131165234;
    public static final int about_message = 2131165465;
    public static final int about_summary = 2131165464;
    public static final int about_title = 2131165463;
    /**
     * The abs__ prefixed entries form one run from 2131165219 (action_bar_home_description) to
     * 2131165231 (searchview_description_voice), directly after wallet_buy_button_place_holder at
     * 2131165218.
     */
    public static final int abs__action_bar_home_description = 2131165219;
    public static final int abs__action_bar_up_description = 2131165220;
    public static final int abs__action_menu_overflow_description = 2131165221;
    public static final int abs__action_mode_done = 2131165222;
    public static final int abs__activity_chooser_view_see_all = 2131165223;
    public static final int abs__activitychooserview_choose_application = 2131165224;
    /**
     * Within the searchview group the order is scrambled relative to the names: search is
     * 2131165227, query 2131165228, clear 2131165229, submit 2131165230 and voice 2131165231.
     */
    public static final int abs__searchview_description_clear = 2131165229;
    public static final int abs__searchview_description_query = 2131165228;
    public static final int abs__searchview_description_search = 2131165227;
    public static final int abs__searchview_description_submit = 2131165230;
    public static final int abs__searchview_description_voice = 2131165231;
    public static final int abs__shareactionprovider_share_with = 2131165225;
    public static final int abs__shareactionprovider_share_with_application = 2131165226;
    /**
     * The lowest ids are store_picture_title at 2131165184 and store_picture_message at
     * 2131165185, followed by accept at 2131165186 and decline at 2131165187, then
     * create_calendar_title and create_calendar_message at 2131165188 and 2131165189.
     */
    public static final int accept = 2131165186;
    public static final int add_planned_event = 2131165412;
    public static final int add_to_time_table = 2131165444;
    public static final int add_training = 2131165270;
    public static final int add_training_program = 2131165368;
    public static final int add_training_program_help = 2131165374;
    /**
     * The announcement settings sit close together: lap_announcements is 2131165340,
     * additional_speed_announcements 2131165341 and every 2131165342, followed by the music
     * entries from silence_music_header at 2131165343 to lower_music_volume at 2131165346.
     */
    public static final int additional_speed_announcements = 2131165341;
    public static final int all = 2131165451;
    public static final int all_sports = 2131165252;
    public static final int and = 2131165395;
    public static final int any_day = 2131165489;
    /**
     * app_package (2131165232), main_class, about_class, pages_class and backup_class (2131165233
     * to 2131165236), oauth (2131165237) and sign_in_needed (2131165238) come right before
     * app_name. They are ordinary string ids: getString on any of them returns a String and
     * nothing more.
     */
    public static final int app_name = 2131165239;
    public static final int app_package = 2131165232;
    /**
     * The failure entries authorization_failed (2131165263), saving (2131165264),
     * saving_failed_title (2131165265), communication_failed_message (2131165266) and
     * oauth_failed_message (2131165267) are consecutive.
     */
    public static final int authorization_failed = 2131165263;
    /**
     * auto_pause_title is 2131165392 and auto_pause_summary 2131165393. auto_pause_off sits
     * further along at 2131165397, after manual_laps_disabled at 2131165396.
     */
    public static final int auto_pause_off = 2131165397;
    public static final int auto_pause_summary = 2131165393;
    public static final int auto_pause_title = 2131165392;
    public static final int automatic_laps = 2131165370;
    public static final int available_backups = 2131165486;
    public static final int average_lap_pace = 2131165298;
    public static final int average_lap_speed = 2131165295;
    public static final int average_pace = 2131165297;
    public static final int average_speed = 2131165294;
    public static final int avg_hr = 2131165254;
    /**
     * The backup entries run from backup_and_restore at 2131165474 through restoring_failed at
     * 2131165488. external_storage_not_readable (2131165480) and external_storage_not_writeable
     * (2131165481) fall inside this run, between restore_message and backup_directory.
     */
    public static final int backup_and_restore = 2131165474;
    public static final int backup_and_restore_message = 2131165475;
    public static final int backup_class = 2131165236;
    public static final int backup_completed = 2131165484;
    public static final int backup_directory = 2131165483;
    public static final int backup_failed = 2131165485;
    public static final int backup_message = 2131165477;
    public static final int backup_title = 2131165476;
    /**
     * The bluetooth entries start at bluetooth (2131165494) with bluetooth_summary one above it at
     * 2131165495. The sending and receiving entries continue up to training_programs_free at
     * 2131165520, which is the highest id in this class.
     */
    public static final int bluetooth = 2131165494;
    public static final int bluetooth_connection_failed = 2131165507;
    public static final int bluetooth_disable = 2131165498;
    public static final int bluetooth_reception = 2131165496;
    public static final int bluetooth_sending_done = 2131165509;
    public static final int bluetooth_sending_failed = 2131165508;
    public static final int bluetooth_sharing = 2131165505;
    public static final int bluetooth_summary = 2131165495;
    public static final int calories = 2131165253;
    public static final int camera = 2131165398;
    public static final int camera_not_found = 2131165409;
    /**
     * The dialog button entries save (2131165256), save_training, select, ok, cancel (2131165260),
     * discard_changes and discard (2131165262) form one unbroken run.
     */
    public static final int cancel = 2131165260;
    /**
     * cannot_move_warm_up_or_cooldown is 2131165404 and cannot_move_past_warm_up_or_cooldown is
     * 2131165405, listed here in the opposite order to their numbers.
     */
    public static final int cannot_move_past_warm_up_or_cooldown = 2131165405;
    public static final int cannot_move_warm_up_or_cooldown = 2131165404;
    public static final int celcius = 2131165286;
    public static final int clear = 2131165308;
    public static final int clear_sports_done = 2131165332;
    public static final int clear_sports_summary = 2131165331;
    public static final int clear_sports_title = 2131165330;
    public static final int clear_tracker = 2131165473;
    public static final int colon = 2131165436;
    public static final int color = 2131165450;
    public static final int colored = 2131165452;
    public static final int comment = 2131165243;
    /**
     * The common_ prefixed entries span 2131165190
     * (common_google_play_services_notification_ticker) to 2131165217 (common_open_on_phone).
     * Inside that span their numbers are interleaved with no relation to the alphabetical listing.
     */
    public static final int common_android_wear_notification_needs_update_text = 2131165193;
    public static final int common_android_wear_update_text = 2131165206;
    public static final int common_android_wear_update_title = 2131165204;
    public static final int common_google_play_services_enable_button = 2131165202;
    public static final int common_google_play_services_enable_text = 2131165201;
    public static final int common_google_play_services_enable_title = 2131165200;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131165195;
    public static final int common_google_play_services_install_button = 2131165199;
    public static final int common_google_play_services_install_text_phone = 2131165197;
    public static final int common_google_play_services_install_text_tablet = 2131165198;
    public static final int common_google_play_services_install_title = 2131165196;
    public static final int common_google_play_services_invalid_account_text = 2131165210;
    public static final int common_google_play_services_invalid_account_title = 2131165209;
    public static final int common_google_play_services_needs_enabling_title = 2131165194;
    public static final int common_google_play_services_network_error_text = 2131165208;
    public static final int common_google_play_services_network_error_title = 2131165207;
    public static final int common_google_play_services_notification_needs_installation_title = 2131165191;
    public static final int common_google_play_services_notification_needs_update_title = 2131165192;
    public static final int common_google_play_services_notification_ticker = 2131165190;
    public static final int common_google_play_services_unknown_issue = 2131165211;
    public static final int common_google_play_services_unsupported_text = 2131165213;
    public static final int common_google_play_services_unsupported_title = 2131165212;
    public static final int common_google_play_services_update_button = 2131165214;
    public static final int common_google_play_services_update_text = 2131165205;
    public static final int common_google_play_services_update_title = 2131165203;
    public static final int common_open_on_phone = 2131165217;
    public static final int common_signin_button_text = 2131165215;
    public static final int common_signin_button_text_long = 2131165216;
    public static final int communication_failed_message = 2131165266;
    public static final int cont = 2131165288;
    public static final int cool_down = 2131165385;
    public static final int copied_comment = 2131165359;
    public static final int copy_comment = 2131165358;
    public static final int copy_to_plan = 2131165449;
    public static final int create_calendar_message = 2131165189;
    public static final int create_calendar_title = 2131165188;
    public static final int create_copy = 2131165360;
    public static final int creating_copy = 2131165361;
    public static final int current = 2131165250;
    public static final int decline = 2131165187;
    public static final int delete = 2131165378;
    public static final int delete_training_event_message = 2131165417;
    public static final int delete_training_event_title = 2131165416;
    public static final int delete_training_events_message = 2131165418;
    public static final int discard = 2131165262;
    public static final int discard_changes = 2131165261;
    /**
     * The measurement labels run consecutively from distance at 2131165291 through
     * average_lap_pace at 2131165298. tracker_info_title follows at 2131165299 and the gps_
     * entries begin at 2131165300.
     */
    public static final int distance = 2131165291;
    public static final int duration = 2131165241;
    public static final int edit = 2131165415;
    public static final int edit_event_in_time_table = 2131165445;
    public static final int edit_planned_event = 2131165413;
    public static final int events_in_heiaheia = 2131165448;
    public static final int events_in_time_table = 2131165440;
    public static final int events_received_message = 2131165511;
    public static final int events_received_not_signed_in = 2131165512;
    public static final int events_received_title = 2131165510;
    public static final int every = 2131165342;
    public static final int external_storage_not_readable = 2131165480;
    public static final int external_storage_not_writeable = 2131165481;
    public static final int fahrenheit = 2131165287;
    public static final int favourite = 2131165246;
    /**
     * The short day names are consecutive from sun at 2131165419 to sat at 2131165425, and the
     * full names from sunday at 2131165426 to saturday at 2131165432. For example, sun plus 3
     * gives 2131165422, which is wed. Arithmetic like this ties code to the current numbering.
     */
    public static final int fri = 2131165424;
    public static final int friday = 2131165431;
    public static final int ft = 2131165283;
    public static final int general_preferences_summary = 2131165322;
    public static final int general_preferences_title = 2131165321;
    public static final int get_heiasports_full = 2131165462;
    /**
     * The GPS state entries run from gps_tracking at 2131165300 to gps_available at 2131165306,
     * which is the order shown by their numbers, not by their names.
     */
    public static final int gps_available = 2131165306;
    public static final int gps_no_accuracy = 2131165304;
    public static final int gps_poor_accuracy = 2131165305;
    public static final int gps_provider_disabled = 2131165301;
    public static final int gps_tracking = 2131165300;
    public static final int gps_tracking_disabled = 2131165302;
    public static final int gps_unavailable = 2131165303;
    public static final int gpx = 2131165245;
    public static final int h = 2131165247;
    public static final int heiaheia = 2131165290;
    /**
     * Field names mirror resource names character for character, including unusual spellings such
     * as heiaheia_ulr, lauch_oauth and celcius. Renaming a field without renaming the matching
     * resource breaks the link between them.
     */
    public static final int heiaheia_ulr = 2131165518;
    public static final int icon = 2131165317;
    /**
     * The initial planned date setting uses four consecutive ids: title 2131165454, summary
     * 2131165455, last_used 2131165456 and first_free 2131165457.
     */
    public static final int initial_planned_date_first_free = 2131165457;
    public static final int initial_planned_date_last_used = 2131165456;
    public static final int initial_planned_date_summary = 2131165455;
    public static final int initial_planned_date_title = 2131165454;
    public static final int instructor = 2131165435;
    public static final int invalid_repeat_message = 2131165390;
    public static final int invalid_repeat_title = 2131165389;
    public static final int kcal = 2131165437;
    /**
     * The unit labels form one run from km at 2131165278 to fahrenheit at 2131165287, with celcius
     * at 2131165286 just before it.
     */
    public static final int km = 2131165278;
    public static final int kmh = 2131165280;
    public static final int lap_announcements = 2131165340;
    public static final int lap_distance = 2131165292;
    public static final int lap_duration = 2131165242;
    public static final int lap_interval_title = 2131165335;
    public static final int lap_length = 2131165354;
    public static final int lap_time = 2131165355;
    public static final int laps = 2131165353;
    /**
     * laps_missing_title (2131165388) has no matching _message field in this class. Code that
     * pairs a title id with a message id for a dialog has to supply other text for this case.
     */
    public static final int laps_missing_title = 2131165388;
    public static final int lauch_oauth = 2131165240;
    /**
     * The loading entries are consecutive from loading at 2131165271 to
     * loading_sports_failed_title at 2131165277. loading_training_events stands apart at
     * 2131165458.
     */
    public static final int loading = 2131165271;
    public static final int loading_failed_title = 2131165272;
    public static final int loading_sports = 2131165273;
    public static final int loading_sports_failed_title = 2131165277;
    public static final int loading_sports_paused = 2131165276;
    public static final int loading_sports_summary = 2131165274;
    public static final int loading_sports_tips = 2131165275;
    public static final int loading_training_events = 2131165458;
    public static final int local_events = 2131165447;
    public static final int location = 2131165434;
    public static final int lower_music_volume = 2131165346;
    public static final int m = 2131165279;
    public static final int main_class = 2131165233;
    public static final int make_discoverable = 2131165497;
    public static final int manual_laps_disabled = 2131165396;
    public static final int map = 2131165357;
    public static final int max_hr = 2131165255;
    public static final int mi = 2131165282;
    public static final int min = 2131165249;
    public static final int minkm = 2131165281;
    public static final int minmi = 2131165285;
    public static final int mon = 2131165420;
    public static final int monday = 2131165427;
    public static final int mood = 2131165244;
    public static final int more = 2131165289;
    public static final int mph = 2131165284;
    public static final int music = 2131165391;
    public static final int music_player_not_found = 2131165408;
    public static final int name = 2131165376;
    public static final int name_missing_message = 2131165387;
    public static final int name_missing_title = 2131165386;
    public static final int new_devices = 2131165503;
    public static final int new_lap = 2131165356;
    public static final int new_training_event = 2131165441;
    public static final int new_training_program_lap = 2131165377;
    public static final int no_backups = 2131165482;
    public static final int no_devices_found = 2131165504;
    public static final int no_paired_devices = 2131165502;
    public static final int no_training_program = 2131165369;
    public static final int oauth = 2131165237;
    public static final int oauth_failed_message = 2131165267;
    public static final int off = 2131165344;
    public static final int ok = 2131165259;
    public static final int other_preferences_summary = 2131165467;
    public static final int other_preferences_title = 2131165466;
    public static final int pace = 2131165296;
    public static final int pages_class = 2131165235;
    public static final int pages_hidden_message = 2131165472;
    public static final int pages_hidden_title = 2131165471;
    public static final int pages_summary = 2131165469;
    public static final int pages_title = 2131165468;
    public static final int paired_devices = 2131165501;
    public static final int planned_events = 2131165439;
    /**
     * In every title and summary pair from tracker_preferences through tts, and in pairs such as
     * screen_on, stop_gps and pages, the summary id is exactly one above the title id. For
     * example, units_title is 2131165325 and units_summary is 2131165326.
     */
    public static final int preferences = 2131165318;
    public static final int previous = 2131165372;
    public static final int recent = 2131165251;
    public static final int recent_sports_summary = 2131165334;
    public static final int recent_sports_title = 2131165333;
    public static final int recovery = 2131165382;
    public static final int recovery_mark = 2131165384;
    public static final int recovery_periods = 2131165383;
    public static final int refresh = 2131165352;
    public static final int remind = 2131165493;
    public static final int reminder_previous_day = 2131165491;
    public static final int reminder_same_day = 2131165492;
    public static final int repeat = 2131165371;
    public static final int restore_message = 2131165479;
    public static final int restore_title = 2131165478;
    public static final int restoring_completed = 2131165487;
    public static final int restoring_failed = 2131165488;
    public static final int sat = 2131165425;
    public static final int saturday = 2131165432;
    public static final int save = 2131165256;
    public static final int save_as_new = 2131165500;
    public static final int save_as_training_event = 2131165414;
    public static final int save_locally = 2131165268;
    public static final int save_pages = 2131165470;
    public static final int save_training = 2131165257;
    public static final int saving = 2131165264;
    public static final int saving_failed_title = 2131165265;
    public static final int screen_on_summary = 2131165348;
    public static final int screen_on_title = 2131165347;
    public static final int search = 2131165316;
    public static final int sec = 2131165248;
    public static final int select = 2131165258;
    public static final int select_event = 2131165438;
    public static final int select_sport_summary = 2131165351;
    public static final int select_sport_title = 2131165350;
    /**
     * sending_events (2131165506) and sending_training_program (2131165513) mark the edges of the
     * transfer entries. The received and not_supported title and message pairs fill 2131165510 to
     * 2131165517 between them.
     */
    public static final int sending_events = 2131165506;
    public static final int sending_training_program = 2131165513;
    public static final int share = 2131165499;
    public static final int sign_in_needed = 2131165238;
    public static final int sign_out_done = 2131165329;
    public static final int sign_out_summary = 2131165328;
    public static final int sign_out_title = 2131165327;
    public static final int silence_music = 2131165345;
    public static final int silence_music_header = 2131165343;
    public static final int speed = 2131165293;
    public static final int start_cool_down = 2131165312;
    public static final int start_or_pause = 2131165310;
    public static final int start_training = 2131165311;
    public static final int stop_and_save = 2131165309;
    public static final int stop_automatically = 2131165375;
    public static final int stop_gps_summary = 2131165407;
    public static final int stop_gps_title = 2131165406;
    public static final int store_picture_message = 2131165185;
    public static final int store_picture_title = 2131165184;
    public static final int sun = 2131165419;
    public static final int sunday = 2131165426;
    public static final int thu = 2131165423;
    public static final int thursday = 2131165430;
    public static final int time = 2131165433;
    public static final int times = 2131165373;
    public static final int today = 2131165490;
    public static final int tracker = 2131165307;
    public static final int tracker_data_summary = 2131165337;
    public static final int tracker_data_title = 2131165336;
    public static final int tracker_info_title = 2131165299;
    public static final int tracker_information_cumulative = 2131165402;
    public static final int tracker_information_lap = 2131165403;
    public static final int tracker_information_summary = 2131165400;
    public static final int tracker_information_title = 2131165399;
    public static final int tracker_information_total = 2131165401;
    public static final int tracker_notification_message = 2131165314;
    public static final int tracker_notification_title = 2131165313;
    public static final int tracker_preferences_summary = 2131165320;
    public static final int tracker_preferences_title = 2131165319;
    public static final int tracker_restored = 2131165315;
    /**
     * The limit entries training_event_limit_title, training_plan_limit_message and
     * training_time_table_limit_message are consecutive at 2131165459 to 2131165461, followed by
     * get_heiasports_full at 2131165462.
     */
    public static final int training_event_limit_title = 2131165459;
    public static final int training_events_not_found = 2131165453;
    /**
     * The training phase entries run from training_example (2131165379) and training_example_test
     * (2131165380) through warm_up, recovery, recovery_periods and recovery_mark to cool_down at
     * 2131165385.
     */
    public static final int training_example = 2131165379;
    public static final int training_example_test = 2131165380;
    public static final int training_log = 2131165269;
    public static final int training_plan = 2131165410;
    public static final int training_plan_help = 2131165411;
    public static final int training_plan_limit_message = 2131165460;
    public static final int training_program = 2131165364;
    public static final int training_program_divider = 2131165366;
    public static final int training_program_help = 2131165367;
    public static final int training_program_received_message = 2131165515;
    public static final int training_program_received_title = 2131165514;
    public static final int training_program_reception_not_supported_message = 2131165517;
    public static final int training_program_reception_not_supported_title = 2131165516;
    public static final int training_programs = 2131165365;
    public static final int training_programs_free = 2131165520;
    public static final int training_programs_free_title = 2131165519;
    public static final int training_statistics_without = 2131165394;
    public static final int training_time_table = 2131165442;
    public static final int training_time_table_help = 2131165443;
    public static final int training_time_table_limit_message = 2131165461;
    public static final int try_again = 2131165349;
    public static final int tts_data_missing_message = 2131165363;
    public static final int tts_data_missing_title = 2131165362;
    public static final int tts_summary = 2131165339;
    public static final int tts_title = 2131165338;
    public static final int tue = 2131165421;
    public static final int tuesday = 2131165428;
    public static final int units_summary = 2131165326;
    public static final int units_title = 2131165325;
    public static final int user_preferences_summary = 2131165324;
    public static final int user_preferences_title = 2131165323;
    /**
     * wallet_buy_button_place_holder at 2131165218 sits between the end of the common_ block and
     * the start of the abs__ block.
     */
    public static final int wallet_buy_button_place_holder = 2131165218;
    public static final int warm_up = 2131165381;
    public static final int wed = 2131165422;
    public static final int wednesday = 2131165429;
    public static final int week = 2131165446;

    /**
     * Nothing in the class depends on an instance, because every field is static. Creating an
     * object through this empty constructor gives access to nothing beyond what the class name
     * already reaches.
     */
    public R$string() {
    }
}
