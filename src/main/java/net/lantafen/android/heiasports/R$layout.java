package net.lantafen.android.heiasports;

/**
 * Layout IDs for setContentView or LayoutInflater.inflate. One int packs package, type and entry:
 * 2130903040 is 0x7f030000, meaning package 0x7f, type 0x03, entry 0. Each next layout adds one
 * entry in name order.
 */
public final class R$layout {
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
