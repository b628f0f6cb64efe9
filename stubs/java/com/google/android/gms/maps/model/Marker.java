// Stand-in for Google Maps Android API v2 Marker: a marker added to the map (not drawn);
// showInfoWindow asks the map to show its info window.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker
{
	private final String title;
	// kept, not drawn
	final BitmapDescriptor icon;
	private String snippet;
	private LatLng position;
	private final Consumer<Marker> infoWindowShower;

	public Marker(MarkerOptions options, Consumer<Marker> infoWindowShower)
	{
		title = options.title;
		snippet = options.snippet;
		position = options.position;
		icon = options.icon;
		this.infoWindowShower = infoWindowShower;
	}

	public String getTitle()
	{
		return title;
	}

	public String getSnippet()
	{
		return snippet;
	}

	public void setSnippet(String snippet)
	{
		this.snippet = snippet;
	}

	public LatLng getPosition()
	{
		return position;
	}

	public void setPosition(LatLng position)
	{
		this.position = position;
	}

	public void showInfoWindow()
	{
		infoWindowShower.accept(this);
	}
}
