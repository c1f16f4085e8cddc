/*
 * Callback that ServerConfigDialog's host implements to learn that the dialog was cancelled.
 */
package com.telbero.android.lib.view.custom.dialog;

public interface BackPressListener {

	void handleBackPress();
}
