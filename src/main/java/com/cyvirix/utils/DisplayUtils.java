/*
 * Gives screen metrics; density is read once when the class loads, so ApplicationLoader.appContext
 * must be set by then.
 */
package com.cyvirix.utils;

import android.util.DisplayMetrics;

public class DisplayUtils {
	public static float density = 1;
	static {
		density = ApplicationLoader.appContext.getResources().getDisplayMetrics().density;
	}

	public static int getScreenWidth(){
		DisplayMetrics displayMetrics = ApplicationLoader.appContext.getResources().getSystem().getDisplayMetrics();
		return displayMetrics.widthPixels;
	}
}
