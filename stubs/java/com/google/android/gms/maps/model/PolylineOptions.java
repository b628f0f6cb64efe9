// Stand-in for Google Maps Android API v2 PolylineOptions: a line's points, width and colour.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions
{
	final List<LatLng> points = new ArrayList<LatLng>();
	float width;
	int color;

	public PolylineOptions width(float width)
	{
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color)
	{
		this.color = color;
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> points)
	{
		for (LatLng point : points)
			this.points.add(point);
		return this;
	}
}
