/*
 * Holds the callback interfaces that the controllers call on the app's activities.
 */
package com.telbero.android.lib.controller;

/**
 * What the library's controllers need of the app's views.
 */
public interface Interface {

	interface MainActivityView {

		/**
		 * Shows a push notification's text loaded from the API server.
		 */
		void showPushNotification( String text );
	}
}
