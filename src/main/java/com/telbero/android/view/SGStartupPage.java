package com.telbero.android.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.telbero.android.app12088.R;

/**
 * Class to determine main view to display and to dispatch the proper to the
 * Activity Manager.
 */
public class SGStartupPage extends Activity {

	@Override
	public void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		// Check if the app is being started on a tablet device.
		boolean isLargeScreen = ( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		boolean isHoneycombOrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		boolean isTablet = getResources().getBoolean( R.bool.isTabletApp );

		// This test must match SGActivityMain and GcmIntentService, or the launcher and
		// notifications would pick different activities.
		if ( isLargeScreen && isHoneycombOrNewer && isTablet ) {

			// Display tablet layout.
			startMainActivity( new Intent( getBaseContext(), SGActivityTablet.class ), null );

		} else {

			// Display smartphone layout.
			startMainActivity( new Intent( getBaseContext(), SGActivitySmartphone.class ), null );
		}
	}

	/**
	 * Starts the main activity.
	 * 
	 * @param intent
	 * @param data
	 */
	private void startMainActivity( Intent intent, Bundle data ) {

		// A null intent starts nothing and leaves this activity open. Otherwise finish() takes it
		// off the back stack, so Back never returns here.
		if ( intent != null ) {

			// Calls the main activity (= smartphone or tablet version).
			startActivityForResult( intent, 0 );

			// Close this startup activity.
			finish();
		}
	}
}
