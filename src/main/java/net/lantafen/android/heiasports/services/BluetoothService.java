/*
 * Exchanges training events and training programs with another device over Bluetooth RFCOMM as
 * JSON, in both directions. To send, send() starts this same service with a SEND intent, and
 * onStartCommand posts a SendTask to a background handler thread; the task connects, writes the
 * JSON and waits for an "ok" reply. To receive, setBluetoothReception starts an AcceptThread,
 * which parks each accepted socket in receiveSockets under its hash code and starts the service
 * with a RECEIVE intent; a ReceiveTask then reads the data, acknowledges it and parses it. Parsed
 * results are posted to the UI thread, where they reach the BluetoothListener or wait in the
 * caches until a listener is set.
 */
package net.lantafen.android.heiasports.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.content.TrainingEvent.Reminder;
import net.lantafen.android.heiasports.content.TrainingProgram;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("Registered")
public class BluetoothService extends Service {

    private static final String TAG = "BluetoothService";

    /**
     * Keys of the intent extras that carry a SEND request's data and a RECEIVE request's socket
     * key from send() and AcceptThread to onStartCommand.
     */
    private static final String BLUETOOTH_DEVICE = "net.lantafen.android.heiasports.BluetoothService.BLUETOOTH_DEVICE";
    private static final String TRAINING_EVENTS = "net.lantafen.android.heiasports.BluetoothService.TRAINING_EVENTS";
    private static final String TRAINING_PROGRAM = "net.lantafen.android.heiasports.BluetoothService.TRAINING_PROGRAM";
    private static final String RECEIVE_SOCKET = "net.lantafen.android.heiasports.BluetoothService.RECEIVE_SOCKET";
    private static final String ACTION = "net.lantafen.android.heiasports.BluetoothService.ACTION";
    /**
     * Values of the ACTION extra. An intent without ACTION is treated as SEND, because
     * onStartCommand uses SEND as its default.
     */
    private static final int SEND = 0;
    private static final int RECEIVE = 1;

    // Bluetooth
    static final UUID MY_UUID = java.util.UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
    /**
     * Null when the device has no Bluetooth adapter, in which case setBluetoothReception does
     * nothing.
     */
    BluetoothAdapter bluetoothAdapter;
    /**
     * Non-null only while a listening thread exists; cancel() sets it back to null so that a later
     * enable starts a fresh thread.
     */
    AcceptThread acceptThread;
    /**
     * Hands accepted sockets from AcceptThread to onStartCommand, keyed by the socket's hashCode.
     * Both sides lock on this object, and onStartCommand removes each entry as it takes it.
     */
    SparseArray receiveSockets;

    // UI communication
    private Handler uiHandler;
    /**
     * Gets received data on the UI thread. While it is null, received data collects in the two
     * caches below.
     */
    BluetoothListener bluetoothListener;
    /**
     * Holds received events and programs until setBluetoothListener delivers them. onDestroy sets
     * both caches to null, and the posted runnables check for that.
     */
    private List trainingEventCache;
    private List trainingProgramCache;

    // Handlers
    private Handler connectionHandler;

    // Binders
    private final IBinder bluetoothBinder = new BluetoothBinder(this);

    /**
     * Returned from onBind so that a bound client can call getService() and use send,
     * setBluetoothListener and setBluetoothReception directly.
     */
    public class BluetoothBinder extends Binder {
        private final BluetoothService service;

        public BluetoothBinder(BluetoothService service) {
            this.service = service;
        }

        public BluetoothService getService() {
            return service;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return bluetoothBinder;
    }

    @Override
    public void onCreate() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Created on the thread that runs onCreate, the main thread, so the runnables posted by
        // postOnReveived run on it.
        uiHandler = new Handler();
        // A single background looper runs every SendTask and ReceiveTask in turn, so two transfers
        // never run at the same time.
        HandlerThread ht = new HandlerThread("TrackerService", Process.THREAD_PRIORITY_BACKGROUND);
        ht.start();
        Looper connectionLooper = ht.getLooper();
        connectionHandler = new Handler(connectionLooper);
        acceptThread = null;
        bluetoothListener = null;
        trainingEventCache = new ArrayList();
        trainingProgramCache = new ArrayList();
        receiveSockets = new SparseArray();
    }

    @Override
    public void onDestroy() {
        // Closes the server socket so that the accept thread leaves its loop.
        setBluetoothReception(false);
        bluetoothListener = null;
        trainingEventCache.clear();
        trainingEventCache = null;
        trainingProgramCache.clear();
        trainingProgramCache = null;
        receiveSockets.clear();
        receiveSockets = null;
        // Quitting the looper ends the background thread, and runnables still queued on it are
        // dropped.
        connectionHandler.getLooper().quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int action = intent.getIntExtra(ACTION, SEND);
        if (action == SEND) {
            List trainingEvents = intent.getParcelableArrayListExtra(TRAINING_EVENTS);
            TrainingProgram trainingProgram = intent.getParcelableExtra(TRAINING_PROGRAM);
            BluetoothDevice device = intent.getParcelableExtra(BLUETOOTH_DEVICE);
            SendTask sendTask = new SendTask(this, trainingEvents, trainingProgram, device, startId);
            connectionHandler.post(sendTask);
        } else {
            // The hash code from AcceptThread is the key into receiveSockets. An unknown key, or a
            // missing extra that reads as 0, yields a null socket, and ReceiveTask stops at once
            // on a null socket.
            int socketHashCode = intent.getIntExtra(RECEIVE_SOCKET, 0);
            BluetoothSocket socket;
            synchronized (receiveSockets) { // shared with the accept thread
                socket = (BluetoothSocket) receiveSockets.get(socketHashCode);
                // Removing the entry hands each socket to exactly one ReceiveTask.
                receiveSockets.remove(socketHashCode);
            }
            ReceiveTask receiveTask = new ReceiveTask(this, socket, startId);
            connectionHandler.post(receiveTask);
        }

        // With START_NOT_STICKY the system does not restart the service with a null intent after
        // killing it, so the intent read above is always one built by send() or AcceptThread.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    /**
     * Shows a toast, then calls the private send with a null program, so the intent carries only
     * TRAINING_EVENTS.
     */
    public void send(List trainingEvents, BluetoothDevice device) {
        Toast.makeText(this, R.string.sending_events, Toast.LENGTH_LONG).show();
        send(trainingEvents, null, device);
    }

    public void send(TrainingProgram trainingProgram, BluetoothDevice device) {
        Toast.makeText(this, R.string.sending_training_program, Toast.LENGTH_LONG).show();
        send(null, trainingProgram, device);
    }

    /**
     * Does not transfer anything itself. It starts this service with a SEND intent, so the work
     * runs on the background handler and the service stays started until SendTask calls
     * stopSelf(startId). Any part passed as null is left out of the intent and reads back as null
     * in onStartCommand.
     */
    private void send(List trainingEvents, TrainingProgram trainingProgram, BluetoothDevice device) {
        Intent intent = new Intent(this, BluetoothService.class);
        intent.putExtra(ACTION, SEND);
        if (trainingEvents != null) {
            // Copied into an ArrayList because putParcelableArrayListExtra accepts only that type.
            ArrayList trainingEventsArray = new ArrayList(trainingEvents);
            intent.putParcelableArrayListExtra(TRAINING_EVENTS, trainingEventsArray);
        }
        if (trainingProgram != null) {
            intent.putExtra(TRAINING_PROGRAM, trainingProgram);
        }
        intent.putExtra(BLUETOOTH_DEVICE, device);
        startService(intent);
    }

    /**
     * Delivers anything received while no listener was set, then empties the caches. Passing null
     * only detaches the listener, so later data is cached again. Runs on the caller's thread and
     * changes the same fields as the UI-thread runnables.
     */
    public void setBluetoothListener(BluetoothListener listener) {
        bluetoothListener = listener;
        if (bluetoothListener != null) {
            if (trainingEventCache.size() > 0) {
                bluetoothListener.onReveived(new ArrayList(trainingEventCache));
                trainingEventCache.clear();
            }
            if (trainingProgramCache.size() > 0) {
                for (Iterator<TrainingProgram> i = trainingProgramCache.iterator(); i.hasNext();) {
                    bluetoothListener.onReveived(new TrainingProgram(i.next())); // mutable objects are cloned
                }
                trainingProgramCache.clear();
            }
        }
    }

    /**
     * Enabling twice starts only one thread, because acceptThread is checked first. Disabling goes
     * through cancel(), which closes the server socket and clears acceptThread.
     */
    public void setBluetoothReception(boolean enable) {
        if (bluetoothAdapter != null) {
            if (enable) {
                if (acceptThread == null) {
                    acceptThread = new AcceptThread(this);
                    acceptThread.start();
                }
            } else {
                if (acceptThread != null) {
                    acceptThread.cancel();
                }
            }
        }
    }

    /**
     * Runs on the connection thread. It opens an RFCOMM socket to MY_UUID, connects, writes the
     * JSON and reads until the peer answers "ok". The create-failure, connect-failure and normal
     * paths each end with stopSelf(startId), so the service can stop once no requests are pending.
     */
    class SendTask implements Runnable {

        private final BluetoothService service;
        private final List trainingEvents;
        private TrainingProgram trainingProgram;
        private final BluetoothDevice device;
        private int startId;

        public SendTask(BluetoothService service, List trainingEvents, TrainingProgram trainingProgram, BluetoothDevice device, int startId) {
            this.service = service;
            this.trainingEvents = trainingEvents;
            this.trainingProgram = trainingProgram;
            this.device = device;
            this.startId = startId;
        }

        @Override
        public void run() {
            // get socket to device
            BluetoothSocket socket = null;
            try {
                socket = device.createRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {
                Log.e(TAG, "Cannot create socket.", e);
                Toast.makeText(service, R.string.bluetooth_connection_failed, Toast.LENGTH_LONG).show();
                service.stopSelf(startId);
                return;
            }

            // connect to device
            service.bluetoothAdapter.cancelDiscovery();
            // Discovery is cancelled before connecting because an ongoing scan slows down
            // connect().
            try {
                socket.connect();
            } catch (IOException e) {
                Toast.makeText(service, R.string.bluetooth_connection_failed, Toast.LENGTH_LONG).show();
                try {
                    socket.close();
                } catch (IOException e1) {
                    Log.e(TAG, "Cannot to close socket during connection failure", e1);
                }
                service.stopSelf(startId);
                return;
            }

            try {
                // get I/O streams
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();

                // convert to JSON
                JSONObject json = new JSONObject();
                if (trainingEvents != null) {
                    JSONArray jsonTrainings = new JSONArray();
                    for (TrainingEvent trainingEvent : (List<TrainingEvent>) trainingEvents) {
                        trainingEvent.setId(""); // internal ids are reset before sending
                        for (Reminder reminder : (List<Reminder>) trainingEvent.getReminders())
                            reminder.setId(-1L);
                        jsonTrainings.put(trainingEvent.toJSON());
                    }
                    // The payload is {"trainingEvents":[...],"trainingProgram":{...}}, and each
                    // key is present only when that data was given. ReceiveTask reads the same two
                    // keys.
                    json.put("trainingEvents", jsonTrainings);
                }
                if (trainingProgram != null) {
                    // The receiver gets "0" as the program's id instead of the sender's local id.
                    trainingProgram.setId("0");
                    json.put("trainingProgram", trainingProgram.toJSON());
                }

                // send data
                out.write(json.toString().getBytes());

                // waiting for confirmation from receiver
                byte[] buffer = new byte[1024];
                int bytes;
                String reply = ""; // may arrive in pieces
                // Text is appended until it equals "ok" exactly, which is what ReceiveTask writes
                // once it has parsed a whole object.
                do {
                    bytes = in.read(buffer);
                    reply += new String(buffer, 0, bytes);
                } while (!reply.equals("ok"));
                Log.i(TAG, "Data send to remote device: " + device.getName());
                Toast.makeText(service, R.string.bluetooth_sending_done, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e(TAG, "Cannot send data to remote device: " + device.getName(), e);
                Toast.makeText(service, R.string.bluetooth_sending_failed, Toast.LENGTH_LONG).show();
            }

            // close connection
            try {
                // Runs after both success and failure. Closing the socket also ends the stream
                // that the receiver is reading.
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "Closing of connected socket failed", e);
            }

            service.stopSelf(startId);
        }
    }

    /**
     * Runs on the connection thread for one accepted socket. It reads until the stream ends or an
     * I/O error occurs, writes "ok" as soon as the text parses as an object, and then turns the
     * collected JSON into events and a program for postOnReveived.
     */
    class ReceiveTask implements Runnable {

        private final BluetoothService service;
        private final BluetoothSocket socket;
        private int startId;

        public ReceiveTask(BluetoothService service, BluetoothSocket socket, int startId) {
            this.service = service;
            this.socket = socket;
            this.startId = startId;
        }

        @Override
        public void run() {
            // The socket is null when onStartCommand found no entry under the given key.
            if (socket == null) {
                Log.e(TAG, "Invalid socket");
                service.stopSelf(startId);
                return;
            }

            // get I/O streams
            InputStream in;
            OutputStream out;
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "Cannot get I/O streams", e);
                service.stopSelf(startId);
                return;
            }

            // read transmitted data
            StringBuilder json = new StringBuilder();
            byte[] buffer = new byte[1024];
            int bytes;
            // The loop ends only at end of stream or on an IOException. The sender closes its
            // socket after reading "ok", which ends this stream.
            while (true) {
                try {
                    bytes = in.read(buffer);
                    if (bytes < 0) {
                        break; // end of stream, the data is complete
                    }
                    json.append(new String(buffer, 0, bytes));
                    // A read can end on the closing brace of a nested object, so only data that
                    // parses as a whole object is acknowledged.
                    if (json.toString().endsWith("}")) {
                        // Example: after reading {"a":{"b":1} the text ends with "}" but parsing
                        // throws, so nothing is written. When the last "}" arrives, parsing
                        // succeeds and "ok" is sent.
                        new JSONObject(json.toString());
                        out.write("ok".getBytes());
                    }
                } catch (JSONException e) {
                    // not complete yet, read on
                } catch (IOException e) {
                    break; // means we have the complete data now
                }
            }

            // convert to objects and send to local user interface
            try {
                // If the stream ended before any data arrived, json is empty, so parsing throws
                // and the only result is a log entry.
                JSONObject jsonReception = new JSONObject(new JSONTokener(json.toString()));
                // optJSONArray and optJSONObject return null for absent keys, so a payload with
                // only one of the two parts is accepted.
                JSONArray trainingEvents = jsonReception.optJSONArray("trainingEvents");
                if (trainingEvents != null) {
                    List trainingEventList = new ArrayList();
                    for (int i = 0; i < trainingEvents.length(); i++) {
                        JSONObject trainingEvent = trainingEvents.getJSONObject(i);
                        TrainingEvent t = new TrainingEvent();
                        t.fromJSON(trainingEvent);
                        trainingEventList.add(t);
                    }
                    // All events from one transfer reach the listener in a single call.
                    service.postOnReveived(trainingEventList);
                }
                JSONObject trainingProgram = jsonReception.optJSONObject("trainingProgram");
                if (trainingProgram != null) {
                    TrainingProgram program = new TrainingProgram();
                    program.fromJSON(trainingProgram);
                    service.postOnReveived(program);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Parsing training events failed", e);
            }

            // close connection
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "Closing of connected socket failed", e);
            }

            service.stopSelf(startId);
        }
    }

    /**
     * Listens on an RFCOMM server socket registered under the app name and MY_UUID. For each
     * connection it parks the socket and starts this service with a RECEIVE intent. It loops until
     * accept() throws, which cancel() causes by closing the server socket.
     */
    class AcceptThread extends Thread {

        private final BluetoothService service;
        private final BluetoothServerSocket serverSocket;
        private boolean cancelled;

        public AcceptThread(BluetoothService service) {
            this.service = service;
            // If listening fails, serverSocket stays null and run() returns at once.
            BluetoothServerSocket tmp = null;
            try {
                tmp = service.bluetoothAdapter.listenUsingRfcommWithServiceRecord(service.getString(R.string.app_name), MY_UUID);
            } catch (IOException e) {
                Log.e(TAG, "Cannot listen connections.", e);
            }
            serverSocket = tmp;
            cancelled = false;
        }

        public void cancel() {
            cancelled = true;
            try {
                if (serverSocket != null) serverSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "Closing of server failed", e);
            }
            // Clearing the service's reference lets setBluetoothReception(true) start a new thread
            // later.
            service.acceptThread = null;
        }

        public void run() {
            BluetoothSocket socket;
            if (serverSocket != null) {
                while (true) {
                    try {
                        socket = serverSocket.accept();
                    } catch (IOException e) {
                        // an exception after cancel() is expected and not logged
                        if (!cancelled)
                            Log.e(TAG, "Exeption while listening connections.", e);
                        break;
                    }
                    if (socket != null) {
                        int socketHashCode = socket.hashCode();    // the socket itself is not passed with the intent,
                        synchronized (service.receiveSockets) {
                            service.receiveSockets.put(socketHashCode, socket);   // so it is kept here under its hash
                        }
                        Intent intent = new Intent(service, BluetoothService.class);
                        intent.putExtra(ACTION, RECEIVE);
                        intent.putExtra(RECEIVE_SOCKET, socketHashCode);
                        service.startService(intent);
                    }
                }
            }
        }
    }

    /*
     * Callback interface to inform about received data via Bluetooth
     */
    public interface BluetoothListener {
        /**
         * Called on the UI thread with all events from one transfer, or with the cached ones when
         * the listener is set.
         */
        public void onReveived(List trainingEvents);

        /**
         * Called once for each received program.
         */
        public void onReveived(TrainingProgram trainingProgram);
    }

    // The listener and the caches are read and changed on the UI thread only, where
    // setBluetoothListener changes them too.
    private void postOnReveived(final List trainingEvents) {
        // The choice between listener and cache is made inside the runnable on the UI thread, so a
        // listener set after posting still gets the data.
        Runnable r = new Runnable() {
            public void run() {
                if (bluetoothListener != null) {
                    bluetoothListener.onReveived(trainingEvents);
                } else if (trainingEventCache != null) {
                    trainingEventCache.addAll(trainingEvents);
                }
            }
        };
        uiHandler.post(r);
    }

    /**
     * Works the same way as the list version, but adds the single program to trainingProgramCache.
     */
    private void postOnReveived(final TrainingProgram trainingProgram) {
        Runnable r = new Runnable() {
            public void run() {
                if (bluetoothListener != null) {
                    bluetoothListener.onReveived(trainingProgram);
                } else if (trainingProgramCache != null) {
                    trainingProgramCache.add(trainingProgram);
                }
            }
        };
        uiHandler.post(r);
    }
}
