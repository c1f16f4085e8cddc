/*
 * Supplies the fixed authority string that identifies this app's content provider.
 */
package com.telbero.android.controller.provider;

public class SGClientContentProvider {

	public static String getProviderAuthority() {
		return "com.telbero.android.app12088.provider";
	}
}
