/*
 * Turns incoming Google Cloud Messaging intents into system notifications. onHandleIntent runs on
 * the IntentService worker thread for each intent and reads its message type. For an ordinary
 * message carrying a "telbero" id, it builds a notification whose tap opens the tablet or
 * smartphone main activity with that id as an extra, where checkPushMessage reads it. Send errors
 * are only logged and deleted notices are ignored. The wake lock taken by GcmBroadcastReceiver is
 * released at the end of each call that returns normally, whichever branch ran.
 */
package com.telbero.android.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telbero.android.app12088.R;
import com.telbero.android.lib.push.PushNotificationService;
import com.telbero.android.view.SGActivitySmartphone;
import com.telbero.android.view.SGActivityTablet;

public class GcmIntentService extends IntentService implements PushNotificationService {

	/**
	 * Fetched again for each ordinary message just before use, and unset until the first such
	 * message arrives.
	 */
	private NotificationManager	notificationManager;
	private String				logTag;
	/**
	 * Recomputed for every ordinary message, so a configuration change between messages is picked
	 * up.
	 */
	private boolean				isTabletLayout;

	public GcmIntentService() {
		super( "GcmIntentService" );
		logTag = getClass().getSimpleName();
	}

	@Override
	protected void onHandleIntent( Intent intent ) {

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance( this );

		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType( intent );

		if ( !extras.isEmpty() ) {

			// Filter messages based on message type; message types that are
			// not recognized are ignored.
			if ( GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals( messageType ) ) {
				Log.e( logTag, "PushMessageType : Error" );
			}

			else if ( GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals( messageType ) ) {
				// Deleted messages need no handling.
			} else if ( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals( messageType ) ) {

				// The mask keeps only the size bits of screenLayout, and >= LARGE also accepts
				// XLARGE. The three checks match SGActivityMain.onCreate, so a tap opens the same
				// activity class the app would choose itself; for example, a large screen below
				// Honeycomb gets the smartphone activity.
				boolean isLargeScreen = ( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
				boolean isHoneycombOrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
				boolean isTabletApp = getResources().getBoolean( R.bool.isTabletApp );

				if ( isLargeScreen && isHoneycombOrNewer && isTabletApp ) {
					isTabletLayout = true;
				} else {
					isTabletLayout = false;
				}
				// Create notification manager.
				notificationManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );

				// Messages without a "telbero" extra post nothing. The id is passed on under the
				// same key, which is where checkPushMessage reads it.
				String notificationId = extras.getString( "telbero" );

				if ( notificationId != null ) {

					String title = extras.getString( "title" );
					String text = extras.getString( "text" );
					Bundle data = new Bundle();
					data.putString( "telbero", notificationId );

					Intent contentIntent;

					if ( isTabletLayout ) {
						contentIntent = new Intent( this, SGActivityTablet.class );
					} else {
						contentIntent = new Intent( this, SGActivitySmartphone.class );
					}

					contentIntent.putExtras( data );
					// With CLEAR_TOP and SINGLE_TOP, an instance already at the top receives the
					// intent through onNewIntent instead of a new one being created.
					contentIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );

					// The id's hash is both the PendingIntent request code and the notification
					// id. Two messages with the same id therefore replace each other's
					// notification and PendingIntent, with UPDATE_CURRENT swapping in the new
					// extras, while different ids normally stay separate.
					int notificationHashCode = notificationId.hashCode();
					PendingIntent contentPendingIntent = PendingIntent.getActivity( this, notificationHashCode, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT );

					// Create notification builder.
					NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder( this ).setSmallIcon( R.drawable.telbero_icon ).setContentTitle( title ).setContentText( text ).setDefaults( Notification.DEFAULT_ALL ).setAutoCancel( true );

					notificationBuilder.setContentIntent( contentPendingIntent );

					// Show notification.
					notificationManager.notify( notificationId, notificationHashCode, notificationBuilder.build() );

				} else {

					Log.w( logTag, "can not perform sendNotificationTest() => notificationId is null." );
				}

			}

		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent( intent );
	}
}
