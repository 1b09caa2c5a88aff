/*
 * Holds app-wide flags and constants as static fields and wraps a single private SharedPreferences
 * file, named by PREFERENCE_KEY, with typed getters and setters. Every setter writes one key and
 * commits before returning, and every getter reopens the same file, so a value written by any
 * method here is visible to all the others. Hash maps are stored as a JSON string made by Gson and
 * parsed back with a type token.
 */
package com.cyvetro.coji.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Random;
import java.util.logging.Logger;

public final class Settings {

	public static boolean IS_HIGH_END_DEVICE = true;

	public static enum APP_STORE {
		GOOGLE_PLAY, AMAZON, OTHERS
	}

	public static APP_STORE appStoreType = APP_STORE.GOOGLE_PLAY;

	private static final boolean IS_DEBUG = false;
	public static final float MIN_AUTO_SCALE_RATIO_THREHOLD = 0.1f;

	public static final String expiryDateString = "04/04/2014";
	public static final boolean IS_EXPIRY_DATE_EXIST = false;
	public static final DateFormat dateFormatter = new SimpleDateFormat(
			"dd/MM/yyyy");

	public final static float DEFAULT_SCALE_RATIO = 1.0f;

	private static final Logger logger = Logger.getLogger(Settings.class
			.toString());

	private static final String PREFERENCE_KEY = "RMS";

	// constant keys for the stored settings
	public static final String SETTINGS_TURN_SPEED = "TURNSPEED";
	public static final String SETTINGS_DRIVE_SPEED = "DRIVESPEED";
	public static final String SETTINGS_COMMAND_CENTER_SLOT = "COMMAND_CENTER_SLOT_";
	public static final String SETTINGS_MACRO_MAZE_STAGE = "MACRO_MAZE_STAGE";

	// bootloader flag
	public static final boolean IS_ENABLE_BOOTLOADER = false;
	public static final boolean IS_ENABLE_GRAPHICSQUALTITYSETTING = true;

	public static boolean isDebug() {
		return IS_DEBUG;
	}

	/**
	 * Null-safe, case-insensitive check of the build manufacturer string.
	 */
	public static boolean isAmazonDevice() {
		String manufacturer = Build.MANUFACTURER;
		return manufacturer != null && manufacturer.equalsIgnoreCase("Amazon");
	}

	/**
	 * -1 marks that no id has been chosen yet in this process.
	 */
	private static int myIRTransmitId = -1;

	/**
	 * Chosen once from a Random seeded with the current time and then cached but not persisted, so
	 * it stays fixed until the process restarts. Example: nextInt 1000 gives 1000 % 255 = 235.
	 */
	public static int getMyIRTransmitId() {
		if (myIRTransmitId == -1) {
			Random rand = new Random(System.currentTimeMillis());
			myIRTransmitId = Math.abs(rand.nextInt()) % 255;
		}
		return myIRTransmitId;
	}

	public static float developmentScaleRatio = 4.054686f;
	public static float scaleRatio = 1.0f; // scale ratio for multiple devices
	public static float density = 1.0f;

	/*
	 * Flurry related KEYS
	 */
	public static boolean isSetFlurryActivated = false;

	public static String FlurryProductActivation = "MipProductActivation";
	public static String FlurryUARTActivation = "MipHackerUartUsed";
	
	/**
	 * Set boolean value to local database
	 */
	public static void setBoolean(Context context, String key, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean(key, value);

		// commit writes on the calling thread and blocks until the write finishes.
		editor.commit();
	}

	/**
	 * Get boolean value from local database
	 */
	public static boolean getBoolean(Context context, String key) {
		// Missing keys read as false. All types share one file, so reading a key stored with
		// another type throws ClassCastException.
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY,
				Context.MODE_PRIVATE);
		return pref.getBoolean(key, false);
	}

	/**
	 * Get boolean value from local database
	 */
	public static boolean getBoolean(Context context, String key, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY,
				Context.MODE_PRIVATE);
		return pref.getBoolean(key, value);
	}

	/**
	 * Set integer value to local database
	 */
	public static void setInteger(Context context, String key, int value) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putInt(key, value);

		editor.commit();
	}

	/**
	 * Get integer value from local database
	 */
	public static int getInteger(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY,
				Context.MODE_PRIVATE);
		// Missing keys read as 0, so a stored 0 cannot be told apart from no value without
		// containKey.
		return pref.getInt(key, 0);
	}

	/**
	 * Set string value to local database
	 */
	public static void setString(Context context, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString(key, value);

		editor.commit();
	}

	/**
	 * Get string value from local database
	 */
	public static String getString(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY,
				Context.MODE_PRIVATE);
		// Missing keys read as an empty string.
		return pref.getString(key, "");
	}

	/**
	 * Set Float value to local database
	 */
	public static void setFloat(Context context, String key, float value) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * Get Float value from local database
	 */
	public static float getFloat(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY,
				Context.MODE_PRIVATE);
		// Missing keys read as 1.0f rather than 0.
		return pref.getFloat(key, 1.0f);
	}
	
	/**
	 * Lets callers tell a stored default, such as 0 or false, apart from a key that was never
	 * written.
	 */
	public static boolean containKey(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY,
				Context.MODE_PRIVATE);
		return pref.contains(key);
	}

	public static void setHashmap(Context context, String key,
			HashMap<String, String> table) {

		// convert Java Object to Json String
		Gson gson = new Gson();
		// Each call replaces the whole stored map; nothing is merged with an earlier value under
		// the same key.
		String hashmapString = gson.toJson(table);

		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, hashmapString);
		editor.commit();
	}

	public static HashMap<String, String> getHashmap(Context context, String key) {

		Gson gson = new Gson();
		String hashmapString = "";

		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY,
				Context.MODE_PRIVATE);
		// A missing key yields an empty string, which Gson parses to null, so callers must check
		// the result.
		hashmapString = pref.getString(key, "");

		Type type = new TypeToken<HashMap<String, String>>() {
		}.getType();
		return gson.fromJson(hashmapString, type);
	}

}
