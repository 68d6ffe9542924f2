package net.lantafen.android.heiasports;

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
public final class R$drawable
{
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
