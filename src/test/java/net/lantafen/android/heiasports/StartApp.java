/*
 * Launches the app the way the launcher does and reports what its first screen shows. A
 * HeiaHeiaServer is started and its base URL is placed in the heiaheia.server system property
 * before any activity exists. The activity is then built from the package's launch intent and
 * host.runServices() is called. After that, the pager's tab titles and the action bar title are
 * printed, and the window's decor view is drawn into a PNG file. The server is stopped in the
 * finally block, even if any step before it throws.
 */
package net.lantafen.android.heiasports;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;

import net.lantafen.heiaheia.stub.HeiaHeiaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher would, with the web-service stand-in running and the service
 * address pointed at it; prints what the first screen shows and saves a screenshot to
 * target/first-screen.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HeiaHeiaServer server = new HeiaHeiaServer(0).start();
        // The property is set before the activity is built, so the launch already sees the server
        // address.
        System.setProperty("heiaheia.server", server.getBaseUrl());
        try {
            AppHost host = new AppHost();
            // This is the intent the package manager resolves as the package's launcher entry, not
            // an intent naming the activity class.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = Robolectric.buildActivity(HeiaSportsActivity.class, launch).setup().get();
            host.runServices();
            ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            System.out.println("Web service stand-in: " + server.getBaseUrl());
            System.out.println("Action bar: " + ((SherlockFragmentActivity) activity).getSupportActionBar().getTitle());
            StringBuilder tabs = new StringBuilder();
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                // The current page is wrapped in brackets and every other page in spaces. For
                // example, three pages A, B and C with B current print " A [B] C ".
                tabs.append(i == pager.getCurrentItem() ? "[" : " ").append(pager.getAdapter().getPageTitle(i))
                        .append(i == pager.getCurrentItem() ? "]" : " ");
            }
            System.out.println("Tabs: " + tabs);
            System.out.println("Current page: " + pager.getAdapter().getPageTitle(pager.getCurrentItem()));
            View root = activity.getWindow().getDecorView();
            // createBitmap rejects a zero width or height, so this step needs the decor view to
            // have been laid out by setup().
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/first-screen.png");
            // try-with-resources closes the stream even if compress throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
