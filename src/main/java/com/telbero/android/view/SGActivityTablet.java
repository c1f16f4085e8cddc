/*
 * Tablet counterpart of SGActivitySmartphone, chosen when the large-screen, Honeycomb and
 * isTabletApp checks all hold. It binds the same inherited containers to the tablet layout's views
 * and follows the same push, lifecycle, debug dialog and version report steps.
 */
package com.telbero.android.view;

import android.os.Bundle;

import com.telbero.android.app12088.R;
import com.telbero.android.lib.controller.ActivityLifecycleHandler;
import com.telbero.android.lib.controller.Interface.MainActivityView;
import com.telbero.android.lib.view.custom.dialog.ServerConfigDialog;

public class SGActivityTablet extends SGActivityMain implements MainActivityView {

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		// Set before the findViewById calls so that they resolve in the tablet layout.
		setContentView( R.layout.a_tablet_main_layout );

		mainContentContainer = findViewById( R.id.flMainContentTablet );
		navigationBarContainer = findViewById( R.id.flNavigationBarTablet );
		menuBarContainer = findViewById( R.id.flMenuBarTablet );
		navigationBarAndContentContainer = findViewById( R.id.navigationBarAndContentContainerTablet );
		splashScreenContainer = findViewById( R.id.sgSplashScreenContainerTablet );
		pushOverlayContainer = findViewById( R.id.sgPushOverlayContainerTablet );

		checkPushMessage();

		getApplication().registerActivityLifecycleCallbacks( new ActivityLifecycleHandler( this ) );

		if ( isDebugMode() ) {

			int dialogOption = getIntPreference( "show_server_config_dialog", 1 );

			// A value of 1 on a fresh start shows the dialog and returns before reportAppVersion.
			// For example, a value of 0 applies the saved server URL and app identifier and then
			// reports the version.
			if ( dialogOption == 1 && savedInstanceState == null ) {
				ServerConfigDialog configDialog = new ServerConfigDialog();
				configDialog.show( getSupportFragmentManager(), "SGServerConfigDialog" );

				return;

			} else {

				ServerConfigDialog.setApiServerUrl( this, getStringPreference( "sg_api_server_url" ) );
				ServerConfigDialog.setAppIdentifier( getStringPreference( "sg_app_identifier" ) );
			}
		}

		reportAppVersion();
	}
}
