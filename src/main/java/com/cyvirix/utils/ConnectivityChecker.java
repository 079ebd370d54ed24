/*
 * Reports whether the device has an active, available and connected network, using one shared
 * instance.
 */
package com.cyvirix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectivityChecker {

	private static ConnectivityChecker instance = new ConnectivityChecker();
	static Context context;
	ConnectivityManager connectivityManager;
	boolean connected = false;

	public static ConnectivityChecker getInstance(Context ctx) {
		context = ctx;
		return instance;
	}

	public boolean isNetworkAvailable(Context ctx) {
		try {
			connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// A null NetworkInfo means there is no active network and gives false.
			connected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
			return connected;


		} catch (Exception e) {
			System.out.println("CheckConnectivity Exception: " + e.getMessage());
			Log.v("connectivity", e.toString());
		}
		// Reached only after an exception; it returns the value from the last successful check, or
		// false if none has run.
		return connected;
	}
}
