/*
 * Both arguments are ignored, whereas the real call shows a splash screen.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the splash ad service, which can't be had here: it shows no splash.
 */
public class StartAppAd {

	public static void showSplash(Activity activity, Bundle savedInstanceState) {
	}
}
