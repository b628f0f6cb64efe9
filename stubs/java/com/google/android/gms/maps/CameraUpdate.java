// Stand-in for Google Maps Android API v2 CameraUpdate: where a camera move goes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate
{
	final LatLng target;
	final float zoom;		// NaN keeps the current zoom
	final float bearing;	// NaN keeps the current bearing

	CameraUpdate(LatLng target, float zoom, float bearing)
	{
		this.target = target;
		this.zoom = zoom;
		this.bearing = bearing;
	}
}
