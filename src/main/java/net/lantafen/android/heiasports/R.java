package net.lantafen.android.heiasports;

public final class R {
    public static final class id {
        public static final int abs__action_bar = 2131361859;
        public static final int abs__action_bar_container = 2131361858;
        public static final int abs__action_bar_subtitle = 2131361844;
        public static final int abs__action_bar_title = 2131361843;
        public static final int abs__action_context_bar = 2131361860;
        public static final int abs__action_menu_divider = 2131361796;
        public static final int abs__action_menu_presenter = 2131361797;
        public static final int abs__action_mode_bar = 2131361864;
        public static final int abs__action_mode_bar_stub = 2131361863;
        public static final int abs__action_mode_close_button = 2131361847;
        public static final int abs__activity_chooser_view_content = 2131361848;
        public static final int abs__checkbox = 2131361855;
        public static final int abs__content = 2131361861;
        public static final int abs__default_activity_button = 2131361851;
        public static final int abs__expand_activities_button = 2131361849;
        public static final int abs__home = 2131361794;
        public static final int abs__icon = 2131361853;
        public static final int abs__image = 2131361850;
        public static final int abs__imageButton = 2131361845;
        public static final int abs__list_item = 2131361852;
        public static final int abs__progress_circular = 2131361798;
        public static final int abs__progress_horizontal = 2131361799;
        public static final int abs__radio = 2131361856;
        public static final int abs__search_badge = 2131361867;
        public static final int abs__search_bar = 2131361866;
        public static final int abs__search_button = 2131361868;
        public static final int abs__search_close_btn = 2131361873;
        public static final int abs__search_edit_frame = 2131361869;
        public static final int abs__search_go_btn = 2131361875;
        public static final int abs__search_mag_icon = 2131361870;
        public static final int abs__search_plate = 2131361871;
        public static final int abs__search_src_text = 2131361872;
        public static final int abs__search_voice_btn = 2131361876;
        public static final int abs__shortcut = 2131361857;
        public static final int abs__split_action_bar = 2131361862;
        public static final int abs__submit_area = 2131361874;
        public static final int abs__textButton = 2131361846;
        public static final int abs__title = 2131361854;
        public static final int abs__up = 2131361795;
        public static final int adjust_height = 2131361801;
        public static final int adjust_width = 2131361802;
        public static final int book_now = 2131361817;
        public static final int bottom = 2131361831;
        public static final int button_add_date = 2131361885;
        public static final int button_add_reminder_free_day_date = 2131361927;
        public static final int button_add_reminder_free_day_time = 2131361928;
        public static final int button_add_reminder_previous_day = 2131361921;
        public static final int button_add_reminder_same_day = 2131361924;
        public static final int button_add_sport = 2131361884;
        public static final int button_add_time = 2131361891;
        public static final int button_laps_lap = 2131361984;
        public static final int button_launch_oauth = 2131362000;
        public static final int button_tracker_gps = 2131362053;
        public static final int button_tracker_right1 = 2131362055;
        public static final int button_tracker_right2 = 2131362054;
        public static final int button_tracker_start = 2131362052;
        public static final int buyButton = 2131361813;
        public static final int buy_now = 2131361818;
        public static final int buy_with_google = 2131361819;
        public static final int calendar_view_add = 2131361878;
        public static final int check_box_add_convert_to_training_event = 2131361917;
        public static final int check_box_add_favourite = 2131361915;
        public static final int check_box_add_gpx = 2131361916;
        public static final int check_box_add_reminder_free_day = 2131361926;
        public static final int check_box_add_reminder_previous_day = 2131361920;
        public static final int check_box_add_reminder_same_day = 2131361923;
        public static final int check_box_additional_speed_announcements = 2131361945;
        public static final int check_box_announcements_distance = 2131361938;
        public static final int check_box_announcements_duration = 2131361939;
        public static final int check_box_announcements_enabled = 2131361936;
        public static final int check_box_announcements_lap_length = 2131361940;
        public static final int check_box_announcements_lap_speed = 2131361942;
        public static final int check_box_announcements_lap_time = 2131361941;
        public static final int check_box_bluetooth_preferences_disable = 2131361967;
        public static final int check_box_bluetooth_preferences_discoverable = 2131361966;
        public static final int check_box_bluetooth_preferences_enabled = 2131361965;
        public static final int check_box_training_program_new = 2131362082;
        public static final int check_box_training_program_stop = 2131362081;
        public static final int classic = 2131361821;
        public static final int clickRemove = 2131361824;
        public static final int cv_day_names = 2131361969;
        public static final int cv_divider = 2131361970;
        public static final int cv_month_name = 2131361968;
        public static final int disableHome = 2131361835;
        public static final int donate_with_google = 2131361820;
        public static final int drag_handle = 2131361800;
        public static final int edit_query = 2131361865;
        public static final int edit_text_add_avg_hr = 2131361909;
        public static final int edit_text_add_calories = 2131361906;
        public static final int edit_text_add_comment = 2131361896;
        public static final int edit_text_add_hours = 2131361888;
        public static final int edit_text_add_instructor = 2131361900;
        public static final int edit_text_add_location = 2131361898;
        public static final int edit_text_add_max_hr = 2131361912;
        public static final int edit_text_add_minutes = 2131361889;
        public static final int edit_text_add_seconds = 2131361890;
        public static final int edit_text_sport_list_search = 2131362018;
        public static final int edit_text_training_program_name = 2131362080;
        public static final int flingRemove = 2131361825;
        public static final int fragment_add = 2131361877;
        public static final int fragment_backup_list = 2131361953;
        public static final int fragment_page_list = 2131362006;
        public static final int fragment_select_training = 2131362007;
        public static final int fragment_sport_list = 2131362019;
        public static final int fragment_training_program = 2131362078;
        public static final int fragment_training_programs = 2131362088;
        public static final int grayscale = 2131361822;
        public static final int holo_dark = 2131361808;
        public static final int holo_light = 2131361809;
        public static final int homeAsUp = 2131361836;
        public static final int hybrid = 2131361804;
        public static final int image_view_page_list_item_visible = 2131362002;
        public static final int image_view_select_training_delete = 2131362014;
        public static final int image_view_select_training_list_item = 2131362011;
        public static final int image_view_sport_list_item = 2131362016;
        public static final int image_view_training_list_item = 2131362067;
        public static final int image_view_training_program_list_item_remove = 2131362084;
        public static final int image_view_training_programs_list_item = 2131362092;
        public static final int indicator = 2131361986;
        public static final int indicator_background = 2131361985;
        public static final int layout_add = 2131361882;
        public static final int layout_add_avg_hr = 2131361907;
        public static final int layout_add_calories = 2131361904;
        public static final int layout_add_calories_hr = 2131361903;
        public static final int layout_add_day_picker = 2131361879;
        public static final int layout_add_duration = 2131361886;
        public static final int layout_add_map = 2131361929;
        public static final int layout_add_max_hr = 2131361910;
        public static final int layout_add_reminder_free_day = 2131361925;
        public static final int layout_add_reminder_previous_day = 2131361919;
        public static final int layout_add_reminder_same_day = 2131361922;
        public static final int layout_add_sport = 2131361883;
        public static final int layout_add_sport_paramters = 2131361892;
        public static final int layout_add_sport_paramters_left = 2131361893;
        public static final int layout_add_sport_paramters_right = 2131361894;
        public static final int layout_add_time_picker = 2131361930;
        public static final int layout_additional_speed_announcements = 2131361944;
        public static final int layout_announcements = 2131361935;
        public static final int layout_bluetooth_preferences = 2131361964;
        public static final int layout_laps_distance = 2131361976;
        public static final int layout_laps_header = 2131361975;
        public static final int layout_laps_speed = 2131361979;
        public static final int layout_map_tracker = 2131361988;
        public static final int layout_map_tracker_distance = 2131361995;
        public static final int layout_map_tracker_duration = 2131361991;
        public static final int layout_map_tracker_filler = 2131361992;
        public static final int layout_select_training_event = 2131362009;
        public static final int layout_select_training_list_item = 2131362008;
        public static final int layout_sport_list_item = 2131362015;
        public static final int layout_sports_download = 2131362020;
        public static final int layout_tracker = 2131362025;
        public static final int layout_tracker_buttons = 2131362058;
        public static final int layout_tracker_buttons_right1 = 2131362059;
        public static final int layout_tracker_dd = 2131362056;
        public static final int layout_tracker_filler = 2131362035;
        public static final int layout_tracker_info1 = 2131362026;
        public static final int layout_tracker_info2 = 2131362030;
        public static final int layout_tracker_info3 = 2131362034;
        public static final int layout_tracker_info4 = 2131362043;
        public static final int layout_tracker_info5 = 2131362039;
        public static final int layout_tracker_info6 = 2131362047;
        public static final int layout_tracker_row2 = 2131362057;
        public static final int layout_training_list_header = 2131362063;
        public static final int layout_training_list_item = 2131362066;
        public static final int layout_training_list_more = 2131362073;
        public static final int layout_training_programs_list_item = 2131362001;
        public static final int listMode = 2131361833;
        public static final int list_view_bluetooth_devices_new = 2131361960;
        public static final int list_view_bluetooth_devices_paired = 2131361957;
        public static final int match_parent = 2131361815;
        public static final int menu_add = 2131362095;
        public static final int menu_add_training_program = 2131362120;
        public static final int menu_camera = 2131362098;
        public static final int menu_delete_training_program = 2131362118;
        public static final int menu_heiaheia_resfresh = 2131362094;
        public static final int menu_music = 2131362097;
        public static final int menu_new_training_program_lap = 2131362117;
        public static final int menu_preferences = 2131362096;
        public static final int menu_save = 2131362093;
        public static final int menu_save_pages = 2131362099;
        public static final int menu_save_training_program = 2131362116;
        public static final int menu_share_training_program = 2131362119;
        public static final int menu_sport_list = 2131362100;
        public static final int menu_training_copy_comment = 2131362101;
        public static final int menu_training_create_copy = 2131362102;
        public static final int menu_training_event_in_time_table_copy_to_plan = 2131362104;
        public static final int menu_training_event_in_time_table_create_copy = 2131362105;
        public static final int menu_training_event_in_time_table_delete = 2131362106;
        public static final int menu_training_event_in_time_table_edit = 2131362103;
        public static final int menu_training_event_in_time_table_share = 2131362107;
        public static final int menu_training_event_pending_delete = 2131362109;
        public static final int menu_training_event_pending_save = 2131362108;
        public static final int menu_training_event_planned_create_copy = 2131362111;
        public static final int menu_training_event_planned_delete = 2131362112;
        public static final int menu_training_event_planned_edit = 2131362110;
        public static final int menu_training_event_planned_share = 2131362113;
        public static final int menu_training_log_resfresh = 2131362114;
        public static final int menu_training_plan_add = 2131362115;
        public static final int menu_training_time_table_add = 2131362121;
        public static final int monochrome = 2131361823;
        public static final int none = 2131361803;
        public static final int normal = 2131361805;
        public static final int np__decrement = 2131361793;
        public static final int np__increment = 2131361792;
        public static final int np__numberpicker_input = 2131361999;
        public static final int number_picker_add_days = 2131361880;
        public static final int number_picker_add_hours = 2131361931;
        public static final int number_picker_add_minutes = 2131361933;
        public static final int onDown = 2131361826;
        public static final int onLongPress = 2131361827;
        public static final int onMove = 2131361828;
        public static final int pager = 2131361987;
        public static final int production = 2131361810;
        public static final int progress_bar_sports_download = 2131362022;
        public static final int progress_bar_training_events = 2131362060;
        public static final int progress_bar_training_list = 2131362069;
        public static final int progress_bar_training_list_more = 2131362075;
        public static final int progress_bar_training_log = 2131362076;
        public static final int progress_bluetooth_devices_new_empty = 2131361962;
        public static final int radio_button_music_during_announcements_duck = 2131361952;
        public static final int radio_button_music_during_announcements_off = 2131361950;
        public static final int radio_button_music_during_announcements_silence = 2131361951;
        public static final int radio_group_music_during_announcements = 2131361949;
        public static final int rating_bar_add_mood = 2131361914;
        public static final int sandbox = 2131361811;
        public static final int satellite = 2131361806;
        public static final int scroll_view_add_form = 2131361881;
        public static final int scroll_view_announcements = 2131361934;
        public static final int scroll_view_bluetooth_preferences = 2131361963;
        public static final int scroll_view_sports_download = 2131362023;
        public static final int scroll_view_training_events = 2131362061;
        public static final int selectionDetails = 2131361814;
        public static final int showCustom = 2131361837;
        public static final int showHome = 2131361838;
        public static final int showTitle = 2131361839;
        public static final int spinner_add_color = 2131361902;
        public static final int spinner_additional_speed_announcements_type = 2131361947;
        public static final int spinner_additional_speed_announcements_value = 2131361946;
        public static final int strict_sandbox = 2131361812;
        public static final int tabMode = 2131361834;
        public static final int terrain = 2131361807;
        public static final int text_view_about = 2131361841;
        public static final int text_view_add_avg_hr = 2131361908;
        public static final int text_view_add_calories = 2131361905;
        public static final int text_view_add_color = 2131361901;
        public static final int text_view_add_comment = 2131361895;
        public static final int text_view_add_duration = 2131361887;
        public static final int text_view_add_instructor = 2131361899;
        public static final int text_view_add_location = 2131361897;
        public static final int text_view_add_max_hr = 2131361911;
        public static final int text_view_add_mood = 2131361913;
        public static final int text_view_additional_speed_announcements = 2131361943;
        public static final int text_view_backup_list = 2131361954;
        public static final int text_view_bluetooth_device = 2131361955;
        public static final int text_view_bluetooth_devices_new = 2131361959;
        public static final int text_view_bluetooth_devices_new_empty = 2131361961;
        public static final int text_view_bluetooth_devices_paired = 2131361956;
        public static final int text_view_bluetooth_devices_paired_empty = 2131361958;
        public static final int text_view_divider = 2131361932;
        public static final int text_view_lap_announcements = 2131361937;
        public static final int text_view_lap_list_item_distance = 2131361971;
        public static final int text_view_lap_list_item_duration = 2131361974;
        public static final int text_view_lap_list_item_lap = 2131361973;
        public static final int text_view_lap_list_item_speed = 2131361972;
        public static final int text_view_laps_distance = 2131361977;
        public static final int text_view_laps_distance_unit = 2131361978;
        public static final int text_view_laps_duration = 2131361983;
        public static final int text_view_laps_lap = 2131361982;
        public static final int text_view_laps_speed = 2131361980;
        public static final int text_view_laps_speed_unit = 2131361981;
        public static final int text_view_map_tracker_distance_text = 2131361996;
        public static final int text_view_map_tracker_distance_unit = 2131361998;
        public static final int text_view_map_tracker_distance_value = 2131361997;
        public static final int text_view_map_tracker_duration_text = 2131361993;
        public static final int text_view_map_tracker_duration_value = 2131361994;
        public static final int text_view_music_during_announcements = 2131361948;
        public static final int text_view_page_list_item = 2131362004;
        public static final int text_view_select_training_list_date = 2131362012;
        public static final int text_view_select_training_list_title = 2131362013;
        public static final int text_view_sport_list_item = 2131362017;
        public static final int text_view_sports_download_summary = 2131362021;
        public static final int text_view_sports_download_tips = 2131362024;
        public static final int text_view_tracker_gps_value = 2131362051;
        public static final int text_view_tracker_info1_text = 2131362027;
        public static final int text_view_tracker_info1_unit = 2131362029;
        public static final int text_view_tracker_info1_value = 2131362028;
        public static final int text_view_tracker_info2_text = 2131362031;
        public static final int text_view_tracker_info2_unit = 2131362033;
        public static final int text_view_tracker_info2_value = 2131362032;
        public static final int text_view_tracker_info3_text = 2131362036;
        public static final int text_view_tracker_info3_unit = 2131362037;
        public static final int text_view_tracker_info3_value = 2131362038;
        public static final int text_view_tracker_info4_text = 2131362044;
        public static final int text_view_tracker_info4_unit = 2131362046;
        public static final int text_view_tracker_info4_value = 2131362045;
        public static final int text_view_tracker_info5_text = 2131362040;
        public static final int text_view_tracker_info5_unit = 2131362042;
        public static final int text_view_tracker_info5_value = 2131362041;
        public static final int text_view_tracker_info6_text = 2131362048;
        public static final int text_view_tracker_info6_unit = 2131362049;
        public static final int text_view_tracker_info6_value = 2131362050;
        public static final int text_view_training_events = 2131362062;
        public static final int text_view_training_header_duration = 2131362065;
        public static final int text_view_training_header_title = 2131362064;
        public static final int text_view_training_list_date = 2131362068;
        public static final int text_view_training_list_description = 2131362071;
        public static final int text_view_training_list_more = 2131362074;
        public static final int text_view_training_list_sport_parameters = 2131362072;
        public static final int text_view_training_list_title = 2131362070;
        public static final int text_view_training_log = 2131362077;
        public static final int text_view_training_program_help = 2131362089;
        public static final int text_view_training_program_list_item = 2131362086;
        public static final int text_view_training_programs_list_item = 2131362090;
        public static final int top = 2131361832;
        public static final int triangle = 2131361829;
        public static final int underline = 2131361830;
        public static final int useLogo = 2131361840;
        public static final int view_add_reminder_divider = 2131361918;
        public static final int view_map_tracker_left = 2131361989;
        public static final int view_map_tracker_right = 2131361990;
        public static final int view_page_list_item_up_down = 2131362005;
        public static final int view_page_list_item_visible = 2131362003;
        public static final int view_select_training_list_item = 2131362010;
        public static final int view_training_program_list_item_remove = 2131362085;
        public static final int view_training_program_list_item_up_down = 2131362087;
        public static final int view_training_programs_list_item = 2131362091;
        public static final int web_view_about = 2131361842;
        public static final int wrap_content = 2131361816;
    }

    /**
     * Each constant is an Android resource ID built as 0xPPTTEEEE: package byte 0x7F, type byte 0x02
     * (drawables in this build), then a 16-bit entry index. Entries are numbered in sorted name order,
     * so adding, removing or renaming one drawable shifts the IDs of every drawable whose name sorts
     * after it. An ID only matches the resource table from the same build. Never store one in
     * preferences, a database or a saved state that must outlive an app update; store the name and
     * look it up with Resources.getIdentifier instead. These are static final int fields, so javac
     * copies the values into every class that reads them. Changing a value here has no effect on
     * callers until those callers are recompiled too.
     */
    public static final class drawable {
      /**
       * 2130837504 is 0x7F020000, entry index 0. Every later ID is this base plus the entry's position
       * in the sorted list. For example, ab_share at 2130837520 is 0x7F020010, entry 16.
       */
      public static final int ab_camera = 2130837504;
      public static final int ab_copy = 2130837505;
      public static final int ab_create_copy = 2130837506;
      public static final int ab_delete = 2130837507;
      public static final int ab_edit = 2130837508;
      public static final int ab_music = 2130837509;
      public static final int ab_new = 2130837510;
      public static final int ab_new_event = 2130837511;
      public static final int ab_new_lap = 2130837512;
      public static final int ab_new_planned_event = 2130837513;
      public static final int ab_new_time_table_event = 2130837514;
      public static final int ab_refresh = 2130837515;
      public static final int ab_remove = 2130837516;
      public static final int ab_save = 2130837517;
      public static final int ab_search = 2130837518;
      public static final int ab_settings = 2130837519;
      public static final int ab_share = 2130837520;
      /**
       * Names sort by character code, and '_' (0x5F) sorts before 's' (0x73). That is why every ab_
       * name gets a lower ID than every abs__ name, even though "abs" looks alphabetically earlier.
       */
      public static final int abs__ab_bottom_solid_dark_holo = 2130837521;
      public static final int abs__ab_bottom_solid_inverse_holo = 2130837522;
      public static final int abs__ab_bottom_solid_light_holo = 2130837523;
      public static final int abs__ab_bottom_transparent_dark_holo = 2130837524;
      public static final int abs__ab_bottom_transparent_light_holo = 2130837525;
      public static final int abs__ab_share_pack_holo_dark = 2130837526;
      public static final int abs__ab_share_pack_holo_light = 2130837527;
      public static final int abs__ab_solid_dark_holo = 2130837528;
      public static final int abs__ab_solid_light_holo = 2130837529;
      public static final int abs__ab_solid_shadow_holo = 2130837530;
      public static final int abs__ab_stacked_solid_dark_holo = 2130837531;
      public static final int abs__ab_stacked_solid_light_holo = 2130837532;
      public static final int abs__ab_stacked_transparent_dark_holo = 2130837533;
      public static final int abs__ab_stacked_transparent_light_holo = 2130837534;
      public static final int abs__ab_transparent_dark_holo = 2130837535;
      public static final int abs__ab_transparent_light_holo = 2130837536;
      public static final int abs__activated_background_holo_dark = 2130837537;
      public static final int abs__activated_background_holo_light = 2130837538;
      public static final int abs__btn_cab_done_default_holo_dark = 2130837539;
      public static final int abs__btn_cab_done_default_holo_light = 2130837540;
      public static final int abs__btn_cab_done_focused_holo_dark = 2130837541;
      public static final int abs__btn_cab_done_focused_holo_light = 2130837542;
      public static final int abs__btn_cab_done_holo_dark = 2130837543;
      public static final int abs__btn_cab_done_holo_light = 2130837544;
      public static final int abs__btn_cab_done_pressed_holo_dark = 2130837545;
      public static final int abs__btn_cab_done_pressed_holo_light = 2130837546;
      public static final int abs__cab_background_bottom_holo_dark = 2130837547;
      public static final int abs__cab_background_bottom_holo_light = 2130837548;
      public static final int abs__cab_background_top_holo_dark = 2130837549;
      public static final int abs__cab_background_top_holo_light = 2130837550;
      public static final int abs__ic_ab_back_holo_dark = 2130837551;
      public static final int abs__ic_ab_back_holo_light = 2130837552;
      public static final int abs__ic_cab_done_holo_dark = 2130837553;
      public static final int abs__ic_cab_done_holo_light = 2130837554;
      public static final int abs__ic_clear = 2130837555;
      public static final int abs__ic_clear_disabled = 2130837556;
      public static final int abs__ic_clear_holo_light = 2130837557;
      public static final int abs__ic_clear_normal = 2130837558;
      public static final int abs__ic_clear_search_api_disabled_holo_light = 2130837559;
      public static final int abs__ic_clear_search_api_holo_light = 2130837560;
      public static final int abs__ic_commit_search_api_holo_dark = 2130837561;
      public static final int abs__ic_commit_search_api_holo_light = 2130837562;
      public static final int abs__ic_go = 2130837563;
      public static final int abs__ic_go_search_api_holo_light = 2130837564;
      public static final int abs__ic_menu_moreoverflow_holo_dark = 2130837565;
      public static final int abs__ic_menu_moreoverflow_holo_light = 2130837566;
      public static final int abs__ic_menu_moreoverflow_normal_holo_dark = 2130837567;
      public static final int abs__ic_menu_moreoverflow_normal_holo_light = 2130837568;
      public static final int abs__ic_menu_share_holo_dark = 2130837569;
      public static final int abs__ic_menu_share_holo_light = 2130837570;
      public static final int abs__ic_search = 2130837571;
      public static final int abs__ic_search_api_holo_light = 2130837572;
      public static final int abs__ic_voice_search = 2130837573;
      public static final int abs__ic_voice_search_api_holo_light = 2130837574;
      public static final int abs__item_background_holo_dark = 2130837575;
      public static final int abs__item_background_holo_light = 2130837576;
      public static final int abs__list_activated_holo = 2130837577;
      public static final int abs__list_divider_holo_dark = 2130837578;
      public static final int abs__list_divider_holo_light = 2130837579;
      public static final int abs__list_focused_holo = 2130837580;
      public static final int abs__list_longpressed_holo = 2130837581;
      public static final int abs__list_pressed_holo_dark = 2130837582;
      public static final int abs__list_pressed_holo_light = 2130837583;
      public static final int abs__list_selector_background_transition_holo_dark = 2130837584;
      public static final int abs__list_selector_background_transition_holo_light = 2130837585;
      public static final int abs__list_selector_disabled_holo_dark = 2130837586;
      public static final int abs__list_selector_disabled_holo_light = 2130837587;
      public static final int abs__list_selector_holo_dark = 2130837588;
      public static final int abs__list_selector_holo_light = 2130837589;
      public static final int abs__menu_dropdown_panel_holo_dark = 2130837590;
      public static final int abs__menu_dropdown_panel_holo_light = 2130837591;
      public static final int abs__progress_bg_holo_dark = 2130837592;
      public static final int abs__progress_bg_holo_light = 2130837593;
      public static final int abs__progress_horizontal_holo_dark = 2130837594;
      public static final int abs__progress_horizontal_holo_light = 2130837595;
      public static final int abs__progress_medium_holo = 2130837596;
      public static final int abs__progress_primary_holo_dark = 2130837597;
      public static final int abs__progress_primary_holo_light = 2130837598;
      public static final int abs__progress_secondary_holo_dark = 2130837599;
      public static final int abs__progress_secondary_holo_light = 2130837600;
      public static final int abs__search_dropdown_dark = 2130837601;
      public static final int abs__search_dropdown_light = 2130837602;
      public static final int abs__spinner_48_inner_holo = 2130837603;
      public static final int abs__spinner_48_outer_holo = 2130837604;
      public static final int abs__spinner_ab_default_holo_dark = 2130837605;
      public static final int abs__spinner_ab_default_holo_light = 2130837606;
      public static final int abs__spinner_ab_disabled_holo_dark = 2130837607;
      public static final int abs__spinner_ab_disabled_holo_light = 2130837608;
      public static final int abs__spinner_ab_focused_holo_dark = 2130837609;
      public static final int abs__spinner_ab_focused_holo_light = 2130837610;
      public static final int abs__spinner_ab_holo_dark = 2130837611;
      public static final int abs__spinner_ab_holo_light = 2130837612;
      public static final int abs__spinner_ab_pressed_holo_dark = 2130837613;
      public static final int abs__spinner_ab_pressed_holo_light = 2130837614;
      public static final int abs__tab_indicator_ab_holo = 2130837615;
      public static final int abs__tab_selected_focused_holo = 2130837616;
      public static final int abs__tab_selected_holo = 2130837617;
      public static final int abs__tab_selected_pressed_holo = 2130837618;
      public static final int abs__tab_unselected_pressed_holo = 2130837619;
      public static final int abs__textfield_search_default_holo_dark = 2130837620;
      public static final int abs__textfield_search_default_holo_light = 2130837621;
      public static final int abs__textfield_search_right_default_holo_dark = 2130837622;
      public static final int abs__textfield_search_right_default_holo_light = 2130837623;
      public static final int abs__textfield_search_right_selected_holo_dark = 2130837624;
      public static final int abs__textfield_search_right_selected_holo_light = 2130837625;
      public static final int abs__textfield_search_selected_holo_dark = 2130837626;
      public static final int abs__textfield_search_selected_holo_light = 2130837627;
      public static final int abs__textfield_searchview_holo_dark = 2130837628;
      public static final int abs__textfield_searchview_holo_light = 2130837629;
      public static final int abs__textfield_searchview_right_holo_dark = 2130837630;
      public static final int abs__textfield_searchview_right_holo_light = 2130837631;
      public static final int abs__toast_frame = 2130837632;
      /**
       * btn_ names follow abs__ names because 'b' comes after 'a'. In the same way, a shorter name
       * that is a prefix of a longer one comes first, so btn_check_off is numbered before
       * btn_check_on.
       */
      public static final int btn_blue_disabled_focused_holo_light = 2130837633;
      public static final int btn_blue_disabled_holo_light = 2130837634;
      public static final int btn_blue_focused_holo_light = 2130837635;
      public static final int btn_blue_holo_light = 2130837636;
      public static final int btn_blue_normal_holo_light = 2130837637;
      public static final int btn_blue_pressed_holo_light = 2130837638;
      public static final int btn_check_off = 2130837639;
      public static final int btn_check_on = 2130837640;
      public static final int btn_disabled_focused_holo_light = 2130837641;
      public static final int btn_disabled_holo_light = 2130837642;
      public static final int btn_focused_holo_light = 2130837643;
      public static final int btn_holo_light = 2130837644;
      public static final int btn_normal_holo_light = 2130837645;
      public static final int btn_pressed_holo_light = 2130837646;
      public static final int btn_radio_off = 2130837647;
      public static final int btn_radio_on = 2130837648;
      public static final int btn_toggle_holo_light = 2130837649;
      public static final int btn_toggle_off_disabled_focused_holo_light = 2130837650;
      public static final int btn_toggle_off_disabled_holo_light = 2130837651;
      public static final int btn_toggle_off_focused_holo_light = 2130837652;
      public static final int btn_toggle_off_normal_holo_light = 2130837653;
      public static final int btn_toggle_off_pressed_holo_light = 2130837654;
      public static final int btn_toggle_on_disabled_focused_holo_light = 2130837655;
      public static final int btn_toggle_on_disabled_holo_light = 2130837656;
      public static final int btn_toggle_on_focused_holo_light = 2130837657;
      public static final int btn_toggle_on_normal_holo_light = 2130837658;
      public static final int btn_toggle_on_pressed_holo_light = 2130837659;
      public static final int common_full_open_on_phone = 2130837660;
      public static final int common_ic_googleplayservices = 2130837661;
      public static final int common_signin_btn_icon_dark = 2130837662;
      public static final int common_signin_btn_icon_disabled_dark = 2130837663;
      public static final int common_signin_btn_icon_disabled_focus_dark = 2130837664;
      public static final int common_signin_btn_icon_disabled_focus_light = 2130837665;
      public static final int common_signin_btn_icon_disabled_light = 2130837666;
      public static final int common_signin_btn_icon_focus_dark = 2130837667;
      public static final int common_signin_btn_icon_focus_light = 2130837668;
      public static final int common_signin_btn_icon_light = 2130837669;
      public static final int common_signin_btn_icon_normal_dark = 2130837670;
      public static final int common_signin_btn_icon_normal_light = 2130837671;
      public static final int common_signin_btn_icon_pressed_dark = 2130837672;
      public static final int common_signin_btn_icon_pressed_light = 2130837673;
      public static final int common_signin_btn_text_dark = 2130837674;
      public static final int common_signin_btn_text_disabled_dark = 2130837675;
      public static final int common_signin_btn_text_disabled_focus_dark = 2130837676;
      public static final int common_signin_btn_text_disabled_focus_light = 2130837677;
      public static final int common_signin_btn_text_disabled_light = 2130837678;
      public static final int common_signin_btn_text_focus_dark = 2130837679;
      public static final int common_signin_btn_text_focus_light = 2130837680;
      public static final int common_signin_btn_text_light = 2130837681;
      public static final int common_signin_btn_text_normal_dark = 2130837682;
      public static final int common_signin_btn_text_normal_light = 2130837683;
      public static final int common_signin_btn_text_pressed_dark = 2130837684;
      public static final int common_signin_btn_text_pressed_light = 2130837685;
      public static final int day_picker_week_view_dayline_holo = 2130837686;
      public static final int default_sport_icon = 2130837687;
      /**
       * down, favourite and favourite_small take consecutive IDs here. That adjacency holds only while
       * no drawable name sorts between them, so code must not compute one ID from another.
       */
      public static final int down = 2130837688;
      /**
       * favourite sorts before favourite_small because a name that is a prefix of another sorts first.
       * The pair gets 2130837689 and 2130837690.
       */
      public static final int favourite = 2130837689;
      public static final int favourite_small = 2130837690;
      public static final int ic_plusone_medium_off_client = 2130837691;
      public static final int ic_plusone_small_off_client = 2130837692;
      public static final int ic_plusone_standard_off_client = 2130837693;
      public static final int ic_plusone_tall_off_client = 2130837694;
      public static final int icon = 2130837695;
      public static final int item_background_holo_dark = 2130837696;
      public static final int item_background_holo_light = 2130837697;
      public static final int list_divider_holo_dark = 2130837698;
      public static final int list_divider_holo_light = 2130837699;
      public static final int list_focused_holo = 2130837700;
      public static final int list_item_selected = 2130837701;
      public static final int list_longpressed_holo = 2130837702;
      public static final int list_pressed_holo_dark = 2130837703;
      public static final int list_pressed_holo_light = 2130837704;
      public static final int list_selector_background_transition_holo_dark = 2130837705;
      public static final int list_selector_background_transition_holo_light = 2130837706;
      public static final int list_selector_disabled_holo_dark = 2130837707;
      public static final int list_selector_disabled_holo_light = 2130837708;
      public static final int location_marker = 2130837709;
      public static final int map_tracker_background = 2130837710;
      public static final int menu_background_fill_parent_width = 2130837711;
      public static final int notification_icon = 2130837712;
      public static final int np_numberpicker_selection_divider = 2130837713;
      public static final int pause = 2130837714;
      public static final int powered_by_google_dark = 2130837715;
      public static final int powered_by_google_light = 2130837716;
      /**
       * rating1 through rating5 are consecutive (2130837717 to 2130837721), so rating1 + 2 equals
       * rating3 in this build. That arithmetic breaks as soon as a drawable whose name sorts between
       * "rating1" and "rating5" is added, for example "rating10" or "rating2_small". Map ratings to
       * these fields explicitly instead of offsetting from rating1.
       */
      public static final int rating1 = 2130837717;
      public static final int rating2 = 2130837718;
      public static final int rating3 = 2130837719;
      public static final int rating4 = 2130837720;
      public static final int rating5 = 2130837721;
      public static final int remove = 2130837722;
      public static final int rounded_background = 2130837723;
      public static final int rounded_background_normal = 2130837724;
      public static final int rounded_background_pressed = 2130837725;
      public static final int settings = 2130837726;
      public static final int start = 2130837727;
      public static final int start_marker = 2130837728;
      public static final int tab_indicator_divider = 2130837729;
      /**
       * up (2130837730) and up_down (2130837731) are adjacent only because nothing currently sorts
       * between them.
       */
      public static final int up = 2130837730;
      public static final int up_down = 2130837731;
      public static final int vpi__tab_indicator = 2130837732;
      public static final int vpi__tab_selected_focused_holo = 2130837733;
      public static final int vpi__tab_selected_holo = 2130837734;
      public static final int vpi__tab_selected_pressed_holo = 2130837735;
      public static final int vpi__tab_unselected_focused_holo = 2130837736;
      public static final int vpi__tab_unselected_holo = 2130837737;
      /**
       * This is the last entry: 2130837738 is 0x7F0200EA, index 234, so the drawable type holds 235
       * entries. The 16-bit entry field allows at most 65536 drawables before the IDs would overflow
       * into the type byte.
       */
      public static final int vpi__tab_unselected_pressed_holo = 2130837738;
    }

    /**
     * Each constant is the ID of an integer resource, not its value. Read the value with
     * Resources.getInteger, so the page_* and training_event_limit numbers live in the resource files,
     * not here.
     */
    public static final class integer {
        public static final int abs__max_action_buttons = 2131296262;
        public static final int default_circle_indicator_orientation = 2131296257;
        public static final int default_title_indicator_footer_indicator_style = 2131296258;
        public static final int default_title_indicator_line_position = 2131296259;
        public static final int default_underline_indicator_fade_delay = 2131296260;
        public static final int default_underline_indicator_fade_length = 2131296261;
        public static final int google_play_services_version = 2131296256;
        public static final int initial_page = 2131296272;
        public static final int page_heiaheia = 2131296264;
        public static final int page_laps = 2131296269;
        public static final int page_map = 2131296270;
        public static final int page_oauth = 2131296271;
        public static final int page_time_table = 2131296267;
        public static final int page_tracker = 2131296268;
        public static final int page_training_log = 2131296265;
        public static final int page_training_plan = 2131296266;
        public static final int training_event_limit = 2131296263;
    }

    /**
     * Layout IDs for setContentView or LayoutInflater.inflate. One int packs package, type and entry:
     * 2130903040 is 0x7f030000, meaning package 0x7f, type 0x03, entry 0. Each next layout adds one
     * entry in name order.
     */
    public static final class layout {
        public static final int about = 2130903040;
        public static final int abs__action_bar_home = 2130903041;
        public static final int abs__action_bar_tab = 2130903042;
        public static final int abs__action_bar_tab_bar_view = 2130903043;
        public static final int abs__action_bar_title_item = 2130903044;
        public static final int abs__action_menu_item_layout = 2130903045;
        public static final int abs__action_menu_layout = 2130903046;
        public static final int abs__action_mode_bar = 2130903047;
        public static final int abs__action_mode_close_item = 2130903048;
        public static final int abs__activity_chooser_view = 2130903049;
        public static final int abs__activity_chooser_view_list_item = 2130903050;
        public static final int abs__list_menu_item_checkbox = 2130903051;
        public static final int abs__list_menu_item_icon = 2130903052;
        public static final int abs__list_menu_item_radio = 2130903053;
        public static final int abs__popup_menu_item_layout = 2130903054;
        public static final int abs__screen_action_bar = 2130903055;
        public static final int abs__screen_action_bar_overlay = 2130903056;
        public static final int abs__screen_simple = 2130903057;
        public static final int abs__screen_simple_overlay_action_mode = 2130903058;
        public static final int abs__search_dropdown_item_icons_2line = 2130903059;
        public static final int abs__search_view = 2130903060;
        public static final int abs__simple_dropdown_hint = 2130903061;
        /**
         * Layout add and menu add share a name but differ in type byte, so R$layout.add and R$menu.add
         * cannot be swapped.
         */
        public static final int add = 2130903062;
        public static final int add_calendar_view = 2130903063;
        public static final int add_day_picker = 2130903064;
        public static final int add_form = 2130903065;
        public static final int add_time_picker = 2130903066;
        public static final int announcements = 2130903067;
        public static final int backup = 2130903068;
        public static final int backup_list = 2130903069;
        public static final int bluetooth_device = 2130903070;
        public static final int bluetooth_devices = 2130903071;
        public static final int bluetooth_preferences = 2130903072;
        public static final int calendar_view = 2130903073;
        public static final int lap_list_item = 2130903074;
        public static final int laps = 2130903075;
        public static final int main = 2130903076;
        public static final int map_tracker = 2130903077;
        public static final int number_picker_with_selector_wheel = 2130903078;
        public static final int oauth = 2130903079;
        public static final int page_list = 2130903080;
        public static final int page_list_item = 2130903081;
        public static final int pages = 2130903082;
        public static final int select_training = 2130903083;
        public static final int select_training_list = 2130903084;
        public static final int select_training_list_header = 2130903085;
        public static final int select_training_list_item = 2130903086;
        public static final int sherlock_spinner_dropdown_item = 2130903087;
        public static final int sherlock_spinner_item = 2130903088;
        public static final int sport_list = 2130903089;
        public static final int sport_list_header = 2130903090;
        public static final int sport_list_item = 2130903091;
        public static final int sport_list_search = 2130903092;
        public static final int sports = 2130903093;
        public static final int sports_download = 2130903094;
        public static final int tracker = 2130903095;
        public static final int training_events = 2130903096;
        public static final int training_list_header = 2130903097;
        public static final int training_list_item = 2130903098;
        public static final int training_list_more = 2130903099;
        public static final int training_log = 2130903100;
        public static final int training_program = 2130903101;
        public static final int training_program_list = 2130903102;
        public static final int training_program_list_item = 2130903103;
        public static final int training_programs = 2130903104;
        public static final int training_programs_list = 2130903105;
        public static final int training_programs_list_header = 2130903106;
        /**
         * Last entry is 0x7f030043 (2130903107). Adding a layout takes a slot in name order, shifting
         * the IDs that follow it.
         */
        public static final int training_programs_list_item = 2130903107;
    }

    /**
     * Menu IDs for MenuInflater.inflate. 2131623936 is 0x7f0e0000, type 0x0e, with entries numbered by
     * name, so training_time_table is entry 13.
     */
    public static final class menu {
        public static final int add = 2131623936;
        public static final int heiaheia = 2131623937;
        public static final int main = 2131623938;
        public static final int pages = 2131623939;
        public static final int sport_list = 2131623940;
        public static final int training_event = 2131623941;
        public static final int training_event_in_time_table = 2131623942;
        public static final int training_event_pending = 2131623943;
        public static final int training_event_planned = 2131623944;
        public static final int training_log = 2131623945;
        public static final int training_plan = 2131623946;
        public static final int training_program = 2131623947;
        public static final int training_programs = 2131623948;
        public static final int training_time_table = 2131623949;
    }

    /**
     * Raw resource IDs; Resources.openRawResource returns the file's bytes unparsed.
     */
    public static final class raw {
        public static final int gtm_analytics = 2131034112;
        public static final int licenses = 2131034113;
    }

    /**
     * Each field is an Android string resource ID, passed to calls such as getString or setText in
     * place of the text itself. The fields are static final int constants, so javac copies their
     * values into every class that reads them. Changing a number here without rebuilding those classes
     * leaves them holding the old ID. The numbers must also match the resource table packed with the
     * app. A mismatched ID resolves to a different string or throws Resources.NotFoundException at
     * runtime.
     */
    public static final class string {
        /**
         * IDs follow the platform layout 0xPPTTEEEE: package byte, type byte, then a 16-bit entry
         * index. For example, 2131165234 is 0x7F070032, which gives package 0x7F, type 0x07 and entry
         * 0x32 (50). Every field in this class falls in the same 0x7F07 block.
         */
        public static final int about_class = 2131165234;
        /**
         * Fields are listed by name, not by value, so neighbouring fields need not hold neighbouring
         * IDs. Here about_message (…465) is larger than about_summary (…464), which is larger than
         * about_title (…463). Do not derive one ID from another by its position or offset.
         */
        public static final int about_message = 2131165465;
        public static final int about_summary = 2131165464;
        public static final int about_title = 2131165463;
        /**
         * Field names mirror resource names exactly, including the double underscore in the abs__
         * prefix. Renaming a field alone breaks every reference to it. The resource entry and all
         * callers have to change together.
         */
        public static final int abs__action_bar_home_description = 2131165219;
        public static final int abs__action_bar_up_description = 2131165220;
        public static final int abs__action_menu_overflow_description = 2131165221;
        public static final int abs__action_mode_done = 2131165222;
        public static final int abs__activity_chooser_view_see_all = 2131165223;
        public static final int abs__activitychooserview_choose_application = 2131165224;
        public static final int abs__searchview_description_clear = 2131165229;
        public static final int abs__searchview_description_query = 2131165228;
        public static final int abs__searchview_description_search = 2131165227;
        public static final int abs__searchview_description_submit = 2131165230;
        public static final int abs__searchview_description_voice = 2131165231;
        public static final int abs__shareactionprovider_share_with = 2131165225;
        public static final int abs__shareactionprovider_share_with_application = 2131165226;
        public static final int accept = 2131165186;
        public static final int add_planned_event = 2131165412;
        public static final int add_to_time_table = 2131165444;
        public static final int add_training = 2131165270;
        public static final int add_training_program = 2131165368;
        public static final int add_training_program_help = 2131165374;
        public static final int all = 2131165451;
        public static final int all_sports = 2131165252;
        public static final int and = 2131165395;
        public static final int any_day = 2131165489;
        public static final int app_name = 2131165239;
        public static final int app_package = 2131165232;
        public static final int authorization_failed = 2131165263;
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
        public static final int backup_and_restore = 2131165474;
        public static final int backup_and_restore_message = 2131165475;
        public static final int backup_class = 2131165236;
        public static final int backup_completed = 2131165484;
        public static final int backup_directory = 2131165483;
        public static final int backup_failed = 2131165485;
        public static final int backup_message = 2131165477;
        public static final int backup_title = 2131165476;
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
        public static final int cancel = 2131165260;
        public static final int cannot_move_past_warm_up_or_cooldown = 2131165405;
        public static final int cannot_move_warm_up_or_cooldown = 2131165404;
        /**
         * The spelling celcius is the resource's key and must match it character for character. A
         * corrected spelling here, without the same change in the resource and its callers, would not
         * compile or would not resolve.
         */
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
         * This common_ group sits low in the block, from 2131165190 (0x7F070006) to 2131165217
         * (0x7F070021). Alphabetical order puts it among the app's own strings, but the numbers do not
         * interleave with them.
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
        public static final int fri = 2131165424;
        public static final int friday = 2131165431;
        public static final int ft = 2131165283;
        public static final int general_preferences_summary = 2131165322;
        public static final int general_preferences_title = 2131165321;
        public static final int get_heiasports_full = 2131165462;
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
         * heiaheia_ulr is used by this name as it stands. Any reference must spell it the same way.
         */
        public static final int heiaheia_ulr = 2131165518;
        public static final int icon = 2131165317;
        public static final int initial_planned_date_first_free = 2131165457;
        public static final int initial_planned_date_last_used = 2131165456;
        public static final int initial_planned_date_summary = 2131165455;
        public static final int initial_planned_date_title = 2131165454;
        public static final int instructor = 2131165435;
        public static final int invalid_repeat_message = 2131165390;
        public static final int invalid_repeat_title = 2131165389;
        public static final int kcal = 2131165437;
        public static final int km = 2131165278;
        public static final int kmh = 2131165280;
        public static final int lap_announcements = 2131165340;
        public static final int lap_distance = 2131165292;
        public static final int lap_duration = 2131165242;
        public static final int lap_interval_title = 2131165335;
        public static final int lap_length = 2131165354;
        public static final int lap_time = 2131165355;
        public static final int laps = 2131165353;
        public static final int laps_missing_title = 2131165388;
        /**
         * lauch_oauth follows the same rule as celcius: the field name and the resource key must stay
         * identical.
         */
        public static final int lauch_oauth = 2131165240;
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
        /**
         * 2131165184 is 0x7F070000, entry index 0, the lowest ID in this class. The highest is
         * heiaheia_ulr at 2131165518 (0x7F07014E, entry 334).
         */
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
        public static final int training_event_limit_title = 2131165459;
        public static final int training_events_not_found = 2131165453;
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
        public static final int wallet_buy_button_place_holder = 2131165218;
        public static final int warm_up = 2131165381;
        public static final int wed = 2131165422;
        public static final int wednesday = 2131165429;
        public static final int week = 2131165446;

        /**
         * The class holds only constants, so an instance carries no state. Code reads the fields
         * statically, as R$string.name.
         */
        public string() {
        }
    }

    /**
     * Style resource ids, in the 0xPPTTEEEE form Android uses: package byte, type byte, entry index.
     * They are handed to APIs that take a style id, such as setTheme or a view's defStyle argument.
     * Each value must match the resource table packaged with the app, or the lookup either finds a
     * different style or fails. Since every field is a static final int, the value is copied into any
     * class that reads it when that class is compiled. Changing a number here leaves older compiled
     * callers with the old id until they are rebuilt.
     */
    public static final class style {
      /**
       * 2131099763 is 0x7F060073: package 0x7F, type 0x06, entry 0x73 (115). The other fields here
       * differ only in the entry index.
       */
      public static final int BlueImageButtonHeiaSports = 2131099763;
      public static final int ButtonHeiaSports = 2131099761;
      public static final int DialogWindowTitle_HeiaSports = 2131099766;
      public static final int HeiaSportsTabPageIndicator = 2131099759;
      public static final int ImageButtonHeiaSports = 2131099762;
      /**
       * A parent style and its variants get separate ids. Applying one of them gives only the
       * attributes that style resolves to, not the other entries.
       */
      public static final int NPWidget = 2131099662;
      public static final int NPWidget_Holo_Light_NumberPicker = 2131099665;
      public static final int NPWidget_Holo_NumberPicker = 2131099664;
      public static final int NPWidget_NumberPicker = 2131099663;
      public static final int SampleTheme = 2131099660;
      public static final int SampleTheme_Light = 2131099661;
      public static final int Sherlock___TextAppearance_Small = 2131099739;
      public static final int Sherlock___Theme = 2131099750;
      public static final int Sherlock___Theme_DarkActionBar = 2131099752;
      public static final int Sherlock___Theme_Light = 2131099751;
      public static final int Sherlock___Widget_ActionBar = 2131099670;
      public static final int Sherlock___Widget_ActionMode = 2131099691;
      public static final int Sherlock___Widget_ActivityChooserView = 2131099699;
      public static final int Sherlock___Widget_Holo_DropDownItem = 2131099710;
      public static final int Sherlock___Widget_Holo_ListView = 2131099707;
      public static final int Sherlock___Widget_Holo_Spinner = 2131099704;
      public static final int Sherlock___Widget_SearchAutoCompleteTextView = 2131099720;
      public static final int TextAppearance_HeiaSports_DialogWindowTitle = 2131099767;
      public static final int TextAppearance_HeiaSportsTapPageIndicator = 2131099760;
      public static final int TextAppearance_Holo_CalendarViewWeekDayView = 2131099658;
      public static final int TextAppearance_Holo_Light_CalendarViewWeekDayView = 2131099659;
      public static final int TextAppearance_Sherlock = 2131099743;
      public static final int TextAppearance_Sherlock_Light_SearchResult = 2131099747;
      public static final int TextAppearance_Sherlock_Light_SearchResult_Subtitle = 2131099749;
      public static final int TextAppearance_Sherlock_Light_SearchResult_Title = 2131099748;
      public static final int TextAppearance_Sherlock_Light_Small = 2131099741;
      public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Large = 2131099734;
      public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Small = 2131099736;
      public static final int TextAppearance_Sherlock_SearchResult = 2131099744;
      public static final int TextAppearance_Sherlock_SearchResult_Subtitle = 2131099746;
      public static final int TextAppearance_Sherlock_SearchResult_Title = 2131099745;
      public static final int TextAppearance_Sherlock_Small = 2131099740;
      public static final int TextAppearance_Sherlock_Widget_ActionBar_Menu = 2131099723;
      public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle = 2131099726;
      public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle_Inverse = 2131099727;
      public static final int TextAppearance_Sherlock_Widget_ActionBar_Title = 2131099724;
      public static final int TextAppearance_Sherlock_Widget_ActionBar_Title_Inverse = 2131099725;
      public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle = 2131099730;
      public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle_Inverse = 2131099731;
      public static final int TextAppearance_Sherlock_Widget_ActionMode_Title = 2131099728;
      public static final int TextAppearance_Sherlock_Widget_ActionMode_Title_Inverse = 2131099729;
      public static final int TextAppearance_Sherlock_Widget_DropDownHint = 2131099742;
      public static final int TextAppearance_Sherlock_Widget_DropDownItem = 2131099738;
      public static final int TextAppearance_Sherlock_Widget_PopupMenu = 2131099732;
      public static final int TextAppearance_Sherlock_Widget_PopupMenu_Large = 2131099733;
      public static final int TextAppearance_Sherlock_Widget_PopupMenu_Small = 2131099735;
      public static final int TextAppearance_Sherlock_Widget_TextView_SpinnerItem = 2131099737;
      public static final int TextAppearance_Small_CalendarViewWeekDayView = 2131099657;
      public static final int TextAppearance_TabPageIndicator = 2131099668;
      /**
       * An app-level theme id. It is only useful with a call that takes a style id, not where a
       * layout, drawable or string id is expected, because those use a different type byte.
       */
      public static final int Theme_HeiaSports = 2131099758;
      public static final int Theme_HeiaSports_Dialog = 2131099765;
      /**
       * This is the lowest id in the class, 2131099648 = 0x7F060000, entry 0. The highest is
       * 2131099767 = 0x7F060077, entry 119. So every id here has package 0x7F and type 0x06.
       */
      public static final int Theme_IAPTheme = 2131099648;
      public static final int Theme_PageIndicatorDefaults = 2131099666;
      public static final int Theme_Sherlock = 2131099753;
      public static final int Theme_Sherlock_Light = 2131099754;
      public static final int Theme_Sherlock_Light_DarkActionBar = 2131099755;
      public static final int Theme_Sherlock_Light_NoActionBar = 2131099757;
      public static final int Theme_Sherlock_NoActionBar = 2131099756;
      public static final int ToggleHeiaSports = 2131099764;
      public static final int WalletFragmentDefaultButtonTextAppearance = 2131099651;
      public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131099650;
      public static final int WalletFragmentDefaultDetailsTextAppearance = 2131099649;
      public static final int WalletFragmentDefaultStyle = 2131099652;
      public static final int Widget = 2131099653;
      public static final int Widget_CalendarView = 2131099654;
      public static final int Widget_Holo_CalendarView = 2131099655;
      public static final int Widget_Holo_Light_CalendarView = 2131099656;
      public static final int Widget_IconPageIndicator = 2131099669;
      public static final int Widget_Sherlock_ActionBar = 2131099671;
      public static final int Widget_Sherlock_ActionBar_Solid = 2131099672;
      public static final int Widget_Sherlock_ActionBar_TabBar = 2131099679;
      public static final int Widget_Sherlock_ActionBar_TabText = 2131099682;
      public static final int Widget_Sherlock_ActionBar_TabView = 2131099676;
      public static final int Widget_Sherlock_ActionButton = 2131099685;
      public static final int Widget_Sherlock_ActionButton_CloseMode = 2131099687;
      public static final int Widget_Sherlock_ActionButton_Overflow = 2131099689;
      public static final int Widget_Sherlock_ActionMode = 2131099692;
      public static final int Widget_Sherlock_ActivityChooserView = 2131099700;
      public static final int Widget_Sherlock_Button_Small = 2131099702;
      public static final int Widget_Sherlock_DropDownItem_Spinner = 2131099711;
      public static final int Widget_Sherlock_Light_ActionBar = 2131099673;
      public static final int Widget_Sherlock_Light_ActionBar_Solid = 2131099674;
      public static final int Widget_Sherlock_Light_ActionBar_Solid_Inverse = 2131099675;
      public static final int Widget_Sherlock_Light_ActionBar_TabBar = 2131099680;
      public static final int Widget_Sherlock_Light_ActionBar_TabBar_Inverse = 2131099681;
      public static final int Widget_Sherlock_Light_ActionBar_TabText = 2131099683;
      public static final int Widget_Sherlock_Light_ActionBar_TabText_Inverse = 2131099684;
      public static final int Widget_Sherlock_Light_ActionBar_TabView = 2131099677;
      public static final int Widget_Sherlock_Light_ActionBar_TabView_Inverse = 2131099678;
      public static final int Widget_Sherlock_Light_ActionButton = 2131099686;
      public static final int Widget_Sherlock_Light_ActionButton_CloseMode = 2131099688;
      public static final int Widget_Sherlock_Light_ActionButton_Overflow = 2131099690;
      public static final int Widget_Sherlock_Light_ActionMode = 2131099693;
      public static final int Widget_Sherlock_Light_ActionMode_Inverse = 2131099694;
      public static final int Widget_Sherlock_Light_ActivityChooserView = 2131099701;
      public static final int Widget_Sherlock_Light_Button_Small = 2131099703;
      public static final int Widget_Sherlock_Light_DropDownItem_Spinner = 2131099712;
      public static final int Widget_Sherlock_Light_ListPopupWindow = 2131099696;
      public static final int Widget_Sherlock_Light_ListView_DropDown = 2131099709;
      public static final int Widget_Sherlock_Light_PopupMenu = 2131099698;
      public static final int Widget_Sherlock_Light_PopupWindow_ActionMode = 2131099714;
      public static final int Widget_Sherlock_Light_ProgressBar = 2131099716;
      public static final int Widget_Sherlock_Light_ProgressBar_Horizontal = 2131099718;
      public static final int Widget_Sherlock_Light_SearchAutoCompleteTextView = 2131099722;
      public static final int Widget_Sherlock_Light_Spinner_DropDown_ActionBar = 2131099706;
      public static final int Widget_Sherlock_ListPopupWindow = 2131099695;
      public static final int Widget_Sherlock_ListView_DropDown = 2131099708;
      public static final int Widget_Sherlock_PopupMenu = 2131099697;
      public static final int Widget_Sherlock_PopupWindow_ActionMode = 2131099713;
      public static final int Widget_Sherlock_ProgressBar = 2131099715;
      public static final int Widget_Sherlock_ProgressBar_Horizontal = 2131099717;
      public static final int Widget_Sherlock_SearchAutoCompleteTextView = 2131099721;
      public static final int Widget_Sherlock_Spinner_DropDown_ActionBar = 2131099705;
      public static final int Widget_Sherlock_TextView_SpinnerItem = 2131099719;
      public static final int Widget_TabPageIndicator = 2131099667;
    }

    /** Array resource ids, type 0x0b, entries in name order. */
    public static final class array {
        public static final int add_minute_values = 2131427328;
        public static final int additional_speed_announcement_distances = 2131427329;
        public static final int additional_speed_announcement_times = 2131427330;
        public static final int backup_options = 2131427331;
        public static final int backup_values = 2131427332;
        public static final int default_page_positions = 2131427333;
        public static final int lap_interval_time_values = 2131427334;
        public static final int lap_interval_values = 2131427335;
        public static final int page_classes = 2131427336;
        public static final int page_titles = 2131427337;
        public static final int tracker_info_options = 2131427338;
        public static final int training_event_colors = 2131427339;
    }

    /** Colour resource ids, type 0x0c, entries in name order. */
    public static final class color {
        public static final int green = 2131492864;
        public static final int red = 2131492865;
    }

    /** XML resource ids, type 0x04. */
    public static final class xml {
        public static final int preferences = 2130968576;
    }
}
