/*
 * Callback that the server config dialog's host receives after new settings are applied.
 */
package com.telbero.android.listener;

public interface AppVersionListener {

	/**
	 * Asks for the app version to be reported to the API server.
	 */
	void onReportRequest();
}
