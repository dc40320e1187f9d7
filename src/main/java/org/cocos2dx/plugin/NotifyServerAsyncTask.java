/*
 * Requests params[0] on a background thread and, on the main thread, hands the callback true only
 * when the response code is 200. A malformed URL, an unreachable server or any other exception
 * gives false.
 */
package org.cocos2dx.plugin;

import android.os.AsyncTask;

import com.octro.videoAdInterfaces.ServerNotifiedCallback;

import java.net.HttpURLConnection;
import java.net.URL;

// Sends the video result to the notify server: params is "<notify URL>?<query>"
public class NotifyServerAsyncTask extends AsyncTask<String, Void, Boolean> {

	private ServerNotifiedCallback serverNotifiedCallback;

	public NotifyServerAsyncTask(ServerNotifiedCallback serverNotifiedCallback) {
		this.serverNotifiedCallback = serverNotifiedCallback;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			URL url = new URL(params[0]);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				// Any other status, even another 2xx, is reported as false.
				return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean isSuccess) {
		serverNotifiedCallback.serverNotifyResult(isSuccess);
	}
}
