// Stand-in for Google Maps Android API v2 Polyline: a line added to the map (not drawn).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline
{
	final List<LatLng> points;

	public Polyline(PolylineOptions options)
	{
		points = new ArrayList<LatLng>(options.points);
	}
}
