/*
 * Hands out fixed int values named after styles, each held as a public static final field of one
 * final class with no methods and no changing state. The 120 values run from 0x7f070000 to
 * 0x7f070077 with no gaps and no repeats, so every constant is unique within the class.
 * Declaration order does not follow value order: the first field, HeiaSportsTabPageIndicator, is
 * 0x7f07006f, while the lowest value, Theme_IAPTheme, is declared near the end. Because each field
 * is a compile-time constant, Java copies its value into every class that reads it, so changing a
 * value here reaches callers only once they are recompiled.
 */
package net.lantafen.android.heiasportsfree;

/**
 * Final with only static fields, so it cannot be subclassed, and members are read as R$style.NAME
 * without creating an instance.
 */
public final class R$style {

	/* TABS */

    /** Style for heia sports tab pageindicator **/
	public static final int HeiaSportsTabPageIndicator = 0x7f07006f;

    /** Style for the tab pageindicator text **/
	public static final int TextAppearance_HeiaSportsTapPageIndicator = 0x7f070070;
	
	/* DIALOG */
	
	/** Style for the title on the dialog **/	
	public static final int TextAppearance_HeiaSports_DialogWindowTitle = 0x7f070077;

    /**
     * Its value 0x7f070076 sits between Theme_HeiaSports_Dialog (0x75) and the dialog title text
     * appearance (0x77), so the three dialog constants take consecutive values even though they
     * are declared in reverse.
     */
    public static final int DialogWindowTitle_HeiaSports = 0x7f070076;
    
    /** HeiaSports theme. Dialog theme **/
	public static final int Theme_HeiaSports_Dialog = 0x7f070075;
    
    /**
     * Lowest of the ten HeiaSports values, which fill 0x7f07006e through 0x7f070077 directly above
     * the last Sherlock value 0x7f07006d; the next value no field uses is 0x7f070078, so a new
     * style added anywhere must take that or a higher value to stay unique.
     */
    public static final int Theme_HeiaSports = 0x7f07006e;
    
	/* HeiaSports Buttons/Toggle buttons */
	
	/** Style for normal buttons **/
	public static final int ButtonHeiaSports = 0x7f070071;
	
	/** Style for toggle buttons **/
	public static final int ToggleHeiaSports = 0x7f070074;
	
	/** Style for normal image buttons **/
	public static final int ImageButtonHeiaSports = 0x7f070072;
	
	/** Style for blue colored image buttons **/
	public static final int BlueImageButtonHeiaSports = 0x7f070073;
	
	/**
	 * The 88 Sherlock-named constants that follow fill 0x7f070016 through 0x7f07006d without a gap
	 * and are listed by name rather than by value; for example, Sherlock___Theme is 0x66,
	 * Sherlock___Theme_DarkActionBar declared after it is 0x68, and Sherlock___Theme_Light
	 * declared after that is 0x67.
	 */
	public static final int Sherlock___TextAppearance_Small = 0x7f07005b;
    public static final int Sherlock___Theme = 0x7f070066;
    public static final int Sherlock___Theme_DarkActionBar = 0x7f070068;
    public static final int Sherlock___Theme_Light = 0x7f070067;
    public static final int Sherlock___Widget_ActionBar = 0x7f070016;
    public static final int Sherlock___Widget_ActionMode = 0x7f07002b;
    public static final int Sherlock___Widget_ActivityChooserView = 0x7f070033;
    public static final int Sherlock___Widget_Holo_DropDownItem = 0x7f07003e;
    public static final int Sherlock___Widget_Holo_ListView = 0x7f07003b;
    public static final int Sherlock___Widget_Holo_Spinner = 0x7f070038;
    public static final int Sherlock___Widget_SearchAutoCompleteTextView = 0x7f070048;
    public static final int TextAppearance_Sherlock = 0x7f07005f;
    public static final int TextAppearance_Sherlock_Light_SearchResult = 0x7f070063;
    public static final int TextAppearance_Sherlock_Light_SearchResult_Subtitle = 0x7f070065;
    public static final int TextAppearance_Sherlock_Light_SearchResult_Title = 0x7f070064;
    public static final int TextAppearance_Sherlock_Light_Small = 0x7f07005d;
    public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Large = 0x7f070056;
    public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Small = 0x7f070058;
    public static final int TextAppearance_Sherlock_SearchResult = 0x7f070060;
    public static final int TextAppearance_Sherlock_SearchResult_Subtitle = 0x7f070062;
    public static final int TextAppearance_Sherlock_SearchResult_Title = 0x7f070061;
    public static final int TextAppearance_Sherlock_Small = 0x7f07005c;
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Menu = 0x7f07004b;
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle = 0x7f07004e;
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle_Inverse = 0x7f07004f;
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Title = 0x7f07004c;
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Title_Inverse = 0x7f07004d;
    public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle = 0x7f070052;
    public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle_Inverse = 0x7f070053;
    public static final int TextAppearance_Sherlock_Widget_ActionMode_Title = 0x7f070050;
    public static final int TextAppearance_Sherlock_Widget_ActionMode_Title_Inverse = 0x7f070051;
    public static final int TextAppearance_Sherlock_Widget_DropDownHint = 0x7f07005e;
    public static final int TextAppearance_Sherlock_Widget_DropDownItem = 0x7f07005a;
    public static final int TextAppearance_Sherlock_Widget_PopupMenu = 0x7f070054;
    public static final int TextAppearance_Sherlock_Widget_PopupMenu_Large = 0x7f070055;
    public static final int TextAppearance_Sherlock_Widget_PopupMenu_Small = 0x7f070057;
    public static final int TextAppearance_Sherlock_Widget_TextView_SpinnerItem = 0x7f070059;
    /**
     * The five Theme_Sherlock values span 0x69 to 0x6d, but Light_NoActionBar (0x6d) is listed
     * before NoActionBar (0x6c), so neighbouring lines here do not mean rising values.
     */
    public static final int Theme_Sherlock = 0x7f070069;
    public static final int Theme_Sherlock_Light = 0x7f07006a;
    public static final int Theme_Sherlock_Light_DarkActionBar = 0x7f07006b;
    public static final int Theme_Sherlock_Light_NoActionBar = 0x7f07006d;
    public static final int Theme_Sherlock_NoActionBar = 0x7f07006c;
    /**
     * Widget_Sherlock_ActionBar (0x17) and Widget_Sherlock_Light_ActionBar (0x19) are two apart
     * because Widget_Sherlock_ActionBar_Solid takes 0x18; similar names do not imply adjacent
     * values.
     */
    public static final int Widget_Sherlock_ActionBar = 0x7f070017;
    public static final int Widget_Sherlock_ActionBar_Solid = 0x7f070018;
    public static final int Widget_Sherlock_ActionBar_TabBar = 0x7f07001f;
    public static final int Widget_Sherlock_ActionBar_TabText = 0x7f070022;
    public static final int Widget_Sherlock_ActionBar_TabView = 0x7f07001c;
    public static final int Widget_Sherlock_ActionButton = 0x7f070025;
    public static final int Widget_Sherlock_ActionButton_CloseMode = 0x7f070027;
    public static final int Widget_Sherlock_ActionButton_Overflow = 0x7f070029;
    public static final int Widget_Sherlock_ActionMode = 0x7f07002c;
    public static final int Widget_Sherlock_ActivityChooserView = 0x7f070034;
    public static final int Widget_Sherlock_Button_Small = 0x7f070036;
    public static final int Widget_Sherlock_DropDownItem_Spinner = 0x7f07003f;
    public static final int Widget_Sherlock_Light_ActionBar = 0x7f070019;
    public static final int Widget_Sherlock_Light_ActionBar_Solid = 0x7f07001a;
    public static final int Widget_Sherlock_Light_ActionBar_Solid_Inverse = 0x7f07001b;
    public static final int Widget_Sherlock_Light_ActionBar_TabBar = 0x7f070020;
    public static final int Widget_Sherlock_Light_ActionBar_TabBar_Inverse = 0x7f070021;
    public static final int Widget_Sherlock_Light_ActionBar_TabText = 0x7f070023;
    public static final int Widget_Sherlock_Light_ActionBar_TabText_Inverse = 0x7f070024;
    public static final int Widget_Sherlock_Light_ActionBar_TabView = 0x7f07001d;
    public static final int Widget_Sherlock_Light_ActionBar_TabView_Inverse = 0x7f07001e;
    public static final int Widget_Sherlock_Light_ActionButton = 0x7f070026;
    public static final int Widget_Sherlock_Light_ActionButton_CloseMode = 0x7f070028;
    public static final int Widget_Sherlock_Light_ActionButton_Overflow = 0x7f07002a;
    public static final int Widget_Sherlock_Light_ActionMode = 0x7f07002d;
    public static final int Widget_Sherlock_Light_ActionMode_Inverse = 0x7f07002e;
    public static final int Widget_Sherlock_Light_ActivityChooserView = 0x7f070035;
    public static final int Widget_Sherlock_Light_Button_Small = 0x7f070037;
    public static final int Widget_Sherlock_Light_DropDownItem_Spinner = 0x7f070040;
    public static final int Widget_Sherlock_Light_ListPopupWindow = 0x7f070030;
    public static final int Widget_Sherlock_Light_ListView_DropDown = 0x7f07003d;
    public static final int Widget_Sherlock_Light_PopupMenu = 0x7f070032;
    public static final int Widget_Sherlock_Light_PopupWindow_ActionMode = 0x7f070042;
    public static final int Widget_Sherlock_Light_ProgressBar = 0x7f070044;
    public static final int Widget_Sherlock_Light_ProgressBar_Horizontal = 0x7f070046;
    public static final int Widget_Sherlock_Light_SearchAutoCompleteTextView = 0x7f07004a;
    public static final int Widget_Sherlock_Light_Spinner_DropDown_ActionBar = 0x7f07003a;
    public static final int Widget_Sherlock_ListPopupWindow = 0x7f07002f;
    public static final int Widget_Sherlock_ListView_DropDown = 0x7f07003c;
    public static final int Widget_Sherlock_PopupMenu = 0x7f070031;
    public static final int Widget_Sherlock_PopupWindow_ActionMode = 0x7f070041;
    public static final int Widget_Sherlock_ProgressBar = 0x7f070043;
    public static final int Widget_Sherlock_ProgressBar_Horizontal = 0x7f070045;
    public static final int Widget_Sherlock_SearchAutoCompleteTextView = 0x7f070049;
    public static final int Widget_Sherlock_Spinner_DropDown_ActionBar = 0x7f070039;
    public static final int Widget_Sherlock_TextView_SpinnerItem = 0x7f070047;
	
	/* IAP theme */
	public static final int WalletFragmentDefaultButtonTextAppearance = 0x7f070003;
    /**
     * Together with the field just above, the four WalletFragmentDefault values count down from
     * 0x03 to 0x01 in declaration order and then jump to 0x04 for the style entry, occupying the
     * low end of the range next to Theme_IAPTheme.
     */
    public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 0x7f070002;
    public static final int WalletFragmentDefaultDetailsTextAppearance = 0x7f070001;
    public static final int WalletFragmentDefaultStyle = 0x7f070004;
    /**
     * Holds 0x7f070000, the smallest value in the class; every other constant is larger by between
     * 0x01 and 0x77.
     */
    public static final int Theme_IAPTheme = 0x7f070000;
    /**
     * Widget (0x05) and Widget_CalendarView (0x06) lead straight into the calendar entries at 0x07
     * through 0x0b, keeping the lower block free of gaps.
     */
    public static final int Widget = 0x7f070005;
    public static final int Widget_CalendarView = 0x7f070006;
	
	public static final int Widget_Holo_CalendarView = 0x7f070007;
	public static final int Widget_Holo_Light_CalendarView = 0x7f070008;
	public static final int TextAppearance_Holo_CalendarViewWeekDayView = 0x7f07000a;
	public static final int TextAppearance_Holo_Light_CalendarViewWeekDayView = 0x7f07000b;
	/**
	 * The three week-day text appearances are out of value order: the Small one is declared last
	 * but holds 0x09, below the Holo (0x0a) and Holo_Light (0x0b) ones above it.
	 */
	public static final int TextAppearance_Small_CalendarViewWeekDayView = 0x7f070009;
	
	/**
	 * SampleTheme and its Light variant take 0x0c and 0x0d, the two slots between the calendar
	 * entries and the NPWidget entries.
	 */
	public static final int SampleTheme = 0x7f07000c;
	public static final int SampleTheme_Light = 0x7f07000d;
	
	/**
	 * The base NPWidget value and its three NumberPicker variants follow in declaration and value
	 * order alike, 0x0e through 0x11.
	 */
	public static final int NPWidget = 0x7f07000e;
	public static final int NPWidget_NumberPicker = 0x7f07000f;
	public static final int NPWidget_Holo_NumberPicker = 0x7f070010;
	public static final int NPWidget_Holo_Light_NumberPicker = 0x7f070011;
	
	/**
	 * The page-indicator constants from here to the end take 0x12 through 0x15, so this lower
	 * block ends exactly where the Sherlock block begins at 0x16.
	 */
	public static final int Theme_PageIndicatorDefaults = 0x7f070012;
	public static final int Widget_TabPageIndicator = 0x7f070013;
    public static final int TextAppearance_TabPageIndicator = 0x7f070014;
    
    /**
     * Last declared and highest of the lower block at 0x15; the highest value in the whole class
     * is TextAppearance_HeiaSports_DialogWindowTitle at 0x77, not this one.
     */
    public static final int Widget_IconPageIndicator = 0x7f070015;
}
