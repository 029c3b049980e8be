/*
 * Fills the screen with a WebView on the authorize page and checks each navigation for the
 * redirect address. When the redirect carries a code, the activity starts the token exchange and
 * finishes with RESULT_OK. Without a code it finishes with RESULT_CANCELED.
 */
package com.gardelia.instagram;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardelia.service.ServiceHelper;

/**
 * Shows Instagram's authorize page. The redirect carries either a code, handed to RestService for
 * the token exchange, or an error.
 */
public class InstragramLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Pages of the login flow load in the WebView itself. Only the redirect is
				// intercepted, and returning true stops the WebView from requesting it.
				if (!url.startsWith(InstagramUtils.REDIRECT_URI)) {
					return false;
				}
				String code = Uri.parse(url).getQueryParameter("code");
				if (code != null) {
					ServiceHelper.requestForAccessToken(InstragramLoginActivity.this, code);
					setResult(RESULT_OK);
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
				return true;
			}
		});
		webView.loadUrl(InstagramUtils.makeAuthorizeUrl());
	}
}
