package com.cyvetro.coji;

import android.app.Application;

/**
 * The app's Application class. It holds the screen size in pixels, which MainActivity sets in
 * onCreate and the views and dialogs read.
 */
public class CojiApplication extends Application {

	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
}
