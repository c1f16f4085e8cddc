/*
 * Singleton that sends requests to a base API URL through ErrorReporter.send, each on a new
 * background thread. The base URL and app identifier are static. getInstance returns null until
 * the URL is set. Push notification text comes back through a main-looper handler to the last main
 * activity passed to getInstance.
 */
package com.telbero.android.lib.controller;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import com.telbero.android.lib.controller.Interface.MainActivityView;

/**
 * Talks to the app's API server. Requests run on their own thread, results come back on the
 * main thread and failures go to the ErrorReporter.
 */
public class ApiController {

	private static ApiController	instance;
	/**
	 * These are static so they can be set before the singleton exists. request reads apiUrl at
	 * call time, so a later setApiUrl redirects the requests that follow.
	 */
	private static String			apiUrl, appIdentifier;

	private final Context			context;
	private final Handler			handler	= new Handler( Looper.getMainLooper() );
	private MainActivityView		mainActivityView;

	private ApiController( Context context ) {
		// Holds the application context, since the singleton outlives any activity passed in.
		this.context = context.getApplicationContext();
	}

	/**
	 * Returns null while no API URL is known. A main activity passed in becomes the view that
	 * shows push notifications.
	 */
	public static ApiController getInstance( Context context ) {
		if ( apiUrl == null ) {
			return null;
		}
		if ( instance == null ) {
			instance = new ApiController( context );
		}
		if ( context instanceof MainActivityView ) {
			instance.mainActivityView = (MainActivityView) context;
		}
		return instance;
	}

	public static void setApiUrl( String apiUrl ) {
		ApiController.apiUrl = apiUrl;
	}

	public static void setAppIdentifier( String appIdentifier ) {
		ApiController.appIdentifier = appIdentifier;
	}

	public void sendAppVersion( String appVersion ) {
		// Form-encoded body. Uri.encode escapes separators, so an identifier a&b is sent as a%26b.
		request( "appversion", "appIdentifier=" + Uri.encode( appIdentifier ) + "&appVersion=" + Uri.encode( appVersion ), false );
	}

	/**
	 * Loads the notification's text and shows it in the main activity.
	 */
	public void openPushNotification( String notificationId ) {
		request( "push/" + Uri.encode( notificationId ), null, true );
	}

	private void request( final String path, final String body, final boolean isPushNotification ) {
		final String url = apiUrl + path;
		new Thread( () -> {
			try {
				String response = ErrorReporter.send( url, body );
				if ( isPushNotification ) {
					// Views may only be touched on the main thread, hence the post.
					handler.post( () -> mainActivityView.showPushNotification( response ) );
				}
			} catch ( IOException e ) {
				// Logged at ERROR, so ErrorReporter also sends it unless its log level has been
				// raised above ERROR.
				ErrorReporter.getInstance( context ).log( Log.ERROR, "ApiController", "request " + url + " failed: " + e );
			}
		} ).start();
	}
}
