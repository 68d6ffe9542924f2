package net.lantafen.android.heiasports;

/**
 * Style resource ids, in the 0xPPTTEEEE form Android uses: package byte, type byte, entry index.
 * They are handed to APIs that take a style id, such as setTheme or a view's defStyle argument.
 * Each value must match the resource table packaged with the app, or the lookup either finds a
 * different style or fails. Since every field is a static final int, the value is copied into any
 * class that reads it when that class is compiled. Changing a number here leaves older compiled
 * callers with the old id until they are rebuilt.
 */
public final class R$style {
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
