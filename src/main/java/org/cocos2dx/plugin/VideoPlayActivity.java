/*
 * Plays a video ad, reports one outcome through OctroVideoAds.setResult and closes. onCreate
 * parses the ad data passed in the intent. A parse failure reports an error at once; otherwise
 * playVideo starts playback. For skippable ads, a countdown label is shown first, and when it ends
 * the skip button appears. Completion, a playback error, a skip click and a data error all go
 * through setVideoResult, which works out the watch time from videoStartWatchTime and finishes the
 * activity.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import org.cocos2dx.libOctroVideoAds.R;

public class VideoPlayActivity extends Activity {
	
	private VideoAdData videoAdData;
	private VideoView adView;
	private Button skipAdButton;
	private Button skipAdMessage;
	private long videoStartWatchTime = 0;
	private CountDownTimer skipTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.video);
	 init();
	 try{
		 // The start time is taken before parsing, so the error result below still carries a start
		 // time.
		 videoStartWatchTime = System.currentTimeMillis();
		 videoAdData = VideoAdData.getVideoAdDataFromJSON(getIntent().getStringExtra(VideoAdData.VIDEO_DATA));
	 }catch(Exception e) {
		 setVideoResult(VideoAdData.VIDEO_COMPLETED_ERROR, "Video Data error");
		 // Returning here keeps playVideo from running with no parsed ad data.
		 return;
	 }
	 playVideo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a running countdown from calling onFinish and showing the skip button
		// after the activity is destroyed.
		if(skipTimer != null)
			skipTimer.cancel();
	}

	/**
	 * Initializer
	 */
	private int skipTime;
	private final String skipAdText = "Skip Ad in";
	private void init() {
		skipTime = 0;
	}
	
	/**
	 * Play Video in Video View
	 */
	private void playVideo() {
		adView = findViewById(R.id.video_view);
		adOtherViewsToVideo(videoAdData);
		adView.setVideoURI(Uri.parse(videoAdData.getVideoPath()));
		adView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {
				setVideoResult(VideoAdData.VIDEO_COMPLETED_SUCCESS, "Success");
			}
		});
		adView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				setVideoResult(VideoAdData.VIDEO_COMPLETED_ERROR, "Video Play Error");
				// Returning true marks the error as handled, so the media player does not also
				// call the completion listener, and only one result is reported.
				return true;
			}
		});
		adView.start();
	}
	
	/**
	 * Shows a countdown for skippable ads, then the skip button.
	 * @param videoAdData
	 */
	private void adOtherViewsToVideo(final VideoAdData videoAdData) {
		if(videoAdData.getIsAdSkippable()) {
			skipAdMessage = findViewById(R.id.skip_ad_message);
			skipAdMessage.setVisibility(View.VISIBLE);
			skipTime = videoAdData.getAdSkipTime();
			skipAdMessage.setText(skipAdText + "\n" + skipTime);
			
			// Total length is the skip time in milliseconds, with one tick per second. For
			// example, a skip time of 5 gives 5000 ms; after that, onFinish hides the label and
			// shows the skip button.
			skipTimer = new CountDownTimer(videoAdData.getAdSkipTime() * 1000, 1000) {
			     public void onTick(long millisUntilFinished) {
			    	 // The label counts down from the starting value shown above, one step per
			    	 // tick.
			    	 skipTime = skipTime - 1;
				     skipAdMessage.setText(skipAdText + "\n" + skipTime);
			     }

			     public void onFinish() {
				     skipAdMessage.setVisibility(View.GONE);
				     adSkipButton();
			     }
			  }.start();
		}
	} 
	
	/**
	 * Ad Skipping
	 */
	private void adSkipButton() {
		skipAdButton = findViewById(R.id.skip_ad);
		skipAdButton.setVisibility(View.VISIBLE);
		skipAdButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVideoResult(VideoAdData.VIDEO_SKIPPED, "Ad Skipped");
			}
		});
	}
	
	/**
	 * Reports the playback outcome and closes the activity.
	 * @param code result code (1 success, 2 skipped, 3 error)
	 * @param message result description
	 */
	private void setVideoResult(int code, String message) {
		long videoEndTime = System.currentTimeMillis();
		// Integer division drops partial seconds, so 4999 ms reports 4.
		long videoWatchedTime = (videoEndTime-videoStartWatchTime)/1000;
		VideoViewCompleteResult videoViewCompleteResult = new VideoViewCompleteResult();
		videoViewCompleteResult.setMessage(message);
		videoViewCompleteResult.setVideoWatchStartTime(String.valueOf(videoStartWatchTime));
		videoViewCompleteResult.setVideoWatchEndTime(String.valueOf(videoEndTime));
		videoViewCompleteResult.setVideoAdData(videoAdData);
		videoViewCompleteResult.setVideoWatchedTime(String.valueOf(videoWatchedTime));
		OctroVideoAds.setResult(code, videoViewCompleteResult);
		// Finishing right after reporting ends playback and closes the screen with any timer that
		// is still running.
		finish();
	}
	
}
