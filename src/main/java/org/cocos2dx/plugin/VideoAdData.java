/*
 * Holds the settings of one video ad and converts them to and from JSON under the key constants,
 * which the ad bridge also uses as intent extra keys. Strings default to empty, skippable to false
 * and both times to 3600. getVideoAdDataFromJSON sets only the keys that are present, so missing
 * ones keep those defaults. The four int constants are the result codes passed to setResult.
 */
package org.cocos2dx.plugin;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdData {
    static final String VIDEO_URL = "video_url";
    static final String VIDEO_PATH = "video_path";
    static final String VIDEO_DATA = "video_data";
    static final String LANDING_URL_VIDEO_RESULT_DATA = "video_result_data";
    static final String LANDING_URL = "landing_url";
    static final String NOTIFY_URL = "notify_url";
    static final String WEB_VIEW_DATA = "webview_data";
    static final String IS_AD_SKIPPABLE = "is_ad_skippable";
    static final String AD_SKIP_TIME = "ad_skip_time";
    static final String AD_REWARD_TIME = "ad_reward_time";

    public static final int VIDEO_COMPLETED_SUCCESS = 1;
    public static final int VIDEO_SKIPPED = 2;
    public static final int VIDEO_COMPLETED_ERROR = 3;
    public static final int LANDING_PAGE_DISMISSED = 4;

    private String videoUrl;
    private String videoPath;
    private String landingUrl;
    /**
     * Holds downloaded landing page content. getJsonString does not write it and the JSON parser
     * does not read it, so it does not survive a JSON round trip.
     */
    private String webViewData;
    private String notifyUrl;
    private boolean isAdSkippable;
    private int adSkipTime;
    private int adRewardTime;

    public VideoAdData() {
        videoUrl = "";
        videoPath = "";
        landingUrl = "";
        webViewData = "";
        notifyUrl = "";
        isAdSkippable = false;
        // These are also the values kept when the JSON omits these keys or holds non-integers for
        // them.
        adSkipTime = 3600;
        adRewardTime = 3600;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setWebViewData(String webViewData) {
        this.webViewData = webViewData;
    }

    public String getWebViewData() {
        return webViewData;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getNotifyUrl() {
        return this.notifyUrl;
    }

    public void setIsAdSkippable(boolean isAdSkippable) {
        this.isAdSkippable = isAdSkippable;
    }

    public boolean getIsAdSkippable() {
        return isAdSkippable;
    }

    /**
     * Unparseable input keeps the previous value: "15" gives 15, while "abc" or "15.5" leaves a
     * fresh object at 3600.
     */
    public void setAdSkipTime(String adSkipTime) {
        try {
            this.adSkipTime = Integer.parseInt(adSkipTime);
        } catch (Exception e)
        {   }
    }

    public int getAdSkipTime() {
        return adSkipTime;
    }

    /**
     * Same rule as the skip time; the ad bridge's reward check requires the watched time to be
     * strictly greater than this.
     */
    public void setAdRewardTime(String adRewardTime) {
        try {
            this.adRewardTime = Integer.parseInt(adRewardTime);
        } catch (Exception e)
        {   }
    }

    public int getAdRewardTime() {
        return adRewardTime;
    }

    /**
     * Times are written as JSON numbers, which the parser reads back through getString and an
     * integer parse.
     */
    public String getJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(VIDEO_URL,videoUrl);
            jsonObject.put(VIDEO_PATH,videoPath);
            jsonObject.put(LANDING_URL,landingUrl);
            jsonObject.put(NOTIFY_URL,notifyUrl);
            jsonObject.put(IS_AD_SKIPPABLE,isAdSkippable);
            jsonObject.put(AD_SKIP_TIME,adSkipTime);
            jsonObject.put(AD_REWARD_TIME,adRewardTime);
        } catch (JSONException e) {    }

        return jsonObject.toString();
    }

    /**
     * Never returns null: invalid JSON gives a default object. Keys are read in order, so a JSON
     * error partway, such as a number for is_ad_skippable, keeps the fields set before it and
     * leaves later ones at their defaults.
     */
    public static VideoAdData getVideoAdDataFromJSON(String jsonString) {
        VideoAdData videoAdData = new VideoAdData();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if(jsonObject.has(VIDEO_URL))
                videoAdData.setVideoUrl(jsonObject.getString(VIDEO_URL));

            if(jsonObject.has(VIDEO_PATH))
                videoAdData.setVideoPath(jsonObject.getString(VIDEO_PATH));

            if(jsonObject.has(LANDING_URL))
                videoAdData.setLandingUrl(jsonObject.getString(LANDING_URL));

            if(jsonObject.has(NOTIFY_URL))
                videoAdData.setNotifyUrl(jsonObject.getString(NOTIFY_URL));

            if(jsonObject.has(IS_AD_SKIPPABLE))
                videoAdData.setIsAdSkippable(jsonObject.getBoolean(IS_AD_SKIPPABLE));

            if(jsonObject.has(AD_SKIP_TIME))
                videoAdData.setAdSkipTime(jsonObject.getString(AD_SKIP_TIME));

            if(jsonObject.has(AD_REWARD_TIME))
                videoAdData.setAdRewardTime(jsonObject.getString(AD_REWARD_TIME));

        } catch (JSONException e) { }

        return videoAdData;
    }

}
