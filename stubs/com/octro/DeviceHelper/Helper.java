// Stand-in for the device helper library the plug-in links against: package name and MD5.
package com.octro.DeviceHelper;

import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Helper {
	public static String getApplicationPackageName(Context context) {
		return context.getPackageName();
	}

	public static String calculateMD5Hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return "";
		}
	}
}
