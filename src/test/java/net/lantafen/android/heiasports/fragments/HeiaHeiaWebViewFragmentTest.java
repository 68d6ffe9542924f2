package net.lantafen.android.heiasports.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.lantafen.android.heiasports.AppHost;
import net.lantafen.android.heiasports.HeiaSportsActivity;
import net.lantafen.android.heiasports.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HeiaHeia web page on the main screen: refresh and back through its history. */
@RunWith(RobolectricTestRunner.class)
public class HeiaHeiaWebViewFragmentTest {

    @Test
    public void theFirstPageLoadsRefreshesAndGoesBackThroughItsHistory() {
        // Signed in, with the web page chosen as the first page: it loads as the screen opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("accessToken", "t").putString("tokenSecret", "s").putString("initialPage", "0").commit();
        new AppHost();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HeiaSportsActivity activity = Robolectric.buildActivity(HeiaSportsActivity.class, launch).setup().get();
        WebView web = (WebView) ((ViewGroup) activity.getSupportFragmentManager()
                .findFragmentByTag("MovableFragmentStatePagerAdapter.id.0").getView()).getChildAt(0);
        String home = activity.getString(R.string.heiaheia_ulr);
        assertEquals(home, web.getUrl());
        // The start page and a link followed on it, as the WebView records them in its history.
        shadowOf(web).pushEntryToHistory(home);
        shadowOf(web).pushEntryToHistory(home + "users/1");

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_heiaheia_resfresh));
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Back reaches the focused page's onKeyDown. The stand-in WebView lays out at 0 x 0, never
        // takes focus and passes no keys on, so the key is handed to the page's handler directly.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(home, web.getUrl());
        assertFalse(web.onKeyDown(KeyEvent.KEYCODE_BACK, back)); // no history left: the screen handles Back
    }
}
