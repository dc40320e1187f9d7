/*
 * Checks OctroVideoAds from the game's side against a local AdServer. It covers starting the
 * player or reporting bad input, play errors, the skip countdown, reward time choosing code 2 over
 * 10, the landing page, the signed notify request, and resending a result the server never got.
 * Activities are built from the intents the game activity started. Results are read from the
 * AdsWrapper log as the adapter class name, a code and JSON. Time moves only when the main looper
 * is idled.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;
import com.octro.DeviceHelper.Helper;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.cocos2dx.libOctroVideoAds.R;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

// instrumented so that the player's watch time follows the test's clock
@Config(instrumentedPackages = "org.cocos2dx.plugin")
@RunWith(RobolectricTestRunner.class)
public class OctroVideoAdsTest {
	/**
	 * A new server on a free port for each test; tearDown stops it.
	 */
	private AdServer server;
	private Activity game;
	/**
	 * An empty temporary file serves as the video; the first test shows that showAd rejects a path
	 * that doesn't exist.
	 */
	private File video;
	private OctroVideoAds ads;

	@Before
	public void setUp() throws Exception {
		server = new AdServer(0);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		video = File.createTempFile("video", ".mp4");
		video.deleteOnExit();
		ads = new OctroVideoAds(game);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private JSONObject params(String videoJson, String path) throws Exception {
		return new JSONObject().put("Param1", videoJson).put("Param2", path).put("Param3", "user1");
	}

	// showAd as the game calls it; gives the VideoPlayActivity that it starts
	private ActivityController<VideoPlayActivity> showAd(String videoJson) throws Exception {
		ads.showAd(params(videoJson, video.getPath()));
		// The controller is returned unbuilt, so each test decides how far to run the lifecycle;
		// the skip test stops at create.
		return Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(game).getNextStartedActivity());
	}

	private static void complete(VideoPlayActivity player) {
		// Calls the completion listener the player registered on its VideoView, as when the video
		// reaches its end.
		shadowOf((VideoView) player.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
	}

	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	// waits for the background tasks started so far, then runs their results on the main thread
	static void finishTasks() throws Exception {
		// AsyncTask's serial executor runs tasks one at a time in order, so this no-op finishes
		// only after every task queued before it. Idling the looper then delivers their
		// onPostExecute calls on the main thread.
		FutureTask<Void> task = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(task);
		task.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<ShadowLog.LogItem> results() {
		return ShadowLog.getLogsForTag("AdsWrapper");
	}

	private static void assertResult(String expected) {
		// Only the prefix of the newest AdsWrapper line is checked, so fields after the expected
		// text need not match.
		String last = results().get(results().size() - 1).msg;
		assertTrue(last, last.startsWith(expected));
	}

	private static String query(String query, String name) {
		return Uri.parse("http://host/?" + query).getQueryParameter(name);
	}

	@Test
	public void showAdStartsThePlayerOrReportsTheMistake() throws Exception {
		ads.showAd(params("{}", video.getPath()));
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(video.getPath(), new JSONObject(started.getStringExtra(VideoAdData.VIDEO_DATA)).getString("video_path"));

		// A missing file and ad JSON that doesn't parse each give code 6 and start nothing.
		ads.showAd(params("{}", video.getPath() + ".missing"));
		assertResult("OctroVideoAds 6 {\"message\":\"File not exist\"");
		ads.showAd(params("not json", video.getPath()));
		assertResult("OctroVideoAds 6 {\"message\":\"VideoData or Context is null\"");
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void playErrorAndUnreadableVideoDataAreErrors() throws Exception {
		VideoPlayActivity player = showAd("{}").setup().get();
		assertEquals(video.getPath(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
		// handled, so the player doesn't report a completion as well
		assertTrue(shadowOf((VideoView) player.findViewById(R.id.video_view)).getOnErrorListener().onError(null, 1, 0));
		assertResult("OctroVideoAds 6 {\"message\":\"Video Play Error\"");
		assertTrue(player.isFinishing());

		// An intent without the video data extra gives a data error at creation.
		Robolectric.buildActivity(VideoPlayActivity.class, new Intent(game, VideoPlayActivity.class)).setup();
		assertResult("OctroVideoAds 6 {\"message\":\"Video Data error\"");
	}

	@Test
	public void skippableAdCountsDownThenSkips() throws Exception {
		VideoPlayActivity player = showAd("{\"is_ad_skippable\":true,\"ad_skip_time\":3}").create().get();
		Button message = player.findViewById(R.id.skip_ad_message);
		Button skip = player.findViewById(R.id.skip_ad);
		assertEquals("Skip Ad in\n3", message.getText().toString());
		// At 2 of 3 seconds the skip button is still hidden; at 3 the message hides and the button
		// appears.
		idleFor(2);
		assertEquals(View.GONE, skip.getVisibility());
		idleFor(1);
		assertEquals(View.GONE, message.getVisibility());
		assertEquals(View.VISIBLE, skip.getVisibility());
		skip.performClick();
		assertResult("OctroVideoAds 10 {\"message\":\"Ad Skipped\"");
	}

	@Test
	public void resultAfterRewardTimeCountsAsCompleted() throws Exception {
		// ad_reward_time 2 decides the code. Watching 2 seconds and then skipping gives 10, while
		// watching 3 seconds gives 2, both with the message Ad Skipped.
		VideoPlayActivity player = showAd("{\"is_ad_skippable\":true,\"ad_skip_time\":1,\"ad_reward_time\":2}").setup().get();
		idleFor(2);
		player.findViewById(R.id.skip_ad).performClick();
		assertResult("OctroVideoAds 10 {\"message\":\"Ad Skipped\",\"videoWatchTime\":2}");
		player = showAd("{\"is_ad_skippable\":true,\"ad_skip_time\":1,\"ad_reward_time\":2}").setup().get();
		idleFor(3);
		player.findViewById(R.id.skip_ad).performClick();
		assertResult("OctroVideoAds 2 {\"message\":\"Ad Skipped\",\"videoWatchTime\":3}");
	}

	@Test
	public void completedVideoIsASuccessAndTheServerIsTold() throws Exception {
		// With no reward time or landing URL, completion gives code 2 at once, with 0 seconds
		// watched since no time passed.
		complete(showAd("{\"notify_url\":\"" + server.url("/notify") + "\"}").setup().get());
		assertResult("OctroVideoAds 2 {\"message\":\"Success\",\"videoWatchTime\":0}");
		finishTasks();
		assertEquals(1, server.notifyQueries.size());
	}

	@Test
	public void landingPageShowsAfterTheVideoAndClosesOnce() throws Exception {
		VideoPlayActivity player = showAd("{\"landing_url\":\"" + server.url("/landing") + "\",\"notify_url\":\""
				+ server.url("/notify") + "\",\"ad_reward_time\":1}").setup().get();
		// Lets the landing page download that showAd started finish before the video ends.
		finishTasks();
		idleFor(2);
		complete(player);
		// With a landing page downloaded, completion reports nothing yet and starts the page
		// instead.
		assertTrue(results().isEmpty());
		LandingVideoActivity page = Robolectric.buildActivity(LandingVideoActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		assertEquals(AdServer.LANDING_PAGE,
				shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
		page.findViewById(R.id.close).performClick();
		finishTasks();
		// Closing the page gives the one result; 2 seconds watched beats ad_reward_time 1, so the
		// code is 2.
		assertEquals(1, results().size());
		assertResult("OctroVideoAds 2 {\"message\":\"Success\",\"videoWatchTime\":2}");
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(page.isFinishing());
		assertEquals(1, server.notifyQueries.size());

		// a page that could not be downloaded is skipped, and the result still reported
		player = showAd("{\"landing_url\":\"" + server.url("/missing") + "\"}").setup().get();
		// AdServer doesn't serve /missing, so this download fails and completion reports at once
		// without a page.
		finishTasks();
		complete(player);
		assertEquals(2, results().size());
		assertResult("OctroVideoAds 2 {\"message\":\"Success\"");
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void notifyRequestIsSigned() throws Exception {
		complete(showAd("{\"notify_url\":\"" + server.url("/notify") + "\"}").setup().get());
		finishTasks();
		String query = server.notifyQueries.get(0);
		// The signature is the last parameter: the MD5 of the notify URL, a '?' and the query
		// before it.
		int signature = query.indexOf("&signature=");
		String rest = server.url("/notify") + "?" + query.substring(0, signature);
		assertEquals(Helper.calculateMD5Hash(rest), query.substring(signature + "&signature=".length()));
		assertEquals(game.getPackageName(), query(query, "package_name"));
		// notifyData holds this result's JSON, and its nested ad data keeps the notify URL.
		VideoViewCompleteResult sent = VideoViewCompleteResult.getVideoViewCompleteResultFromJSONString(query(query, "notifyData"));
		assertEquals("Success", sent.getMessage());
		assertEquals(server.url("/notify"), sent.getVideoAdData().getNotifyUrl());
	}

	@Test
	public void resultNotTakenIsSentAgainOnTheNextStart() throws Exception {
		String notifyUrl = server.url("/notify");
		// With the server stopped, the notify request fails, so the result is kept in preferences.
		server.stop();
		complete(showAd("{\"notify_url\":\"" + notifyUrl + "\"}").setup().get());
		finishTasks();
		SharedPreferences prefs = game.getSharedPreferences("OCTROVIDEOADS", 0);
		String kept = prefs.getString("previous_response", "");
		assertEquals("Success", VideoViewCompleteResult.getVideoViewCompleteResultFromJSONString(kept).getMessage());

		// Uses the same port as the stored notify URL, so the resend reaches this server.
		server = new AdServer(Uri.parse(notifyUrl).getPort());
		// Constructing OctroVideoAds resends the kept result, and the key is emptied once the
		// result is sent.
		new OctroVideoAds(game);
		finishTasks();
		assertEquals(kept, query(server.notifyQueries.get(0), "notifyData"));
		assertEquals("", prefs.getString("previous_response", ""));
	}
}
