/*
 * Holds the outcome of one video view and turns it into a JSON string and back: a message, watch
 * start and end times kept as strings, the watched time as a long, and the ad's VideoAdData. The
 * ad data travels as its own JSON string inside this one. When parsing, missing or unreadable
 * fields of this object keep their defaults.
 */
package org.cocos2dx.plugin;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoViewCompleteResult {
	static final String MESSAGE = "message";
	static final String VIDEO_WATCH_TIME = "videoWatchTime";
	static final String VIDEO_WATCH_START_TIME = "videoWatchStartTime";
	static final String VIDEO_WATCH_END_TIME = "videoWatchEndTime";
	static final String VIDEO_AD_DATA = "videoAdData";

	private String message = "";
	private String videoWatchStartTime = "";
	private String videoWatchEndTime = "";
	private long videoWatchedTime = 0;
	private VideoAdData videoAdData = new VideoAdData();

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setVideoWatchStartTime(String videoWatchStartTime) {
		this.videoWatchStartTime = videoWatchStartTime;
	}

	public void setVideoWatchEndTime(String videoWatchEndTime) {
		this.videoWatchEndTime = videoWatchEndTime;
	}

	/**
	 * A string that Long.parseLong rejects, such as the empty text optString gives for a missing
	 * key, leaves the previous value, which is 0 on a new object.
	 */
	public void setVideoWatchedTime(String videoWatchedTime) {
		try {
			this.videoWatchedTime = Long.parseLong(videoWatchedTime);
		} catch (Exception e)
		{	}
	}

	public long getVideoWatchedTime() {
		return videoWatchedTime;
	}

	public void setVideoAdData(VideoAdData videoAdData) {
		this.videoAdData = videoAdData;
	}

	public VideoAdData getVideoAdData() {
		return videoAdData;
	}

	public String getJsonString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(MESSAGE, message);
			// Written as a number; the reader takes it back with optString and parses it.
			jsonObject.put(VIDEO_WATCH_TIME, videoWatchedTime);
			jsonObject.put(VIDEO_WATCH_START_TIME, videoWatchStartTime);
			jsonObject.put(VIDEO_WATCH_END_TIME, videoWatchEndTime);
			// Nested as a string, not as a JSON object, which is why the reader uses getString for
			// this key.
			jsonObject.put(VIDEO_AD_DATA, videoAdData.getJsonString());
		} catch (JSONException e) {	}

		return jsonObject.toString();
	}

	public static VideoViewCompleteResult getVideoViewCompleteResultFromJSONString(String jsonString) {
		VideoViewCompleteResult result = new VideoViewCompleteResult();
		try {
			// Input that isn't JSON throws here, and the result keeps all its defaults.
			JSONObject jsonObject = new JSONObject(jsonString);
			result.setMessage(jsonObject.optString(MESSAGE));
			result.setVideoWatchedTime(jsonObject.optString(VIDEO_WATCH_TIME));
			result.setVideoWatchStartTime(jsonObject.optString(VIDEO_WATCH_START_TIME));
			result.setVideoWatchEndTime(jsonObject.optString(VIDEO_WATCH_END_TIME));
			if (jsonObject.has(VIDEO_AD_DATA))
				result.setVideoAdData(VideoAdData.getVideoAdDataFromJSON(jsonObject.getString(VIDEO_AD_DATA)));
		} catch (JSONException e) {	}

		return result;
	}
}
