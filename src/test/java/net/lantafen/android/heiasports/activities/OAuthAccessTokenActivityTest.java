/*
 * Tests sign-in through OAuthAccessTokenActivity, reached from the main screen's sign-in button,
 * with HeiaHeiaServer answering the OAuth requests. openSignIn() clicks the button, builds the
 * sign-in activity from the intent that click recorded, and runs the services so the request token
 * arrives and the authorize page loads. redirect() reads the Location that a page answers with,
 * without following it. browse() hands a URL to the web view client as a starting page load, so a
 * callback URL can be fed in by hand. The tests check stored preferences, toasts and whether the
 * sign-in screen finishes.
 */
package net.lantafen.android.heiasports.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;

import net.lantafen.android.heiasports.AppHost;
import net.lantafen.android.heiasports.HeiaSportsActivity;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.Sports;
import net.lantafen.android.heiasports.services.OAuthService;
import net.lantafen.heiaheia.stub.HeiaHeiaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OAuthAccessTokenActivityTest {

    private HeiaHeiaServer server;
    private AppHost host;
    /**
     * These are the default preferences where accessToken and tokenSecret are stored. The tests
     * read them to see whether a sign-in stored anything.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = new HeiaHeiaServer(0).start();
        System.setProperty("heiaheia.server", server.getBaseUrl());
        // Created before any activity is built.
        host = new AppHost();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Presses the sign-in page's button on the main screen and lets the request token come. */
    private ActivityController<OAuthAccessTokenActivity> openSignIn(HeiaSportsActivity main) {
        main.findViewById(R.id.button_launch_oauth).performClick();
        // performClick() only records the started intent. The sign-in activity is built from that
        // intent by hand.
        ActivityController<OAuthAccessTokenActivity> signIn = Robolectric.buildActivity(OAuthAccessTokenActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        host.runServices();
        return signIn;
    }

    /** Where the page last loaded into the web view sends the browser (its Location). */
    private static String redirect(WebView web) throws Exception {
        return redirect(shadowOf(web).getLastLoadedUrl());
    }

    private static String redirect(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 3xx answer's own Location header can be read.
        // getHeaderField() sends the request and returns null if no Location is present.
        c.setInstanceFollowRedirects(false);
        try {
            return c.getHeaderField("Location");
        } finally {
            c.disconnect();
        }
    }

    /** The web view starts loading url, as when a page redirects to it. */
    private static void browse(WebView web, String url) {
        // Only onPageStarted() is called, with a null favicon. Nothing is fetched, so the sign-in
        // screen reacts to the URL alone.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
    }

    @Test
    public void signInFromTheSignInPage() throws Exception {
        ActivityController<HeiaSportsActivity> main = Robolectric.buildActivity(HeiaSportsActivity.class).setup();
        OAuthAccessTokenActivity signIn = openSignIn(main.get()).get();
        // Typing into the page's form leaves the sign-in running.
        signIn.webview.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertFalse(shadowOf(host.service(OAuthService.class)).isStoppedBySelf());

        // The authorize page redirects to the callback URL carrying the verifier. Starting that
        // URL in the web view, then running the services, completes the sign-in.
        browse(signIn.webview, redirect(signIn.webview));
        host.runServices();

        assertTrue(signIn.isFinishing());
        // Back on the main screen the log pages replace the sign-in page, and the sports come
        // with the stored tokens.
        main.pause().resume();
        host.runServices();
        assertNull(main.get().findViewById(R.id.button_launch_oauth));
        Sports sports = new Sports(main.get());
        // Sports are read back through a separate Sports instance, which is then released.
        assertEquals(5, sports.getAll().size());
        sports.release();
    }

    @Test
    public void refusedSignInIsReportedAndCanBeTriedAgain() throws Exception {
        ActivityController<OAuthAccessTokenActivity> signIn = openSignIn(Robolectric.buildActivity(HeiaSportsActivity.class).setup().get());
        WebView web = signIn.get().webview;
        // Kept so the test can later check that trying again loads a different authorize URL.
        String authorize = shadowOf(web).getLastLoadedUrl();

        // The access token is refused for a wrong verifier.
        browse(web, redirect(web).replaceAll("oauth_verifier=\\w+", "oauth_verifier=wrong"));
        host.runServices();
        assertEquals(signIn.get().getString(R.string.authorization_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("accessToken"));
        assertFalse(signIn.get().isFinishing());

        // The authorize page turns away an unknown request token.
        ShadowToast.reset();
        // This failure is reported without host.runServices(), so the toast comes straight from
        // the page start.
        browse(web, redirect(server.getBaseUrl() + "/oauth/authorize?oauth_token=unknown"));
        assertEquals(signIn.get().getString(R.string.authorization_failed), ShadowToast.getTextOfLatestToast());

        // Back on the page, the sign-in starts over with a new request token and succeeds.
        signIn.pause().resume();
        host.runServices();
        // Resuming fetched a new request token, so a different authorize URL has been loaded.
        assertNotEquals(authorize, shadowOf(web).getLastLoadedUrl());
        browse(web, redirect(web));
        host.runServices();
        assertTrue(signIn.get().isFinishing());
        assertTrue(prefs.contains("tokenSecret"));
    }

    @Test
    public void signInPageTurnedWhileAuthorizingCarriesOn() throws Exception {
        ActivityController<OAuthAccessTokenActivity> signIn = openSignIn(Robolectric.buildActivity(HeiaSportsActivity.class).setup().get());
        // Captured from the first instance's authorize page before the screen is recreated.
        String callback = redirect(signIn.get().webview);

        signIn.recreate();
        host.runServices();
        // The first instance's callback goes to the recreated activity's web view. Success shows
        // that the request token carried over the recreation.
        browse(signIn.get().webview, callback);
        host.runServices();

        assertTrue(signIn.get().isFinishing());
        assertTrue(prefs.contains("accessToken"));
    }
}
