/*
 * Drives the page setup screen through its list rows, its save menu item and the back key, then
 * checks what lands in the default SharedPreferences under "pages" and "initialPage" and the
 * result code the screen sets. The fields are built anew for each test, so every test starts from
 * a freshly set-up PageActivity whose list already shows the seven pages. The helpers click a
 * row's visibility icon or its title, and back() and press() idle the main looper so that posted
 * dialogs and their outcomes are in place before the assertions run.
 */
package net.lantafen.android.heiasports.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static net.lantafen.android.heiasports.activities.PrefsActivityTest.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.PageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The page setup screen's rules: one page at least, a shown initial page, leaving with edits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PageFragmentTest {

    /**
     * Row titles in list order. The saved "pages" values below match positions in this order:
     * hiding Map leaves "0;1;2;3;4;5", and hiding HeiaHeia and Map leaves "1;2;3;4;5".
     */
    private static final String[] TITLES = { "HeiaHeia", "Training log", "Training plan", "Time table", "Tracker", "Laps", "Map" };

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final PageActivity screen = Robolectric.buildActivity(PageActivity.class).setup().get();
    private final ListView list = (ListView) screen.findViewById(android.R.id.list);

    private void toggle(String title) {
        row(list, title).findViewById(R.id.image_view_page_list_item_visible).performClick();
    }

    private void choose(String title) {
        row(list, title).findViewById(R.id.text_view_page_list_item).performClick();
    }

    private AlertDialog back() {
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when back finished the screen without asking; otherwise the save-or-discard prompt
        // that was just shown.
        return screen.isFinishing() ? null : (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hidingEveryPageIsRefused() {
        for (String title : TITLES) {
            toggle(title);
        }
        shadowOf(screen).clickMenuItem(R.id.menu_save_pages);
        // Idles so the refusal's dialog fragment is added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.isFinishing());
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("MessageDialogFragment"));
        // Refused: the screen stays open, a message is shown and nothing is written under "pages".
        assertFalse(prefs.contains("pages"));
    }

    @Test
    public void theInitialPageIsAlwaysAShownPage() {
        choose("Map");
        toggle("Map"); // hiding it moves the choice to the first shown page
        toggle("HeiaHeia");
        choose("HeiaHeia"); // a hidden page cannot be chosen
        shadowOf(screen).clickMenuItem(R.id.menu_save_pages);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("1;2;3;4;5", prefs.getString("pages", null));
        // Choosing Map and then hiding it moves the choice to HeiaHeia (0). Hiding HeiaHeia moves
        // it on to Training log (1), and the refused click on HeiaHeia keeps it there.
        assertEquals("1", prefs.getString("initialPage", null));
    }

    @Test
    public void leavingWithEditsAsksToSaveOrDiscard() {
        toggle("Map");
        press(back(), AlertDialog.BUTTON_NEUTRAL); // cancel: stay
        assertFalse(screen.isFinishing());
        // Discard closes the screen as cancelled and writes nothing.
        press(back(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertFalse(prefs.contains("pages"));

        // A screen left without edits closes on back at once, with no prompt.
        PageActivity unchanged = Robolectric.buildActivity(PageActivity.class).setup().get();
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());
    }

    @Test
    public void saveInTheLeavingPromptSaves() {
        toggle("Map");
        // Save in the prompt writes the edits and closes the screen.
        press(back(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals("0;1;2;3;4;5", prefs.getString("pages", null));
    }
}
