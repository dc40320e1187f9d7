// Stand-in for the cocos2d-x plug-in framework's share result channel: logs what the game would get.
package org.cocos2dx.plugin;

import android.util.Log;

public class ShareWrapper {
	public static void onShareResult(InterfaceShare adapter, int code, String msg) {
		Log.i("ShareWrapper", adapter.getClass().getSimpleName() + " " + code + " " + msg);
	}
}
