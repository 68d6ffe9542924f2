package net.lantafen.android.heiasports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import net.lantafen.android.heiasports.services.BluetoothService;
import net.lantafen.android.heiasports.services.OAuthService;
import net.lantafen.android.heiasports.services.TrackerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays Android's part for the app's services under Robolectric, which only records them: binds
 * the bound services to one running instance each and runs the services the app starts and the
 * background tasks (AsyncTask) it begins. Robolectric's ResultReceiver runs onReceiveResult at
 * once in the sender's thread; Android posts it to the main looper: here the results a service
 * sends reach the app on the main looper one at a time, each handled before the next.
 */
public final class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final Map<Class<?>, Service> running = new HashMap<Class<?>, Service>();
    private final PausedExecutorService tasks = new PausedExecutorService();

    public AppHost() {
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // Android calls onServiceDisconnected only when a bound service dies, not on unbind.
        shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
        for (Class<? extends Service> bound : new Class[] { TrackerService.class, BluetoothService.class, OAuthService.class }) {
            Intent intent = new Intent(app, bound);
            Service service = service(bound);
            shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, bound), service.onBind(intent));
        }
    }

    public <T extends Service> T service(Class<T> type) {
        if (!running.containsKey(type)) {
            running.put(type, Robolectric.buildService(type).create().get());
        }
        return type.cast(running.get(type));
    }

    /** Runs the services and tasks started so far, and those they start, delivering their results. */
    @SuppressWarnings("unchecked")
    public void runServices() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null || tasks.runAll() > 0) {
            if (intent != null) {
                Class<? extends Service> type = serviceClass(intent);
                if (isBind(intent)) {
                    // Android runs onStartCommand only for startService.
                } else if (IntentService.class.isAssignableFrom(type)) {
                    Stepper results = new Stepper(intent, true);
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent().destroy();
                    results.deliverAll();
                } else {
                    service(type).onStartCommand(intent, 0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the next started IntentService on a worker thread, as Android does, holding it at each
     * result it sends until {@link Stepper#next} delivers that result and lets it go on.
     */
    @SuppressWarnings("unchecked")
    public Stepper runServiceStepwise() {
        final Intent intent = shadowApp.getNextStartedService();
        final Stepper stepper = new Stepper(intent, false);
        stepper.service = Robolectric.buildIntentService((Class<? extends IntentService>) serviceClass(intent), intent).create();
        stepper.worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(IntentService.class,
                stepper.service.get(), "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent)));
        stepper.worker.start();
        return stepper;
    }

    /**
     * Robolectric records each bindService as a start too, and the connection it bound with the
     * service's component once the bind is delivered. A recorded plain intent (the app binds with
     * no extras) is a bind while a bound connection to its service is not yet taken for one.
     */
    private static boolean isBind(Intent intent) {
        Map<ServiceConnection, Object> bound = ReflectionHelpers.getField(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "serviceConnectionDataForServiceConnection");
        if (intent.getExtras() != null) {
            return false;
        }
        for (Iterator<Object> i = bound.values().iterator(); i.hasNext();) {
            if (intent.getComponent().equals(ReflectionHelpers.getField(i.next(), "componentNameForBindService"))) {
                i.remove();
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The results a service sends, kept for the main looper; unless free, the service waits at each. */
    public static final class Stepper {
        private final BlockingQueue<Object[]> sent = new LinkedBlockingQueue<Object[]>();
        private final Semaphore go = new Semaphore(0);
        private volatile boolean free;
        private boolean held;
        IntentServiceController<? extends IntentService> service;
        Thread worker;

        /** Puts a stand-in for each result receiver of the service's intent. */
        Stepper(Intent intent, boolean free) {
            this.free = free;
            for (String key : intent.getExtras().keySet()) {
                if (intent.getExtras().get(key) instanceof ResultReceiver) {
                    final ResultReceiver target = (ResultReceiver) intent.getExtras().get(key);
                    intent.putExtra(key, new ResultReceiver(null) {
                        @Override
                        protected void onReceiveResult(int code, Bundle data) {
                            sent.add(new Object[] { target, code, data });
                            if (!Stepper.this.free) {
                                go.acquireUninterruptibly();
                            }
                        }
                    });
                }
            }
        }

        private static int deliver(Object[] result) {
            ((ResultReceiver) result[0]).send((Integer) result[1], (Bundle) result[2]);
            shadowOf(Looper.getMainLooper()).idle();
            return (Integer) result[1];
        }

        void deliverAll() {
            for (Object[] result; (result = sent.poll()) != null;) {
                deliver(result);
            }
        }

        /** Lets the service go on, delivers its next result and returns the result's code. */
        public int next() throws InterruptedException {
            release();
            Object[] result = sent.poll(30, TimeUnit.SECONDS);
            if (result == null) {
                throw new AssertionError("The service sent no result.");
            }
            held = true;
            return deliver(result);
        }

        /** Lets the service go on from its last result, as when it holds a lock the next step needs. */
        public void release() {
            if (held) {
                held = false;
                go.release();
            }
        }

        /** Lets the service run to its end, delivering what it sends. */
        public void finish() throws InterruptedException {
            free = true;
            go.release();
            worker.join(30000);
            service.destroy();
            deliverAll();
        }
    }
}
