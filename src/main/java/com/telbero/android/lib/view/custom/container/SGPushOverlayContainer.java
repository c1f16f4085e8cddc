/*
 * Frame layout that owns one text view and switches its own visibility to show and dismiss that
 * text.
 */
package com.telbero.android.lib.view.custom.container;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Hidden until it shows a push notification's text, white on dark, over the content. A tap hides
 * it.
 */
public class SGPushOverlayContainer extends FrameLayout {

	private final TextView	textView;

	public SGPushOverlayContainer( Context context, AttributeSet attrs ) {
		super( context, attrs );
		textView = new TextView( context );
		textView.setTextColor( Color.WHITE );
		// Alpha 0xCC is 204 of 255, so the background is about 80% opaque black.
		setBackgroundColor( 0xCC000000 );
		addView( textView );
		setVisibility( GONE );
		// Hiding leaves the text set until the next showText.
		setOnClickListener( view -> setVisibility( GONE ) );
	}

	public void showText( String text ) {
		textView.setText( text );
		setVisibility( VISIBLE );
	}
}
