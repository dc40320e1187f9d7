/*
 * Drives one ad and one share the way the game would, printing each step and each result logged
 * for the game, for reading rather than asserting. Against a local AdServer it shows a skippable
 * ad, using an empty temporary video unless video.path is set. It counts the skip message down,
 * ends the video or taps Skip, closes any landing page and finally cancels a share screen.
 */
package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.VideoView;
import java.io.File;
import java.time.Duration;
import java.util.List;
import org.cocos2dx.libOctroVideoAds.R;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's part with both plug-ins and prints what the game gets:
 * mvn -q test -Dtest=ExampleGame [-Dvideo.path=FILE] [-Dad.skip.time=SECONDS] [-Ddevice=end|skip]
 */
@Config(instrumentedPackages = "org.cocos2dx.plugin")
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
	/**
	 * Index of the first log entry not yet printed, so report prints each entry once.
	 */
	private int seen;

	// prints the results that the game got since the last call
	private void report() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		// Only tags ending in Wrapper are printed, which are the AdsWrapper and ShareWrapper
		// result channels.
		for (; seen < logs.size(); seen++)
			if (logs.get(seen).tag.endsWith("Wrapper"))
				System.out.println("game got: " + logs.get(seen).msg);
	}

	@Test
	public void play() throws Exception {
		AdServer server = new AdServer(0);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PluginWrapper.init(game);
		OctroVideoAds ads = new OctroVideoAds(game);
		ShareVia shareVia = new ShareVia(game);

		File video = File.createTempFile("video", ".mp4");
		video.deleteOnExit();
		// Defaults to 3; the loop below prints the skip message once per simulated second, for
		// that many seconds.
		int skipTime = Integer.getInteger("ad.skip.time", 3);
		JSONObject videoJson = new JSONObject().put("is_ad_skippable", true).put("ad_skip_time", skipTime)
				.put("ad_reward_time", 30).put("landing_url", server.url("/landing")).put("notify_url", server.url("/notify"));
		ads.showAd(new JSONObject().put("Param1", videoJson.toString())
				.put("Param2", System.getProperty("video.path", video.getPath())).put("Param3", "player1"));
		// Waits for showAd's background work, such as the landing page download, before the player
		// is built.
		OctroVideoAdsTest.finishTasks();
		Intent started = shadowOf(game).getNextStartedActivity();
		// Null when showAd reported an error instead of starting the player, as it does for a
		// missing video file.
		if (started != null) {
			VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, started).setup().get();
			Button skipMessage = player.findViewById(R.id.skip_ad_message);
			for (int second = 0; second < skipTime; second++) {
				System.out.println("player shows: " + skipMessage.getText().toString().replace('\n', ' '));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
			if ("skip".equals(System.getProperty("device"))) {
				System.out.println("player: Skip tapped");
				player.findViewById(R.id.skip_ad).performClick();
			} else {
				System.out.println("player: video ended");
				shadowOf((VideoView) player.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
			}
			report();
			// Started only when the landing page downloaded; otherwise the result was already
			// reported.
			Intent landing = shadowOf(game).getNextStartedActivity();
			if (landing != null) {
				LandingVideoActivity page = Robolectric.buildActivity(LandingVideoActivity.class, landing).setup().get();
				System.out.println("landing page shows: "
						+ shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
				page.findViewById(R.id.close).performClick();
				// Runs the notify request that closing the page sends, so that notifyQueries below
				// includes it.
				OctroVideoAdsTest.finishTasks();
			}
		}
		report();
		System.out.println("ad server got notify requests: " + server.notifyQueries);
		server.stop();

		shareVia.share(new JSONObject().put("Param1", "Subject").put("Param2", "I won!").put("Param3", "/sdcard/score.png"));
		System.out.println("share screen: " + shadowOf(game).getNextStartedActivityForResult().intent.getCharSequenceExtra(Intent.EXTRA_TITLE));
		// Code 100 with a cancel is how ShareVia learns that the share screen closed.
		PluginWrapper.onActivityResult(100, Activity.RESULT_CANCELED, null);
		report();
	}
}
