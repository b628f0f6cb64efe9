// Stand-in for Google Analytics v4 GoogleAnalytics: activity starts and stops are only logged.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics
{
	private static final GoogleAnalytics instance = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context)
	{
		return instance;
	}

	public void reportActivityStart(Activity activity)
	{
		Log.i("GoogleAnalytics", "start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity)
	{
		Log.i("GoogleAnalytics", "stop " + activity.getClass().getSimpleName());
	}
}
