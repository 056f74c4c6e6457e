/*
 * Ignores every download the web view starts, so download links have no effect.
 */
package com.obreria.h5player.xwalk;

import android.webkit.DownloadListener;

final class EmptyDownloadListener implements DownloadListener {

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		//downloads are ignored
	}

}
