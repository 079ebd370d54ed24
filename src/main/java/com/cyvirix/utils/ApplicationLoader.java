/*
 * Publishes the application context and a main-thread Handler in static fields when the process
 * starts, then initializes OneSignal push notifications.
 */
package com.cyvirix.utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.onesignal.OneSignal;

public class ApplicationLoader extends Application {

	public static volatile Context appContext = null;
	public static volatile Handler mainHandler = null;

	private static ApplicationLoader instance;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		// Other classes read these fields statically, so they stay null until this onCreate has
		// run.
		mainHandler = new Handler(appContext.getMainLooper());
		
		instance = this;
		OneSignal.startInit(this)
		  .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
		  .unsubscribeWhenNotificationsAreDisabled(true)
		  .init();
		
	}
}
