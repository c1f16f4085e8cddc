/*
 * Uncaught-exception handler that reuses ErrorReporter's threaded report sending. Installing it as
 * the default handler is left to the caller.
 */
package com.telbero.android.lib.controller;

import android.content.Context;
import android.util.Log;

/**
 * Sends an uncaught exception's stack trace to the report URL, then hands the exception on to the
 * handler that was the default before.
 */
public class CrashReporter extends ErrorReporter implements Thread.UncaughtExceptionHandler {

	private static CrashReporter					instance;

	/**
	 * Captured at construction. Create the instance before installing it as the default, or it
	 * would hand exceptions on to itself.
	 */
	private final Thread.UncaughtExceptionHandler	defaultHandler	= Thread.getDefaultUncaughtExceptionHandler();

	public static CrashReporter getInstance( Context context ) {
		// This is a separate object from ErrorReporter's instance, so its report URL must be set
		// on it directly. The context argument is not used here.
		if ( instance == null ) {
			instance = new CrashReporter();
		}
		return instance;
	}

	@Override
	public void uncaughtException( Thread thread, Throwable throwable ) {
		try {
			// Wait a little for the report before the process goes down.
			sendReport( Log.getStackTraceString( throwable ) ).join( 5000 );
		} catch ( InterruptedException e ) {
			Log.w( "CrashReporter", e );
		}
		// When there was no previous default handler, the exception goes no further.
		if ( defaultHandler != null ) {
			defaultHandler.uncaughtException( thread, throwable );
		}
	}
}
