package org.cocos2dx.plugin;

import android.net.Uri;
import android.os.AsyncTask;

import com.octro.videoAdInterfaces.ServerNotifiedCallback;

import java.net.HttpURLConnection;
import java.net.URL;

// Sends the video result to the notify server: params is "<encoded notify URL>?<query>"
public class NotifyServerAsyncTask extends AsyncTask<String, Void, Boolean> {

	private ServerNotifiedCallback serverNotifiedCallback;

	public NotifyServerAsyncTask(ServerNotifiedCallback serverNotifiedCallback) {
		this.serverNotifiedCallback = serverNotifiedCallback;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		int split = params[0].indexOf('?');
		try {
			URL url = new URL(Uri.decode(params[0].substring(0, split)) + params[0].substring(split));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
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
