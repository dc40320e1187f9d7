/*
 * Receives NotifyServerAsyncTask's outcome: true only when the server answered 200.
 */
package com.octro.videoAdInterfaces;

public interface ServerNotifiedCallback {
	void serverNotifyResult(boolean isSuccess);
}
