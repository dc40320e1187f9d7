/*
 * Builds Android share intents from JSON parameters and launches them for a result under one
 * request code. Registered as a PluginListener in the constructor, it reports code 4 to
 * ShareWrapper whenever that request code comes back, whether the user shared or cancelled.
 * generateCustomChooserIntent asks the package manager for every activity that handles text/plain
 * ACTION_SEND and makes one explicit intent per app, matched by lowercased display label. Each
 * intent gets the short message, a mail subject or an image according to the label lists, and a
 * name filter applies when asked; with no match it falls back to a plain system chooser. The
 * direct-to-app and mail helpers run on the main thread and report their own error codes when no
 * activity can take the intent.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareVia implements InterfaceShare, PluginListener{

    Context context;
    /**
     * Lowercased labels of apps that get text without the image. It is empty until
     * fillOnlyTextSharingApps replaces it, which must happen before a share to have effect.
     */
    List<String> onlyTextApps;
    /**
     * Labels of apps that receive the short message instead of the full one.
     */
    List<String> shortMessageAppNames;
    //Constants
    private final String SHARE_TITLE = "Share with";
    private final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    private final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    private final String TWITTER_CLASS_NAME = "com.twitter.android.composer.ComposerActivity";
    /**
     * Request code for every launch here, including direct app and mail shares, and the only one
     * onActivityResult answers.
     */
    final int shareChooser = 100;

    public ShareVia(Context context) {
        this.context = context;
        PluginWrapper.addListener(this);
        onlyTextApps = new ArrayList<>();
        shortMessageAppNames = new ArrayList<>();
        fillShortMessageAppNames();
    }

    private void fillShortMessageAppNames() {
        shortMessageAppNames.add("twitter");
    }

    public void share(JSONObject jsonObject) {
        try {
            Log.d("share", jsonObject.toString());
            // A one-slot array is passed because the name filter is off when allApplications is
            // true. The message doubles as the short message, so every app gets the full text.
            final String subject = jsonObject.getString("Param1");
            final String message = jsonObject.getString("Param2");
            final String imagePath = jsonObject.getString("Param3");
            ((Activity) context).startActivityForResult(generateCustomChooserIntent(new String[1],
                    subject, message, message, imagePath, true), shareChooser);
        }catch (Exception e) {

        }
    }

    /**
     * Same as share, but Param3 becomes the text for short-message apps and the image path moves
     * to Param4.
     */
    public void shareWithShortMessage(JSONObject jsonObject) {
        try {
            Log.d("share", jsonObject.toString());
            final String subject = jsonObject.getString("Param1");
            final String message = jsonObject.getString("Param2");
            final String shortMessage = jsonObject.getString("Param3");
            final String imagePath = jsonObject.getString("Param4");
            ((Activity) context).startActivityForResult(generateCustomChooserIntent(new String[1],
                    subject, message, shortMessage, imagePath, true), shareChooser);
        }catch (Exception e) {

        }
    }

    public void shareViaTwitter(final String message) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent twitterIntent = new Intent(Intent.ACTION_SEND);
                    twitterIntent.setType("text/plain");
                    twitterIntent.putExtra(Intent.EXTRA_TEXT, message);
                    // An explicit component: if that activity is not installed, the start throws
                    // and code 7 is reported instead.
                    twitterIntent.setComponent(new ComponentName(TWITTER_PACKAGE_NAME, TWITTER_CLASS_NAME));
                    ((Activity) context).startActivityForResult(twitterIntent, shareChooser);
                } catch (ActivityNotFoundException e) {
                    ShareWrapper.onShareResult(ShareVia.this, 7, "Twitter error");
                }
            }
        });
    }

    public void shareViaWhatsApp(final String message) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    whatsappIntent.setType("text/plain");
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, message);
                    // Only the package is fixed, so any activity in it that handles the send may
                    // take it; if none is found, code 5 is reported.
                    whatsappIntent.setPackage(WHATSAPP_PACKAGE_NAME);
                    ((Activity) context).startActivityForResult(whatsappIntent, shareChooser);
                } catch (android.content.ActivityNotFoundException e) {
                    ShareWrapper.onShareResult(ShareVia.this, 5, "WhatsApp error");
                }
            }
        });
    }

    public void shareWithApplicationList(JSONObject jsonObject) {
        try {
            String allApplicationsToShare = jsonObject.getString("Param1");
            final String subject = jsonObject.getString("Param2");
            final String message = jsonObject.getString("Param3");
            final String imagePath = jsonObject.getString("Param4");
            // Names are trimmed and lowercased to match the lowercased labels, e.g. " Mail , Chat"
            // becomes mail and chat. If no installed label matches, the fallback chooser lists
            // every app, unfiltered.
            String[] nameOfAppsToShowWith = allApplicationsToShare.split(",");
            for (int i = 0; i < nameOfAppsToShowWith.length; i++) {
                nameOfAppsToShowWith[i] = nameOfAppsToShowWith[i].trim().toLowerCase(Locale.ENGLISH);
            }
            ((Activity) context).startActivityForResult(generateCustomChooserIntent(
                    nameOfAppsToShowWith, subject, message, message, imagePath, false), shareChooser);
        }catch (Exception e) {

        }
    }

    @Override
    public void share(Hashtable<String, String> info) {

    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {

    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public String getPluginVersion() {
        return null;
    }

    public void shareViaMail(final JSONObject jsonObject) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String email = "";
                String subject = "";
                String message = "";
                try {
                    // Read in order, so a missing key leaves that field and all after it empty
                    // while keeping those before.
                    email = jsonObject.getString("Param1");
                    subject = jsonObject.getString("Param2");
                    message = jsonObject.getString("Param3");
                } catch (JSONException e) {
                }
                String[] recipientAddress = {email};
                // Uses the plugin context, not the one given to the constructor.
                Activity activity = (Activity) PluginWrapper.getContext();
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                // SENDTO with a bare mailto: data URI limits the targets to mail handlers.
                mailIntent.setData(Uri.parse("mailto:"));
                mailIntent.putExtra(Intent.EXTRA_TEXT, message);
                mailIntent.putExtra(Intent.EXTRA_EMAIL, recipientAddress);
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // Checked first so that a device with no mail client reports code 6 rather than
                // throwing.
                if (mailIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivityForResult(mailIntent, shareChooser);
                } else {
                    ShareWrapper.onShareResult(ShareVia.this, 6,
                            "Your device can't send mail. Please configure mail.");
                }
            }
        });
    }

    private Intent generateCustomChooserIntent(String[] nameOfAppsToShareWith, String subject,
                                               final String message, final String shortMessage,
                                               final String imagePath, boolean allApplications) {
        PackageManager packageManager = context.getPackageManager();
        // Labels of apps that handle message/rfc822; only these get the subject extra.
        List<String> mailApps = getMailApplicationNames();
        List<String> appsToShareWith = Arrays.asList(nameOfAppsToShareWith);
        List<Intent> targetedShareIntents = new ArrayList<>();
        Intent queryIntent = new Intent(Intent.ACTION_SEND);
        queryIntent.setType("text/plain");
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(queryIntent, 0)) {
            String app = String.valueOf(resolveInfo.activityInfo.loadLabel(packageManager)).
                    toLowerCase(Locale.ENGLISH);
            // With allApplications false, only labels in the caller's list pass, and the list must
            // be lowercased to match.
            if (!allApplications && !appsToShareWith.contains(app))
                continue;
            Intent targetedShareIntent = getShareIntent(app,
                    shortMessageAppNames.contains(app) ? shortMessage : message, imagePath);
            if (mailApps.contains(app))
                targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            targetedShareIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name));
            targetedShareIntents.add(targetedShareIntent);
        }
        if (!targetedShareIntents.isEmpty()) {
            // The first intent is removed to become the chooser's target, and the rest go in
            // EXTRA_INITIAL_INTENTS, so each app shows once. Example: three matches give one
            // target plus two initial intents.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), SHARE_TITLE);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
            return chooserIntent;
        }
        // Fallback when nothing matched. onlyTextApps is not applied here, so any non-empty image
        // path is attached.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        if (imagePath != null && !imagePath.isEmpty()) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(getImagePath(imagePath)));
            sendIntent.setType("image/*");
        }
        return Intent.createChooser(sendIntent, SHARE_TITLE);
    }

    //Function to Get list of mail applications
    private List<String> getMailApplicationNames() {
        List<String> mailApps = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        String app;
        for (ResolveInfo resolveInfo : resInfo) {
            app = String.valueOf(resolveInfo.activityInfo.loadLabel(context.getPackageManager())).
                    toLowerCase(Locale.ENGLISH);
            mailApps.add(app);
        }
        return mailApps;
    }

    private String getImagePath(String imagePath) {
        return "file:///" + imagePath;
    }

    public void fillOnlyTextSharingApps(String names) {
        // Lowercased before splitting but not trimmed, so the names must be comma-separated
        // without spaces to match labels. The result is a fixed-size list.
        this.onlyTextApps = Arrays.asList(names.toLowerCase(Locale.ENGLISH).split(","));
    }

    private Intent getShareIntent(String appName, final String message, final String imagePath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        if (!onlyTextApps.contains(appName) && imagePath != null && !imagePath.isEmpty()) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(getImagePath(imagePath)));
            shareIntent.setType("image/*");
        }
        return shareIntent;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // Fires for any result code, so a share and a cancel both report Share Closed.
        if(requestCode == shareChooser) {
            ShareWrapper.onShareResult(this, 4, "Share Closed");
        }
        return false;
    }
}
