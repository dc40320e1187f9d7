/*
 * Receives GetWebViewData's outcome: the page text, or the caught exception's string.
 */
package com.octro.videoAdInterfaces;

public interface WebViewDataCallback {
	void onDownloadSuccess(String webviewData);

	void onDownloadFailure(String message);
}
