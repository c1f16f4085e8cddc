package com.telbero.android.lib.push;

/**
 * Marks the app's service that handles push messages.
 */
public interface PushNotificationService {}
