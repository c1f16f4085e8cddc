/*
 * Robolectric tests that drive the activities, server config dialog, push receiver and reporters
 * end to end against a local ApiServer. Each test gets a fresh server on a free port. The tests
 * use it both as the API and as a store: posting to a path and then getting that path shows what
 * the app last sent there. Requests finish on their own threads and post back to the main looper,
 * so waitFor polls and idles the looper instead of asserting at once.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;
import com.telbero.android.app12088.R;
import com.telbero.android.lib.controller.CrashReporter;
import com.telbero.android.lib.controller.ErrorReporter;
import com.telbero.android.push.GcmIntentService;

import api.ApiServer;

@RunWith( RobolectricTestRunner.class )
public class AppTest {

	/**
	 * The application that Robolectric supplies for the test; preferences and the notification
	 * manager come from it.
	 */
	private Application	application	= RuntimeEnvironment.getApplication();
	private HttpServer	server;
	private String		url;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port. The URL ends in a slash because ApiController
		// appends paths to it directly.
		server = ApiServer.start( 0 );
		url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		// Zero means there is no grace period for exchanges still open.
		server.stop( 0 );
	}

	@Test
	public void launcherOpensTheMainActivityForTheScreenSize() {
		Intent launch = new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER );
		// setup runs the activity through create, start and resume, so the startup page has
		// already chosen and started the next activity.
		SGStartupPage startupPage = Robolectric.buildActivity( SGStartupPage.class, launch ).setup().get();
		Intent started = shadowOf( startupPage ).getNextStartedActivity();
		assertEquals( SGActivitySmartphone.class.getName(), started.getComponent().getClassName() );
		assertTrue( startupPage.isFinishing() );
		// Checks that the smartphone activity can itself be set up from the intent it was started
		// with.
		Robolectric.buildActivity( SGActivitySmartphone.class, started ).setup();

		// The plus sign adds the large screen size to the current qualifiers, after which the
		// startup page must choose the tablet activity instead.
		RuntimeEnvironment.setQualifiers( "+large" );
		startupPage = Robolectric.buildActivity( SGStartupPage.class, launch ).setup().get();
		assertEquals( SGActivityTablet.class.getName(), shadowOf( startupPage ).getNextStartedActivity().getComponent().getClassName() );
	}

	@Test
	public void debugServerConfigIsStoredAndTheVersionReported() throws Exception {
		// Both main activity classes share the server config flow, so each is run through it in
		// turn.
		for ( Class<? extends SGActivityMain> activityClass : List.of( SGActivitySmartphone.class, SGActivityTablet.class ) ) {
			ActivityController<? extends SGActivityMain> controller = Robolectric.buildActivity( activityClass ).setup();
			// A fresh activity with no stored settings is expected to show the server config
			// dialog during setup.
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			// The children are the URL field and then the identifier field, in the order that
			// ServerConfigDialog adds them.
			ViewGroup fields = (ViewGroup) shadowOf( dialog ).getView();
			( (EditText) fields.getChildAt( 0 ) ).setText( url );
			( (EditText) fields.getChildAt( 1 ) ).setText( activityClass.getSimpleName() );
			dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
			// The identifier is the activity's simple name, so each pass expects a distinct body,
			// for example appIdentifier=SGActivitySmartphone&appVersion=1.0.
			String report = "appIdentifier=" + activityClass.getSimpleName() + "&appVersion=1.0";
			// get returns the last body that ApiServer stored for the path, so this waits for the
			// app's version POST to arrive.
			waitFor( () -> report.equals( get( "appversion" ) ) );
			assertEquals( url, PreferenceManager.getDefaultSharedPreferences( application ).getString( "sg_api_server_url", null ) );

			// A recreated activity reports again with the stored settings, without the dialog.
			ErrorReporter.send( url + "appversion", "" );
			// The empty post just above resets the stored appversion body, so the wait after
			// recreate passes only on a new report. The application's private callback list is
			// read by reflection to count lifecycle callbacks.
			List<?> callbacks = ReflectionHelpers.getField( application, "mActivityLifecycleCallbacks" );
			int callbackCount = callbacks.size();
			controller.recreate();
			waitFor( () -> report.equals( get( "appversion" ) ) );
			// The recreated activity must not show the dialog again; the dialog is looked up by
			// its fragment tag.
			assertNull( controller.get().getSupportFragmentManager().findFragmentByTag( "SGServerConfigDialog" ) );
			// The count is unchanged after recreate, so a callback registered for an activity must
			// be gone once that activity is destroyed.
			assertEquals( callbackCount, callbacks.size() );
		}
	}

	@Test
	public void cancellingTheServerConfigClosesTheActivity() {
		SGActivityMain activity = Robolectric.setupActivity( SGActivitySmartphone.class );
		( (AlertDialog) ShadowDialog.getLatestDialog() ).getButton( AlertDialog.BUTTON_NEGATIVE ).performClick();
		// Dialog.cancel delivers its cancel message through the main looper, so the looper is
		// idled before checking that the activity is finishing.
		shadowOf( Looper.getMainLooper() ).idle();
		assertTrue( activity.isFinishing() );
	}

	@Test
	public void pushMessageWithAnIdPostsANotificationThatOpensTheMainActivity() {
		NotificationManager notificationManager = application.getSystemService( NotificationManager.class );
		// A plain message with id sale: with no message_type, getMessageType treats it as a gcm
		// message.
		receive( "sale", null );
		// The notification is expected under tag sale with id "sale".hashCode().
		Notification notification = shadowOf( notificationManager ).getNotification( "sale", "sale".hashCode() );
		assertEquals( "Sale", notification.extras.getString( Notification.EXTRA_TITLE ) );
		assertEquals( "Today only", notification.extras.getString( Notification.EXTRA_TEXT ) );
		// Tapping the notification should start the smartphone activity, with the notification id
		// in the telbero extra.
		Intent tap = shadowOf( notification.contentIntent ).getSavedIntent();
		assertEquals( SGActivitySmartphone.class.getName(), tap.getComponent().getClassName() );
		assertEquals( "sale", tap.getStringExtra( "telbero" ) );

		// A message without an id and a send_error message must both post nothing, so the count
		// stays at one.
		receive( null, null );
		receive( "error", "send_error" );
		assertEquals( 1, shadowOf( notificationManager ).size() );
	}

	@Test
	public void pushIdOpensItsTextOnceAndAFailedLoadIsReported() throws Exception {
		// commit writes synchronously, so the activity reads the stored server URL during setup.
		PreferenceManager.getDefaultSharedPreferences( application ).edit().putInt( "show_server_config_dialog", 0 ).putString( "sg_api_server_url", url ).commit();
		ActivityController<SGActivityTablet> controller = Robolectric.buildActivity( SGActivityTablet.class ).setup();
		// Set after setup, so that failed push loads are posted to applog/error on the test
		// server.
		ErrorReporter.getInstance( application ).setReportUrl( url + "applog/error" );
		View overlay = controller.get().findViewById( R.id.sgPushOverlayContainerTablet );
		// Stores the notification text on the server, so a GET of push/news returns it.
		ErrorReporter.send( url + "push/news", "Opening hours changed" );

		// newIntent delivers the id as a tapped notification would reach an activity that is
		// already running.
		controller.newIntent( new Intent().putExtra( "telbero", "news" ) );
		waitFor( () -> overlay.getVisibility() == View.VISIBLE );
		assertEquals( "Opening hours changed", ( (TextView) ( (ViewGroup) overlay ).getChildAt( 0 ) ).getText().toString() );
		overlay.performClick();
		assertEquals( View.GONE, overlay.getVisibility() );
		// Once the id has been handled, checkPushMessage returns false, so the text opens only
		// once.
		assertFalse( controller.get().checkPushMessage() );

		// No text is stored for unknown, so the GET gets a 404 and send throws. ApiController then
		// logs the error, and ErrorReporter posts it to applog/error.
		controller.newIntent( new Intent().putExtra( "telbero", "unknown" ) );
		waitFor( () -> get( "applog/error" ).contains( "push/unknown" ) );
		// Lets any pending main-thread work run before checking that the overlay stayed hidden.
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( View.GONE, overlay.getVisibility() );
	}

	@Test
	public void crashIsReportedAndHandedOn() throws Exception {
		Throwable[] handedOn = new Throwable[1];
		// Installed first so that CrashReporter captures it as the handler to hand exceptions on
		// to.
		Thread.setDefaultUncaughtExceptionHandler( ( thread, throwable ) -> handedOn[0] = throwable );
		CrashReporter crashReporter = CrashReporter.getInstance( application );
		crashReporter.setReportUrl( url + "applog/crash" );
		// The default is replaced only now, after CrashReporter has recorded the previous handler.
		Thread.setDefaultUncaughtExceptionHandler( crashReporter );

		Thread thread = new Thread( () -> {
			throw new IllegalStateException( "crash test" );
		} );
		thread.start();
		// The uncaught handler runs on the dying thread and waits up to five seconds for the
		// report thread. When join returns, the report is normally stored.
		thread.join();
		assertTrue( get( "applog/crash" ).contains( "IllegalStateException: crash test" ) );
		assertEquals( "crash test", handedOn[0].getMessage() );
	}

	/**
	 * Delivers a GCM message as the system would, and runs the service it starts.
	 */
	private void receive( String notificationId, String messageType ) {
		// Null extras are still added. The server stores nothing for any path here, since only the
		// receiver and service read this intent.
		application.sendBroadcast( new Intent( "com.google.android.c2dm.intent.RECEIVE" ).putExtra( "telbero", notificationId ).putExtra( "message_type", messageType ).putExtra( "title", "Sale" ).putExtra( "text", "Today only" ) );
		// sendBroadcast only queues the delivery. Idling the looper lets GcmBroadcastReceiver run
		// and start the service.
		shadowOf( Looper.getMainLooper() ).idle();
		// Robolectric records started services instead of running them, so the service is built
		// from the recorded intent and its handler is called directly.
		Robolectric.buildIntentService( GcmIntentService.class, shadowOf( application ).getNextStartedService() ).create().handleIntent();
	}

	private String get( String path ) {
		try {
			// A null body makes send do a GET. A 404 or a connection failure becomes an empty
			// string, which no condition in these tests accepts.
			return ErrorReporter.send( url + path, null );
		} catch ( IOException e ) {
			return "";
		}
	}

	/**
	 * Runs the main looper until the condition holds, for five seconds at most.
	 */
	private static void waitFor( Callable<Boolean> condition ) throws Exception {
		// 100 rounds with a 50 ms sleep bound the wait.
		for ( int i = 0; i < 100 && !condition.call(); i++ ) {
			Thread.sleep( 50 );
			shadowOf( Looper.getMainLooper() ).idle();
		}
		// Fails the test if the condition still does not hold after the last round.
		assertTrue( condition.call() );
	}
}
