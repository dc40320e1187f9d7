/*
 * Loads the HTML text from the WEB_VIEW_DATA extra into the web view. When the close button or
 * Back is pressed, it reports LANDING_PAGE_DISMISSED with the intent's video result string to
 * OctroVideoAds, then finishes.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import org.cocos2dx.libOctroVideoAds.R;

// Shows the downloaded landing page; closing it hands the video result back to OctroVideoAds
public class LandingVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landing);
		WebView webView = findViewById(R.id.web_view);
		// No base URL is given, so the extra's text is shown as it is rather than fetched.
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra(VideoAdData.WEB_VIEW_DATA), "text/html", "UTF-8", null);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
	}

	@Override
	public void onBackPressed() {
		close();
	}

	private void close() {
		OctroVideoAds.setResult(VideoAdData.LANDING_PAGE_DISMISSED,
				getIntent().getStringExtra(VideoAdData.LANDING_URL_VIDEO_RESULT_DATA));
		finish();
	}
}
