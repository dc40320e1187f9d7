// Stand-in for the cocos2d-x plug-in framework's ads interface: the methods the plug-in overrides.
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceAds {
	void configDeveloperInfo(Hashtable<String, String> devInfo);
	void showAds(Hashtable<String, String> info, int position);
	void closeAds(Hashtable<String, String> info);
	void queryPoints();
	void spendPoints(int points);
	void showRectangleAd();
	void hideRectangleAd();
	void showBannerAd();
	void hideBannerAd();
	void showAllAd();
	void hideAllAd();
	void closeAllAd();
	void setDebugMode(boolean bDebug);
	String getSDKVersion();
	String getPluginVersion();
}
