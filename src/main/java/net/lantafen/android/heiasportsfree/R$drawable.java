/*
 * Maps drawable names to int resource IDs that the rest of the app passes to Android calls
 * expecting a drawable reference, so code can name an image instead of writing its number. Each
 * field is a public static final int with a constant initializer, so javac copies the value into
 * every class that reads it rather than reading this class at run time; a class compiled against
 * older values keeps them until it is itself recompiled. The class holds no mutable state and no
 * methods, so there is no call order or shared state to respect. All 235 values are consecutive
 * and follow the ASCII order of the names.
 */
package net.lantafen.android.heiasportsfree;

/**
 * Because '$' is a legal identifier character, this is an ordinary top-level class whose name
 * contains it, and callers write a field as R$drawable.icon. Every value lies between 0x7f020000
 * and 0x7f0200ea, so all are positive ints and none equals 0, which lets a caller use 0 to mean
 * that no drawable was chosen.
 */
public final class R$drawable {
    /**
     * The ab_ group holds 17 entries with low halves 0x0000 to 0x0010; the high half 0x7f02 is
     * shared by every field in the class, so any two IDs here differ only in their low 16 bits.
     */
    public static final int ab_camera = 0x7f020000;
    public static final int ab_copy = 0x7f020001;
    public static final int ab_create_copy = 0x7f020002;
    public static final int ab_delete = 0x7f020003;
    public static final int ab_edit = 0x7f020004;
    public static final int ab_music = 0x7f020005;
    public static final int ab_new = 0x7f020006;
    /**
     * Names sharing a prefix sort shortest first: ab_new (0x0006) precedes ab_new_event (0x0007),
     * and ab_new_event precedes ab_new_lap and ab_new_planned_event because 'e' < 'l' < 'p'.
     */
    public static final int ab_new_event = 0x7f020007;
    public static final int ab_new_lap = 0x7f020008;
    public static final int ab_new_planned_event = 0x7f020009;
    public static final int ab_new_time_table_event = 0x7f02000a;
    public static final int ab_refresh = 0x7f02000b;
    public static final int ab_remove = 0x7f02000c;
    public static final int ab_save = 0x7f02000d;
    public static final int ab_search = 0x7f02000e;
    public static final int ab_settings = 0x7f02000f;
    public static final int ab_share = 0x7f020010;
    /**
     * The abs__ group starts at 0x0011, right after the last ab_ entry, because '_' (0x5F) sorts
     * before 's' (0x73) when ab_ and abs__ are compared at their third character; it runs through
     * 0x0080, 112 entries in all.
     */
    public static final int abs__ab_bottom_solid_dark_holo = 0x7f020011;
    public static final int abs__ab_bottom_solid_inverse_holo = 0x7f020012;
    public static final int abs__ab_bottom_solid_light_holo = 0x7f020013;
    public static final int abs__ab_bottom_transparent_dark_holo = 0x7f020014;
    public static final int abs__ab_bottom_transparent_light_holo = 0x7f020015;
    public static final int abs__ab_share_pack_holo_dark = 0x7f020016;
    public static final int abs__ab_share_pack_holo_light = 0x7f020017;
    /**
     * Dark and light twins get adjacent IDs with the dark one first, since 'd' sorts before 'l',
     * as with 0x7f020018 and 0x7f020019 here; the shadow variant that follows lands after the
     * light one because 's' sorts after 'l'.
     */
    public static final int abs__ab_solid_dark_holo = 0x7f020018;
    public static final int abs__ab_solid_light_holo = 0x7f020019;
    public static final int abs__ab_solid_shadow_holo = 0x7f02001a;
    public static final int abs__ab_stacked_solid_dark_holo = 0x7f02001b;
    public static final int abs__ab_stacked_solid_light_holo = 0x7f02001c;
    public static final int abs__ab_stacked_transparent_dark_holo = 0x7f02001d;
    public static final int abs__ab_stacked_transparent_light_holo = 0x7f02001e;
    public static final int abs__ab_transparent_dark_holo = 0x7f02001f;
    public static final int abs__ab_transparent_light_holo = 0x7f020020;
    public static final int abs__activated_background_holo_dark = 0x7f020021;
    public static final int abs__activated_background_holo_light = 0x7f020022;
    public static final int abs__btn_cab_done_default_holo_dark = 0x7f020023;
    public static final int abs__btn_cab_done_default_holo_light = 0x7f020024;
    public static final int abs__btn_cab_done_focused_holo_dark = 0x7f020025;
    public static final int abs__btn_cab_done_focused_holo_light = 0x7f020026;
    public static final int abs__btn_cab_done_holo_dark = 0x7f020027;
    public static final int abs__btn_cab_done_holo_light = 0x7f020028;
    public static final int abs__btn_cab_done_pressed_holo_dark = 0x7f020029;
    public static final int abs__btn_cab_done_pressed_holo_light = 0x7f02002a;
    public static final int abs__cab_background_bottom_holo_dark = 0x7f02002b;
    public static final int abs__cab_background_bottom_holo_light = 0x7f02002c;
    public static final int abs__cab_background_top_holo_dark = 0x7f02002d;
    public static final int abs__cab_background_top_holo_light = 0x7f02002e;
    public static final int abs__ic_ab_back_holo_dark = 0x7f02002f;
    public static final int abs__ic_ab_back_holo_light = 0x7f020030;
    public static final int abs__ic_cab_done_holo_dark = 0x7f020031;
    public static final int abs__ic_cab_done_holo_light = 0x7f020032;
    /**
     * abs__ic_clear (0x0033) comes before abs__ic_clear_disabled and the other clear variants
     * because a name that is a prefix of another sorts first; the variants then order by their
     * next word: disabled, holo, normal, search.
     */
    public static final int abs__ic_clear = 0x7f020033;
    public static final int abs__ic_clear_disabled = 0x7f020034;
    public static final int abs__ic_clear_holo_light = 0x7f020035;
    public static final int abs__ic_clear_normal = 0x7f020036;
    public static final int abs__ic_clear_search_api_disabled_holo_light = 0x7f020037;
    public static final int abs__ic_clear_search_api_holo_light = 0x7f020038;
    public static final int abs__ic_commit_search_api_holo_dark = 0x7f020039;
    public static final int abs__ic_commit_search_api_holo_light = 0x7f02003a;
    public static final int abs__ic_go = 0x7f02003b;
    public static final int abs__ic_go_search_api_holo_light = 0x7f02003c;
    public static final int abs__ic_menu_moreoverflow_holo_dark = 0x7f02003d;
    public static final int abs__ic_menu_moreoverflow_holo_light = 0x7f02003e;
    public static final int abs__ic_menu_moreoverflow_normal_holo_dark = 0x7f02003f;
    public static final int abs__ic_menu_moreoverflow_normal_holo_light = 0x7f020040;
    public static final int abs__ic_menu_share_holo_dark = 0x7f020041;
    public static final int abs__ic_menu_share_holo_light = 0x7f020042;
    public static final int abs__ic_search = 0x7f020043;
    public static final int abs__ic_search_api_holo_light = 0x7f020044;
    public static final int abs__ic_voice_search = 0x7f020045;
    public static final int abs__ic_voice_search_api_holo_light = 0x7f020046;
    public static final int abs__item_background_holo_dark = 0x7f020047;
    public static final int abs__item_background_holo_light = 0x7f020048;
    public static final int abs__list_activated_holo = 0x7f020049;
    public static final int abs__list_divider_holo_dark = 0x7f02004a;
    public static final int abs__list_divider_holo_light = 0x7f02004b;
    public static final int abs__list_focused_holo = 0x7f02004c;
    public static final int abs__list_longpressed_holo = 0x7f02004d;
    public static final int abs__list_pressed_holo_dark = 0x7f02004e;
    public static final int abs__list_pressed_holo_light = 0x7f02004f;
    /**
     * The background_transition names sort after list_pressed and before list_selector_disabled
     * because, after the shared list_selector_ prefix, 'b' sorts before 'd'.
     */
    public static final int abs__list_selector_background_transition_holo_dark = 0x7f020050;
    public static final int abs__list_selector_background_transition_holo_light = 0x7f020051;
    public static final int abs__list_selector_disabled_holo_dark = 0x7f020052;
    public static final int abs__list_selector_disabled_holo_light = 0x7f020053;
    public static final int abs__list_selector_holo_dark = 0x7f020054;
    public static final int abs__list_selector_holo_light = 0x7f020055;
    public static final int abs__menu_dropdown_panel_holo_dark = 0x7f020056;
    public static final int abs__menu_dropdown_panel_holo_light = 0x7f020057;
    public static final int abs__progress_bg_holo_dark = 0x7f020058;
    public static final int abs__progress_bg_holo_light = 0x7f020059;
    public static final int abs__progress_horizontal_holo_dark = 0x7f02005a;
    public static final int abs__progress_horizontal_holo_light = 0x7f02005b;
    public static final int abs__progress_medium_holo = 0x7f02005c;
    public static final int abs__progress_primary_holo_dark = 0x7f02005d;
    public static final int abs__progress_primary_holo_light = 0x7f02005e;
    public static final int abs__progress_secondary_holo_dark = 0x7f02005f;
    public static final int abs__progress_secondary_holo_light = 0x7f020060;
    public static final int abs__search_dropdown_dark = 0x7f020061;
    public static final int abs__search_dropdown_light = 0x7f020062;
    public static final int abs__spinner_48_inner_holo = 0x7f020063;
    public static final int abs__spinner_48_outer_holo = 0x7f020064;
    public static final int abs__spinner_ab_default_holo_dark = 0x7f020065;
    public static final int abs__spinner_ab_default_holo_light = 0x7f020066;
    public static final int abs__spinner_ab_disabled_holo_dark = 0x7f020067;
    public static final int abs__spinner_ab_disabled_holo_light = 0x7f020068;
    public static final int abs__spinner_ab_focused_holo_dark = 0x7f020069;
    public static final int abs__spinner_ab_focused_holo_light = 0x7f02006a;
    public static final int abs__spinner_ab_holo_dark = 0x7f02006b;
    public static final int abs__spinner_ab_holo_light = 0x7f02006c;
    public static final int abs__spinner_ab_pressed_holo_dark = 0x7f02006d;
    public static final int abs__spinner_ab_pressed_holo_light = 0x7f02006e;
    public static final int abs__tab_indicator_ab_holo = 0x7f02006f;
    public static final int abs__tab_selected_focused_holo = 0x7f020070;
    public static final int abs__tab_selected_holo = 0x7f020071;
    public static final int abs__tab_selected_pressed_holo = 0x7f020072;
    public static final int abs__tab_unselected_pressed_holo = 0x7f020073;
    public static final int abs__textfield_search_default_holo_dark = 0x7f020074;
    public static final int abs__textfield_search_default_holo_light = 0x7f020075;
    public static final int abs__textfield_search_right_default_holo_dark = 0x7f020076;
    public static final int abs__textfield_search_right_default_holo_light = 0x7f020077;
    public static final int abs__textfield_search_right_selected_holo_dark = 0x7f020078;
    public static final int abs__textfield_search_right_selected_holo_light = 0x7f020079;
    public static final int abs__textfield_search_selected_holo_dark = 0x7f02007a;
    public static final int abs__textfield_search_selected_holo_light = 0x7f02007b;
    public static final int abs__textfield_searchview_holo_dark = 0x7f02007c;
    public static final int abs__textfield_searchview_holo_light = 0x7f02007d;
    public static final int abs__textfield_searchview_right_holo_dark = 0x7f02007e;
    public static final int abs__textfield_searchview_right_holo_light = 0x7f02007f;
    public static final int abs__toast_frame = 0x7f020080;
    /**
     * The btn_ group fills 0x0081 to 0x009b, 27 entries; within it the btn_blue_ names come first
     * because 'b' sorts before 'c', 'd', 'h', 'n', 'p', 'r' and 't'.
     */
    public static final int btn_blue_disabled_focused_holo_light = 0x7f020081;
    public static final int btn_blue_disabled_holo_light = 0x7f020082;
    public static final int btn_blue_focused_holo_light = 0x7f020083;
    public static final int btn_blue_holo_light = 0x7f020084;
    public static final int btn_blue_normal_holo_light = 0x7f020085;
    public static final int btn_blue_pressed_holo_light = 0x7f020086;
    /**
     * In each check and radio pair, off precedes on because 'f' sorts before 'n', so btn_check_off
     * is 0x0087 and btn_check_on is 0x0088; a caller should still name each one rather than add 1,
     * since that gap of one holds only while no other name sorts between them.
     */
    public static final int btn_check_off = 0x7f020087;
    public static final int btn_check_on = 0x7f020088;
    public static final int btn_disabled_focused_holo_light = 0x7f020089;
    public static final int btn_disabled_holo_light = 0x7f02008a;
    public static final int btn_focused_holo_light = 0x7f02008b;
    public static final int btn_holo_light = 0x7f02008c;
    public static final int btn_normal_holo_light = 0x7f02008d;
    public static final int btn_pressed_holo_light = 0x7f02008e;
    public static final int btn_radio_off = 0x7f02008f;
    public static final int btn_radio_on = 0x7f020090;
    public static final int btn_toggle_holo_light = 0x7f020091;
    public static final int btn_toggle_off_disabled_focused_holo_light = 0x7f020092;
    public static final int btn_toggle_off_disabled_holo_light = 0x7f020093;
    public static final int btn_toggle_off_focused_holo_light = 0x7f020094;
    public static final int btn_toggle_off_normal_holo_light = 0x7f020095;
    public static final int btn_toggle_off_pressed_holo_light = 0x7f020096;
    public static final int btn_toggle_on_disabled_focused_holo_light = 0x7f020097;
    public static final int btn_toggle_on_disabled_holo_light = 0x7f020098;
    public static final int btn_toggle_on_focused_holo_light = 0x7f020099;
    public static final int btn_toggle_on_normal_holo_light = 0x7f02009a;
    public static final int btn_toggle_on_pressed_holo_light = 0x7f02009b;
    /**
     * The common_ entries run 0x009c to 0x00b5, 26 in all, with the icon set before the text set
     * because 'i' sorts before 't'.
     */
    public static final int common_full_open_on_phone = 0x7f02009c;
    public static final int common_ic_googleplayservices = 0x7f02009d;
    public static final int common_signin_btn_icon_dark = 0x7f02009e;
    public static final int common_signin_btn_icon_disabled_dark = 0x7f02009f;
    public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f0200a0;
    public static final int common_signin_btn_icon_disabled_focus_light = 0x7f0200a1;
    public static final int common_signin_btn_icon_disabled_light = 0x7f0200a2;
    public static final int common_signin_btn_icon_focus_dark = 0x7f0200a3;
    public static final int common_signin_btn_icon_focus_light = 0x7f0200a4;
    public static final int common_signin_btn_icon_light = 0x7f0200a5;
    public static final int common_signin_btn_icon_normal_dark = 0x7f0200a6;
    public static final int common_signin_btn_icon_normal_light = 0x7f0200a7;
    public static final int common_signin_btn_icon_pressed_dark = 0x7f0200a8;
    public static final int common_signin_btn_icon_pressed_light = 0x7f0200a9;
    public static final int common_signin_btn_text_dark = 0x7f0200aa;
    public static final int common_signin_btn_text_disabled_dark = 0x7f0200ab;
    public static final int common_signin_btn_text_disabled_focus_dark = 0x7f0200ac;
    public static final int common_signin_btn_text_disabled_focus_light = 0x7f0200ad;
    public static final int common_signin_btn_text_disabled_light = 0x7f0200ae;
    public static final int common_signin_btn_text_focus_dark = 0x7f0200af;
    public static final int common_signin_btn_text_focus_light = 0x7f0200b0;
    public static final int common_signin_btn_text_light = 0x7f0200b1;
    public static final int common_signin_btn_text_normal_dark = 0x7f0200b2;
    public static final int common_signin_btn_text_normal_light = 0x7f0200b3;
    public static final int common_signin_btn_text_pressed_dark = 0x7f0200b4;
    public static final int common_signin_btn_text_pressed_light = 0x7f0200b5;
    public static final int day_picker_week_view_dayline_holo = 0x7f0200b6;
    /**
     * default_sport_icon (0x00b7) sits between day_picker_week_view_dayline_holo and down because
     * 'a' < 'e' < 'o' at the second letter.
     */
    public static final int default_sport_icon = 0x7f0200b7;
    public static final int down = 0x7f0200b8;
    public static final int favourite = 0x7f0200b9;
    public static final int favourite_small = 0x7f0200ba;
    public static final int ic_plusone_medium_off_client = 0x7f0200bb;
    public static final int ic_plusone_small_off_client = 0x7f0200bc;
    public static final int ic_plusone_standard_off_client = 0x7f0200bd;
    public static final int ic_plusone_tall_off_client = 0x7f0200be;
    /**
     * icon follows the four ic_plusone entries, since '_' sorts before 'o' at the third character,
     * and precedes item_background_holo_dark because 'c' sorts before 't'.
     */
    public static final int icon = 0x7f0200bf;
    /**
     * These unprefixed item_ and list_ names share their tails with abs__ entries yet hold
     * separate IDs from 0x00c0 onward, because the whole name, prefix included, decides where each
     * one falls.
     */
    public static final int item_background_holo_dark = 0x7f0200c0;
    public static final int item_background_holo_light = 0x7f0200c1;
    public static final int list_divider_holo_dark = 0x7f0200c2;
    public static final int list_divider_holo_light = 0x7f0200c3;
    public static final int list_focused_holo = 0x7f0200c4;
    /**
     * list_item_selected sits among the unprefixed list_ entries at 0x00c5, between
     * list_focused_holo and list_longpressed_holo, because 'f' < 'i' < 'l' after the list_ prefix.
     */
    public static final int list_item_selected = 0x7f0200c5;
    public static final int list_longpressed_holo = 0x7f0200c6;
    public static final int list_pressed_holo_dark = 0x7f0200c7;
    public static final int list_pressed_holo_light = 0x7f0200c8;
    public static final int list_selector_background_transition_holo_dark = 0x7f0200c9;
    public static final int list_selector_background_transition_holo_light = 0x7f0200ca;
    public static final int list_selector_disabled_holo_dark = 0x7f0200cb;
    public static final int list_selector_disabled_holo_light = 0x7f0200cc;
    public static final int location_marker = 0x7f0200cd;
    public static final int map_tracker_background = 0x7f0200ce;
    public static final int menu_background_fill_parent_width = 0x7f0200cf;
    public static final int notification_icon = 0x7f0200d0;
    /**
     * np_numberpicker_selection_divider follows notification_icon because 'o' sorts before 'p' at
     * the second letter.
     */
    public static final int np_numberpicker_selection_divider = 0x7f0200d1;
    public static final int pause = 0x7f0200d2;
    public static final int powered_by_google_dark = 0x7f0200d3;
    public static final int powered_by_google_light = 0x7f0200d4;
    /**
     * The five rating entries hold 0x7f0200d5 through 0x7f0200d9, so rating1 + 2 equals rating3
     * (0x7f0200d7); that arithmetic holds only while no other name sorts between rating1 and
     * rating5, so looking each one up by name keeps a caller correct if the list changes.
     */
    public static final int rating1 = 0x7f0200d5;
    public static final int rating2 = 0x7f0200d6;
    public static final int rating3 = 0x7f0200d7;
    public static final int rating4 = 0x7f0200d8;
    public static final int rating5 = 0x7f0200d9;
    public static final int remove = 0x7f0200da;
    /**
     * rounded_background (0x00db) precedes its _normal and _pressed variants, which follow in that
     * order because 'n' sorts before 'p'.
     */
    public static final int rounded_background = 0x7f0200db;
    public static final int rounded_background_normal = 0x7f0200dc;
    public static final int rounded_background_pressed = 0x7f0200dd;
    public static final int settings = 0x7f0200de;
    public static final int start = 0x7f0200df;
    public static final int start_marker = 0x7f0200e0;
    public static final int tab_indicator_divider = 0x7f0200e1;
    /**
     * No free value lies between up (0x7f0200e2) and up_down (0x7f0200e3), so a new name sorting
     * between them could only keep the consecutive order by shifting every later value, and each
     * shifted value must then be recompiled into every class that reads it.
     */
    public static final int up = 0x7f0200e2;
    public static final int up_down = 0x7f0200e3;
    /**
     * The vpi__ group closes the list with 7 entries, 0x00e4 to 0x00ea, placed after up and
     * up_down because 'u' sorts before 'v'.
     */
    public static final int vpi__tab_indicator = 0x7f0200e4;
    public static final int vpi__tab_selected_focused_holo = 0x7f0200e5;
    public static final int vpi__tab_selected_holo = 0x7f0200e6;
    public static final int vpi__tab_selected_pressed_holo = 0x7f0200e7;
    public static final int vpi__tab_unselected_focused_holo = 0x7f0200e8;
    public static final int vpi__tab_unselected_holo = 0x7f0200e9;
    /**
     * This is the highest value, 0x7f0200ea; its low half 0x00ea is 234, and since counting starts
     * at 0x7f020000 the class holds 235 drawable IDs with no gaps.
     */
    public static final int vpi__tab_unselected_pressed_holo = 0x7f0200ea;
}
