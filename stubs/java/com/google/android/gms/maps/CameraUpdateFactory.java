// Stand-in for Google Maps Android API v2 CameraUpdateFactory (bounds: the camera goes to their
// centre at the current zoom; padding is ignored).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory
{
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom)
	{
		return new CameraUpdate(latLng, zoom, Float.NaN);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding)
	{
		LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		return new CameraUpdate(centre, Float.NaN, Float.NaN);
	}

	public static CameraUpdate newCameraPosition(CameraPosition position)
	{
		return new CameraUpdate(position.target, position.zoom, position.bearing);
	}
}
