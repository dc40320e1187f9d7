/*
 * Passes JSON ad requests from the game to a video player activity and reports each outcome back
 * through AdsWrapper. showAd adds the local video path to the ad JSON and starts VideoPlayActivity
 * with it. It then starts a landing page download, whose callback writes the page into
 * videoAdData. The static setResult methods work through mAdapter, the most recently constructed
 * instance, so one must exist before any result arrives. They turn a result code into a report, a
 * landing page or a server notification. A failed notification is kept in shared preferences and
 * resent by the next constructor.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.octro.DeviceHelper.Helper;
import com.octro.videoAdInterfaces.ServerNotifiedCallback;
import com.octro.videoAdInterfaces.WebViewDataCallback;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class OctroVideoAds implements InterfaceAds {

	/**
	 * Set by every constructor call; static setResult and the download callback reach the current
	 * ad state only through it.
	 */
	private static OctroVideoAds mAdapter = null;
	private Context mContext;
	/**
	 * Starts with defaults and is replaced on each successful showAd; setResult reads reward time,
	 * landing URL, web view data and notify URL from it.
	 */
	private VideoAdData videoAdData;
	private String userId;
	/* Key value constants */
	private static final String PREFS_NAME = "OCTROVIDEOADS";
	private static final String PREV_RESPONSE_KEY = "previous_response";

	/**
	 * The context is later cast to Activity in showAd, so it must be one for an ad to start. A
	 * result left pending by a failed notification is resent here, before any new ad.
	 */
	public OctroVideoAds(Context context)
	{
		this.mContext = context;
		mAdapter = this;
		this.videoAdData = new VideoAdData();

		/* Notify Video result for previous video */
		notifyPrevVideoResult();
	}
	
	public void loadAdFromUnitId(String unitId) {
		
	};

	public void showAdFromUnitId(JSONObject params) {
		
	}

	public void showAd(JSONObject params) {
		// Param1 is the ad JSON, Param2 the local video file path and Param3 the user id. A
		// missing key stops reading at that key, so the values after it are not read.
		String video_json_data = null;
		String video_path = null;
		try {
			video_json_data = params.getString("Param1");
			video_path = params.getString("Param2");
			userId = params.getString("Param3");
		} catch (JSONException e) { }

		// Null when Param1 is not valid JSON, which sends the request down the error path.
		String jsonString = getVideoDataJsonString(video_json_data, video_path);

		if(jsonString != null && mContext != null && isFileExist(video_path)) {
			videoAdData = VideoAdData.getVideoAdDataFromJSON(jsonString);

			//Invoke Video Activity
			Intent intent = new Intent();
			intent.setClass(mContext, VideoPlayActivity.class);
			intent.putExtra(VideoAdData.VIDEO_DATA,jsonString);
			((Activity) mContext).startActivity(intent);

			// Started after the activity, so the landing page downloads while the video plays. An
			// absent landing_url parses to an empty string, and then no download starts.
			getWebViewData(VideoAdData.getVideoAdDataFromJSON(video_json_data).getLandingUrl());

		}
		else {
			String errorMessage;
			// A missing file takes precedence: if the file is absent and the JSON is also bad, the
			// message is the file one.
			if(!isFileExist(video_path))
				errorMessage = "File not exist";
			else
				errorMessage = "VideoData or Context is null";
			VideoViewCompleteResult videoViewCompleteResult = new VideoViewCompleteResult();
			videoViewCompleteResult.setMessage(errorMessage);
			setResult(VideoAdData.VIDEO_COMPLETED_ERROR,videoViewCompleteResult);
		}
	}

	//Method to load Landing page data
	private void getWebViewData(String landingUrl) {
		if(!landingUrl.isEmpty()) {
			GetWebViewData getWebViewData = new GetWebViewData(mContext);
			getWebViewData.setWebViewDataCallback(new WebViewDataCallback() {
				@Override
				public void onDownloadSuccess(String webviewData) {
					// Writes through mAdapter, so the page lands on whichever videoAdData is
					// current when the download finishes.
					mAdapter.videoAdData.setWebViewData(webviewData);
				}

				@Override
				public void onDownloadFailure(String message) {

				}
			});
			getWebViewData.execute(landingUrl);
		}
	}

	//Start activity for Landing page
	private void showLandingPage(String videoResultData) {
		if(!videoAdData.getWebViewData().isEmpty()) {
			Intent intent = new Intent();
			intent.setClass(mContext, LandingVideoActivity.class);
			intent.putExtra(VideoAdData.WEB_VIEW_DATA, videoAdData.getWebViewData());
			intent.putExtra(VideoAdData.LANDING_URL_VIDEO_RESULT_DATA, videoResultData);
			mContext.startActivity(intent);
		}
	}

	private boolean isFileExist(String name) {
		File file = new File(name);
		return file.exists();
	}

	@Override
	public void queryPoints() {
		
	}

	@Override
	public void spendPoints(int points) {
		
	}

	@Override
	public void showRectangleAd(){
		
	}
	
	@Override
	public void hideRectangleAd(){
		
	}

	@Override
	public void showBannerAd() {
		
	}
	
	@Override
	public void hideBannerAd(){
		
	}

	@Override
	public void showAllAd() {
		
	}
	
	@Override
	public void hideAllAd(){
		
	}
	
	@Override
	public void closeAllAd(){
		
	}

	@Override
	public void showAds(final Hashtable<String, String> info, final int position) {
	}

	@Override
	public void closeAds(final Hashtable<String, String> info){
		
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> devInfo) {
	}


	@Override
	public String getPluginVersion() {
		return null;
	}


	@Override
	public String getSDKVersion() {
		return null;
	}
	
	@Override
	public void setDebugMode(boolean bDebug) {
	}

	// Get the video data json string with the VideoPath added
	private String getVideoDataJsonString(String videoJsonData, String videoPath) {
		// Example: Param1 {"notify_url":""} with Param2 /v.mp4 yields a JSON string holding both
		// notify_url and video_path.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(videoJsonData);
			jsonObject.put(VideoAdData.VIDEO_PATH, videoPath);
		} catch (JSONException e) {	}

		return (jsonObject != null) ?jsonObject.toString(): null;
	}

	static void setResult(int requestCode, VideoViewCompleteResult videoViewCompleteResult) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("message", videoViewCompleteResult.getMessage());
			jsonObject.put("videoWatchTime", videoViewCompleteResult.getVideoWatchedTime());
		} catch (JSONException e) { }

		final String videoResultData = jsonObject.toString();
		// Watching beyond the reward time counts as a completed video
		if (requestCode != VideoAdData.LANDING_PAGE_DISMISSED && mAdapter.isAdRewardTimeCompleted(videoViewCompleteResult.getVideoWatchedTime(), mAdapter.videoAdData.getAdRewardTime()))
			requestCode = VideoAdData.VIDEO_COMPLETED_SUCCESS;

		switch (requestCode) {
			case VideoAdData.LANDING_PAGE_DISMISSED:
				AdsWrapper.onAdsResult(mAdapter, 2, videoResultData);
				if(!mAdapter.videoAdData.getNotifyUrl().isEmpty())
					mAdapter.notifyServer(videoViewCompleteResult);
				break;

			case VideoAdData.VIDEO_COMPLETED_SUCCESS:
				// This needs both a landing URL and a downloaded page. When the page is shown,
				// this branch reports nothing itself and passes the result data to the landing
				// activity instead.
				if(!mAdapter.videoAdData.getLandingUrl().isEmpty() && !mAdapter.videoAdData.getWebViewData().isEmpty())
					mAdapter.showLandingPage(videoResultData);
				else {
					AdsWrapper.onAdsResult(mAdapter, 2, videoResultData);
					if(!mAdapter.videoAdData.getNotifyUrl().isEmpty())
						mAdapter.notifyServer(videoViewCompleteResult);
				}
				break;

			// Skips and errors are only reported; neither notifies the server.
			case VideoAdData.VIDEO_SKIPPED:
				AdsWrapper.onAdsResult(mAdapter, 10, videoResultData);
				break;

			case VideoAdData.VIDEO_COMPLETED_ERROR:
				AdsWrapper.onAdsResult(mAdapter, 6, videoResultData);
				break;
		}
	}

	/**
	 * Attaches the current ad data so notifyServer can read the notify URL from the result.
	 */
	static void setResult(int requestCode, String response) {
		VideoViewCompleteResult videoViewCompleteResult = VideoViewCompleteResult.getVideoViewCompleteResultFromJSONString(response);
		videoViewCompleteResult.setVideoAdData(mAdapter.videoAdData);
		setResult(requestCode, videoViewCompleteResult);
	}

	private void notifyPrevVideoResult() {
		String response = getStoredResponse();
		// An empty string, the stored default, means nothing is pending.
		if(!response.isEmpty()) {
			notifyServer(VideoViewCompleteResult.getVideoViewCompleteResultFromJSONString(response));
		}
	}

	//Notify server about Video result
	private void notifyServer(VideoViewCompleteResult videoViewCompleteResult) {

		final String notifyParams = getNotifyServerParams(videoViewCompleteResult);

		NotifyServerAsyncTask notifyServerAsyncTask = new NotifyServerAsyncTask(new ServerNotifiedCallback() {

			@Override
			public void serverNotifyResult(boolean isSuccess) {
				// On failure the result JSON is kept for a retry at the next construction; on
				// success the key is emptied. Only one pending result is kept, so a newer failure
				// overwrites an older one.
				if(!isSuccess)
					storeResponse(videoViewCompleteResult.getJsonString());
				else
					storeResponse("");
			}
		});
		notifyServerAsyncTask.execute(notifyParams);
	}

	//Get Parameters for Notify URL
	private String getNotifyServerParams(VideoViewCompleteResult videoViewCompleteResult) {
		// The URL takes the shape <notify URL>?notifyData=<encoded result
		// JSON>&package_name=<encoded package>. Then &signature= is added, holding the MD5 of
		// everything before it, base URL included.
		String params = String.format(
						"%s?notifyData=%s&package_name=%s",
						videoViewCompleteResult.getVideoAdData().getNotifyUrl(),
						Uri.encode(videoViewCompleteResult.getJsonString()),
						Uri.encode(Helper.getApplicationPackageName(mContext))
						);
		params = String.format("%s&signature=%s",params, Helper.calculateMD5Hash(params));

		return params;
	}

	//Store Video result to Shared Preference
	private void storeResponse(String response) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(PREV_RESPONSE_KEY, response);
		editor.commit();
	}

	//Get stored video result from shared preference
	private String getStoredResponse() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREV_RESPONSE_KEY, "");
	}

	private boolean isAdRewardTimeCompleted(long timeWatched, long rewardTime) {
		return (timeWatched > rewardTime);
	}
}
