/*
 * Drives BackupActivity under Robolectric to check three things: how the external storage state
 * enables the backup and restore rows, that only the parts left chosen in the backup dialog are
 * written to the HeiaSports directory and offered for restore, and that a failed write is reported
 * with a toast. Tests reach the screen through open(), which sets the storage state before the
 * activity is built. tap() then clicks a row and fetches the dialog that row shows.
 * host.runServices() follows each action that hands off work, so its results are in place before
 * the asserts.
 */
package net.lantafen.android.heiasports.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import net.lantafen.android.heiasports.AppHost;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.BackupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The backup screen's rules: what the storage state allows, and only the chosen parts. */
@RunWith(RobolectricTestRunner.class)
public class BackupFragmentTest {

    private final AppHost host = new AppHost();

    /**
     * The state is set before setup so it is already in effect when the screen builds its list and
     * info text.
     */
    private BackupActivity open(String storageState) {
        ShadowEnvironment.setExternalStorageState(storageState);
        BackupActivity screen = Robolectric.buildActivity(BackupActivity.class).setup().get();
        host.runServices();
        return screen;
    }

    private static String info(BackupActivity screen) {
        return ((TextView) screen.findViewById(R.id.text_view_backup_list)).getText().toString();
    }

    /**
     * The position also serves as the row id; idling the main looper runs the posted show, so the
     * dialog returned is the one this click opened.
     */
    private static AlertDialog tap(ListView list, int position) {
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void storageStateDecidesWhatCanBeDone() {
        BackupActivity screen = open(Environment.MEDIA_REMOVED);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Row 0 is backup and row 1 is restore; with no storage, neither can be used.
        assertEquals("External storage is not readable.\n", info(screen));
        assertFalse(list.getAdapter().isEnabled(0) || list.getAdapter().isEnabled(1));

        screen = open(Environment.MEDIA_MOUNTED_READ_ONLY);
        list = (ListView) screen.findViewById(android.R.id.list);
        // Read-only storage is still searched for backups, yet both rows stay disabled.
        assertTrue(info(screen), info(screen).startsWith("External storage is not writeable.\nNo backups found.\n"));
        assertFalse(list.getAdapter().isEnabled(0) || list.getAdapter().isEnabled(1));

        screen = open(Environment.MEDIA_MOUNTED);
        list = (ListView) screen.findViewById(android.R.id.list);
        assertTrue(list.getAdapter().isEnabled(0));
        assertFalse(list.getAdapter().isEnabled(1)); // nothing to restore yet
    }

    @Test
    public void onlyTheChosenPartsAreBackedUpAndOfferedForRestore() {
        BackupActivity screen = open(Environment.MEDIA_MOUNTED);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        AlertDialog backup = tap(list, 0);
        // The dialog's parts start chosen, so clicking 0, 1 and 3 toggles them off and leaves only
        // part 2, the training plan.
        for (int part : new int[] { 0, 1, 3 }) { // all but the plan
            shadowOf(backup).clickOnItem(part);
        }
        // The positive button starts the backup; the looper idle and runServices let it run to
        // completion.
        backup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        host.runServices();

        File directory = new File(Environment.getExternalStorageDirectory(), "HeiaSports");
        assertTrue(new File(directory, "training_plan.xml").isFile());
        // Neither the preferences nor the programs file was written, only the plan.
        assertFalse(new File(directory, "preferences.bak").exists() || new File(directory, "training_programs.xml").exists());
        // (?s) lets .* cross line breaks, and \S+ accepts whatever single word comes before the
        // part name; the message in the assert shows the full text on failure.
        assertTrue(info(screen), info(screen).matches("(?s)Available backups:\n- \\S+ Training plan\n\nBackup directory: .*HeiaSports"));
        AlertDialog restore = tap(list, 1);
        // Restore offers exactly the one part that was backed up.
        assertEquals(1, restore.getListView().getAdapter().getCount());
        assertEquals("Training plan", restore.getListView().getAdapter().getItem(0).toString());
    }

    @Test
    public void aBackupThatCannotBeWrittenIsReportedAsFailed() throws Exception {
        BackupActivity screen = open(Environment.MEDIA_MOUNTED);
        File directory = new File(Environment.getExternalStorageDirectory(), "HeiaSports");
        // The directory must exist before the symbolic link can be created inside it.
        directory.mkdirs();
        // The disk fills up: every write to the programs' file fails.
        Files.createSymbolicLink(new File(directory, "training_programs.xml").toPath(), new File("/dev/full").toPath());
        AlertDialog backup = tap((ListView) screen.findViewById(android.R.id.list), 0);
        // Clicking 0, 2 and 3 leaves only part 1 chosen; the previous test shows part 1 is not the
        // plan.
        shadowOf(backup).clickOnItem(0);
        shadowOf(backup).clickOnItem(2);
        shadowOf(backup).clickOnItem(3); // the programs alone
        backup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        host.runServices();

        // The write into the linked /dev/full fails, and the screen reports it through a toast
        // rather than letting the exception escape the test.
        assertEquals("Backup failed.", ShadowToast.getTextOfLatestToast());
    }
}
