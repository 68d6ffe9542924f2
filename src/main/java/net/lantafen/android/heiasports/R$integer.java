package net.lantafen.android.heiasports;

/**
 * Each constant is the ID of an integer resource, not its value. Read the value with
 * Resources.getInteger, so the page_* and training_event_limit numbers live in the resource files,
 * not here.
 */
public final class R$integer {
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
