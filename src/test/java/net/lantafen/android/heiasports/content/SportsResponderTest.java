/*
 * Exercises how a failed sports download is reported and recovered from, against a local
 * HeiaHeiaServer stub. The stub's base URL reaches the code under test through the
 * "heiaheia.server" system property. Signing in is simulated by writing an access token and secret
 * into the default shared preferences before an activity is built. After each step that should
 * start a download, host.runServices() is called and the resulting failure dialog is found by its
 * fragment tag. The tests cover refused tokens, an unreachable server followed by a retry, signing
 * in again, and the "clear sports" preference.
 */
package net.lantafen.android.heiasports.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import net.lantafen.android.heiasports.AppHost;
import net.lantafen.android.heiasports.HeiaSportsActivity;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.SportListActivity;
import net.lantafen.heiaheia.stub.HeiaHeiaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SportsResponderTest {

    private HeiaHeiaServer server;
    private AppHost host;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the stub take any free port; the property has to be set before an activity
        // is built so the download goes to this stub.
        server = new HeiaHeiaServer(0).start();
        System.setProperty("heiaheia.server", server.getBaseUrl());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        host = new AppHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes an array holding the token and then the secret; commit writes synchronously, so the
     * next read sees the new values.
     */
    private void signIn(String[] token) {
        prefs.edit().putString("accessToken", token[0]).putString("tokenSecret", token[1]).commit();
    }

    private static AlertDialog failedDialog(FragmentActivity activity) {
        // Assumes the failure dialog is showing; without it, findFragmentByTag returns null and
        // the cast call fails the test with an exception.
        DialogFragment failed = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SportsResponder.FailedDialogFragment.TAG);
        return (AlertDialog) failed.getDialog();
    }

    /**
     * Uses its own Sports instance and releases it in finally, so its database share is given back
     * even if getAll throws.
     */
    private static int storedSports() {
        Sports sports = new Sports(RuntimeEnvironment.getApplication());
        try {
            return sports.getAll().size();
        } finally {
            sports.release();
        }
    }

    @Test
    public void refusedDownloadAsksToSignInAgainAndFailedOneIsRetried() throws Exception {
        // Tokens the service never issued, as after signing in elsewhere.
        signIn(new String[] { "stale", "stale" });
        SportListActivity list = Robolectric.buildActivity(SportListActivity.class).setup().get();
        host.runServices();
        // Tokens the stub never issued must produce the sign-in failure message.
        assertEquals(list.getString(R.string.oauth_failed_message), shadowOf(failedDialog(list)).getMessage().toString());
        failedDialog(list).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // The service can't be reached; once it can, "try again" brings the sports.
        signIn(server.issueAccessToken());
        // This stub gets a port and is then stopped, so the URL points to a port with no listener,
        // which gives a communication failure rather than a sign-in one.
        HeiaHeiaServer gone = new HeiaHeiaServer(0);
        System.setProperty("heiaheia.server", gone.getBaseUrl());
        gone.stop();
        list = Robolectric.buildActivity(SportListActivity.class).setup().get();
        host.runServices();
        assertEquals(list.getString(R.string.communication_failed_message), shadowOf(failedDialog(list)).getMessage().toString());
        // The URL is restored before "try again" is pressed, so the retry reaches the running
        // stub.
        System.setProperty("heiaheia.server", server.getBaseUrl());
        failedDialog(list).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runServices();
        // The list shows the stub's five sports plus one further entry.
        assertEquals(1 + 5, ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void aSportRequestWithRefusedTokensTellsTheSignInFailed() {
        try {
            // A direct call with unknown tokens must throw, and the exception must report the
            // failure as a sign-in one.
            new HeiaHeia("stale", "stale").getSport("1");
            fail();
        } catch (HeiaHeia.HeiaHeiaException e) {
            assertTrue(e.isOAuthFailed());
        }
    }

    @Test
    public void sportsComeWhenSignedInAgainAfterAFailedDownload() throws Exception {
        signIn(new String[] { "stale", "stale" });
        ActivityController<HeiaSportsActivity> main = Robolectric.buildActivity(HeiaSportsActivity.class).setup();
        host.runServices();
        failedDialog(main.get()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Pausing and then resuming after the new sign-in lets the resume path start the download
        // again.
        main.pause();
        signIn(server.issueAccessToken());
        main.resume();
        host.runServices();
        assertEquals(5, storedSports());
    }

    @Test
    public void sportsClearedInThePreferencesAreDownloadedAgain() throws Exception {
        signIn(server.issueAccessToken());
        ActivityController<HeiaSportsActivity> main = Robolectric.buildActivity(HeiaSportsActivity.class).setup();
        host.runServices();
        assertEquals(5, storedSports());

        // The preference screen's "clear sports", then back to the main screen.
        main.pause();
        // Set while paused, as the preference screen would set it, so the resume that follows acts
        // on it.
        prefs.edit().putBoolean("clearSports", true).commit();
        main.resume();
        host.runServices();

        // Still five sports after clearing, and the downloaded flag is set again, so the clear was
        // followed by a fresh download.
        assertEquals(5, storedSports());
        assertEquals(true, prefs.getBoolean("sportsDownloaded", false));
    }
}
