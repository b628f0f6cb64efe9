// Stand-in for Google Analytics v4 CampaignTrackingReceiver: logs the install referrer and keeps
// the last one.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver
{
	public static String lastReferrer;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		lastReferrer = intent.getStringExtra("referrer");
		Log.i("CampaignTracking", "referrer: " + lastReferrer);
	}
}
