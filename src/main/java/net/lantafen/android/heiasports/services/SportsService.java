package net.lantafen.android.heiasports.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.lantafen.android.heiasports.content.HeiaHeia;
import net.lantafen.android.heiasports.content.Sport;
import net.lantafen.android.heiasports.content.Sports;
import net.lantafen.android.heiasports.utilities.HeiaHttpClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads the sport list, each sport's parameters and its icon from HeiaHeia the first time
 * sports are asked for, stores them in the sports and sport_parameters tables and the icons in
 * internal files, and answers from the database after that. Results go to the caller's
 * SportsResponder.
 */
public class SportsService extends IntentService {

    public static final String EXTRA_RESULT_RECEIVER = "net.lantafen.android.heiasports.SportsService.EXTRA_RESULT_RECEIVER";
    public static final String EXTRA_ACTION = "net.lantafen.android.heiasports.SportsService.ACTION";

    public static final int ACTION_GET_SPORTS = 1;
    public static final int ACTION_SIGN_OUT = 3;
    public static final int ACTION_CLEAR_SPORTS = 4;

    /**
     * The codes SportsResponder handles: the sport lists, download progress (PROGRESS out of
     * PROGRESS_MAX, or none when the download starts), failure (OAUTH_FAILED) and pause.
     */
    public static final int RESULT_SPORTS = 1;
    public static final int RESULT_PROGRESS = 2;
    public static final int RESULT_FAILED = 3;
    public static final int RESULT_PAUSED = 4;

    private static final String TAG = "SportsService";

    /**
     * Set once every sport and icon is stored; Sports.clear removes it.
     */
    private static final String PREF_SPORTS_DOWNLOADED = "sportsDownloaded";

    /**
     * Guards paused and cancelled, which the download thread waits on.
     */
    private static final Object lock = new Object();
    private static boolean paused = false;
    private static boolean cancelled = false;

    public SportsService() {
        super("SportsService");
    }

    public static void cancelDownload() {
        synchronized (lock) {
            cancelled = true;
            lock.notifyAll();
        }
    }

    public static void clearSportsDownloaded(final SharedPreferences prefs) {
        prefs.edit().remove(PREF_SPORTS_DOWNLOADED).commit();
    }

    /**
     * The download stops before its next sport and reports RESULT_PAUSED.
     */
    public static void pauseDownload() {
        synchronized (lock) {
            paused = true;
        }
    }

    public static void resumeDownload() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey(EXTRA_ACTION)) {
            Log.e(TAG, "You did not pass proper extras with the Intent.");
            return;
        }
        extras.setClassLoader(getClassLoader());
        ResultReceiver receiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Sports sports = new Sports(this);
        try {
            switch (extras.getInt(EXTRA_ACTION)) {
                case ACTION_GET_SPORTS:
                    // A failed download has already told the receiver; a cancelled one answers
                    // with the sports stored so far.
                    if (prefs.getBoolean(PREF_SPORTS_DOWNLOADED, false)
                            || download(sports, prefs, receiver)) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("RESULT_SPORT_LIST", new ArrayList(sports.getAll()));
                        bundle.putParcelableArrayList("RESULT_RECENT_SPORT_LIST", new ArrayList(sports.getRecent()));
                        send(receiver, RESULT_SPORTS, bundle);
                    }
                    break;
                case ACTION_SIGN_OUT:
                    // Recent sports come from the signed-out user's training log.
                    sports.clearLogged();
                    break;
                case ACTION_CLEAR_SPORTS:
                    sports.clear();
                    break;
                default:
                    Log.e(TAG, "Unknown action " + extras.getInt(EXTRA_ACTION) + ".");
            }
        } finally {
            sports.release();
        }
    }

    /**
     * @return false if the download failed (RESULT_FAILED sent), true when it is done or cancelled
     */
    private boolean download(Sports sports, SharedPreferences prefs, ResultReceiver receiver) {
        synchronized (lock) {
            paused = false;
            cancelled = false;
        }
        send(receiver, RESULT_PROGRESS, new Bundle());
        HeiaHeia heiaHeia = new HeiaHeia(prefs.getString("accessToken", ""),
                prefs.getString("tokenSecret", ""));
        try {
            List list = heiaHeia.getSports();
            // Leftovers of an earlier, cancelled download go first.
            sports.clear();
            for (int i = 0; i < list.size(); i++) {
                if (!waitWhilePaused(receiver)) {
                    return true;
                }
                Sport listed = (Sport) list.get(i);
                Sport sport = heiaHeia.getSport(listed.getId());
                if (sport.getName().equals("")) {
                    sport.setName(listed.getName());
                }
                downloadIcon(sport);
                sports.add(sport);
                Bundle bundle = new Bundle();
                bundle.putInt("PROGRESS", i + 1);
                bundle.putInt("PROGRESS_MAX", list.size());
                send(receiver, RESULT_PROGRESS, bundle);
            }
            prefs.edit().putBoolean(PREF_SPORTS_DOWNLOADED, true).commit();
            return true;
        } catch (HeiaHeia.HeiaHeiaException e) {
            Log.e(TAG, "Cannot download sports.", e);
            Bundle bundle = new Bundle();
            bundle.putBoolean("OAUTH_FAILED", e.isOAuthFailed());
            send(receiver, RESULT_FAILED, bundle);
            return false;
        }
    }

    /**
     * Saves the icon into the internal file named by Sport.getIconName. An icon the service does
     * not have is left out, and the lists show the default icon.
     */
    private void downloadIcon(Sport sport) throws HeiaHeia.HeiaHeiaException {
        if (sport.getIconURL().equals("")) {
            return;
        }
        try {
            HttpResponse response = new HeiaHttpClient().execute(new HttpGet(sport.getIconURL()));
            HttpEntity entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200 || entity == null) {
                Log.e(TAG, "Cannot get icon " + sport.getIconURL() + ": HTTP " + statusCode);
                return;
            }
            InputStream in = entity.getContent();
            FileOutputStream out = openFileOutput(sport.getIconName(), Context.MODE_PRIVATE);
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            throw new HeiaHeia.HeiaHeiaException(e);
        }
    }

    private static void send(ResultReceiver receiver, int resultCode, Bundle bundle) {
        if (receiver != null) {
            receiver.send(resultCode, bundle);
        }
    }

    /**
     * Blocks while paused, after telling the receiver once.
     *
     * @return false if the download was cancelled
     */
    private static boolean waitWhilePaused(ResultReceiver receiver) {
        synchronized (lock) {
            if (paused && !cancelled) {
                send(receiver, RESULT_PAUSED, new Bundle());
                while (paused && !cancelled) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        cancelled = true;
                    }
                }
            }
            return !cancelled;
        }
    }
}
