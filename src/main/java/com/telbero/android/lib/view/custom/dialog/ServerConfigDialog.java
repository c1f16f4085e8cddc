/*
 * Builds a two-field alert dialog prefilled from default shared preferences. On OK it writes both
 * fields back, applies the non-empty ones to ApiController's static settings and asks the host to
 * report the app version. The host activity must implement both AppVersionListener and
 * BackPressListener, since getActivity is cast to each.
 */
package com.telbero.android.lib.view.custom.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telbero.android.lib.controller.ApiController;
import com.telbero.android.listener.AppVersionListener;

/**
 * Lets a tester of a debug build set the API server URL and the app identifier. OK stores and
 * applies them and reports the app version; Cancel or Back goes back.
 */
public class ServerConfigDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState ) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( getActivity() );
		final EditText apiServerUrl = new EditText( getActivity() );
		final EditText appIdentifier = new EditText( getActivity() );
		apiServerUrl.setHint( "API server URL" );
		// A missing key gives null, which shows as an empty field.
		apiServerUrl.setText( preferences.getString( "sg_api_server_url", null ) );
		appIdentifier.setHint( "App identifier" );
		appIdentifier.setText( preferences.getString( "sg_app_identifier", null ) );

		LinearLayout fields = new LinearLayout( getActivity() );
		fields.setOrientation( LinearLayout.VERTICAL );
		// The URL field comes first and the identifier second. Anything that reads the children by
		// position depends on this order.
		fields.addView( apiServerUrl );
		fields.addView( appIdentifier );

		return new AlertDialog.Builder( getActivity() ).setTitle( "Server config" ).setView( fields ).setPositiveButton( android.R.string.ok, ( dialog, which ) -> {
			String url = apiServerUrl.getText().toString();
			String identifier = appIdentifier.getText().toString();
			// Both values are stored even when empty, but the setters below skip empty text. So
			// clearing a field empties the preference but leaves the running ApiController's value
			// in place.
			preferences.edit().putString( "sg_api_server_url", url ).putString( "sg_app_identifier", identifier ).apply();
			// Applied before onReportRequest, so the version report goes to the server just
			// entered.
			setApiServerUrl( getActivity(), url );
			setAppIdentifier( identifier );
			( (AppVersionListener) getActivity() ).onReportRequest();
		} ).setNegativeButton( android.R.string.cancel, ( dialog, which ) -> dialog.cancel() ).create();
	}

	/**
	 * Also runs for the Cancel button, because dialog.cancel triggers onCancel, and for Back.
	 */
	@Override
	public void onCancel( DialogInterface dialog ) {
		( (BackPressListener) getActivity() ).handleBackPress();
	}

	/**
	 * An empty or null URL keeps the current one.
	 */
	public static void setApiServerUrl( Context context, String apiServerUrl ) {
		// For example, "" or null leaves apiUrl as it was, while any non-empty text, well formed
		// or not, replaces it.
		if ( !TextUtils.isEmpty( apiServerUrl ) ) {
			ApiController.setApiUrl( apiServerUrl );
		}
	}

	/**
	 * An empty or null identifier keeps the current one.
	 */
	public static void setAppIdentifier( String appIdentifier ) {
		if ( !TextUtils.isEmpty( appIdentifier ) ) {
			ApiController.setAppIdentifier( appIdentifier );
		}
	}
}
