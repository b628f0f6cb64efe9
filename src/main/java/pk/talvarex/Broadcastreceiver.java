/*
 * Passes every received broadcast unchanged to a new Google Analytics CampaignTrackingReceiver,
 * which processes the campaign referral data.
 */
package pk.talvarex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class Broadcastreceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
			new CampaignTrackingReceiver().onReceive(context, intent);
	}

}
