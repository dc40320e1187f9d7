/*
 * Checks ShareVia against a package manager holding registered share activities, by default the
 * GMAIL and TWITTER packages. Tests read the chooser started for result, the single intents
 * started for one-app sharing, and the last ShareWrapper log line, which is the adapter class
 * name, a code and a message. One-app sharing runs through runOnMainThread, so a start with no
 * taker fails as it would on a device.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShareViaTest {
	/**
	 * Package names; install registers each one with a <package>.Share activity.
	 */
	private static final String GMAIL = "com.google.android.gm";
	private static final String TWITTER = "com.twitter.android";
	private Activity game;
	private ShareVia shareVia;

	@Before
	public void setUp() throws Exception {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		PluginWrapper.init(game);
		shareVia = new ShareVia(game);
		// The GMAIL package takes text/plain and message/rfc822 sends, the TWITTER package
		// text/plain only.
		install("Gmail", GMAIL, filter(Intent.ACTION_SEND, "text/plain"),
				filter(Intent.ACTION_SEND, "message/rfc822"));
		install("Twitter", TWITTER, filter(Intent.ACTION_SEND, "text/plain"));
	}

	private void install(String label, String packageName, IntentFilter... handles) {
		ComponentName activity = new ComponentName(packageName, packageName + ".Share");
		// Registers the activity under the label so that package manager queries report it, then
		// adds each filter.
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(activity).nonLocalizedLabel = label;
		for (IntentFilter filter : handles)
			shadowOf(game.getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	private static IntentFilter filter(String action, String type) throws Exception {
		IntentFilter filter = new IntentFilter(action, type);
		// Without the DEFAULT category, implicit intents such as SEND don't resolve to the
		// activity.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		return filter;
	}

	private static JSONObject params(String... values) throws Exception {
		JSONObject params = new JSONObject();
		// Values become Param1, Param2 and so on in argument order, which are the keys the plug-in
		// reads.
		for (int i = 0; i < values.length; i++)
			params.put("Param" + (i + 1), values[i]);
		return params;
	}

	// the share intents that the started chooser offers, by package
	private Map<String, Intent> offered() {
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		// Request code 100 is also the one that onActivityResult reports as the share screen
		// closing.
		assertEquals(100, started.requestCode);
		assertEquals("Share with", started.intent.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Map<String, Intent> apps = new HashMap<>();
		// EXTRA_INTENT holds one app's intent and EXTRA_INITIAL_INTENTS the rest; since the map is
		// keyed by package, a package offered twice keeps its last intent.
		Intent first = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		apps.put(first.getComponent().getPackageName(), first);
		Parcelable[] others = started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		for (Parcelable other : others)
			apps.put(((Intent) other).getComponent().getPackageName(), (Intent) other);
		return apps;
	}

	private static String lastResult() {
		List<ShadowLog.LogItem> results = ShadowLog.getLogsForTag("ShareWrapper");
		return results.isEmpty() ? null : results.get(results.size() - 1).msg;
	}

	// as the app would run it: an intent that no activity takes throws
	private Intent runOnMainThread(Runnable call) {
		// With activity checking on, starting an intent that nothing resolves throws, and the
		// plug-in reports its error code instead.
		shadowOf(game.getApplication()).checkActivities(true);
		call.run();
		// Runs whatever the call posted to the main looper, such as through
		// PluginWrapper.runOnMainThread.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		return started == null ? null : started.intent;
	}

	@Test
	public void shareOffersEveryAppTheMessageAndImage() throws Exception {
		shareVia.share(params("Subject", "Message", "/sdcard/pic.png"));
		Map<String, Intent> apps = offered();
		// Only the two installed packages, though GMAIL registered two filters.
		assertEquals(2, apps.size());
		Intent mail = apps.get(GMAIL);
		assertEquals("Message", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.parse("file:////sdcard/pic.png"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(GMAIL + ".Share", mail.getComponent().getClassName());
		assertEquals("Message", apps.get(TWITTER).getStringExtra(Intent.EXTRA_TEXT));
		// The subject goes to the GMAIL intent but not to the TWITTER one.
		assertNull(apps.get(TWITTER).getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void shortMessageGoesToTwitterOnly() throws Exception {
		// Param3 is the short text for TWITTER, Param4 the image.
		shareVia.shareWithShortMessage(params("Subject", "Long message", "Short", "/sdcard/pic.png"));
		Map<String, Intent> apps = offered();
		assertEquals("Short", apps.get(TWITTER).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Long message", apps.get(GMAIL).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void applicationListOffersOnlyTheNamedApps() throws Exception {
		install("WhatsApp", "com.whatsapp", filter(Intent.ACTION_SEND, "text/plain"));
		// The names differ from the labels in spaces and case, yet both apps are offered and the
		// GMAIL package isn't.
		shareVia.shareWithApplicationList(params("Twitter , whatsapp", "Subject", "Message", ""));
		assertEquals(java.util.Set.of(TWITTER, "com.whatsapp"), offered().keySet());
	}

	@Test
	public void textOnlyAppsGetNoImage() throws Exception {
		shareVia.fillOnlyTextSharingApps("Twitter");
		shareVia.share(params("Subject", "Message", "/sdcard/pic.png"));
		Map<String, Intent> apps = offered();
		assertNull(apps.get(TWITTER).getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("text/plain", apps.get(TWITTER).getType());
		assertEquals("image/*", apps.get(GMAIL).getType());
	}

	@Test
	public void twitterGetsTheMessageOrAnError() throws Exception {
		// Without the composer activity installed, the start fails and code 7 is reported.
		assertNull(runOnMainThread(() -> shareVia.shareViaTwitter("Hi")));
		assertEquals("ShareVia 7 Twitter error", lastResult());
		ComponentName composer = new ComponentName(TWITTER, "com.twitter.android.composer.ComposerActivity");
		// Registers that exact composer component, which the share then starts directly.
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(composer);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(composer, filter(Intent.ACTION_SEND, "text/plain"));
		Intent started = runOnMainThread(() -> shareVia.shareViaTwitter("Hi"));
		assertEquals(composer, started.getComponent());
		assertEquals("Hi", started.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void whatsAppGetsTheMessageOrAnError() throws Exception {
		assertNull(runOnMainThread(() -> shareVia.shareViaWhatsApp("Hi")));
		assertEquals("ShareVia 5 WhatsApp error", lastResult());
		install("WhatsApp", "com.whatsapp", filter(Intent.ACTION_SEND, "text/plain"));
		Intent started = runOnMainThread(() -> shareVia.shareViaWhatsApp("Hi"));
		// The intent names only the com.whatsapp package, not a component.
		assertEquals("com.whatsapp", started.getPackage());
		assertEquals("Hi", started.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void mailGoesToAMailAppOrGivesAnError() throws Exception {
		// Param1 is the recipient, Param2 the subject, Param3 the message.
		JSONObject mail = params("a@b.c", "Subject", "Message");
		assertNull(runOnMainThread(() -> shareVia.shareViaMail(mail)));
		assertEquals("ShareVia 6 Your device can't send mail. Please configure mail.", lastResult());
		// Mail needs an app taking SENDTO with a mailto: URI, and none is installed before this.
		IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
		mailto.addDataScheme("mailto");
		mailto.addCategory(Intent.CATEGORY_DEFAULT);
		install("Gmail", GMAIL, mailto);
		Intent started = runOnMainThread(() -> shareVia.shareViaMail(mail));
		assertEquals(Uri.parse("mailto:"), started.getData());
		assertEquals("a@b.c", started.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Subject", started.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void closedShareScreenIsReported() {
		// Request code 1 reports nothing; 100 with a cancel reports Share Closed with code 4.
		PluginWrapper.onActivityResult(1, Activity.RESULT_OK, null);
		assertNull(lastResult());
		PluginWrapper.onActivityResult(100, Activity.RESULT_CANCELED, null);
		assertEquals("ShareVia 4 Share Closed", lastResult());
	}
}
