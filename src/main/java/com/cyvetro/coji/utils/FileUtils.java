package com.cyvetro.coji.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Writes and reads the app's private files.
 */
public class FileUtils {

	/**
	 * (Over)writes a private app file with one entry per line, each ended by "\n".
	 */
	public static File writeFile(Context context, String fileName, List<String> lines) throws IOException {
		Writer writer = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8");
		try {
			for (String line : lines) {
				writer.write(line);
				writer.write("\n");
			}
		} finally {
			writer.close();
		}
		return new File(context.getFilesDir(), fileName);
	}

	public static byte[] convertFileToByteArray(File file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		DataInputStream is = new DataInputStream(new FileInputStream(file));
		try {
			is.readFully(data);
		} finally {
			is.close();
		}
		return data;
	}
}
