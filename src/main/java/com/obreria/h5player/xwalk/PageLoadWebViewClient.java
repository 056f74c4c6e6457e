/*
 * Keeps every link inside the player's web view and ignores load errors.
 */
package com.obreria.h5player.xwalk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageLoadWebViewClient extends WebViewClient {

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (null != url && url.toLowerCase().startsWith("file:///")) {
			return false;
		} else {
			view.loadUrl(url);
		}
		return true;
	}

	@Override
	public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public final void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		//errors are ignored
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
}
