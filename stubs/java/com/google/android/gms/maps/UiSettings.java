// Stand-in for Google Maps Android API v2 UiSettings (no gestures exist to switch).
package com.google.android.gms.maps;

public final class UiSettings
{
	public void setAllGesturesEnabled(boolean enabled)
	{
	}
}
