/*
 * Shows a splash screen without a title bar and closes it after about five seconds. When online,
 * it also loads a page named by a string resource into a WebView. A background thread counts the
 * delay in 100 ms steps and then calls finish.
 */
package com.ralnezo.android.meteowidgetpro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.ralnezo.android.utils.Logger;
import com.ralnezo.android.utils.Utils;
import com.pellara.android.widget.chetempofa.R;

public class SplashActivity extends Activity {
	/**
	 * The delay in milliseconds: 5000 gives 50 sleeps of 100 ms each.
	 */
	private int splashTime = 5000;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		if (Utils.isOnLine()) {
			WebView webView = (WebView) findViewById(R.id.webView);
			webView.setBackgroundColor(getResources().getColor(R.color.black));
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setVisibility(View.VISIBLE);
	
			webView.setWebViewClient(new RemoteWebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Clears the cache after each load so the next launch fetches the page again.
					view.clearCache(true);
				}
			});
			webView.loadUrl(getString(R.string.app_updates));
		}

		new Thread() {
			@Override
			public void run() {
				try {
					int elapsedTime = 0;
					while (elapsedTime < splashTime) {
						sleep(100);
						elapsedTime = elapsedTime + 100;
					}
					finish();
				} catch (InterruptedException ex) {
					// An interrupt is logged and finish is skipped, so the splash stays open.
					Logger.error("", ex);
				}
			}
		}.start();
	}
}
