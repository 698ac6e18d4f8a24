/*
 * All three arguments are ignored, whereas the real call sets up the SDK with the app id.
 */
package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the splash ad service's set-up, which can't be had here: it does nothing.
 */
public class StartAppSDK {

	public static void init(Context context, String appId, boolean returnAds) {
	}
}
