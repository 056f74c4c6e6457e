/*
 * Configures a WebView as soon as it is inflated. It turns on JavaScript, DOM and database
 * storage, file access and autoplay, and keeps geolocation data in a private app directory. It
 * installs this package's chrome, page-load and download handlers and can draw itself into a
 * bitmap. destroy is overridden empty, so calls to it leave the view running.
 */
package com.obreria.h5player.xwalk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obreria.h5player.ScreenCapturable;

public class CusWebView extends WebView implements ScreenCapturable {

	public CusWebView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		WebSettings settings = this.getSettings();
		String databasePath = this.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setLoadWithOverviewMode(true);
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(true);
		// Pages from file URLs may read other file URLs but are not given access to every other
		// origin.
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath(databasePath);
		settings.setAllowContentAccess(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
		settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		this.setWebChromeClient(new AlertChromeClient());
		this.setWebViewClient(new PageLoadWebViewClient());
		this.setDownloadListener(new EmptyDownloadListener());
	}

	@Override
	public final void destroy() {
		//do nothing
	}

	@Override
	public final Bitmap screenshot() {
		measure(-1, -1);
		// The view must already be laid out: the bitmap takes its current width and height, and
		// createBitmap rejects a size of zero.
		Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		this.draw(canvas);
		return bitmap;
	}

}
