/*
 * Checks a proposed file name: any forbidden character returns the invalid-name message, a
 * trailing dot returns its own message, and null means the name passed both checks.
 */
package com.pelsavio.safesync4biz.util;

import android.content.Context;

import com.pelsavio.safesync4biz.R;

import java.util.Arrays;
import java.util.List;

public class FileNameValidator {
	public final static List<String> invalidChars = Arrays.asList("\\", "/", ":", "?", "*", "<", ">", "\"", "|");

	public static String getNameError(Context context, String newName) {
		String error = null;
		for (String s : invalidChars) {
			if (newName.contains(s)) {
				error = context.getString(R.string.name_invalid);
				return error;
			}
		}
		if (newName.endsWith(".")) {
			error = context.getString(R.string.name_invalid_point);
			return error;
		}
		return error;
	}
}
