/*
 * Reads a raw resource into one string; the \A delimiter makes the whole stream a single token,
 * and empty input returns an empty string.
 */
package com.cyvirix.autoblurcamera;

import android.content.Context;

import java.util.Scanner;

public class ResourceReader {
	public static String readRawResource(Context context, int resourceId) {
		Scanner scanner = new Scanner(context.getResources().openRawResource(resourceId)).useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}
}
