package net.lantafen.android.heiasports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import net.lantafen.android.heiasports.services.BluetoothService;
import net.lantafen.android.heiasports.services.OAuthService;
import net.lantafen.android.heiasports.services.TrackerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Plays Android's part for the app's services under Robolectric, which only records them: binds
 * the bound services to one running instance each and runs the services the app starts.
 */
public final class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final Map<Class<?>, Service> running = new HashMap<Class<?>, Service>();

    public AppHost() {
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

    /** Runs the services started so far, and those they start, delivering their results. */
    @SuppressWarnings("unchecked")
    public void runServices() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                if (type == BluetoothService.class && intent.getExtras() == null) {
                    // Robolectric records each bindService as a start too; the app starts
                    // BluetoothService only with extras, so this is a bind.
                } else if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent().destroy();
                } else {
                    service(type).onStartCommand(intent, 0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
