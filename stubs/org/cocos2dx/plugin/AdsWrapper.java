// Stand-in for the cocos2d-x plug-in framework's ads result channel: logs what the game would get.
package org.cocos2dx.plugin;

import android.util.Log;

public class AdsWrapper {
	public static void onAdsResult(InterfaceAds adapter, int code, String msg) {
		Log.i("AdsWrapper", adapter.getClass().getSimpleName() + " " + code + " " + msg);
	}
}
