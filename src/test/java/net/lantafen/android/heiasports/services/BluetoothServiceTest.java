/*
 * Runs the app's Bluetooth reception and sending against Robolectric's shadow adapter and sockets,
 * with a local HeiaHeiaServer stub for signing in. launch() stores sign-in and reception
 * preferences, then builds the main screen with a fresh AppHost. receive() plays a phone
 * connecting to the socket the service listens on, feeding it a JSON message and reading the app's
 * answer. The tests then check the dialogs the main screen offers and what gets stored.
 * bluetoothSettings() and backToMain() move between the main screen and Preferences to toggle
 * reception, discoverability and turning Bluetooth off, and await() bridges the app's own threads
 * and the main looper.
 */
package net.lantafen.android.heiasports.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import net.lantafen.android.heiasports.AppHost;
import net.lantafen.android.heiasports.HeiaSportsActivity;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.PrefsActivity;
import net.lantafen.android.heiasports.content.DatabaseManager;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.content.TrainingEvents;
import net.lantafen.android.heiasports.content.TrainingProgram;
import net.lantafen.android.heiasports.content.TrainingPrograms;
import net.lantafen.heiaheia.stub.HeiaHeiaServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Receiving entries and programs over Bluetooth, the reception setting, and sending failures. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default adapter, enabled in startServer; the tests that need it off disable it
     * themselves.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The remote device that connects to the app's socket and that the app sends to.
     */
    private final BluetoothDevice phone = adapter.getRemoteDevice("66:11:22:33:44:55");
    private HeiaHeiaServer server;
    private AppHost host;
    /**
     * Controller of the main screen, kept so tests can pause, resume and return to it.
     */
    private ActivityController<HeiaSportsActivity> main;

    /**
     * The stub starts on port 0, and the app finds it through the heiaheia.server property set
     * here before any screen is built.
     */
    @Before
    public void startServer() throws Exception {
        server = new HeiaHeiaServer(0).start();
        System.setProperty("heiaheia.server", server.getBaseUrl());
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void stopServer() {
        server.stop();
        // DatabaseManager's statics outlive the test's application: close what stays open.
        new DatabaseManager();
        DatabaseManager.releaseDatabase();
    }

    /**
     * Commits a token pair from the stub when signed in, plus the bluetoothReception flag, before
     * setup, so the main screen has them when it is created.
     */
    private HeiaSportsActivity launch(boolean signedIn, boolean reception) {
        if (signedIn) {
            String[] token = server.issueAccessToken();
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("accessToken", token[0]).putString("tokenSecret", token[1]).commit();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("bluetoothReception", reception).commit();
        host = new AppHost();
        main = Robolectric.buildActivity(HeiaSportsActivity.class).setup();
        host.runServices();
        return main.get();
    }

    /** Waits for what the app does on its own threads, running the main looper meanwhile. */
    private static void await(Callable<Boolean> done) throws Exception {
        // At most 200 tries, 25 ms apart, about five seconds in all; each try idles the main
        // looper so work the app's threads post there runs.
        for (int wait = 0; wait < 200 && !done.call(); wait++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the condition still does not hold after the last try.
        assertTrue(done.call());
    }

    /** The socket the app listens on, or null when reception is off. */
    private BluetoothServerSocket listening() throws Exception {
        BluetoothService.AcceptThread thread = host.service(BluetoothService.class).acceptThread;
        if (thread == null) {
            return null;
        }
        // AcceptThread keeps its socket in a private field, read here by reflection.
        Field serverSocket = BluetoothService.AcceptThread.class.getDeclaredField("serverSocket");
        serverSocket.setAccessible(true);
        return (BluetoothServerSocket) serverSocket.get(thread);
    }

    /**
     * The phone connects, sends the message as the app's sender writes it, in pieces cut at the
     * given offsets, each read before the next, and hangs up; returns the app's answer.
     */
    private String receive(JSONObject message, int... cuts) throws Exception {
        // Gives the listening socket a connection from the phone and returns the socket the app
        // accepts, whose input the test feeds and whose output it reads.
        final BluetoothSocket socket = shadowOf(listening()).deviceConnected(phone);
        // The connection makes the app start a service; the test waits for that and runs it before
        // writing.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        host.runServices();
        int from = 0;
        for (int cut : cuts) {
            shadowOf(socket).getInputStreamFeeder().write(message.toString().substring(from, cut).getBytes());
            // Each piece must be read before the next is written, so the app gets the pieces as
            // separate reads.
            await(() -> socket.getInputStream().available() == 0);
            from = cut;
        }
        shadowOf(socket).getInputStreamFeeder().write(message.toString().substring(from).getBytes());
        final InputStream answer = shadowOf(socket).getOutputStreamSink();
        // Two bytes are enough for an answer of ok.
        await(() -> answer.available() >= 2);
        // Closing the input hangs up, and waiting for the disconnect shows the app has finished
        // with the exchange.
        shadowOf(socket).getInputStreamFeeder().close();
        await(() -> !socket.isConnected());
        shadowOf(Looper.getMainLooper()).idle();
        // All bytes written are read, so any extra answer to an earlier piece would show up in the
        // returned string.
        byte[] ok = new byte[answer.available()];
        answer.read(ok);
        return new String(ok);
    }

    /**
     * Builds count events of type 2 and sport 1, each on its own day of one fixed month, with
     * empty ids, wrapped under trainingEvents; counts up to 9 keep the day to two digits.
     */
    private static JSONObject planned(int count) throws Exception {
        JSONArray events = new JSONArray();
        for (int i = 0; i < count; i++) {
            TrainingEvent event = new TrainingEvent();
            event.setEventType(2);
            event.setSportId("1");
            event.setDate("2030-02-0" + (i + 1));
            event.setComment("Shared " + i);
            event.setId("");
            events.put(event.toJSON());
        }
        return new JSONObject().put("trainingEvents", events);
    }

    /**
     * A program with the given name and id 0, wrapped under trainingProgram.
     */
    private static JSONObject program(String name) throws Exception {
        TrainingProgram program = new TrainingProgram();
        program.setName(name);
        program.setId("0");
        return new JSONObject().put("trainingProgram", program.toJSON());
    }

    /**
     * Asserts that the latest dialog is still showing and has exactly this message.
     */
    private static AlertDialog offered(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /**
     * Reads the stored program names through a fresh TrainingPrograms, released before returning.
     */
    private List<String> programNames() {
        TrainingPrograms programs = new TrainingPrograms(app);
        List<String> names = new ArrayList<String>();
        for (TrainingProgram program : programs.getAll()) {
            names.add(program.getName());
        }
        programs.release();
        return names;
    }

    @Test
    public void receivesEntriesAndAProgramAndSavesThemFromTheOfferedDialogs() throws Exception {
        HeiaSportsActivity activity = launch(true, true);
        // The plan starts empty, so the count after saving comes only from the received entries.
        assertEquals(0, activity.getTrainingPlanCount());

        // receive returns the app's whole answer, which must be exactly ok.
        assertEquals("ok", receive(planned(2)));
        offered("You have received 2 trainings. Save them?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runServices();
        assertEquals(2, activity.getTrainingPlanCount());

        receive(program("Hill repeats"));
        offered("You have received the training program Hill repeats. Save it to your training programs?")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runServices();
        assertTrue(programNames().contains("Hill repeats"));
    }

    @Test
    public void entriesArrivingInPiecesAreAnsweredOnceWhole() throws Exception {
        launch(true, true);
        JSONObject message = planned(2);

        // The first piece ends with the closing brace of an object inside the message.
        assertEquals("ok", receive(message, message.toString().indexOf('}') + 1));
        offered("You have received 2 trainings. Save them?");
    }

    @Test
    public void signedOutReceivedEntriesAreExplainedAndProgramsStillOffered() throws Exception {
        launch(false, true);

        receive(planned(1));
        offered("You have received trainings. Sign in to HeiaHeia to save them.");
        receive(program("Tempo"));
        offered("You have received the training program Tempo. Save it to your training programs?");
    }

    @Test
    public void receivedEntriesBeyondTheFreeLimitAreNotSaved() throws Exception {
        TrainingEvents plan = new TrainingEvents(2, app);
        // Nine events are stored first; accepting three more brings the count only to 10, so one
        // is saved and the limit dialog is shown.
        for (int i = 1; i <= 9; i++) {
            TrainingEvent event = new TrainingEvent();
            event.setEventType(2);
            event.setSportId("1");
            event.setDate("2030-03-0" + i);
            plan.save(event);
        }
        plan.release();
        HeiaSportsActivity activity = launch(true, true);

        receive(planned(3));
        offered("You have received 3 trainings. Save them?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runServices();
        assertEquals(10, activity.getTrainingPlanCount());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TrainingEventLimitDialogFragment"));
    }

    @Test
    public void whatArrivesWhileTheScreenIsAwayIsOfferedOnReturn() throws Exception {
        HeiaSportsActivity activity = launch(true, true);
        main.pause();

        // While the main screen is paused, the program arrives but no save dialog fragment is
        // added until it resumes.
        receive(program("Fartlek"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MainActivity.SaveSharedTrainingProgramDialogFragment"));
        main.resume();
        shadowOf(Looper.getMainLooper()).idle();
        offered("You have received the training program Fartlek. Save it to your training programs?");
    }

    /** Opens Preferences from the main menu, clicks the given boxes of the Bluetooth settings and confirms. */
    private ActivityController<PrefsActivity> bluetoothSettings(int... boxes) {
        shadowOf(main.get()).clickMenuItem(R.id.menu_preferences);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused and stopped before Preferences is built, as when Preferences
        // comes to front.
        main.pause().stop();
        ActivityController<PrefsActivity> prefs = Robolectric.buildActivity(PrefsActivity.class, open).setup();
        ListAdapter items = prefs.get().getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // The bluetooth preference is clicked at its list position, which opens its dialog.
            if (items.getItem(i) instanceof Preference && "bluetooth".equals(((Preference) items.getItem(i)).getKey())) {
                prefs.get().getListView().performItemClick(null, i, i);
            }
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int box : boxes) {
            // Each box id is clicked once, so a box already checked turns off.
            dialog.findViewById(box).performClick();
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return prefs;
    }

    /**
     * Destroys Preferences, brings the main screen through restart, start and resume, then runs
     * the services started on return.
     */
    private void backToMain(ActivityController<PrefsActivity> prefs) {
        prefs.pause().stop().destroy();
        main.restart().start().resume();
        host.runServices();
    }

    @Test
    public void receptionFollowsTheBluetoothSettings() throws Exception {
        // Adapter off and reception off: nothing listens.
        shadowOf(adapter).setEnabled(false);
        launch(false, false);
        assertNull(listening());

        ActivityController<PrefsActivity> prefs = bluetoothSettings(R.id.check_box_bluetooth_preferences_enabled);
        // Turning reception on with the adapter off asks to enable Bluetooth; the test then turns
        // the adapter on itself.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(prefs.get()).getNextStartedActivity().getAction());
        shadowOf(adapter).setEnabled(true);
        backToMain(prefs);
        assertNotNull(listening());

        backToMain(bluetoothSettings(R.id.check_box_bluetooth_preferences_enabled));
        assertNull(listening());
        // The read defaults to true, so false shows the setting was stored off.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("bluetoothReception", true));
    }

    @Test
    public void discoverableOnRequestAndBluetoothOffOnLeavingAsTheSettingsSay() {
        launch(false, false);

        ActivityController<PrefsActivity> prefs = bluetoothSettings(R.id.check_box_bluetooth_preferences_enabled,
                R.id.check_box_bluetooth_preferences_discoverable, R.id.check_box_bluetooth_preferences_disable);
        Intent request = shadowOf(prefs.get()).getNextStartedActivity();
        // The discoverable box asks for discoverability for 300 seconds.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
        assertEquals(300, request.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        backToMain(prefs);
        // Leaving the main screen with Back turns the adapter off, since the third box was
        // clicked.
        main.get().onBackPressed();
        assertFalse(adapter.isEnabled());
    }

    /**
     * Shadow whose listen call always throws, so the service can never open a server socket.
     */
    @Implements(BluetoothAdapter.class)
    public static class ShadowBusyAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            throw new IOException("The service record is in use");
        }
    }

    @Test
    @Config(shadows = ShadowBusyAdapter.class)
    public void receptionThatCouldNotListenCanBeTurnedOff() {
        // Built on its own, without AppHost or a screen, so setBluetoothReception can be called in
        // turn.
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        service.setBluetoothReception(true);
        service.setBluetoothReception(false);
        // Turning reception off after a start that could not listen leaves no accept thread.
        assertNull(service.acceptThread);
    }

    @Test
    public void sendingFailsWhenThePhoneHangsUpUnansweredOrCannotBeReached() throws Exception {
        host = new AppHost();
        TrainingProgram program = new TrainingProgram();
        program.setName("Hills");
        host.service(BluetoothService.class).send(program, phone);
        host.runServices();
        // The test treats this socket as the one the app writes to and waits until the app has
        // written.
        final BluetoothSocket socket = phone.createRfcommSocketToServiceRecord(BluetoothService.MY_UUID);
        await(() -> shadowOf(socket).getOutputStreamSink().available() > 0);
        // Hanging up without an answer makes the send fail with a toast.
        shadowOf(socket).getInputStreamFeeder().close();
        await(() -> "Sending failed.".equals(ShadowToast.getTextOfLatestToast()));

        // The next connect attempt throws, which ends in a different toast.
        shadowOf(socket).setConnectException(new IOException("Out of range"));
        host.service(BluetoothService.class).send(program, phone);
        host.runServices();
        await(() -> "Bluetooth connection failed.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
