// Stand-in for Google Maps Android API v2 CameraPosition: where the camera looks.
package com.google.android.gms.maps.model;

public final class CameraPosition
{
	public final LatLng target;
	public final float zoom;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float bearing)
	{
		this.target = target;
		this.zoom = zoom;
		this.bearing = bearing;
	}

	public static Builder builder(CameraPosition camera)
	{
		return new Builder(camera);
	}

	public static final class Builder
	{
		private final CameraPosition from;
		private float bearing;

		Builder(CameraPosition from)
		{
			this.from = from;
			bearing = from.bearing;
		}

		public Builder bearing(float bearing)
		{
			this.bearing = bearing;
			return this;
		}

		public CameraPosition build()
		{
			return new CameraPosition(from.target, from.zoom, bearing);
		}
	}
}
