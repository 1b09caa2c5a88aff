package com.cyvetro.coji.utils;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads the app's assets as bytes and cuts byte data into the chunks sent to the robot.
 */
public class FileAccessHelper {

	private static FileAccessHelper instance;

	private Activity activity;

	public static FileAccessHelper getInstance() {
		if (instance == null) {
			instance = new FileAccessHelper();
		}
		return instance;
	}

	public void setActivityContext(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns the whole asset, or null when there is no context or the asset cannot be read.
	 */
	public byte[] readByteDataFromFile(String fileName) {
		if (activity == null) {
			return null;
		}
		InputStream is = null;
		try {
			is = activity.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Gives the bytes from start up to end, cut at the end of the data. For 1200 bytes the window
	 * 1000-1500 gives the last 200. Null when nothing is left to give.
	 */
	public byte[] getDataByOffset(byte[] data, int start, int end) {
		if (data == null || start < 0 || start >= end || start >= data.length) {
			return null;
		}
		return Arrays.copyOfRange(data, start, Math.min(end, data.length));
	}
}
