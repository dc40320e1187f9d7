// Stand-in for the cocos2d-x plug-in framework's wrapper: keeps the game's context and listeners,
// runs work on the main thread and hands the game activity's results to the listeners.
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PluginWrapper {
	private static Context sContext;
	private static final List<PluginListener> sListeners = new ArrayList<>();

	public static void init(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		return sContext;
	}

	public static void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void addListener(PluginListener listener) {
		sListeners.add(listener);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (PluginListener listener : sListeners)
			listener.onActivityResult(requestCode, resultCode, data);
	}
}
