/*
 * Lifecycle callback for the whole Application that reacts to only one event: the destruction of
 * the activity it was built for. Every other callback is empty. The destroyed activity is compared
 * with the stored view by reference.
 */
package com.telbero.android.lib.controller;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.telbero.android.lib.controller.Interface.MainActivityView;

/**
 * Unregisters itself when the activity it was made for is destroyed, so recreated activities
 * don't pile up handlers.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

	/**
	 * While this handler is registered, the Application holds it, and so holds this reference to
	 * the activity.
	 */
	private final MainActivityView	mainActivityView;

	public ActivityLifecycleHandler( MainActivityView mainActivityView ) {
		this.mainActivityView = mainActivityView;
	}

	@Override
	public void onActivityDestroyed( Activity activity ) {
		// Only the exact instance matches, so the new activity object made by a recreate does not
		// count as this one.
		if ( activity == mainActivityView ) {
			activity.getApplication().unregisterActivityLifecycleCallbacks( this );
		}
	}

	@Override
	public void onActivityCreated( Activity activity, Bundle savedInstanceState ) {}

	@Override
	public void onActivityStarted( Activity activity ) {}

	@Override
	public void onActivityResumed( Activity activity ) {}

	@Override
	public void onActivityPaused( Activity activity ) {}

	@Override
	public void onActivityStopped( Activity activity ) {}

	@Override
	public void onActivitySaveInstanceState( Activity activity, Bundle outState ) {}
}
