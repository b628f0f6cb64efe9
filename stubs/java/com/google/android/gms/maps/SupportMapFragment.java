// Stand-in for Google Maps Android API v2 SupportMapFragment: a support Fragment whose view is a
// plain coloured FrameLayout standing for the map; getMap() is never null.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment
{
	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap()
	{
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xFFE8E4D8);
		map.setView(view);
		return view;
	}

	// the my-location layer stops with the map's view
	@Override
	public void onDestroyView()
	{
		map.setMyLocationEnabled(false);
		super.onDestroyView();
	}
}
