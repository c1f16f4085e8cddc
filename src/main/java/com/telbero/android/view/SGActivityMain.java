/*
 * Shared base of the smartphone and tablet main activities. onCreate installs crash and error
 * reporting and passes the layout choice, resources and provider authority to initialize before
 * the superclass onCreate runs. The subclasses then call checkPushMessage, which opens a pushed
 * notification id unless it was the last one opened, followed by reportAppVersion. onNewIntent
 * swaps in the intent delivered to an instance that is already running and checks it again, so
 * taps on later notifications are handled too.
 */
package com.telbero.android.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.telbero.android.app12088.R;
import com.telbero.android.controller.provider.SGClientContentProvider;
import com.telbero.android.lib.controller.ApiController;
import com.telbero.android.lib.controller.CrashReporter;
import com.telbero.android.lib.controller.ErrorReporter;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.dialog.BackPressListener;
import com.telbero.android.listener.AppVersionListener;

public class SGActivityMain extends SGActivityAbstract implements AppVersionListener, BackPressListener {

	/**
	 * Static, so it is shared by both subclasses and outlives single activity instances while the
	 * process lives. For example, the ids A, A, B open A and then B.
	 */
	private static String lastNotificationId;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {

		boolean isProductionMode = !isDebugMode();

		// The default uncaught exception handler is replaced only outside debug mode, while the
		// error reporting below is set up in both modes.
		if ( isProductionMode ) {

			uncaughtExceptionHandler = CrashReporter.getInstance( this );
			( (CrashReporter) uncaughtExceptionHandler ).setReportUrl( "https://api.store.example/applog/crash" );
			Thread.setDefaultUncaughtExceptionHandler( uncaughtExceptionHandler );

		}

		errorReporter = ErrorReporter.getInstance( this );
		errorReporter.setReportUrl( "https://api.store.example/applog/error" );
		errorReporter.setLogLevel( Log.ERROR );

		boolean isLargeScreen = ( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

		boolean isHoneycombOrNewer = isSdkAtLeast( Build.VERSION_CODES.HONEYCOMB );

		boolean isTablet = getResources().getBoolean( R.bool.isTabletApp );

		// Same three-condition rule as GcmIntentService and SGStartupPage, and all three
		// conditions must hold for the tablet layout.
		boolean isTabletLayout = isLargeScreen && isHoneycombOrNewer && isTablet;

		boolean isDebug = getResources().getBoolean( R.bool.debug );

		String appIdentifier = getResources().getString( R.string.appIdentifier );

		String apiUrl = getResources().getString( R.string.apiUrl );

		initialize( "testTesttest", SGClientContentProvider.getProviderAuthority(), "1.1.5", isDebug, isTabletLayout, appIdentifier, apiUrl );

		// initialize runs first, so the values it sets are already in place when the superclass
		// onCreate executes.
		super.onCreate( savedInstanceState );
	}

	/**
	 * Opens the push notification passed with the intent, unless it was
	 * already opened.
	 */
	protected final boolean checkPushMessage() {

		boolean isNotificationAvailable = false;

		Bundle eventExtras = getIntent().getExtras();

		if ( eventExtras != null ) {

			String notificationId = eventExtras.getString( "telbero" );

			if ( notificationId != null ) {

				// When the id matches the last one opened, nothing happens and false is returned.
				if ( lastNotificationId != null && notificationId.equals( lastNotificationId ) ) {


				} else {

					if ( isDebugMode() ) {
						Toast.makeText( this, "checkPushMessage => open push notification with notificationId: " + notificationId, Toast.LENGTH_LONG ).show();
					}

					lastNotificationId = notificationId;

					apiController.openPushNotification( notificationId );
					isNotificationAvailable = true;
				}

			} else {

				// Reached when the extras have no "telbero" key, so the id in the log is null.
				Log.w( logTag, "checkPushMessage => no notification found with id: " + notificationId );
			}

		}

		return isNotificationAvailable;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Send App-Version to Api-Server.
	 */
	protected final void reportAppVersion() {

		// Determine version name of the App.
		String appVersionName = null;

		try {
			// If the lookup fails, the name stays null and is still passed to sendAppVersion.
			appVersionName = getPackageManager().getPackageInfo( getPackageName(), 0 ).versionName;
		} catch ( PackageManager.NameNotFoundException nnfe ) {
			nnfe.printStackTrace();
		}

		// Possibly initialize controller.
		if ( apiController == null ) {
			// Obtained here only while it is still unset.
			apiController = ApiController.getInstance( this );
		}

		// In case controller is initialized now...
		if ( apiController != null ) {
			// ...send App-Version to Api-Server.
			apiController.sendAppVersion( appVersionName );
		}
	}

	@Override
	public final void onReportRequest() {
		reportAppVersion();
	}

	@Override
	public final void handleBackPress() {
		onBackPressed();
	}

	@Override
	protected void onNewIntent( Intent intent ) {

		super.onNewIntent( intent );
		// Without setIntent, getIntent would keep returning the first intent and checkPushMessage
		// would read its stale extras.
		setIntent( intent );

		checkPushMessage();
	}
}
