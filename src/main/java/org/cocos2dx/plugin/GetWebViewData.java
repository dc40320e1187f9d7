/*
 * Reads the whole body at the first URL passed to execute on a background thread, decoding it as
 * UTF-8. On the main thread it then hands the callback either that text or the caught exception's
 * string. setWebViewDataCallback must be called before execute, since onPostExecute calls the
 * callback without a null check.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.os.AsyncTask;

import com.octro.videoAdInterfaces.WebViewDataCallback;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// Downloads the landing page in the background and hands its text to the callback
public class GetWebViewData extends AsyncTask<String, Void, String> {

	private Context mContext;
	private WebViewDataCallback webViewDataCallback;
	private String errorMessage;

	public GetWebViewData(Context context) {
		this.mContext = context;
	}

	public void setWebViewDataCallback(WebViewDataCallback webViewDataCallback) {
		this.webViewDataCallback = webViewDataCallback;
	}

	@Override
	protected String doInBackground(String... urls) {
		try (InputStream in = new URL(urls[0]).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Saved here for onPostExecute, because the null return carries no reason.
			errorMessage = String.valueOf(e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String webviewData) {
		if (webviewData != null)
			webViewDataCallback.onDownloadSuccess(webviewData);
		else
			webViewDataCallback.onDownloadFailure(errorMessage);
	}
}
