package net.lantafen.android.heiasports.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.HeiaHeia;
import net.lantafen.android.heiasports.utilities.HeiaHttpClient;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * Runs the OAuth 1.0a sign-in with HeiaHeia for OAuthAccessTokenActivity, which binds to it: a
 * request token, the user's authorization in the activity's web view, then the access token,
 * stored in the preferences accessToken and tokenSecret. The network steps run off the main
 * thread and report to the listener, if one is set.
 */
public class OAuthService extends Service {

    private static final String TAG = "OAuthService";

    /**
     * The states getState reports: nothing done yet (or the last step failed), request token
     * being retrieved, waiting for the user's authorization, access token being retrieved, and
     * signed in.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_REQUEST_TOKEN = 1;
    public static final int STATE_AUTHORIZATION = 2;
    public static final int STATE_ACCESS_TOKEN = 3;
    public static final int STATE_DONE = 4;

    private final IBinder binder = new OAuthBinder();
    private OAuthConsumer consumer;
    private OAuthProvider provider;
    private OAuthListener listener;
    private int state;
    private String authorizationUrl;

    public class OAuthBinder extends Binder {
        public OAuthService getService() {
            return OAuthService.this;
        }
    }

    public interface OAuthListener {
        /**
         * @param authorizationUrl the page where the user authorizes the request token
         */
        void onRequestToken(String authorizationUrl);

        void onAccessToken();

        /**
         * The context messages are shown in.
         */
        Context getContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        consumer = new CommonsHttpOAuthConsumer(HeiaHeia.CONSUMER_KEY, HeiaHeia.CONSUMER_SECRET);
        provider = new CommonsHttpOAuthProvider(HeiaHeia.getRequestTokenEndpointUrl(),
                HeiaHeia.getAccessTokenEndpointUrl(), HeiaHeia.getAuthorizeWebsiteUrl(),
                new HeiaHttpClient());
        state = STATE_IDLE;
        authorizationUrl = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        listener = null;
        super.onDestroy();
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }

    public int getState() {
        return state;
    }

    public void removeListener() {
        listener = null;
    }

    public void setListener(OAuthListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing unless idle. On success the state is STATE_AUTHORIZATION and the listener gets
     * the authorization page.
     */
    public void retrieveRequestToken() {
        if (state == STATE_IDLE) {
            state = STATE_REQUEST_TOKEN;
            new RequestTokenTask().execute();
        }
    }

    /**
     * Does nothing unless waiting for the authorization. On success the tokens are stored, the
     * state is STATE_DONE and the listener is told.
     */
    public void retrieveAccessToken(String verifier) {
        if (state == STATE_AUTHORIZATION) {
            state = STATE_ACCESS_TOKEN;
            new AccessTokenTask().execute(verifier);
        }
    }

    /**
     * Back to idle, so the activity starts again when it next checks the state.
     */
    final void failed(Exception e) {
        Log.e(TAG, "Authorization failed.", e);
        state = STATE_IDLE;
        authorizationUrl = null;
        Context context = listener != null ? listener.getContext() : this;
        Toast.makeText(context, R.string.authorization_failed, Toast.LENGTH_LONG).show();
    }

    class RequestTokenTask extends AsyncTask<Void, Void, Exception> {
        private String url;

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                url = provider.retrieveRequestToken(consumer, HeiaHeia.CALLBACK_URL);
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            if (e != null) {
                failed(e);
            } else {
                authorizationUrl = url;
                state = STATE_AUTHORIZATION;
                if (listener != null) {
                    listener.onRequestToken(url);
                }
            }
        }
    }

    class AccessTokenTask extends AsyncTask<String, Void, Exception> {
        @Override
        protected Exception doInBackground(String... verifier) {
            try {
                provider.retrieveAccessToken(consumer, verifier[0]);
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            if (e != null) {
                failed(e);
            } else {
                // One commit, so Pages sees accessToken change with tokenSecret already there.
                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(OAuthService.this).edit();
                editor.putString("accessToken", consumer.getToken());
                editor.putString("tokenSecret", consumer.getTokenSecret());
                editor.commit();
                state = STATE_DONE;
                if (listener != null) {
                    listener.onAccessToken();
                }
            }
        }
    }
}
