/*
 * Shared singleton that writes messages to logcat and posts those at or above a level to a report
 * URL. Each post runs on its own thread, so callers never wait on the network. The static send
 * method is also the plain HTTP helper that ApiController uses.
 */
package com.telbero.android.lib.controller;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Logs what it is given, and sends it to the report URL when its level is at least the log level.
 */
public class ErrorReporter {

	private static ErrorReporter	instance;

	private String					reportUrl;
	/**
	 * Log priorities run from VERBOSE 2 to ASSERT 7. With ERROR 6 as the threshold, a WARN 5
	 * message is only logged, while an ERROR message is also sent.
	 */
	private int						logLevel	= Log.ERROR;

	public static ErrorReporter getInstance( Context context ) {
		if ( instance == null ) {
			instance = new ErrorReporter();
		}
		return instance;
	}

	public void setReportUrl( String reportUrl ) {
		this.reportUrl = reportUrl;
	}

	public void setLogLevel( int logLevel ) {
		this.logLevel = logLevel;
	}

	public void log( int level, String tag, String message ) {
		Log.println( level, tag, message );
		if ( level >= logLevel ) {
			sendReport( tag + ": " + message );
		}
	}

	/**
	 * Sends the report on its own thread, which is returned.
	 */
	protected Thread sendReport( final String report ) {
		// The URL is read once here, so a later setReportUrl does not redirect a report that is
		// already under way.
		final String url = reportUrl;
		Thread thread = new Thread( () -> {
			try {
				send( url, report );
			} catch ( IOException e ) {
				Log.w( "ErrorReporter", "report to " + url + " failed: " + e );
			}
		} );
		thread.start();
		return thread;
	}

	/**
	 * Posts the body to the URL, or gets the URL when the body is null, and returns the answer.
	 */
	public static String send( String url, String body ) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL( url ).openConnection();
		try {
			if ( body != null ) {
				connection.setDoOutput( true );
				connection.getOutputStream().write( body.getBytes( "UTF-8" ) );
			}
			// The \A delimiter matches only at the start of input, so next returns the whole body,
			// and an empty body gives "". An error status such as 404 makes getInputStream throw
			// an IOException.
			Scanner scanner = new Scanner( connection.getInputStream(), "UTF-8" ).useDelimiter( "\\A" );
			return scanner.hasNext() ? scanner.next() : "";
		} finally {
			connection.disconnect();
		}
	}
}
