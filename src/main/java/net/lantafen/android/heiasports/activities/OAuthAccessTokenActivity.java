/*
 * Runs an OAuth authorization in a web view, while the flow's state lives in the bound
 * OAuthService. When the service connects and on each resume, a listener is set and checkState
 * acts on the service state: it asks for a request token, shows the authorization page, or
 * finishes. The web view client catches the localhost callback and passes oauth_verifier to the
 * service for an access token. onAccessToken then closes the activity. The listener is removed on
 * pause, so callbacks reach only a resumed activity, and the service is unbound on destroy.
 */
package net.lantafen.android.heiasports.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Window;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.services.OAuthService;

@SuppressLint("SetJavaScriptEnabled")
public class OAuthAccessTokenActivity extends SherlockActivity {

	private final String TAG = "OAuthAccessTokenActivity";
	
	/**
	 * Null until the service connects, and again after it disconnects or the activity is
	 * destroyed. Every use checks for null.
	 */
	OAuthService oAuthService;
	/**
	 * Null until a page must be shown; addWebView creates it once and later calls reuse it.
	 */
	WebView webview;

	private ServiceConnection oAuthConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			oAuthService = ((OAuthService.OAuthBinder) service).getService();
			oAuthService.setListener(oAuthListener);
			checkState();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			oAuthService.removeListener();
			oAuthService = null;
			Log.e(TAG, "OAuthService disconnected.");
		}
	};

	OAuthService.OAuthListener oAuthListener = new OAuthService.OAuthListener() {
		@Override
		public void onAccessToken() {
			finish();
		}

		@Override
		public void onRequestToken(String callbackUrl) {
			// Callbacks that arrive after the service is gone are ignored.
			if (oAuthService != null) {
				addWebView();
				// Hidden at the callback of an attempt that then failed.
				webview.setVisibility(View.VISIBLE);
				webview.loadUrl(callbackUrl);
			}
		}

		@Override
		public Context getContext() {
			return OAuthAccessTokenActivity.this;
		}
	};

	final void checkState() {
		if (oAuthService != null) {
			// States not listed here fall through the switch with no action.
			switch (oAuthService.getState()) {
			case OAuthService.STATE_IDLE:
				oAuthService.retrieveRequestToken();
				break;
			case OAuthService.STATE_AUTHORIZATION:
				// The authorization URL is loaded only when no web view exists yet, so a web view
				// restored from saved state keeps its page.
				if (webview == null) {
					addWebView();
					webview.loadUrl(oAuthService.getAuthorizationUrl());
				}
				break;
			case OAuthService.STATE_DONE:
				finish();
				break;
			}
		}
	}

	public void addWebView() {
		if (webview == null) {
			webview = new WebView(this) {
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					// Back first steps through the page history. Otherwise back stops the service
					// and normal back handling follows. Other keys go to the page.
					if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
						goBack();
						return true;
					}

					if (keyCode == KeyEvent.KEYCODE_BACK && oAuthService != null) {
						oAuthService.stopSelf();
					}

					return super.onKeyDown(keyCode, event);
				}
			};

			webview.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// WebView reports progress from 0 to 100, and the window progress bar runs
					// from 0 to 10000. For example, 50 becomes 5000, a half-full bar.
					setSupportProgress(progress * 100);
				}
			});
			webview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// The view takes focus on press and release so text fields in the page can
					// receive typing. Returning false lets the web view still handle the touch.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!view.hasFocus()) {
							view.requestFocus();
						}
						break;
					}
					return false;
				}
			});
			// Scale 1, together with overview mode and a wide viewport, makes the page open zoomed
			// out to fit the screen width.
			webview.setInitialScale(1);
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setUseWideViewPort(true);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSavePassword(false);
			webview.getSettings().setSupportZoom(true);
			webview.getSettings().setBuiltInZoomControls(true);
			webview.setScrollbarFadingEnabled(true);
			webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webview.setWebViewClient(new OAuthAccessTokenWebViewClient());

			webview.setVisibility(View.VISIBLE);
			// The web view replaces any layout as the whole content.
			setContentView(webview);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content is set, which addWebView does later with setContentView.
		requestWindowFeature(Window.FEATURE_PROGRESS);

		// Called when activity is first created
		bindService(
				new Intent(OAuthAccessTokenActivity.this, OAuthService.class),
				oAuthConnection, Context.BIND_AUTO_CREATE);

		// After recreation the web view is rebuilt from saved state before the service connects.
		// checkState then sees a web view and does not reload the authorization page.
		if (savedInstanceState != null) {
			addWebView();
			webview.restoreState(savedInstanceState);
		} else {
			webview = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Called when activity is terminating. The binding made in onCreate is given up even when
		// the service has not connected or has disconnected.
		unbindService(oAuthConnection);
		// Cleared so late listener callbacks and key handling find no service.
		oAuthService = null;

		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Called when activity pauses
		if (oAuthService != null) {
			oAuthService.removeListener();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		// Called when activity resumes
		if (oAuthService != null) {
			oAuthService.setListener(oAuthListener);
			checkState();
		}

		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved only when the web view exists; onCreate restores it when the bundle is not null.
		if (webview != null) {
			webview.saveState(outState);
		}

		super.onSaveInstanceState(outState);
	}

	class OAuthAccessTokenWebViewClient extends WebViewClient {

		private String extractParamFromUrl(String url, String param) {
			String result = "";
			int idx = url.indexOf(param);
			if (idx != -1) {
				int start = url.indexOf("=", idx) + 1;
				// start is 0 only when no "=" follows, because indexOf gives -1.
				if ((start > 0) && (start < url.length())) {
					int end = url.indexOf("&", start);
					result = url.substring(start, (end == -1) ? url.length()
							: end);
				}
			}
			return result;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The callback URL carries either oauth_token and oauth_verifier, or an error
			if (url.startsWith("http://localhost")) {
				// Loading stops so the localhost address is never fetched, and the view is hidden
				// while the service works with the result.
				view.stopLoading();
				view.setVisibility(View.INVISIBLE);

				if (url.indexOf("oauth_token=") != -1) {
					final String oauthVerifier = extractParamFromUrl(url,
							"oauth_verifier");
					if (oAuthService != null) {
						oAuthService.retrieveAccessToken(oauthVerifier);
					}
				} else if (url.indexOf("error=") != -1) {
					Log.e(TAG, "Callback URL error: " + url);

					if (oAuthService != null) {
						// An error callback stops the service and shows a failure message; the
						// activity stays open.
						oAuthService.stopSelf();
					}

					Toast.makeText(OAuthAccessTokenActivity.this,
							R.string.authorization_failed, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}
}
