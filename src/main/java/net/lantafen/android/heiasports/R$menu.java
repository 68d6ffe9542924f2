package net.lantafen.android.heiasports;

/**
 * Menu IDs for MenuInflater.inflate. 2131623936 is 0x7f0e0000, type 0x0e, with entries numbered by
 * name, so training_time_table is entry 13.
 */
public final class R$menu {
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
