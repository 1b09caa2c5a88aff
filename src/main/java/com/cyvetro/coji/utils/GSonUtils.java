/*
 * Each public loader hands a fixed target type to one generic helper, which opens the asset as
 * UTF-8 text, lets Gson build the object and closes the reader. Plain classes go in as Class
 * objects; generic maps and lists go in as anonymous TypeToken subclasses so Gson keeps their
 * element types.
 */
package com.cyvetro.coji.utils;

import android.app.Activity;

import com.cyvetro.coji.emoji.Emoji;
import com.cyvetro.coji.maze.MazeData;
import com.cyvetro.coji.maze.MazeEditor;
import com.cyvetro.coji.maze.MazeLevelData;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Reads the app's JSON assets with Gson. Each reader returns null when the file is missing or
 * cannot be parsed.
 */
public class GSonUtils {

	public static Emoji LoadEmojiJSONFromAsset(Activity activity, String fileName) {
		return loadJSONFromAsset(activity, fileName, Emoji.class);
	}

	public static Map<String, Map<String, String>> LoadEmojiAnimJSONFromAsset(Activity activity, String fileName) {
		// The anonymous subclass keeps Map<String, Map<String, String>>, which a class literal
		// cannot carry because generics are erased.
		return loadJSONFromAsset(activity, fileName, new TypeToken<Map<String, Map<String, String>>>() {
		}.getType());
	}

	public static String[] LoadIdleListJSONFromAsset(Activity activity, String fileName) {
		return loadJSONFromAsset(activity, fileName, String[].class);
	}

	public static List<MazeLevelData> LoadMazeLevelJSONFromAsset(Activity activity, String fileName) {
		return loadJSONFromAsset(activity, fileName, new TypeToken<List<MazeLevelData>>() {
		}.getType());
	}

	public static MazeData LoadMazeJSONFromAsset(Activity activity, String fileName) {
		return loadJSONFromAsset(activity, fileName, MazeData.class);
	}

	public static MazeEditor LoadMazeEditorJSONFromAsset(Activity activity, String fileName) {
		return loadJSONFromAsset(activity, fileName, MazeEditor.class);
	}

	/**
	 * T is inferred from the caller and is not checked against type, so each loader must pass the
	 * Type of the object it returns.
	 */
	private static <T> T loadJSONFromAsset(Activity activity, String fileName, Type type) {
		Reader reader = null;
		try {
			InputStream is = activity.getAssets().open(fileName);
			reader = new InputStreamReader(is, "UTF-8");
			// Gson returns null for an asset with no content at all, so an empty file also ends as
			// null.
			return new Gson().fromJson(reader, type);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} finally {
			// Closing the reader also closes the asset stream under it; when open throws, reader
			// is still null and nothing is closed.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after a caught exception; a successful parse returns from the try once
		// finally has run.
		return null;
	}
}
