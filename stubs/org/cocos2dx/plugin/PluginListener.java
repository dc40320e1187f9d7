// Stand-in for the cocos2d-x plug-in framework's listener of the game activity's events.
package org.cocos2dx.plugin;

import android.content.Intent;

public interface PluginListener {
	void onResume();
	void onPause();
	void onDestroy();
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
