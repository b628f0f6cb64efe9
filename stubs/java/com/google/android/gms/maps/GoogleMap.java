// Stand-in for Google Maps Android API v2 GoogleMap: keeps markers, polylines, camera, map type and
// listeners; no tiles. A tap or long press on the map view acts at the camera target. The
// my-location layer hands the device's GPS and network fixes to OnMyLocationChangeListener.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap
{
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface InfoWindowAdapter
	{
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	public interface OnMapClickListener
	{
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener
	{
		void onMapLongClick(LatLng point);
	}

	public interface OnInfoWindowClickListener
	{
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener
	{
		void onCameraChange(CameraPosition position);
	}

	public interface OnMyLocationChangeListener
	{
		void onMyLocationChange(Location location);
	}

	public interface OnMarkerDragListener
	{
		void onMarkerDrag(Marker marker);
		void onMarkerDragEnd(Marker marker);
		void onMarkerDragStart(Marker marker);
	}

	public interface OnMarkerClickListener
	{
		boolean onMarkerClick(Marker marker);
	}

	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0);
	private int mapType = MAP_TYPE_NORMAL;
	private final UiSettings uiSettings = new UiSettings();
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private OnMyLocationChangeListener myLocationChangeListener;
	private LocationListener myLocationLayer;
	private FrameLayout view;
	private View infoWindow;

	GoogleMap()
	{
	}

	/** The map fragment's view: taps on it reach the click listeners. */
	void setView(FrameLayout view)
	{
		this.view = view;
		view.setOnClickListener(v -> {
			if (mapClickListener != null)
				mapClickListener.onMapClick(camera.target);
		});
		view.setOnLongClickListener(v -> {
			if (mapLongClickListener != null)
				mapLongClickListener.onMapLongClick(camera.target);
			return true;
		});
	}

	public void clear()
	{
		markers.clear();
		polylines.clear();
		if (view != null)
			view.removeView(infoWindow);
		infoWindow = null;
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(options, this::showInfoWindow);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options)
	{
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	/** One info window at a time, from the adapter, shown on the map view. */
	private void showInfoWindow(final Marker marker)
	{
		if (view == null || infoWindowAdapter == null || !markers.contains(marker))
			return;
		View v = infoWindowAdapter.getInfoWindow(marker);
		if (v == null)
			v = infoWindowAdapter.getInfoContents(marker);
		if (v == null)
			return;
		view.removeView(infoWindow);
		v.setOnClickListener(c -> {
			if (infoWindowClickListener != null)
				infoWindowClickListener.onInfoWindowClick(marker);
		});
		view.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		infoWindow = v;
	}

	public void animateCamera(CameraUpdate update)
	{
		moveCamera(update);
	}

	public void moveCamera(CameraUpdate update)
	{
		camera = new CameraPosition(update.target,
				Float.isNaN(update.zoom) ? camera.zoom : update.zoom,
				Float.isNaN(update.bearing) ? camera.bearing : update.bearing);
		if (cameraChangeListener != null)
			cameraChangeListener.onCameraChange(camera);
	}

	public CameraPosition getCameraPosition()
	{
		return camera;
	}

	public int getMapType()
	{
		return mapType;
	}

	public void setMapType(int type)
	{
		mapType = type;
	}

	public UiSettings getUiSettings()
	{
		return uiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter)
	{
		infoWindowAdapter = adapter;
	}

	/** While enabled, the device's fixes reach the OnMyLocationChangeListener; no layer is drawn. */
	public void setMyLocationEnabled(boolean enabled)
	{
		LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		if (myLocationLayer != null)
			lm.removeUpdates(myLocationLayer);
		myLocationLayer = null;
		if (!enabled)
			return;
		myLocationLayer = location -> {
			if (myLocationChangeListener != null)
				myLocationChangeListener.onMyLocationChange(location);
		};
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, myLocationLayer, Looper.getMainLooper());
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, myLocationLayer, Looper.getMainLooper());
	}

	public void setOnMapClickListener(OnMapClickListener listener)
	{
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener)
	{
		mapLongClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
	{
		infoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener)
	{
		cameraChangeListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener)
	{
		myLocationChangeListener = listener;
	}

	// Markers are not drawn, so these two never fire.
	public void setOnMarkerDragListener(OnMarkerDragListener listener)
	{
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
	}
}
