/*
 * Handles the JavaScript dialogs and geolocation prompts of the web view that CusWebView sets up.
 * Alerts become long toasts instead of dialogs. Prompts, confirms, progress and custom views keep
 * the platform's default handling. Geolocation is answered at once, allowed or refused by the
 * origin's prefix, and the answer is not retained.
 */
package com.obreria.h5player.xwalk;

import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.obreria.h5player.App;

final class AlertChromeClient extends WebChromeClient {

	@Override
	public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	@Override
	public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		// Only the player's own pages (the program's files and the local server) get the location.
		callback.invoke(origin, origin.startsWith("file:") || origin.startsWith("http://127.0.0.1:"), false);
		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		Toast.makeText(App.getInstance().getApplicationContext(), message, Toast.LENGTH_LONG).show();
		// Cancelling settles the page's alert call, and returning true tells the WebView the alert
		// was handled, so it shows no dialog of its own.
		result.cancel();
		return true;
	}

	@Override
	public final void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
	}
	
}
