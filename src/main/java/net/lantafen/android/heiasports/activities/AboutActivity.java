/*
 * Shows the about screen: one text line filled with the app name and installed version, and a web
 * view that renders a bundled HTML license page with the Google Play Services license text put
 * into it. onCreate does all of the work once. The action bar's up button only closes the screen.
 */
package net.lantafen.android.heiasports.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import net.lantafen.android.heiasports.R;

public class AboutActivity extends SherlockActivity {

	private static final String TAG = "AboutActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Volume keys change media volume, not ringer volume, while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.about);

		TextView about = (TextView) findViewById(R.id.text_view_about);
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// about_message takes two format arguments, the app name and then the version name.
			about.setText(getString(R.string.about_message, getText(R.string.app_name),
					packageInfo.versionName));
		} catch (NameNotFoundException e) {
			Log.e(TAG, "Cannot find package.", e);
			// If the package lookup fails, an empty version is passed so the message still
			// formats.
			about.setText(getString(R.string.about_message, getText(R.string.app_name), ""));
		}

		WebView webView = (WebView) findViewById(R.id.web_view_about);
		// try-with-resources closes the raw resource even when reading or loading throws.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(getResources()
				.openRawResource(R.raw.licenses), "UTF-8"))) {
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings, so a newline is added back after each line.
				builder.append(line).append("\n");
			}

			// A null result is treated as Play Services being absent and is replaced with a fixed
			// notice.
			String gls = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this);
			if (gls == null) {
				gls = "Google Play Services not installed.";
			}

			// replace swaps every {google_play_services} placeholder in the page for the license
			// text. With a null base URL the page has no origin of its own.
			webView.loadDataWithBaseURL(null, builder.toString().replace("{google_play_services}",
					gls), "text/html", "UTF-8", null);
		} catch (Exception e) {
			Log.e(TAG, "Cannot read licences.");
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
