/*
 * Base activity that passes configuration to ApiController, gets the controller in onCreate and
 * shows pushed text in its overlay container. getInstance returns null without a URL, so
 * initialize must run before onCreate reaches it. The remaining methods are small readers for
 * resources, the SDK level and default shared preferences.
 */
package com.telbero.android.lib.view;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telbero.android.app12088.R;
import com.telbero.android.lib.controller.ApiController;
import com.telbero.android.lib.controller.ErrorReporter;
import com.telbero.android.lib.controller.Interface.MainActivityView;
import com.telbero.android.lib.view.custom.container.SGPushOverlayContainer;
import com.telbero.android.lib.view.custom.container.SGSplashScreenContainer;

/**
 * Base of the app's main activities. Subclasses call initialize before onCreate and bind the
 * containers after setContentView.
 */
public abstract class SGActivityAbstract extends FragmentActivity implements MainActivityView {

	protected Thread.UncaughtExceptionHandler	uncaughtExceptionHandler;
	protected ErrorReporter						errorReporter;
	protected String							logTag;
	protected ApiController						apiController;
	protected FrameLayout						mainContentContainer, navigationBarContainer, menuBarContainer;
	protected ViewGroup							navigationBarAndContentContainer;
	protected SGSplashScreenContainer			splashScreenContainer;
	protected SGPushOverlayContainer			pushOverlayContainer;

	/**
	 * Passes the app's settings to the library. Of these, only the API URL and app identifier are
	 * used: they go to the ApiController.
	 */
	protected final void initialize( String testKey, String providerAuthority, String libraryVersion, boolean isDebug, boolean isTabletLayout, String appIdentifier, String apiUrl ) {
		// These are static setters, so the values apply to the shared ApiController whether or not
		// it exists yet.
		ApiController.setAppIdentifier( appIdentifier );
		ApiController.setApiUrl( apiUrl );
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		logTag = getClass().getSimpleName();
		// Passing this makes the activity the push notification view. The result is null when no
		// URL has been set.
		apiController = ApiController.getInstance( this );
	}

	/**
	 * Read from the resources, so it can be asked before initialize.
	 */
	protected boolean isDebugMode() {
		return getResources().getBoolean( R.bool.debug );
	}

	protected boolean isSdkAtLeast( int sdk ) {
		return Build.VERSION.SDK_INT >= sdk;
	}

	protected int getIntPreference( String key, int defaultValue ) {
		// Reads the default shared preferences, the same file ServerConfigDialog writes its keys
		// to.
		return PreferenceManager.getDefaultSharedPreferences( this ).getInt( key, defaultValue );
	}

	protected String getStringPreference( String key ) {
		// Returns null when the key is missing.
		return PreferenceManager.getDefaultSharedPreferences( this ).getString( key, null );
	}

	@Override
	public void showPushNotification( String text ) {
		// Reached on the main thread through ApiController's handler. pushOverlayContainer must be
		// bound by then.
		pushOverlayContainer.showText( text );
	}
}
