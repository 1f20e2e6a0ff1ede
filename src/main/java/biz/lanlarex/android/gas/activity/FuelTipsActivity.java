/*
 * Shows fuel economy tips in an embedded WebView under a toolbar with an up arrow. The back key
 * steps back through the page history before leaving the activity, and TipsWebClient keeps every
 * clicked link inside the same WebView.
 */
package biz.lanlarex.android.gas.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import biz.lanlarex.android.gas.R;
import biz.lanlarex.android.gas.util.ThemeHelper;

/**
 * Displays gas mileage tips web site.
 * 
 */
public class FuelTipsActivity extends AppCompatActivity {
	private WebView webView = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		ThemeHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tips);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
		}
		webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("http://fueleconomy.gov/m/tips.shtml");
		webView.setWebViewClient(new TipsWebClient());
		Toast.makeText(this, getString(R.string.FUELTIPS_BROWSER_MESSAGE), Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled;
		// Back stays inside the WebView only while it has history; otherwise the default handling
		// closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the up arrow, closes the activity.
		finish();
		return true;
	}

	private final class TipsWebClient extends WebViewClient {
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps clicked links in this WebView
			// instead of handing them to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
