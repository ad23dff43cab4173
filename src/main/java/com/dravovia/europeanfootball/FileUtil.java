package com.dravovia.europeanfootball;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the JSON files that MainActivity downloads and saves as <codePais><file>.
 */
public class FileUtil {

	/**
	 * Returns the stored text of the given file for the activity's current country, or "" when
	 * none is stored yet.
	 */
	public static String openFile(String file, Context cont) {
		// cont must be the MainActivity. The name gets its country prefix, e.g. "pt" +
		// "dashboard.json" gives "ptdashboard.json".
		MainActivity mainActivity = (MainActivity) cont;
		try {
			InputStream input = mainActivity.openFileInput(mainActivity.codePais + file);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte data[] = new byte[4096];
			int count;
			// Copies in 4 KB chunks until end of stream.
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			input.close();
			return output.toString("UTF-8");
		} catch (IOException e) {
			// Any read failure, including a file that is not there, returns "".
			return "";
		}
	}
}
