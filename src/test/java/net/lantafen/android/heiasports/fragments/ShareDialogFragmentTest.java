/*
 * Exercises sharing planned training entries over Bluetooth, against a stub HeiaHeia server and
 * Robolectric's Bluetooth shadows. Before each test the stub is started, its access token pair is
 * stored in the default preferences and one bonded device named "Phone" is registered with the
 * adapter. Each test stores two plan entries, builds the main activity, moves the pager to the
 * plan page, selects both entries and fires the share action from the action mode. The tests then
 * check the device dialog, the request to turn Bluetooth on, device discovery, and the JSON
 * written to the device's socket.
 */
package net.lantafen.android.heiasports.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

import net.lantafen.android.heiasports.AppHost;
import net.lantafen.android.heiasports.HeiaSportsActivity;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.DatabaseManager;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.content.TrainingEvents;
import net.lantafen.heiaheia.stub.HeiaHeiaServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing selected plan entries over Bluetooth from the plan page. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The bonded device; its name and address form the first row of the paired list.
     */
    private final BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:55");
    private HeiaHeiaServer server;
    private AppHost host;
    private HeiaSportsActivity activity;

    @Before
    public void signedInWithAPairedPhone() throws Exception {
        server = new HeiaHeiaServer(0).start();
        // Publishes the stub's base URL under the property "heiaheia.server" before any activity
        // is built.
        System.setProperty("heiaheia.server", server.getBaseUrl());
        String[] token = server.issueAccessToken();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("accessToken", token[0]).putString("tokenSecret", token[1]).commit();
        shadowOf(paired).setName("Phone");
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        // Only this device is bonded, so the paired list has exactly one row.
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
    }

    @After
    public void stopServer() {
        server.stop();
        // DatabaseManager's statics outlive the test's application: close what stays open.
        new DatabaseManager();
        DatabaseManager.releaseDatabase();
    }

    /**
     * A plan entry with the same event type as the TrainingEvents store it is saved into; the
     * shared JSON is checked to carry that type.
     */
    private static TrainingEvent planned(String comment, String date) {
        TrainingEvent event = new TrainingEvent();
        event.setEventType(2);
        event.setSportId("1");
        event.setDate(date);
        event.setComment(comment);
        return event;
    }

    /** Opens the plan page holding two entries of one week and selects both; returns the page. */
    private TrainingPlanFragment selectPlanEntries() {
        TrainingEvents plan = new TrainingEvents(2, app);
        plan.save(planned("Intervals", "2030-01-07"));
        plan.save(planned("Long run", "2030-01-08"));
        // Entries are stored and the store released before the activity is built, so the plan page
        // loads them when it is created.
        plan.release();
        host = new AppHost();
        activity = Robolectric.buildActivity(HeiaSportsActivity.class).setup().get();
        host.runServices();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Pager item 2 holds the plan page, tagged with that index by the pager adapter.
        pager.setCurrentItem(2);
        // Lets the page change and the page's loading settle before the fragment and its list are
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TrainingPlanFragment page = (TrainingPlanFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("MovableFragmentStatePagerAdapter.id.2");
        ListView list = page.getListView();
        list.performItemClick(null, 1, 1); // row 0 is the week's header
        // Both dates fall in the same week, so rows 1 and 2 are the two entries. Selecting them
        // starts the action mode that share() uses.
        list.performItemClick(null, 2, 2);
        return page;
    }

    private void share(TrainingPlanFragment page) {
        // Requires selectPlanEntries() first; before any selection actionMode is not set.
        page.actionMode.getMenu().performIdentifierAction(R.id.menu_training_event_planned_share, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the app wrote to the device, read until it makes a whole JSON object. */
    private static JSONObject sent(InputStream sink) throws Exception {
        StringBuilder json = new StringBuilder();
        // Polls up to 200 times, 25 ms apart, about five seconds in all, because the app writes
        // from another thread.
        for (int wait = 0; wait < 200; wait++) {
            while (sink.available() > 0) {
                // Each byte becomes one char, so only single-byte text is read back as sent.
                json.append((char) sink.read());
            }
            try {
                // An incomplete object fails to parse; the loop then waits and reads on, and only
                // a whole object is returned.
                return new JSONObject(json.toString());
            } catch (JSONException e) {
                Thread.sleep(25);
            }
        }
        throw new AssertionError("Nothing whole was sent: " + json);
    }

    @Test
    public void sharesSelectedPlanEntriesToAPairedDevice() throws Exception {
        // With Bluetooth on, share opens the device dialog straight away rather than asking to
        // enable it.
        shadowOf(adapter).setEnabled(true);
        TrainingPlanFragment page = selectPlanEntries();

        share(page);
        ListView devices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view_bluetooth_devices_paired);
        assertEquals("Phone\n00:11:22:33:44:55",
                ((TextView) devices.getAdapter().getView(0, null, devices)).getText().toString());
        // Clicking the paired device starts the transfer; running the services then carries it
        // out.
        devices.performItemClick(null, 0, 0);
        host.runServices();

        // The shadow socket for this device and service UUID holds what the app wrote.
        BluetoothSocket socket = paired.createRfcommSocketToServiceRecord(UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66"));
        // The entries arrive under "trainingEvents" in list order: "Intervals" first, then the
        // entry dated 2030-01-08.
        JSONArray events = sent(shadowOf(socket).getOutputStreamSink()).getJSONArray("trainingEvents");
        assertEquals(2, events.length());
        assertEquals("Intervals", events.getJSONObject(0).getString("comment"));
        assertEquals("2030-01-08", events.getJSONObject(1).getString("date"));
        assertEquals(2, events.getJSONObject(1).getInt("eventType"));
        assertEquals("", events.getJSONObject(1).getString("id")); // internal ids stay home
        // The stored entry still has its id; only the sent copy leaves it empty.
        assertFalse(((TrainingEvent) page.adapter.getItem(1).getItem()).getId().isEmpty());

        // Feeds the device's "ok" reply. The app answers on its own thread, so the loop below
        // waits up to about five seconds for the closing toast.
        shadowOf(socket).getInputStreamFeeder().write("ok".getBytes());
        for (int wait = 0; wait < 200 && !"Sending done.".equals(ShadowToast.getTextOfLatestToast()); wait++) {
            Thread.sleep(25);
        }
        assertEquals("Sending done.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void asksToTurnBluetoothOnWhenItIsOff() {
        // With Bluetooth off, share must first ask the system to enable it.
        shadowOf(adapter).setEnabled(false);
        TrainingPlanFragment page = selectPlanEntries();

        share(page);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Refusing the request leaves no share dialog.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment"));

        share(page);
        request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(adapter).setEnabled(true);
        // A second attempt: Bluetooth is now on and the request is accepted, so the dialog opens
        // with the one paired device listed.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, ((ListView) dialog.findViewById(R.id.list_view_bluetooth_devices_paired)).getCount());
    }

    @Test
    public void listsFoundDevicesOtherThanPairedOnesUntilDiscoveryEnds() {
        // Opening the dialog starts discovery, and a progress bar stands in for the empty
        // found-devices list.
        shadowOf(adapter).setEnabled(true);
        share(selectPlanEntries());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView found = (ListView) dialog.findViewById(R.id.list_view_bluetooth_devices_new);
        assertTrue(adapter.isDiscovering());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress_bluetooth_devices_new_empty).getVisibility());

        BluetoothDevice other = adapter.getRemoteDevice("66:11:22:33:44:55");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        // The bonded device is also reported as found, to check that it is not listed twice.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, paired));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the unpaired device is listed.
        assertEquals(1, found.getCount());
        assertEquals(other, found.getItemAtPosition(0));
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_bluetooth_devices_new_empty).getVisibility());
        // Once discovery ends, the progress bar is hidden and the text view becomes the empty
        // view.
        assertEquals(dialog.findViewById(R.id.text_view_bluetooth_devices_new_empty), found.getEmptyView());

        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the dialog with its negative button stops discovery.
        assertFalse(adapter.isDiscovering());
    }
}
