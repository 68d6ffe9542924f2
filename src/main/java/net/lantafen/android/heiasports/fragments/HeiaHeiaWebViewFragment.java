/*
 * Shows one web site inside a WebView that the fragment builds itself and returns as its whole
 * view. The site's address is loaded lazily: only when this fragment's page is the pager's initial
 * page, or later becomes the selected page through the activity's PageListener, and only while the
 * WebView has no URL yet. While its page is current, loading progress is forwarded to
 * MainActivity's progress bar. Navigation history is saved and restored through the WebView's own
 * state bundle. The page listener is registered in onCreateView and removed in onDestroyView.
 */
package net.lantafen.android.heiasports.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.MainActivity;
import net.lantafen.android.heiasports.activities.MainActivity.PageListener;
import net.lantafen.android.heiasports.content.Pages;
import net.lantafen.android.heiasports.utilities.Tools;

@SuppressLint("SetJavaScriptEnabled")
public class HeiaHeiaWebViewFragment extends SherlockFragment {

	@SuppressWarnings("unused")
	private static final String TAG = "HeiaHeiaWebViewFragment";
	
	/**
	 * Created in onCreateView and also used as the fragment's root view, so it is null before that
	 * call.
	 */
	private WebView webview;
	
	int pageId;
	
	/**
	 * Repeated selections of this page never reload it, because loadUrl does nothing once a URL is
	 * present.
	 */
	private PageListener pageListener = new PageListener() {
		@Override
		public void onPageSelected(int page) {
			if (page == pageId) {
				loadUrl();
				
			}
		}
	};
	
	/**
	 * Loads the configured address only when the WebView has no current URL. It is called on first
	 * creation and on page selection, and needs webview to exist, that is, onCreateView must have
	 * run.
	 */
	final void loadUrl() {
		final String url = webview.getUrl();
		
		if ((url == null) || (url.equals(""))) {	
			webview.loadUrl(getText(R.string.heiaheia_ulr).toString());
		}
	}
	
	/*
	 * Lifecycle methods
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be set before onCreateView registers pageListener, because both listeners compare
		// against it.
		pageId = getResources().getInteger(R.integer.page_heiaheia);
		
		// Without this, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.heiaheia, menu);
		Tools.setMenuTextColor(menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Make and configure WebView
		webview = new WebView(getActivity()) {

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// The WebView only receives key events while it has focus, which the touch
				// listener below secures. Back first steps through the page history, and only with
				// no history left does the key reach default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
					goBack();
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
		};

		// Make and configure web chrome client
		WebChromeClient wcc = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				final MainActivity activity = (MainActivity) getSherlockActivity();
				if (activity != null) {				
					final int page = activity.getCurrentPageId();
					if (page == pageId) {
						// newProgress runs from 0 to 100 and the activity's progress scale runs to
						// 10000 (Window.PROGRESS_END), so 45 becomes 4500. While another page is
						// current, the full value PROGRESS_END is set instead.
						activity.setSupportProgress(newProgress * 100);
					} else {
						activity.setSupportProgress(Window.PROGRESS_END);
					}
				}
		   }
		};
		webview.setWebChromeClient(wcc);

		// Set on touch listener to grab focus on WebView
		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					// If no focus, then request focus
					if (!v.hasFocus())
						v.requestFocus();
					break;
				default:
					break;
				}				
				// Returning false leaves the touch unconsumed, so the WebView still scrolls and
				// follows clicks.
				return false;
			}
		});
		
		// Together with overview mode and the wide viewport, the page starts zoomed out to fit the
		// screen width.
		webview.setInitialScale(1);
	    webview.getSettings().setLoadWithOverviewMode(true);
	    webview.getSettings().setUseWideViewPort(true);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSavePassword(false);
	    webview.getSettings().setSupportZoom(true);										
	    webview.getSettings().setBuiltInZoomControls(true);										

	    webview.setScrollbarFadingEnabled(true);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

	    // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
	    // to another app.
	    webview.setWebViewClient(new WebViewClient());

	    webview.setVisibility(View.VISIBLE);
		
		// Restore WebView state or load URL
		if (savedInstanceState != null) {
			if (webview != null) {
				webview.restoreState(savedInstanceState);
			}
		} else {
			final Pages pages = new Pages(getActivity());
			int pos = pages.getInitialPosition();
			if (pages.getPageId(pos) == pageId) {
				loadUrl();
			}
		}
		
		((MainActivity) getActivity()).addPageListener(pageListener);

		return webview;
	}

	@Override
	public void onDestroy() {
		// When onDestroyView's null check sees this, it skips removing the listener.
		pageListener = null;
		
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		if (pageListener != null)
			((MainActivity) getActivity()).removePageListener(pageListener);
		
		super.onDestroyView();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case R.id.menu_heiaheia_resfresh:
			// The item counts as handled even when there is no WebView to reload.
			if (webview != null)
				webview.reload();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
	    }
		
		return handled;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Save WebView state
		if ((webview != null) && (webview.getUrl() != null)) {
			webview.saveState(bundle);
		}
		
	    if (bundle.isEmpty()) {
	    	// Work around bug with empty state bundles
	    	bundle.putBoolean("bug:fix", true);
	    }
		
		super.onSaveInstanceState(bundle);
	}

}
