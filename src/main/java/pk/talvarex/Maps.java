/*
 * Shows a Google map and drives turn-by-turn guidance. DrawPathTask fetches driving routes from
 * the current location to a destination in the background. showListOfRoutes and drawRoute then let
 * the user pick and draw one. Location updates, or map taps, pass through callLocationChanged,
 * which uses findCurrentStep and isINCurrentStep to work out which step the user is on.
 * showNextStepDirection and showRemainingDistance_Time then update the instruction, the distances
 * and the spoken prompt. Routes, the selected route index and the step indices are shared fields,
 * while the current location, preferences and running tasks live in static Navigator fields.
 * onCreate picks a mode from the "category" extra, and most modes start a route fetch by clicking
 * the re-route button.
 */
package pk.talvarex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Maps extends FragmentActivity implements TextToSpeech.OnInitListener  {

	/**
	 * Destination of the route being fetched. Each mode sets it before a route request, and
	 * checkIn measures to it.
	 */
	private static LatLng dest_LatLng;
	/**
	 * Request body for the ChaloWebService calls made from this class, made anew before each
	 * request's first part.
	 */
	public static MultipartEntity outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
	/**
	 * Place from Navigator.myPlaces chosen in the default mode. checkIn reads null as a
	 * destination that is not a listed place, and showCustomDialog sets null for a newly added
	 * place.
	 */
	private NearPlaces currentItem;
	private static GoogleMap map;
	SupportMapFragment mapFragment;
	public Marker endMarker;
	public Marker currentLocationMarker;
	public Marker longPressedMarker;
	public Marker startMarker;

	Button bt_StartNavigation;
	SlidingMenu menu;

	/**
	 * Filled with every point of the drawn route in drawRoute. hideListOfRoutes reuses it to fit
	 * the camera, so drawRoute must run first.
	 */
	LatLngBounds.Builder selectedRouteBounds;

	/**
	 * Route points sent to the POI request, keyed by point index with values "lat@lng". Rebuilt by
	 * drawRoute and ChaloWebService.
	 */
	JSONObject selectedPointsForPOIs;
	ProgressDialog SpinningDialog;

	GMapV2DirectionJson mapDirectionsJson;
	GMapV2Direction mapDirections;

	ImageAdapter adapt;
	DirectionAdapter directionsAdapt;
	ListView listofvalues;
	ListView listofdirections;
	TextView directionText;
	ImageView directionImage;
	TextView map_distanceTo;

	String destLocationTitle;
	NearPlaces currentPlace;
	View zoomControls;
	View MyLocation;
	ImageView addTofav;
	public Dialog mapOptions;

	RelativeLayout map_HeadingContainer;
	LinearLayout map_DirectionContainerRight;
	RelativeLayout map_transparentContainer;
	RelativeLayout map_directionsContainer;
	RelativeLayout map_OptionsContainer;
	TextView map_Remaining;
	LinearLayout map_buttonContainer;
	ImageView map_ShowOptions;
	Button map_ReRouteBlink;
	Button map_CheckInBlink;
	Button map_Settings;
	Button map_CheckIn;

	ImageView longPress_markerImage;

	TextView poiName;
	TextView poiAddress;
	ImageView reportBug;
	ImageView changeView;

	Button bt_ReRoute;
	String newlyAddedPlace_Title;
	float mDeclination;



	Dialog customDialog;
	String searchCatagory;

	/**
	 * When true, location updates during navigation pan the camera to the new position at the
	 * current zoom. Toggled by map_Settings.
	 */
	Boolean moveCameraAlong = true;
	LatLng tempLoc = null;
	/**
	 * Lets onMarkerDrag snap the long-pressed marker back only on the first drag event after a
	 * drag start.
	 */
	Boolean dragStarted = false;
	Location lastLocation  = null;



	/**
	 * Tolerance for isINCurrentStep, in degrees scaled by 1000. 0.15 stands for 0.00015 degrees of
	 * extra path, about 17 m along a meridian. The second value doubles it for a retry.
	 */
	Double allowedError = 0.15;
	Double extendedAllowedError = 0.30;

	//calculate offset in decimal degrees for lat/lng size of a square
	Integer Radius = 6378137;              //earth radius in meters
	Integer offSetMeters = 100;            //half the square width in meters
	Double offSetLat = (((offSetMeters / Radius) * 180) / Math.PI);
	Double offSetLong = 0.0;
	/**
	 * Tells ChaloWebService.doInBackground to send the prepared body unchanged instead of adding
	 * sampled route points. Cleared there once used.
	 */
	Boolean isWhatsHereFunctionality = false;
	/**
	 * While true, callLocationChanged ignores every update. Set when the blinking re-route prompt
	 * is taken, and cleared when new routes are shown or the fetch fails.
	 */
	Boolean isReRouteRunning = false;
	/**
	 * Set when the user dismisses the re-route prompt. showNextStepDirection then waits for more
	 * than 10 location updates before blinking it again.
	 */
	Boolean ReRouteCancelled = false;
	Boolean checkInCancelled = false;
	/**
	 * Set within 0.1 km of the last step's end. Stops the re-route prompt from appearing near the
	 * destination.
	 */
	Boolean dest_Reached = false;


	Integer noOfLocationUpdates = 0;


	private AlertDialog alertialog;
	private LatLng currentLocation =  null;
	/**
	 * Start point of the last successful route fetch. reRoute reuses the routes while the user is
	 * within 0.2 km of it, and null forces a new fetch.
	 */
	private LatLng lastCurrentLocation =  null;
	/**
	 * ismap_HeadingShown and isReportBug record the heading bar and bug button as visible before
	 * navigation hides them, so onBackPressed can restore them.
	 */
	Boolean ismap_HeadingShown = false;
	Boolean isReportBug = false;
	/**
	 * lastZoomLevel and lastCameraPosition hold the camera saved by startNavigation, which
	 * onBackPressed restores.
	 */
	float lastZoomLevel = 14;
	LatLng lastCameraPosition;
	private TextToSpeech tts;
	private float[] mGravity;
	float[] mRotationMatrix;
	LocationService.LocalBinder binder;

	private static Boolean mBound = false;
	private LocationService mService;
	/**
	 * Replaced only by a successful DrawPathTask. Null until the first fetch succeeds.
	 */
	ArrayList<GMapV2DirectionJson.Route> listOfRoutes = null;
	/**
	 * Legs of the selected route. Only leg 0 is read anywhere in this class.
	 */
	List<GMapV2DirectionJson.Leg> listOfLegs = null;
	Integer selectedRouteIndex = 0;
	/**
	 * Step the user is on within leg 0, or -1 when the location matched no step.
	 */
	Integer currentStepIndex = 0;
	/**
	 * Step index that findCurrentStep last matched. Neighbouring steps are searched around it
	 * first.
	 */
	Integer lastCurrentStepIndex = 0;
	Boolean remainingDistance_isOpend = true;

	private float mAccelLast;
	private float mAccelCurrent;
	private float mAccel;
	private Handler mapActivityHandler;



	/**
	 * Redraws the map for one route: home marker, start marker at its first point, end marker at
	 * its last point, and the blue polyline. The camera is fitted to all points with 20 px
	 * padding. The route must exist and have at least one point.
	 */
	public void drawRoute(Integer selectedRouteIndex)
	{

		ArrayList<LatLng> points = listOfRoutes.get(selectedRouteIndex).getPoints();
		int poly_width = Integer.valueOf(getResources().getString(R.string.route_width));
		PolylineOptions polyLineOptions = new PolylineOptions().width(poly_width).color(Color.parseColor("#00AFF0"));

		Integer divide = 0;

		BitmapDescriptor mMarker =  BitmapDescriptorFactory.fromResource(R.drawable.path_seperator);
		// drawRoute keeps the chosen index itself, so callers from the route list and from
		// showListOfRoutes agree on the selection.
		this.selectedRouteIndex = selectedRouteIndex;
		selectedPointsForPOIs = new JSONObject();
		selectedRouteBounds = new LatLngBounds.Builder();
		// Clearing removes every marker and polyline, including the home marker, which is why
		// drawHomeMarker runs again right after.
		map.clear();
		drawHomeMarker();
		drawCurrentLocationMarker();
		polyLineOptions.addAll(points);

		MarkerOptions mo_start=new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker_start))).position(points.get(0)).title("Current Location");
		startMarker = map.addMarker(mo_start);
		startMarker.setSnippet("");


		BitmapDescriptor bmd_end =  BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker_end));
		MarkerOptions mo_end=new MarkerOptions().icon(bmd_end).position(points.get(points.size()-1)).title(destLocationTitle);
		endMarker = map.addMarker(mo_end);
		endMarker.setSnippet("");

		for(int i=0;i<points.size();i++)
		{
			selectedRouteBounds.include(points.get(i));
		}
		// The bounds hold every point of the route, so the whole route fits on screen before the
		// polyline is added.
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(selectedRouteBounds.build(), 20));
		map.addPolyline(polyLineOptions);



	}

	/**
	 * Opens AddPlaceNew with the long-pressed coordinates as strings. onActivityResult handles
	 * request code 1 by offering navigation to the new place. Code 2 finishes this activity when
	 * add-place is cancelled. longPressedLocation must not be null.
	 */
	public void addPlaceFunctionality(Integer request_code)
	{
		Intent addPlaceIntent = new Intent(Maps.this, AddPlaceNew.class);
		addPlaceIntent.putExtra("Lat", String.valueOf(longPressedLocation.latitude));
		addPlaceIntent.putExtra("Long", String.valueOf(longPressedLocation.longitude));
		startActivityForResult(addPlaceIntent, request_code);
	}

	/**
	 * Converts offSetMeters to degrees of longitude at the given latitude: metres / (R·cos lat)
	 * gives radians, and ×180/π gives degrees. At latitude 0, 100/6378137 ≈ 1.568e-5 rad ≈
	 * 0.000898°.
	 */
	void set_offSetLong(Double lat)
	{
		offSetLong = ((offSetMeters / (Radius * Math.cos(lat * Math.PI / 180))) * 180) / Math.PI;
	}

	/**
	 * Haversine great-circle distance in kilometres. Example: points 0.01° of latitude apart give
	 * dLat ≈ 1.745e-4 rad, a ≈ 7.6e-9, c ≈ 1.745e-4, and 6371 × c ≈ 1.11 km. Callers multiply by
	 * 1000 when they need metres.
	 */
	public double CalculateStraightLineDistance(Double lat1, Double lon1, Double lat2, Double lon2)
	{
		double R = 6371; // km - radius of the earth
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);

		double a =
				Math.sin(dLat / 2) * Math.sin(dLat / 2) +
				Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
				Math.sin(dLon / 2) * Math.sin(dLon / 2);

		double c = 2 * Math.asin(Math.sqrt(a));
		double perfectDistance = (R * c);
		// The rounded kilometre and metre values only feed the log line below. The unrounded
		// distance is what gets returned.
		DecimalFormat df = new DecimalFormat("####");
		Integer kmResult = Integer.valueOf(df.format(perfectDistance / 1.0));// in KM
		Integer mResult = Integer.valueOf(df.format((perfectDistance % 1000)));

		Log.i("Radius Value",perfectDistance + "   KM  "+kmResult + " Meter   " + mResult);

		return perfectDistance;
	}


	/**
	 * Plain Euclidean distance in degrees, with no earth curvature or longitude scaling. It is
	 * only compared against other such values in isINCurrentStep and findCurrentStep. Example:
	 * points 0.001° apart give 0.001, or 1.0 after those callers scale by 1000.
	 */
	public double calculateComparativeDistance(Double lat1, Double lon1, Double lat2, Double lon2 )
	{
		return Math.sqrt( (lat2 - lat1) * (lat2 - lat1) + (lon2 - lon1) * (lon2 - lon1) );
	}


	/**
	 * Reads the home coordinates saved as strings and publishes them in Navigator.home_LatLng.
	 * Both keys must be non-empty. A value that is not a number makes Double.valueOf throw
	 * NumberFormatException.
	 */
	public void drawHomeMarker()
	{

		LatLng homeLatLng = null;

		if(!Navigator.appPrefs.getString("HOME_LAT", "").equals("") && !Navigator.appPrefs.getString("HOME_LONG", "").equals(""))
			homeLatLng = new LatLng(Double.valueOf(Navigator.appPrefs.getString("HOME_LAT", "")),Double.valueOf(Navigator.appPrefs.getString("HOME_LONG", "")));
		else
			homeLatLng = null;

		Navigator.home_LatLng = homeLatLng;

		if(Navigator.home_LatLng!=null)
		{
			map.addMarker(new MarkerOptions()
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_home))
			.position(Navigator.home_LatLng)
			.title("My Home").snippet("Lat="+String.format("%.4f",Navigator.home_LatLng.latitude)+", Long="+String.format("%.4f",Navigator.home_LatLng.longitude)));
		}

	}
	public void drawCurrentLocationMarker()
	{
	}

	/**
	 * Adds the POI markers held in Navigator.nearByPois. Called from ChaloWebService.onPostExecute
	 * after a successful GetPOIs reply.
	 */
	public void drawNearByPois()
	{
		for(int i=0;i<Navigator.nearByPois.size();i++)
		{
			map.addMarker(Navigator.nearByPois.get(i).poiMarker);
		}
		// forcefully show The markers
		if(startMarker!=null)
			startMarker.showInfoWindow();
		if(endMarker!=null)
			endMarker.showInfoWindow();

	}

	/**
	 * Runs on DrawPathTask's worker thread. Any failure while parsing the directions reply comes
	 * back as null, which DrawPathTask treats as a failed fetch.
	 */
	public ArrayList<GMapV2DirectionJson.Route> getRoutes(LatLng point1, LatLng point2 )
	{
		mapDirectionsJson = new GMapV2DirectionJson();
		String jSonString = mapDirectionsJson.getJsonString(point1,point2, "driving");

		try {

			return mapDirectionsJson.parse(jSonString,Maps.this,point1,point2);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Switches from route preview to guidance. It needs GPS enabled, otherwise the user is
	 * prompted, and it needs routes to be loaded. Browse controls are hidden, the directions panel
	 * is shown, the camera is saved and zoomed to 16, and the starting step is found.
	 */
	public void startNavigation(View v)
	{

		if(!LocationService.locManager.isProviderEnabled( LocationManager.GPS_PROVIDER ))
		{
			Navigator.toggleGPS(Maps.this, true,getResources().getString(R.string.GPS_not_found));
		}
		else
		{
			if(listOfRoutes!=null)
			{
				// Sticky OR: when navigation is started again while the heading is already hidden,
				// the earlier true value is kept.
				if(map_HeadingContainer.isShown() || ismap_HeadingShown)
				{
					ismap_HeadingShown = true;
				}
				else
				{
					ismap_HeadingShown = false;
				}
				if(reportBug.isShown() || isReportBug)
				{
					isReportBug = true;
				}
				else
				{
					isReportBug = false;
				}

				dest_Reached = false;
				map_HeadingContainer.setVisibility(View.GONE);
				reportBug.setVisibility(View.GONE);
				changeView.setVisibility(View.GONE);
				map_ShowOptions.setVisibility(View.VISIBLE);
				map_buttonContainer.setVisibility(View.GONE);
				map_directionsContainer.setVisibility(View.VISIBLE);

				Boolean showCheckIn = true;
				// In "house" mode check-in is offered only if the first place in
				// Navigator.myPlaces has a non-empty URL.
				if(searchCatagory.equalsIgnoreCase("house"))
				{
					showCheckIn = false;
					if(Navigator.myPlaces.size()>0)
					{
						currentPlace = Navigator.myPlaces.get(0);
						if(!currentPlace.getChalo_url().equals(""))
						{
							showCheckIn = true;
						}

					}
				}

				// Destinations titled "Navigate here" or "My Home" come from the map's own
				// options, so they never show the check-in button.
				if(!checkInCancelled && !poiName.getText().toString().equals("Navigate here") && !poiName.getText().toString().equals("My Home") && showCheckIn)
					map_CheckIn.setVisibility(View.VISIBLE);

				map_directionsContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showListOfDirections(selectedRouteIndex);
					}
				});
				longPress_markerImage.setVisibility(View.GONE);
				lastZoomLevel = map.getCameraPosition().zoom;
				lastCameraPosition =  map.getCameraPosition().target;
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation ,16));
				// Tries the normal tolerance, then the doubled one. If both miss, guidance starts
				// from step 0 instead of -1, so the re-route prompt does not appear at once.
				Integer currentStep = findCurrentStep(currentLocation, allowedError);

				if(currentStep==-1)
				{
					currentStep = findCurrentStep(currentLocation, extendedAllowedError);
					if(currentStep==-1)
						currentStep = 0;
				}


				currentStepIndex = currentStep;
				// The last step index of leg 0 is passed as the estimated step, and
				// showNextStepDirection treats reaching it as the destination step.
				showNextStepDirection(currentStepIndex, (listOfLegs.get(0).getSteps().size()-1), currentLocation);
				show_hide_remainingDistance(null);
			}
		}
	}

	/**
	 * Routes from the current location to the saved home. It needs a saved home and a known
	 * current location, where "0" strings mean the location is unknown. Otherwise it shows a toast
	 * naming what is missing.
	 */
	public void goHomeFunctionality()
	{

		setMapHeadingBar("My Home", "", false);
		LatLng homeLatLng = null;
		if(!Navigator.appPrefs.getString("HOME_LAT", "").equals("") && !Navigator.appPrefs.getString("HOME_LONG", "").equals(""))
			homeLatLng = new LatLng(Double.valueOf(Navigator.appPrefs.getString("HOME_LAT", "")),Double.valueOf(Navigator.appPrefs.getString("HOME_LONG", "")));
		else
			homeLatLng = null;
		Navigator.home_LatLng = homeLatLng;
		if(Navigator.home_LatLng!=null && !Navigator.response.fromLat.equals("0") && !Navigator.response.fromLong.equals("0"))
		{
			map.clear();
			bt_StartNavigation.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.nav_p), null, null);
			bt_StartNavigation.setEnabled(false);
			drawCurrentLocationMarker();
			if(listofvalues!=null && listofvalues.isShown())
			{
				listofvalues.setVisibility(View.GONE);
				// Null marks the route list closed, which onBackPressed and the long-press handler
				// check.
				listofvalues = null;
			}

			destLocationTitle = "My Home";
			dest_LatLng = Navigator.home_LatLng;
			currentLocation = new LatLng(Double.valueOf(Navigator.response.fromLat),Double.valueOf(Navigator.response.fromLong));
			// The task is stored in Navigator.findRouteAsyncTask so that cancelling the progress
			// dialog in DrawPathTask.onPreExecute can cancel it.
			Navigator.findRouteAsyncTask = new DrawPathTask().execute(new LatLng[]{currentLocation,Navigator.home_LatLng});

		}
		else if(Navigator.home_LatLng==null)
		{
			Toast.makeText(getApplicationContext(), "Home address is not set.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Your current location is not available.  Please check GPS settings.", Toast.LENGTH_SHORT).show();
		}


	}
	/**
	 * Location picked by the user for add place, set home, navigate here and what's here. Set from
	 * the camera centre when the centre marker image is tapped, and from a dragged marker's final
	 * position.
	 */
	public LatLng longPressedLocation = null;
	/**
	 * Shows a fixed marker image over the map centre and moves the camera to _location. The user
	 * pans the map under it, and tapping the image takes the camera target as the picked spot.
	 */
	public void maplongPressfunctionality(LatLng _location, String title, String msg, Integer img)
	{

		longPress_markerImage.setVisibility(View.VISIBLE);
		longPress_markerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				LatLng center = map.getCameraPosition().target;
				longPressedLocation = center;

				// In "checkin_addplace" mode a tap goes straight to add-place with request code 2.
				// Every other mode opens the options dialog.
				if(searchCatagory.equalsIgnoreCase("checkin_addplace"))
				{
					addPlaceFunctionality(2);
				}
				else if(searchCatagory.equalsIgnoreCase("addplace"))
				{
					showMapOptionsDialog(Maps.this);
				}
				else
				{
					showMapOptionsDialog(Maps.this);
				}
			}
		});

		longPressedLocation = _location;
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(longPressedLocation ,16));

	}

	/**
	 * Shows freshly fetched routes. With several routes a list slides in and the selected route is
	 * drawn once the list is set up. With one route it is drawn directly and the buttons are
	 * re-enabled. With zero routes nothing happens.
	 */
	void showListOfRoutes()
	{

		if(listOfRoutes!=null)
		{

			listOfLegs = listOfRoutes.get(selectedRouteIndex).getLegs();
			if(listOfRoutes.size()>1)
			{
				adapt = new ImageAdapter(this,listOfRoutes,"listOfRoutes");
				listofvalues = (ListView)findViewById(R.id.listOfRoutes);
				listofvalues.setVisibility(View.VISIBLE);
				Animation slide_in = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
				listofvalues.startAnimation(slide_in);
				listofvalues.clearChoices();
				listofvalues.setAdapter(adapt);

				// Posting defers drawing to a later pass of the UI message loop, after the list
				// view has been given its adapter.
				listofvalues.post(new Runnable() {
					@Override
					public void run() {
						drawRoute(selectedRouteIndex);
					}
				});


				listofvalues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> parent,
							View v, int position,
							long _id) {

						bt_StartNavigation.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.nav), null, null);
						bt_StartNavigation.setEnabled(true);

						drawRoute(position);
						selectedRouteIndex = position;
						listOfLegs = listOfRoutes.get(selectedRouteIndex).getLegs();
						if(listofvalues.isShown())
						{
							listofvalues.setVisibility(View.GONE);
							// hideListOfRoutes runs after the list is hidden. During navigation
							// the step is then looked up again on the newly chosen route. Here a
							// miss with both tolerances leaves -1, which shows the re-route
							// prompt.
							listofvalues.post(new Runnable() {
								@Override
								public void run() {
									hideListOfRoutes();
									if(map_directionsContainer.isShown())
									{
										if(isReRouteRunning)
											isReRouteRunning = false;

										map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation ,16));
										Integer currentStep = findCurrentStep(currentLocation, allowedError);

										if(currentStep==-1)
										{
											currentStep = findCurrentStep(currentLocation, extendedAllowedError);
										}
										currentStepIndex = currentStep;
										showNextStepDirection(currentStepIndex, (listOfLegs.get(0).getSteps().size()-1), currentLocation);
									}
								}
							});

							listofvalues = null;
						}
					}
				});
			}
			else if(listOfRoutes.size()==1)
			{
				// During guidance a single new route replaces the old one in place, so the step is
				// recomputed and any pending re-route is marked finished.
				if(map_directionsContainer.isShown())
				{
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation ,16));
					Integer currentStep = findCurrentStep(currentLocation, allowedError);
					if(currentStep==-1)
					{
						currentStep = findCurrentStep(currentLocation, extendedAllowedError);
					}

					currentStepIndex = currentStep;
					showNextStepDirection(currentStepIndex, (listOfLegs.get(0).getSteps().size()-1), currentLocation);
					if(isReRouteRunning)
						isReRouteRunning = false;
				}
				bt_ReRoute.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.re_route), null, null);
				bt_ReRoute.setEnabled(true);
				bt_StartNavigation.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.nav), null, null);
				bt_StartNavigation.setEnabled(true);
				drawRoute(0);
				hideListOfRoutes();


			}
		}
	}

	/**
	 * Toggles the options panel and the transparent overlay behind it. Only the horizontal slide
	 * animation is played on the panel.
	 */
	public void openCloseOptions(View v)
	{
		AnimationSet set = new AnimationSet(false);

		if(map_OptionsContainer.isShown())
		{
			Animation slide_out = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
			Animation slide_outleft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			set.addAnimation(slide_out);
			set.addAnimation(slide_outleft);
			map_transparentContainer.setVisibility(View.GONE);
			map_OptionsContainer.setVisibility(View.GONE);
			map_OptionsContainer.startAnimation(slide_outleft);

		}
		else
		{
			Animation slide_in = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
			Animation slide_inleft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			set.addAnimation(slide_in);
			set.addAnimation(slide_inleft);
			map_transparentContainer.setVisibility(View.VISIBLE);
			map_OptionsContainer.setVisibility(View.VISIBLE);
			map_OptionsContainer.startAnimation(slide_inleft);
		}
	}
	/**
	 * Lists every step of leg 0 in the same ListView used for routes. Tapping any row closes the
	 * list and brings back the options button.
	 */
	void showListOfDirections(Integer selectedRouteIndex)
	{
		if(listOfLegs!=null)
		{
			map_ShowOptions.setVisibility(View.GONE);
			directionsAdapt = new DirectionAdapter(this,listOfLegs.get(0),"listOfRoutes");
			listofdirections = (ListView)findViewById(R.id.listOfRoutes);
			listofdirections.setVisibility(View.VISIBLE);
			Animation slide_in = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
			listofdirections.startAnimation(slide_in);
			listofdirections.clearChoices();
			listofdirections.setAdapter(directionsAdapt);

			listofdirections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(
						AdapterView<?> parent,
						View v, int position,
						long _id) {
					map_ShowOptions.setVisibility(View.VISIBLE);
					listofdirections.setVisibility(View.GONE);
					listofdirections = null;
				}
			});

		}
	}
	/**
	 * Runs after a route has been chosen: it re-enables the buttons and refits the camera to the
	 * route bounds set by drawRoute. It then starts a GetPOIs request whose body
	 * ChaloWebService.doInBackground completes with sampled route points.
	 */
	void hideListOfRoutes()
	{

		bt_ReRoute.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.re_route), null, null);
		bt_ReRoute.setEnabled(true);
		bt_StartNavigation.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.nav), null, null);
		bt_StartNavigation.setEnabled(true);
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(selectedRouteBounds.build(), 20));

		try {

			// The fourth "/"-separated segment of the action string names the API. ChaloWebService
			// branches on it with contains("GetPOIs").
			Navigator.apiCalled = getResources().getString(R.string.soap_action_GetPOIs).split("/")[3];
			outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
			outEntity.addPart("Radius", new StringBody("0.3",Charset.forName("UTF-8")));
			Navigator.chaloResponse2 = new ChaloWebService().execute(outEntity);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Back is handled by the first case that applies: cancel add-place in "checkin_addplace" mode,
	 * hide the centre marker, close the route list, then inside guidance close options, close the
	 * step list, dismiss a blinking prompt or leave guidance. Only when none applies does the
	 * activity close.
	 */
	@Override
	public void onBackPressed() {

		if(longPress_markerImage.isShown() && searchCatagory.equalsIgnoreCase("checkin_addplace"))
		{
			Toast.makeText(this, "Action cancelled.", Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_CANCELED, new Intent());
			finish();
		}
		else if(longPress_markerImage.isShown())
		{
			longPress_markerImage.setVisibility(View.GONE);
		}
		else if(listofvalues!=null)
		{
			if(listofvalues.isShown())
			{
				listofvalues.setVisibility(View.GONE);
				listofvalues.post(new Runnable() {
					@Override
					public void run() {
						hideListOfRoutes();
					}
				});
				listofvalues = null;

				if(isReRouteRunning)
					isReRouteRunning = false;
			}
		}
		else if(map_directionsContainer.isShown())
		{
			if(map_transparentContainer.isShown())
			{
				// A throwaway TextView is passed because openCloseOptions ignores its view
				// argument.
				openCloseOptions(new TextView(getApplicationContext()));
			}
			else
			{
				if(listofdirections!=null)
				{
					if(listofdirections.isShown())
					{
						map_ShowOptions.setVisibility(View.VISIBLE);
						listofdirections.setVisibility(View.GONE);
						listofdirections = null;
					}
				}
				else
				{
					if(map_ReRouteBlink.isShown())
					{
						// Dismissing the prompt sets ReRouteCancelled, so showNextStepDirection
						// waits more than 10 updates before showing it again.
						ReRouteCancelled = true;
						map_ReRouteBlink.setVisibility(View.GONE);
						show_hide_remainingDistance(null);
						map_ReRouteBlink.clearAnimation();
					}
					else if(map_CheckInBlink.isShown())
					{
						checkInCancelled = true;
						map_CheckInBlink.setVisibility(View.GONE);
						show_hide_remainingDistance(null);
						map_CheckInBlink.clearAnimation();
					}
					else
					{
						map_Remaining.setVisibility(View.GONE);
						map_directionsContainer.setVisibility(View.GONE);
						if(ismap_HeadingShown)
							map_HeadingContainer.setVisibility(View.VISIBLE);

						if(isReportBug)
							reportBug.setVisibility(View.VISIBLE);
						changeView.setVisibility(View.VISIBLE);
						map_ShowOptions.setVisibility(View.GONE);
						map_buttonContainer.setVisibility(View.VISIBLE);
						// Restores the camera that startNavigation saved before it zoomed in.
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(lastCameraPosition ,lastZoomLevel));
					}
				}

			}
		}
		else
		{
			// In "FetchFavorites" mode a place that is no longer a favourite is removed from the
			// shared list before leaving.
			if(searchCatagory.equalsIgnoreCase("FetchFavorites") && !currentPlace.isFavorite())
				Navigator.myPlaces.remove(Navigator.currentItemPosition);
			super.onBackPressed();
		}
	}


	/**
	 * Sends each sliding-menu item to its Navigator helper. Ids that don't match are ignored.
	 */
	public void leftMenuClick(View v)
	{

		switch (v.getId()) {
			case R.id.goHomeMenuOption:
				Navigator.openGoHome(Maps.this,menu);
				break;
			case R.id.setHomeAddressMenuOption:
				Navigator.openSetHome(Maps.this,menu);
				break;
			case R.id.shareMenuOption:
				Navigator.ShareApp(Maps.this, menu);

				break;
			case R.id.feedbackMenuOption:
				Navigator.openFeedback(Maps.this,menu);

				break;
			case R.id.rateusMenuOption:
				Navigator.openRateUs(Maps.this,menu);

				break;

			case R.id.aboutMenuOption:
				Navigator.openAbout(Maps.this,menu);

				break;
			case R.id.Login_LogoutMenuOption:
				Navigator.showLoginScreen(Maps.this,menu);

				break;

			default:
				break;
		}
	}


	/**
	 * Builds the long-press options dialog. Each action first checks that its feature flag in
	 * Navigator.featuresPrefs equals "allowed", and otherwise shows the flag's "msg" text. Tapping
	 * outside the dialog cancels it.
	 */
	public void showMapOptionsDialog(Activity myClass)
	{

		mapOptions = new Dialog(myClass,R.style.customDialogTheme);
		mapOptions.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mapOptions.setContentView(R.layout.map_options);

		mapOptions.setCanceledOnTouchOutside(true);


		View mapOptions_AddPlace = mapOptions.findViewById(R.id.mapOptions_AddPlace);
		View mapOptions_setAsHome = mapOptions.findViewById(R.id.mapOptions_setAsHome);
		View mapOptions_finddirections = mapOptions.findViewById(R.id.mapOptions_finddirections);
		View mapOptions_whatshere = mapOptions.findViewById(R.id.mapOptions_whatshere);


		mapOptions_AddPlace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if(Navigator.featuresPrefs.getString("AddPlace", "").equalsIgnoreCase("allowed"))
				{
					// Adding places requires loginType 1, 2 or 3. Any other value, including the
					// default 0, counts as not logged in.
					if(Navigator.userInfoPrefs.getInt("loginType", 0)==1 || Navigator.userInfoPrefs.getInt("loginType", 0)==2 || Navigator.userInfoPrefs.getInt("loginType", 0)==3){
						mapOptions.cancel();
						Navigator.addPlace(Maps.this);
						longPress_markerImage.setVisibility(View.GONE);
						addPlaceFunctionality(1);
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Please login to add places.",Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), Navigator.featuresPrefs.getString("msg",getResources().getString(R.string.featureNotAvailable)), Toast.LENGTH_SHORT).show();
				}
			}
		});

		mapOptions_setAsHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Navigator.featuresPrefs.getString("SetHomeAddress", "").equalsIgnoreCase("allowed"))
				{

					Navigator.home_LatLng = longPressedLocation;
					// Each coordinate is committed in its own edit, and drawHomeMarker then reads
					// both back from preferences.
					Navigator.appPrefs.edit().putString("HOME_LAT", String.valueOf(longPressedLocation.latitude)).commit();
					Navigator.appPrefs.edit().putString("HOME_LONG", String.valueOf(longPressedLocation.longitude)).commit();
					longPress_markerImage.setVisibility(View.GONE);
					mapOptions.cancel();
					drawHomeMarker();
					Toast.makeText(getApplicationContext(), "Home address is now set.", Toast.LENGTH_SHORT).show();


				}


				else
				{
					Toast.makeText(getApplicationContext(), Navigator.featuresPrefs.getString("msg",getResources().getString(R.string.featureNotAvailable)), Toast.LENGTH_SHORT).show();
				}
			}
		});


		mapOptions_finddirections.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(Navigator.featuresPrefs.getString("NavigateHere", "").equalsIgnoreCase("allowed"))
				{
					reportBug.setVisibility(View.GONE);
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) changeView.getLayoutParams();
					changeView.setLayoutParams(param);

					setMapHeadingBar("Navigate here", "", false);
					dest_LatLng = longPressedLocation;
					longPress_markerImage.setVisibility(View.GONE);
					destLocationTitle = "Destination";
					// Clearing lastCurrentLocation makes reRoute fetch new routes instead of
					// reusing the list for the old destination.
					lastCurrentLocation = null;
					bt_ReRoute.performClick();
					mapOptions.cancel();
				}
				else
				{
					Toast.makeText(getApplicationContext(), Navigator.featuresPrefs.getString("msg",getResources().getString(R.string.featureNotAvailable)), Toast.LENGTH_SHORT).show();
				}

			}
		});

		mapOptions_whatshere.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Navigator.featuresPrefs.getString("WhatsHere", "").equalsIgnoreCase("allowed"))
				{
					// Searches 0.5 around the picked point and marks it with the what's-here icon.
					whatsHereButtonFunctionality(longPressedLocation, "0.5", "Location", R.drawable.marker_whatshere);
					mapOptions.cancel();
				}
				else
				{
					Toast.makeText(getApplicationContext(), Navigator.featuresPrefs.getString("msg",getResources().getString(R.string.featureNotAvailable)), Toast.LENGTH_SHORT).show();
				}
			}
		});

		mapOptions.show();

	}

	// functionality

	public void toggleFavorite(View v)
	{
		if(Navigator.userInfoPrefs.getInt("loginType", 0)==1 || Navigator.userInfoPrefs.getInt("loginType", 0)==2 || Navigator.userInfoPrefs.getInt("loginType", 0)==3)
		{

		}
		else
		{
			Toast.makeText(getApplicationContext(), "Please login to add favorite places.",Toast.LENGTH_LONG).show();
			return;
		}

		Boolean isFavorite =  Navigator.IsLocalFavourties(currentPlace.getID());

		// Continues only when Navigator.IsLocalFavourties reports that the place is not a local
		// favourite.
		if(!isFavorite && !isFavorite)
		{
			// send server request
			BasicNameValuePair selectedFavPlace = new BasicNameValuePair(currentPlace.getID(), "1");
			BasicNameValuePair selectedUnFavPlace = new BasicNameValuePair(currentPlace.getID(), "0");

			if(currentPlace.isFavorite())
				Navigator.plcs.add(selectedUnFavPlace);
			else
				Navigator.plcs.add(selectedFavPlace);

			if(Navigator.plcs.size()>0)
			{
				try {
					Navigator.apiCalled = getResources().getString(R.string.soap_action_MyFavorite).split("/")[3];

					JSONObject obj = new JSONObject();
					ListIterator<NameValuePair> nvp = Navigator.plcs.listIterator();
					while (nvp.hasNext()) {
						NameValuePair 	next = nvp.next();
						obj.put(next.getName(),next.getValue());
					}

					outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
					// Only "house" and "opensearch" modes send a PlaceType part.
					if(searchCatagory.equalsIgnoreCase("house") || searchCatagory.equalsIgnoreCase("opensearch"))
					{
						String pType = currentPlace.getPlaceType();
						outEntity.addPart("PlaceType", new StringBody(pType));
					}
					outEntity.addPart("Places", new StringBody(obj.toString()));
					// The server page is one past Navigator.response.pageNumber.
					outEntity.addPart("Page", new StringBody(Integer.toString(Navigator.response.pageNumber+1),Charset.forName("UTF-8")));

					Navigator.plcs.clear();

					Navigator.chaloResponse2 = new  ChaloWebService().execute(outEntity);

				}catch (Exception e) {
					// On any failure while building the request the queue is still cleared, so
					// stale entries are not sent with the next toggle.
					Toast.makeText(getApplicationContext(), "Favorites could not be updated.", Toast.LENGTH_SHORT).show();
					Navigator.plcs.clear();
				}
			}


		}

	}


	/**
	 * Closes the options panel if open, then toggles whether the camera follows location updates
	 * and swaps the button icon.
	 */
	public void map_Settings(View v)
	{
		if(map_OptionsContainer.isShown())
		{
			openCloseOptions(v);
		}

		if(moveCameraAlong)
		{
			moveCameraAlong = false;
			map_Settings.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.map_settings_off), null, null);
		}
		else
		{
			moveCameraAlong = true;
			map_Settings.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.map_settings_on), null, null);

		}
	}
	// What's here funtionality

	public void whatsHereButtonFunctionality(LatLng location, String radius, String locationName, Integer image)
	{

		setMapHeadingBar("Nearby Places", "", false);
		if(image!=0)
		{
			if(longPress_markerImage.isShown())
			{
				longPress_markerImage.setVisibility(View.GONE);
			}

			map.clear();
			bt_StartNavigation.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.nav_p), null, null);
			bt_StartNavigation.setEnabled(false);
			bt_ReRoute.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.re_route_p), null, null);
			bt_ReRoute.setEnabled(false);
			drawHomeMarker();
			drawCurrentLocationMarker();
			map.addMarker(new MarkerOptions()
			.icon(BitmapDescriptorFactory.fromResource(image))
			.position(location)
			.title(locationName).snippet("Lat="+String.format("%.4f",location.latitude)+", Long="+String.format("%.4f",location.longitude)));

		}

		try {
			Navigator.apiCalled = getResources().getString(R.string.soap_action_GetPOIs).split("/")[3];

			JSONObject obj= new JSONObject();
			try {
				// The single point goes under key "0" in the same "lat@lng" form as the sampled
				// route points.
				obj.put(String.valueOf(0), String.valueOf(location.latitude)+ "@" + String.valueOf(location.longitude));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
			outEntity.addPart("Poi_Points", new StringBody(obj.toString()));

			outEntity.addPart("Radius", new StringBody(radius,Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		isWhatsHereFunctionality = true;
		Navigator.chaloResponse2 = new  ChaloWebService().execute(outEntity);
		// ChaloWebService.onPreExecute shows no dialog for GetPOIs calls, so this call shows one
		// here, and cancelling it cancels the request.
		Navigator.showCustomProgress(this, "");
		Navigator.customProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				Navigator.chaloResponse2.cancel(true);
			}
		});

	}
	/**
	 * Posts the shared multipart body off the UI thread and returns the parsed AddressBook.
	 * Navigator.apiCalled selects the request. GetPOIs for a route samples route points. GetPOIs
	 * for what's-here, and every other API, send the given body unchanged.
	 */
	protected class ChaloWebService extends AsyncTask<MultipartEntity, Integer, AddressBook> {
		public AddressBook response;
		public AddressBook tempResponse;

		@Override
		protected AddressBook doInBackground(MultipartEntity... params) throws NullPointerException {


			try {
				// Default reply marked as an error. It is returned whenever the request throws,
				// with the fault text set by the catch that fires.
				tempResponse = new AddressBook(Maps.this);
				tempResponse.error = true;
				tempResponse.setFaultString("invalid response from server");


				if (Navigator.apiCalled.contains("GetPOIs")) {

					if(isWhatsHereFunctionality==false)
					{


						// Keeps point 0 and then each point more than 1 km from the last kept one.
						// Example: points at 0, 0.4, 0.9 and 1.3 km keep indices 0 and 3, and the
						// next point is measured from index 3.
						ArrayList<LatLng> list = listOfRoutes.get(selectedRouteIndex).getPoints();

						Integer last = 0;
						selectedPointsForPOIs = new JSONObject();
						// keep only route points that are more than 1 km apart
						for(int i=0;i< list.size();i++)
						{
							if(!this.isCancelled())
							{

								Double distanceFromlAst = CalculateStraightLineDistance(list.get(i).latitude,list.get(i).longitude,list.get(last).latitude,list.get(last).longitude);

								if(i==0 || CalculateStraightLineDistance(list.get(i).latitude,list.get(i).longitude,list.get(last).latitude,list.get(last).longitude)>1)
								{
									try {

										selectedPointsForPOIs.put(String.valueOf(i), String.valueOf(list.get(i).latitude)+ "@" + String.valueOf(list.get(i).longitude));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									last = i;
								}
							}
							else
							{

								// On cancellation the index jumps to the end so the loop stops.
								// The points gathered so far are still sent.
								i=list.size();
							}

						}


						// Completes the body that hideListOfRoutes started with the sampled
						// points.
						outEntity.addPart("Poi_Points", new StringBody(selectedPointsForPOIs.toString()));
						outEntity.addPart("Radius", new StringBody("0.3",Charset.forName("UTF-8")));
						return JSONhandler.getJSONfromURL(outEntity);

					}
					else if (isWhatsHereFunctionality) {
						isWhatsHereFunctionality = false;
						return JSONhandler.getJSONfromURL(params);
					}

				}else
				{
					isWhatsHereFunctionality = false;
					return JSONhandler.getJSONfromURL(params);
				}


			}
			catch (ParseException e1) {
			}
			catch (SocketTimeoutException e) {
				tempResponse.setFaultString("Server response Timed out");
			}


			catch (Exception e) {

				tempResponse.setFaultString("Failed to Connect to Server");
			}
			return tempResponse;
		}

		@Override
		protected void onPostExecute(AddressBook addBook)
		{
			// Repeats dismiss until no dialog reports showing, since
			// Navigator.customProgressDialog may have been replaced by a newer dialog.
			while (Navigator.customProgressDialog.isShowing()) {
				Navigator.customProgressDialog.dismiss();
			}
			if(addBook!=null)
			{
				if(!addBook.error)
				{

					if(Navigator.apiCalled.contains("GetPOIs"))
					{

						drawNearByPois();

					}
					// A successful MyFavorite reply flips the star icon and the local favourite
					// flag to match what was sent.
					if(addBook.responseType.equalsIgnoreCase("MyFavorite"))
					{

						if(currentPlace.isFavorite())
						{
							addTofav.setImageDrawable(getResources().getDrawable(R.drawable.star24));
							currentPlace.setIsFavorite(0);
						}else
						{

								addTofav.setImageDrawable(getResources().getDrawable(R.drawable.star24_added));
								currentPlace.setIsFavorite(1);
						}
					}
				}
				else
				{
					if(addBook.responseType.equalsIgnoreCase("MyFavorite"))
					{
						Toast.makeText(getApplicationContext(), "Favorites could not be updated.", Toast.LENGTH_SHORT).show();
					}
					// Resets the error flag once the failure has been reported.
					addBook.error = false;
				}
			}
			super.onPostExecute(addBook);
		}

		@Override
		protected void onCancelled() {
			// Cancelling the task also aborts the shared HTTP post so the worker stops waiting on
			// the network.
			Navigator.httpPost.abort();

			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// GetPOIs runs without a blocking dialog, and every other API gets a cancellable one.
			if(!Navigator.apiCalled.contains("GetPOIs"))
			{
			Navigator.showCustomProgress(Maps.this, "");
			Navigator.customProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					Navigator.chaloResponse2.cancel(true);
				}
			});
			}
			super.onPreExecute();
		}
	}


	/**
	 * Handles results from AddPlaceNew. Request 1 with OK drops a pending-approval marker at the
	 * picked spot and offers to navigate there. Request 2 cancelled returns RESULT_CANCELED to the
	 * caller and closes this screen. Request 1 cancelled is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode==Activity.RESULT_OK)
		{
			if(requestCode==1)
			{
				if(resultCode==Activity.RESULT_OK)
				{
					Marker mMark = map.addMarker(new MarkerOptions()
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.marker_other)))
					.position(longPressedLocation)
					.title(data.getStringExtra("place_name")));
					mMark.setSnippet("New place added, needs approval");
					newlyAddedPlace_Title = data.getStringExtra("place_name");
					showCustomDialog("Chalo!", getResources().getString(R.string.map_navigateToNewPlace));

				}
				else
					Toast.makeText(this, "Action cancelled.", Toast.LENGTH_SHORT).show();
			}
		}
		else if(resultCode==Activity.RESULT_CANCELED)
		{
			switch (requestCode) {
				case 1:

					if(resultCode==Activity.RESULT_CANCELED)
					{
						break;
					}
					Toast.makeText(this, "Action cancelled.", Toast.LENGTH_SHORT).show();
					break;
				case 2:

					if(resultCode==Activity.RESULT_CANCELED)
					{
						Toast.makeText(this, "Action cancelled.", Toast.LENGTH_SHORT).show();
						setResult(Activity.RESULT_CANCELED, new Intent());
						finish();
						break;
					}
					Toast.makeText(this, "Action cancelled.", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}



		}

	}


	/**
	 * Sets up the map and its listeners, then acts on the "category" extra. The extra must be
	 * present, because equalsIgnoreCase is called on it. If the map cannot be obtained the
	 * activity finishes at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.map_activity);
		Navigator.myContext = this;
		mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		map = mapFragment.getMap();


		// Sets MainActivity.LOCATION_THREAD_TIME to 1 while this screen is created.
		MainActivity.LOCATION_THREAD_TIME = 1L;

		tts = new TextToSpeech(this, this);

		if (map!=null){

				// Starts from the last known location kept as strings in Navigator.response.
				currentLocation = new LatLng(Double.valueOf(Navigator.response.fromLat),Double.valueOf(Navigator.response.fromLong));
				map.setInfoWindowAdapter(new BalloonAdapter(getLayoutInflater(),getApplicationContext()));

				map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation ,14));
				// Enabling MyLocation Layer of Google Map
				map.setMyLocationEnabled(true);
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				drawCurrentLocationMarker();
				drawHomeMarker();
				map.getUiSettings().setAllGesturesEnabled(true);

		}
		else
		{
			finish();
			return;
		}
		setupActionBar();

		// set click listeners for all the iteriaries of the create activity.
		Button goHome = (Button) findViewById(R.id.map_Home);
		goHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goHomeFunctionality();

			}
		});

		map_ShowOptions = (ImageView)findViewById(R.id.map_ShowOptions);
		reportBug = (ImageView)findViewById(R.id.map_reportBug);
		changeView = (ImageView)findViewById(R.id.map_changeView);
		Button mapShare = (Button)findViewById(R.id.map_share);
		bt_ReRoute = (Button)findViewById(R.id.map_ReRoute);
		map_ReRouteBlink = (Button)findViewById(R.id.map_ReRouteBlink);
		map_CheckInBlink = (Button)findViewById(R.id.map_CheckInBlink);
		map_Remaining = (TextView)findViewById(R.id.map_Remaining);
		map_CheckIn = (Button)findViewById(R.id.map_CheckIn);
		map_Settings = (Button)findViewById(R.id.map_Settings);


		bt_StartNavigation = (Button)findViewById(R.id.map_StartNavigation);


		// A fix from the device goes through the same path as a tap on the map, and the remaining
		// distance is refreshed once routes exist.
		map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				// a fix of the device takes the same way as a tap on the map
				tempLoc = new LatLng(location.getLatitude(), location.getLongitude());
				callLocationChanged(tempLoc);
				if(listOfLegs!=null)
					showRemainingDistance_Time(currentStepIndex, (listOfLegs.get(0).getSteps().size()-1), tempLoc);
			}
		});

		map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDrag(Marker marker) {

				if (marker.equals(longPressedMarker)) {

					// A drag first snaps the marker back to the saved spot. Only later drag events
					// move it, and drag end reads the final position.
					if(!dragStarted)
					{
					marker.setPosition(longPressedLocation);
					dragStarted = true;
					}
				}



			}
			@Override
			public void onMarkerDragEnd(Marker marker) {
				longPressedLocation = marker.getPosition();


				if (marker.equals(longPressedMarker)) {
					if(searchCatagory.equalsIgnoreCase("addplace"))
					{
						showMapOptionsDialog(Maps.this);
					}
					else
					{
						showMapOptionsDialog(Maps.this);
					}



				}
			}
			@Override
			public void onMarkerDragStart(Marker marker) {
				if (marker.equals(longPressedMarker)) {

					marker.setPosition(longPressedLocation);
					dragStarted = false;
				}
			}
		});

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {

				if (marker.equals(longPressedMarker)) {

					if(searchCatagory.equalsIgnoreCase("addplace"))
					{
						showMapOptionsDialog(Maps.this);
					}
					else
					{
						showMapOptionsDialog(Maps.this);
					}

				}
			}
		});

		// Returning true consumes the click, so the map shows no info window and does not move for
		// the long-pressed or current-location marker. Other markers keep the default behaviour.
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {

				if (marker.equals(longPressedMarker)) {

					if(searchCatagory.equalsIgnoreCase("addplace"))
					{
						showMapOptionsDialog(Maps.this);
					}
					else
					{
						showMapOptionsDialog(Maps.this);
					}

					return true;

				}
				else if(marker.equals(currentLocationMarker))
				{
					return true;
				}
				return false;
			}
		});

		// a tap on the map is handled like a location update
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {


				tempLoc = arg0;
				callLocationChanged(tempLoc);
				if(listOfLegs!=null)
					showRemainingDistance_Time(currentStepIndex, (listOfLegs.get(0).getSteps().size()-1), tempLoc);
			}
		});

		map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng arg0) {

				// Long press picks a place only while not navigating and while no route list is on
				// screen.
				if(!map_directionsContainer.isShown())
				{
					if(listofvalues!=null)
					{
						if(!listofvalues.isShown())
						{
							Integer marker_image = (searchCatagory.equalsIgnoreCase("addplace"))? R.drawable.marker_addplace : R.drawable.marker_context;
							maplongPressfunctionality(arg0, "Place marker by moving with your finger", "", marker_image);
						}
					}
					else
					{
						Integer marker_image = (searchCatagory.equalsIgnoreCase("addplace"))? R.drawable.marker_addplace : R.drawable.marker_context;
						maplongPressfunctionality(arg0, "Place marker by moving with your finger", "", marker_image);
					}
				}
			}
		});

		longPress_markerImage =  (ImageView)findViewById(R.id.map_addPlace);
		Intent nextActvity = getIntent();
		searchCatagory = nextActvity.getStringExtra("category");
		poiName = (TextView)findViewById(R.id.map_POIName);
		poiAddress=(TextView)findViewById(R.id.map_POIAddress);
		addTofav = (ImageView)findViewById(R.id.map_favourite);

		map_DirectionContainerRight =(LinearLayout)findViewById(R.id.map_DirectionContainerRight);
		map_transparentContainer =(RelativeLayout)findViewById(R.id.map_transparentContainer);
		map_transparentContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openCloseOptions(new TextView(getApplicationContext()));


			}
		});
		map_directionsContainer =(RelativeLayout)findViewById(R.id.map_DirectionContainer);
		map_HeadingContainer =(RelativeLayout)findViewById(R.id.map_HeadingContainer);
		map_buttonContainer =(LinearLayout)findViewById(R.id.map_buttonContainer);
		map_OptionsContainer =(RelativeLayout)findViewById(R.id.map_OptionsContainer);
		directionText = (TextView)findViewById(R.id.map_directionText);
		directionImage = (ImageView)findViewById(R.id.map_directionImage);

		map_distanceTo = (TextView)findViewById(R.id.map_distanceTo);
		// Each mode either starts place picking, searches nearby, or sets dest_LatLng and clicks
		// the re-route button to fetch routes. The last branch reads the place at
		// Navigator.currentItemPosition, whose latLng string is "lat,lng".
		if(searchCatagory.equalsIgnoreCase("checkin_addplace"))
		{
			maplongPressfunctionality(currentLocation, "Place marker by moving with your finger", "", R.drawable.marker_addplace);
			setMapHeadingBar("Add Place", "",false);
		}
		else if(searchCatagory.equalsIgnoreCase("addplace"))
		{
			maplongPressfunctionality(currentLocation, "Place marker by moving with your finger", "", R.drawable.marker_addplace);
			setMapHeadingBar("Add Place", "",false);
		}
		else if(searchCatagory.equalsIgnoreCase("showmap"))
		{
			whatsHereButtonFunctionality(currentLocation, "0.5", "Current Location", 0);
		}
		else if(searchCatagory.equalsIgnoreCase("drawRoute"))
		{

			poiName.setText(nextActvity.getStringExtra("name"));
			poiAddress.setText(nextActvity.getStringExtra("address"));
			addTofav.setVisibility(View.INVISIBLE);
			destLocationTitle = nextActvity.getStringExtra("name");
			dest_LatLng = new LatLng(Double.parseDouble(nextActvity.getStringExtra("lat")),Double.parseDouble(nextActvity.getStringExtra("long")));
			bt_ReRoute.performClick();
		}
		else if(searchCatagory.equalsIgnoreCase("house"))
		{
			poiName.setText(nextActvity.getStringExtra("houseNo"));
			poiAddress.setText(nextActvity.getStringExtra("address"));
			addTofav.setVisibility(View.INVISIBLE);

			if(Navigator.myPlaces.size()>0)
			{
				currentPlace = Navigator.myPlaces.get(0);
				if(!currentPlace.getPlaceType().equals(""))
				{
					addTofav.setVisibility(View.VISIBLE);
					if(currentPlace.isFavorite())
						addTofav.setImageDrawable(getResources().getDrawable(R.drawable.star24_added));
					else
						addTofav.setImageDrawable(getResources().getDrawable(R.drawable.star24));
				}

			}
			destLocationTitle = "Destination";
			// "house" mode takes its destination from Navigator.response.toLat/toLong rather than
			// from the intent.
			dest_LatLng = new LatLng(Double.parseDouble( Navigator.response.toLat),Double.parseDouble(Navigator.response.toLong));

			bt_ReRoute.performClick();
		}
		else if(searchCatagory.equalsIgnoreCase("sethome"))
		{
			maplongPressfunctionality(currentLocation, "Place marker by moving with your finger", "", R.drawable.marker_addplace);
			setMapHeadingBar("Set Home Address", "",false);
		}


		else if(searchCatagory.equalsIgnoreCase("gohome"))
		{
			goHomeFunctionality();
		}


		else
		{
			currentPlace = Navigator.myPlaces.get(Navigator.currentItemPosition);
			currentItem = Navigator.myPlaces.get(Navigator.currentItemPosition);
			destLocationTitle = currentItem.getName();
			// Splits the stored "lat,lng" string at the comma into latitude and longitude.
			dest_LatLng = new LatLng(Double.parseDouble(currentItem.getLatLng().split(",")[0]), Double.parseDouble(currentItem.getLatLng().split(",")[1]));
			poiName.setText(currentPlace.getName());
			poiAddress.setText(currentPlace.getAddress());

			if(currentPlace.isFavorite())
				addTofav.setImageDrawable(getResources().getDrawable(R.drawable.star24_added));
			else
				addTofav.setImageDrawable(getResources().getDrawable(R.drawable.star24));

			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) reportBug.getLayoutParams();
			reportBug.setLayoutParams(param);
			reportBug.setVisibility(View.VISIBLE);
			bt_ReRoute.performClick();

		}

		// Get tracker.
		((Navigator) getApplication()).getTracker(
				Navigator.TrackerName.APP_TRACKER);
	}
	@Override
	protected void onStop() {
		super.onStop();  // Always call the superclass method first
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	@Override
	protected void onStart() {
		super.onStart();  // Always call the superclass method first
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	/**
	 * Handles each location sample. While a re-route is running it does nothing. Otherwise it
	 * stores the location in Navigator.response. Only while the directions panel is shown does it
	 * follow with the camera and track the step.
	 */
	void callLocationChanged(LatLng location)
	{
		++noOfLocationUpdates;

		if(!isReRouteRunning)
		{
			Navigator.response.fromLat = String.valueOf(location.latitude);
			Navigator.response.fromLong = String.valueOf(location.longitude);
			currentLocation = new LatLng(Double.valueOf(Navigator.response.fromLat),Double.valueOf(Navigator.response.fromLong));

			if(map_directionsContainer.isShown())
			{

				float mcontainerCameraZoom = map.getCameraPosition().zoom;
				if(moveCameraAlong)
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.latitude,location.longitude),mcontainerCameraZoom));



			if(listOfLegs!=null)
			{


				// After an off-route sample, the whole search runs again, first with the normal
				// tolerance and then with the doubled one.
				if(currentStepIndex==-1)
				{
					Integer currentStep = findCurrentStep(location, allowedError);

					if(currentStep==-1)
					{
						currentStep = findCurrentStep(location, extendedAllowedError);

					}

					currentStepIndex = currentStep;

					showNextStepDirection(currentStepIndex, (listOfLegs.get(0).getSteps().size()-1), location);
				}
				else
				{
					// Leaving the current step's polyline triggers a new search. A -1 result shows
					// the re-route prompt.
					if(!isINCurrentStep(currentStepIndex, location, allowedError))
					{
						Integer currentStep = findCurrentStep(location, allowedError);

						if(currentStep==-1)
							currentStep = findCurrentStep(location, extendedAllowedError);

						currentStepIndex = currentStep;
						showNextStepDirection(currentStepIndex, (listOfLegs.get(0).getSteps().size()-1), location);

					}
					else
					{
						// The first and last steps have their own logic in showNextStepDirection.
						// Middle steps are handled inline below.
						if(currentStepIndex==0)
						{
							showNextStepDirection(currentStepIndex, (listOfLegs.get(0).getSteps().size()-1), location);
						}
						else if(currentStepIndex==(listOfLegs.get(0).getSteps().size()-1))
						{
							showNextStepDirection(currentStepIndex, (listOfLegs.get(0).getSteps().size()-1), location);
						}
						else
						{
							Boolean isDirectionChanged = false;
							Integer directionCount = this.currentStepIndex;

							if(currentStepIndex==0)
							{
								if(isCurrentStepChanged(location) && currentStepIndex<(listOfLegs.get(0).getSteps().size()-1))
								{
									directionCount++;
								}
							}
							else
							{
								if(currentStepIndex<(listOfLegs.get(0).getSteps().size()-1))
								{
									directionCount++;
								}
							}

							// On a middle step the upcoming step is always the next one, and the
							// distance is the straight line to its start.
							LatLng nextStepStart = new LatLng(listOfRoutes.get(selectedRouteIndex).getLegs().get(0).getSteps().get(directionCount).getStartLocation().latitude,listOfRoutes.get(selectedRouteIndex).getLegs().get(0).getSteps().get(directionCount).getStartLocation().longitude);
							Double comingDirectionDistance  = CalculateStraightLineDistance(location.latitude, location.longitude, nextStepStart.latitude, nextStepStart.longitude);

							String Summary_Local = listOfRoutes.get(selectedRouteIndex).getLegs().get(0).getSteps().get(directionCount).getHtmlInstructions();

							// More than 0.5 km before a turn, the prompt says "Continue straight"
							// and the distance shown is shortened by 0.5 km. Example: 1.2 km
							// before "Turn left" shows Continue straight with 0.7 km.
							if(comingDirectionDistance>0.5 && (!Summary_Local.toLowerCase().contains("head") && !Summary_Local.toLowerCase().contains("continue straight") && !Summary_Local.toLowerCase().contains("continue onto")))
							{
								Summary_Local = "Continue straight";
								comingDirectionDistance = comingDirectionDistance-0.5;
							}



							if(!directionText.getText().toString().equals(Html.fromHtml(Summary_Local).toString()))
							{
								isDirectionChanged = true;
							}


							directionText.setText(Html.fromHtml(Summary_Local));



							directionImage.setVisibility(View.VISIBLE);
							directionImage.setImageResource(Navigator.retutnDirectionImage(Html.fromHtml(Summary_Local).toString(),"white"));

							// Under 0.1 km the distance is shown in metres, under 10 km with one
							// decimal, and otherwise as whole kilometres.
							if(comingDirectionDistance<0.1)
							{
								updateDistance(String.format("%.0f",(comingDirectionDistance*1000))+"\nmeters");
							}
							else if(comingDirectionDistance>=0.1 && comingDirectionDistance<10)
							{
								updateDistance(String.format("%.1f",comingDirectionDistance)+"\nKM");
							}

							else
							{
								updateDistance(String.format("%.0f",comingDirectionDistance)+"\nKM");
							}
							showRemainingDistance_Time(currentStepIndex, (listOfLegs.get(0).getSteps().size()-1), location);




								// The instruction is spoken only when its text changed, with the
								// distance added when the distance panel is visible.
								if(isDirectionChanged)
								{
									String myDistance_LocalString = "";
									if(map_DirectionContainerRight.getVisibility()==View.VISIBLE)
									{
										myDistance_LocalString = map_distanceTo.getText().toString() ;
									}

									speakOut(Navigator.retutnDirectionSpeech(directionText.getText().toString(),myDistance_LocalString));
								}

						}
					}
				}

			}


		}

		}

	}


	/**
	 * Sets the heading title and the star's visibility. An empty msg hides the address line,
	 * leaving its old text in place.
	 */
	public void setMapHeadingBar(String title, String msg,Boolean isFavourite)
	{

		if(isFavourite)
			addTofav.setVisibility(View.VISIBLE);
		else
			addTofav.setVisibility(View.GONE);

		poiName.setText(title);

		if(!msg.equals(""))
		{
			poiAddress.setText(msg);
		}
		else
		{
			poiAddress.setVisibility(View.INVISIBLE);
		}
	}



	/**
	 * Fetches routes between points[0] and points[1] on a worker thread. onPostExecute runs on the
	 * UI thread, so the shared route state is replaced there rather than in the background.
	 */
	private class DrawPathTask extends AsyncTask<LatLng, Void, Boolean> {

		ArrayList<GMapV2DirectionJson.Route> val;

		protected Boolean doInBackground(LatLng... points) {
			val = getRoutes(points[0], points[1]);
			if(val!=null)
			{
				return true;

			}

			else
			{
				return false;
			}
		}
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(null);
			if(Navigator.customProgressDialog.isShowing())
				Navigator.customProgressDialog.cancel();
			if(result)
			{
				// New routes replace the list on the UI thread and restart from the first route and
				// step 0.
				listOfRoutes = val;
				lastCurrentLocation = currentLocation;
				selectedRouteIndex = 0;
				currentStepIndex = 0;
				lastCurrentStepIndex = 0;
				map.clear();
				bt_StartNavigation.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.nav_p), null, null);
				bt_StartNavigation.setEnabled(false);
				drawHomeMarker();
				drawCurrentLocationMarker();
				showListOfRoutes();
			}
			else
			{
				// On failure the re-route run ends, and both prompts are marked cancelled so they
				// do not blink again straight away.
				if(isReRouteRunning)
					isReRouteRunning=false;

				ReRouteCancelled = true;
				checkInCancelled = true;

			}
		}

		protected void onCancelled(){
			super.onCancelled();
		}
		protected void onPreExecute(){
			Navigator.showCustomProgress(Maps.this,"");
			Navigator.customProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {

					// Cancelling the dialog cancels the task saved in Navigator.findRouteAsyncTask
					// and re-enables the re-route button.
					Navigator.findRouteAsyncTask.cancel(true);
					bt_ReRoute.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.re_route), null, null);
					bt_ReRoute.setEnabled(true);

				}
			});
			super.onPreExecute();

		}


	}
	/**
	 * Opens the feedback screen about the shown place when isReportBug is set, and about the app
	 * otherwise.
	 */
	public void reportBug(View v)
	{
		if(map_directionsContainer.isShown())
		{
			openCloseOptions(v);
		}
		Intent i = new Intent(getApplicationContext(),feedback_screen.class);

		if(isReportBug)
		{
			i.putExtra("feedbackType","place");
			i.putExtra("placeId", currentPlace.getID());
			i.putExtra("placeName", currentPlace.getName());
		}
		else
		{
			i.putExtra("feedbackType","application");
		}
		startActivity(i);
	}

	public void changeView(View v)

	{
		// Each allowed tap moves one step along normal → satellite → hybrid → normal. Any other
		// type returns to normal.
		if(Navigator.featuresPrefs.getString("ChangeMapView", "").equalsIgnoreCase("allowed"))
		{
			if(map_directionsContainer.isShown())
			{
				openCloseOptions(v);
			}

			if(map.getMapType()==GoogleMap.MAP_TYPE_NORMAL){
				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

			}
			else if(map.getMapType()==GoogleMap.MAP_TYPE_SATELLITE){
				map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			}
			else{
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), Navigator.featuresPrefs.getString("msg",Navigator.featuresPrefs.getString("msg",getResources().getString(R.string.featureNotAvailable))), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shares a link carrying the current coordinates as query parameters through the system
	 * chooser for plain text.
	 */
	public void shareLocation(View v)
	{
		if(map_directionsContainer.isShown())
		{
			openCloseOptions(v);
		}

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		LatLng myLoc = currentLocation;
		shareIntent.putExtra(Intent.EXTRA_TEXT, "http://www.placeshare.example/location/my/?lat="+String.valueOf(myLoc.latitude)+"&lng="+String.valueOf(myLoc.longitude));
		shareIntent.setType("text/plain");
		startActivity(shareIntent);
	}

	/**
	 * Opens MainActivity with the back stack cleared above it, then CheckIn with the place's name,
	 * URL and subcategory, and finishes this screen. "house" mode reads the first place, a
	 * destination with no list item uses its title, and listed places use their own fields.
	 */
	public void checkIn(View v)
	{
		Double distance = CalculateStraightLineDistance(currentLocation.latitude, currentLocation.longitude, dest_LatLng.latitude, dest_LatLng.longitude);

		if(map_directionsContainer.isShown())
		{
			if(map_OptionsContainer.isShown())
			{
				openCloseOptions(v);
			}

			if(map_CheckInBlink.isShown())
			{
				map_CheckInBlink.setVisibility(View.GONE);
				show_hide_remainingDistance(null);
				map_CheckInBlink.clearAnimation();
			}
		}

		Intent mainIntent = new Intent(this, MainActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(mainIntent);

		Intent checkin = new Intent(this, CheckIn.class);

		String addressText;
		String Chalo_URL;
		String placeType;
		if(searchCatagory.equalsIgnoreCase("house"))
		{
			addressText = Navigator.myPlaces.get(0).getAddress();
			Chalo_URL = Navigator.myPlaces.get(0).getChalo_url();
			placeType = "House";
		}
		else if(currentItem==null)
		{
			// not a listed place: a cinema, or the place just added
			addressText = destLocationTitle;
			// The added place's URL is used only when the destination title still matches the
			// place added in this session.
			Chalo_URL = destLocationTitle.equals(newlyAddedPlace_Title) ? Navigator.addedPlaceUrl : "";
			placeType = "";
		}
		else
		{
			if(Navigator.myPlaces.get(Navigator.currentItemPosition).getPlaceType().equals("house"))
			{
				addressText =Navigator.myPlaces.get(Navigator.currentItemPosition).getAddress();
			}
			else
			{
				addressText = Navigator.myPlaces.get(Navigator.currentItemPosition).getName();
			}
			Chalo_URL = Navigator.myPlaces.get(Navigator.currentItemPosition).getChalo_url();
			placeType = Navigator.myPlaces.get(Navigator.currentItemPosition).getSubCatName();
		}
		checkin.putExtra("place_name", addressText);
		checkin.putExtra("place_url", Chalo_URL);
		checkin.putExtra("place_subcat", placeType);
		startActivity(checkin);
		finish();

		checkInCancelled = true;
		map_CheckInBlink.setVisibility(View.GONE);
		map_CheckInBlink.clearAnimation();
		show_hide_remainingDistance(null);

	}




	/**
	 * Fetches routes from the current location to dest_LatLng. Taking the blinking prompt sets
	 * isReRouteRunning, which pauses location handling until the new routes are shown.
	 */
	public void reRoute(View v)
	{
		if(map_directionsContainer.isShown())
		{
			if(map_OptionsContainer.isShown())
			{
				openCloseOptions(v);
			}

			if(map_ReRouteBlink.isShown())
			{
				isReRouteRunning = true;
				map_ReRouteBlink.setVisibility(View.GONE);
				map_ReRouteBlink.clearAnimation();
				show_hide_remainingDistance(null);
			}
		}

		currentLocation = new LatLng(Double.valueOf(Navigator.response.fromLat),Double.valueOf(Navigator.response.fromLong));

		if(lastCurrentLocation!=null)
		{

			Double distance =  CalculateStraightLineDistance(currentLocation.latitude,currentLocation.longitude,lastCurrentLocation.latitude,lastCurrentLocation.longitude);

			// Outside guidance, within 0.2 km of the last fetch point and with several routes, the
			// list is shown again without a network call. Example: 150 m away shows the list,
			// while 250 m away fetches again.
			if(distance<0.2 && listOfRoutes.size()>1 && !map_directionsContainer.isShown())
			{
				currentStepIndex = 0;
				lastCurrentStepIndex = 0;
				map.clear();
				bt_StartNavigation.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.nav_p), null, null);
				bt_StartNavigation.setEnabled(false);
				drawHomeMarker();
				drawCurrentLocationMarker();
				showListOfRoutes();
			}
			else
				Navigator.findRouteAsyncTask = new DrawPathTask().execute(new LatLng[]{currentLocation,dest_LatLng});
		}
		else
		{

			Navigator.findRouteAsyncTask = new DrawPathTask().execute(new LatLng[]{currentLocation,dest_LatLng});
		}



	}

	/**
	 * Writes "distance / time" left to the destination. The loop adds the stored distance and
	 * duration of the steps after the current one up to estimatedStepIndex. For the current step
	 * it subtracts the covered share, measured as straight-line metres from the step start over
	 * the step length and capped at 100%. Nothing is written for -1.
	 */
	void showRemainingDistance_Time(Integer currentStepIndex,Integer estimatedStepIndex,LatLng currentLocation)
	{


		Double durationForRemainedSteps = 0.0;
		Double DistanceForRemainedSteps = 0.0;

		if(currentStepIndex!=-1)
		{
			if(currentStepIndex<estimatedStepIndex)
			{
				for(int i=currentStepIndex;i<estimatedStepIndex;)
				{
					i++;



					Double distanceForRemainedStep= (double) listOfRoutes.get(selectedRouteIndex).getLegs().get(0).getSteps().get(i).getDistance().getValue();
					DistanceForRemainedSteps = DistanceForRemainedSteps + distanceForRemainedStep;

					Double mTimeForRemainedStep= (double) listOfRoutes.get(selectedRouteIndex).getLegs().get(0).getSteps().get(i).getDuration().getValue();

					durationForRemainedSteps = durationForRemainedSteps + mTimeForRemainedStep;


				}

			}


			Boolean isCurrentStepFinished = false;

			LatLng startStepLatLng = listOfLegs.get(0).getSteps().get(currentStepIndex).getStartLocation();
			LatLng endStepLatLng = listOfLegs.get(0).getSteps().get(currentStepIndex).getEndLocation();

			long standardDistance = listOfLegs.get(0).getSteps().get(currentStepIndex).getDistance().getValue();
			long standardTime = listOfLegs.get(0).getSteps().get(currentStepIndex).getDuration().getValue();

			Double distance_LocalFromStart = CalculateStraightLineDistance(currentLocation.latitude, currentLocation.longitude, startStepLatLng.latitude, startStepLatLng.longitude)*1000;
			Double distance_LocalFromEnd = CalculateStraightLineDistance(currentLocation.latitude, currentLocation.longitude, endStepLatLng.latitude, endStepLatLng.longitude)*1000;

			// Example: an 800 m, 120 s step with the user 200 m from its start is 25% covered,
			// leaving 600 m and 90 s. Adding 2000 m and 300 s of later steps gives "2.6km / 7min",
			// since 6.5 min rounds half up.
			Double percentageCovered = (distance_LocalFromStart/standardDistance)*100;

			if(percentageCovered>100)
				percentageCovered = 100.0;


			Double distanceConvered = (percentageCovered*standardDistance)/100;
			distanceConvered = standardDistance-distanceConvered;



			Double timeConvered = (percentageCovered*standardTime)/100;
			timeConvered = standardTime - timeConvered;
			Double remainedDistance = (DistanceForRemainedSteps+distanceConvered)/1000;
			Double remainedTime = (timeConvered+durationForRemainedSteps);
			remainedTime =  remainedTime/60;


			String KMsORMeter = "";
			String TimeInHoursMinutes = "";


			if(remainedDistance<0.1)
			{
				KMsORMeter = (String.format("%.0f",(remainedDistance*1000))+"m");
			}
			else if(remainedDistance>=0.1 && remainedDistance<10)
			{
				KMsORMeter = (String.format("%.1f",remainedDistance)+"km");
			}
			else
			{
				KMsORMeter = (String.format("%.0f",remainedDistance)+"km");
			}
			if(remainedTime<1)
				remainedTime = 1.0;

			if(remainedTime>=1 && remainedTime<=60)
			{
				TimeInHoursMinutes = String.format("%.0f",remainedTime)+"min";
			}
			else
			{
				// Over an hour, the time is rounded to whole minutes first. Example: 125.4 min
				// rounds to 125 and shows "2hr 5min".
				Double HR = Math.floor(Math.round(remainedTime)/60.0);

				Double min = Double.valueOf(Math.round(remainedTime)%60);

				TimeInHoursMinutes = String.format("%.0f",HR)+"hr "+String.format("%.0f",min)+"min";
			}


			map_Remaining.setText(KMsORMeter+" / "+TimeInHoursMinutes);
		}

	}


	/**
	 * Always shows the remaining-distance line, whatever view is passed.
	 */
	public void show_hide_remainingDistance(View v)
	{
		map_Remaining.setVisibility(View.VISIBLE);
	}


	/**
	 * Updates the guidance panel for a step. For -1 it blinks the re-route prompt, unless the
	 * prompt was dismissed within the last 10 updates or the destination is reached. For the last
	 * step it shows the flag and the distance to its end, and may blink check-in. Otherwise it
	 * shows the next step's instruction and distance. In every case except -1 it speaks any change
	 * and refreshes the remaining distance.
	 */
	void showNextStepDirection(Integer currentStepIndex,Integer estimatedStepIndex,LatLng currentLocation)
	{

		Boolean isDirectionChanged = false;
		directionText.clearAnimation();

		if(currentStepIndex==-1)
		{

			// A dismissed prompt comes back only after more than 10 location updates, and the
			// counter restarts each time it is shown.
			if((!ReRouteCancelled || (ReRouteCancelled && noOfLocationUpdates>10)) && !dest_Reached)
			{
				Animation am = new AlphaAnimation(1.0f, 0.0f);
				am.setDuration(500);
				am.setInterpolator(new LinearInterpolator());
				am.setRepeatCount(Animation.INFINITE);
				am.setRepeatMode(Animation.REVERSE);
				if(map_CheckInBlink.isShown())
				{
					map_CheckInBlink.setVisibility(View.GONE);
					map_CheckInBlink.clearAnimation();
					show_hide_remainingDistance(null);
				}
				map_ReRouteBlink.setVisibility(View.VISIBLE);
				map_ReRouteBlink.startAnimation(am);
				ReRouteCancelled = false;
				noOfLocationUpdates = 0;
			}
		}
		else
		{

			ReRouteCancelled = false;
			noOfLocationUpdates = 0;

			if(map_ReRouteBlink.isShown())
			{
				map_ReRouteBlink.setVisibility(View.GONE);
				show_hide_remainingDistance(null);
				map_ReRouteBlink.clearAnimation();
			}

			Integer directionCount = currentStepIndex;

			if(currentStepIndex.intValue()==estimatedStepIndex.intValue())
			{
				String mVoiceText = "";
				// A one-step route speaks its own instruction, and longer routes announce that the
				// destination is ahead.
				if(listOfRoutes.get(selectedRouteIndex).getLegs().get(0).getSteps().size()>1)
					mVoiceText = "Your destination is ahead";
				else
					mVoiceText = Html.fromHtml(listOfRoutes.get(selectedRouteIndex).getLegs().get(0).getSteps().get(currentStepIndex).getHtmlInstructions()).toString();

				if(!directionText.getText().toString().equals(mVoiceText))
				{
					isDirectionChanged = true;
				}
				directionText.setText(mVoiceText);


				LatLng destStep = listOfRoutes.get(selectedRouteIndex).getLegs().get(0).getSteps().get(currentStepIndex).getEndLocation();
				Double comingDirectionDistance = CalculateStraightLineDistance(currentLocation.latitude, currentLocation.longitude, destStep.latitude, destStep.longitude);

				// Within 100 m of the final step's end the destination counts as reached, which
				// stops later re-route prompts.
				if(comingDirectionDistance<0.1)
					dest_Reached = true;


				Boolean showCheckIn = true;
				if(searchCatagory.equalsIgnoreCase("house"))
				{
					showCheckIn = false;
					if(Navigator.myPlaces.size()>0)
					{
						currentPlace = Navigator.myPlaces.get(0);
						if(!currentPlace.getChalo_url().equals(""))
						{
							showCheckIn = true;
						}

					}
				}


				if(!checkInCancelled && !poiName.getText().toString().equals("Navigate here") && !poiName.getText().toString().equals("My Home") && showCheckIn)
				{
					Animation am = new AlphaAnimation(1.0f, 0.0f);
					am.setDuration(500);
					am.setInterpolator(new LinearInterpolator());
					am.setRepeatCount(Animation.INFINITE);
					am.setRepeatMode(Animation.RESTART);
					map_CheckInBlink.setVisibility(View.VISIBLE);
					map_CheckInBlink.startAnimation(am);
					checkInCancelled = false;
				}
				if(comingDirectionDistance<0.1)
				{
					updateDistance(String.format("%.0f",(comingDirectionDistance*1000))+"\nmeters");
				}
				else if(comingDirectionDistance>=0.1 && comingDirectionDistance<10)
				{
					updateDistance(String.format("%.1f",comingDirectionDistance)+"\nKM");
				}

				else
				{
					updateDistance(String.format("%.0f",comingDirectionDistance)+"\nKM");
				}
				map_DirectionContainerRight.setVisibility(View.VISIBLE);
				directionImage.setVisibility(View.VISIBLE);
				directionImage.setImageResource(R.drawable.flag);
			}
			else
			{


				// On step 0 the next instruction is shown only once isCurrentStepChanged reports
				// progress into the step. Until then step 0's own instruction is shown.
				if(currentStepIndex==0)
				{
					if(isCurrentStepChanged(currentLocation) && currentStepIndex<estimatedStepIndex)
					{
						directionCount++;
					}
				}
				else
				{
					if(currentStepIndex<estimatedStepIndex)
					{
						directionCount++;
					}
				}

				LatLng nextStepStart = new LatLng(listOfRoutes.get(selectedRouteIndex).getLegs().get(0).getSteps().get(directionCount).getStartLocation().latitude,listOfRoutes.get(selectedRouteIndex).getLegs().get(0).getSteps().get(directionCount).getStartLocation().longitude);
				Double comingDirectionDistance  = CalculateStraightLineDistance(currentLocation.latitude, currentLocation.longitude, nextStepStart.latitude, nextStepStart.longitude);

				String Summary_Local = listOfRoutes.get(selectedRouteIndex).getLegs().get(0).getSteps().get(directionCount).getHtmlInstructions();

				if(comingDirectionDistance>0.5 && (!Summary_Local.toLowerCase().contains("head") && !Summary_Local.toLowerCase().contains("continue straight") && !Summary_Local.toLowerCase().contains("continue onto")))
				{
					Summary_Local = "Continue straight";
					comingDirectionDistance = comingDirectionDistance-0.5;
				}



				if(!directionText.getText().toString().equals(Html.fromHtml(Summary_Local).toString()))
				{
					isDirectionChanged = true;
				}


				directionText.setText(Html.fromHtml(Summary_Local));



				directionImage.setVisibility(View.VISIBLE);
				directionImage.setImageResource(Navigator.retutnDirectionImage(Html.fromHtml(Summary_Local).toString(),"white"));

				// While step 0's own instruction is shown, the distance panel is hidden.
				if(directionCount==0)
				{
					map_DirectionContainerRight.setVisibility(View.GONE);

				}
				else
				{

					if(comingDirectionDistance<0.1)
					{
						updateDistance(String.format("%.0f",(comingDirectionDistance*1000))+"\nmeters");
					}
					else if(comingDirectionDistance>=0.1 && comingDirectionDistance<10)
					{
						updateDistance(String.format("%.1f",comingDirectionDistance)+"\nKM");
					}

					else
					{
						updateDistance(String.format("%.0f",comingDirectionDistance)+"\nKM");
					}
				}
			}


			if(isDirectionChanged)
			{
				String myDistance_LocalString = "";
				if(map_DirectionContainerRight.getVisibility()==View.VISIBLE)
				{
					myDistance_LocalString = map_distanceTo.getText().toString() ;
				}

				speakOut(Navigator.retutnDirectionSpeech(directionText.getText().toString(),myDistance_LocalString));
			}

			// Uses the field rather than the parameter. Callers pass the field anyway.
			showRemainingDistance_Time(this.currentStepIndex, estimatedStepIndex, currentLocation);

		}
	}

	/**
	 * Expects "value\nunit". The part from the last newline onward is drawn at half size in
	 * italics, so "350\nmeters" shows a large 350 over a small "meters".
	 */
	void updateDistance(String distance)
	{

		map_DirectionContainerRight.setVisibility(View.VISIBLE);
		SpannableString spannableString = new SpannableString(distance);
		spannableString.setSpan(new RelativeSizeSpan(0.5f), distance.lastIndexOf("\n"), distance.length(), 0);
		spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), distance.lastIndexOf("\n"), distance.length(), 0);


		map_distanceTo.setText(spannableString);
	}

	/**
	 * Reports whether the location lies on one of the step's polyline segments. For segment AB and
	 * point P it tests |AP| + |PB| ≈ |AB| within the tolerance, in degrees ×1000. Example: |AB| =
	 * 1.0 with 0.6 + 0.5 = 1.1 differs by 0.1, which matches at 0.15. A step with fewer than two
	 * points never matches.
	 */
	Boolean isINCurrentStep(Integer currentStepIndex,LatLng currentLocation,Double locationAddjustment)
	{
		Boolean foundDirection = false;

		Double segmentLength = 0.0;
		Double distanceToStart = 0.0;
		Double distanceToEnd = 0.0;

		for(Integer i=0;i<listOfLegs.get(0).getSteps().get(currentStepIndex).getPoints().size()-1;i++)
		{
			if(foundDirection)
			{
				break;
			}
			else
			{
				LatLng mStartLatLng  = listOfLegs.get(0).getSteps().get(currentStepIndex).getPoints().get(i);
				LatLng mEndLatLng  = listOfLegs.get(0).getSteps().get(currentStepIndex).getPoints().get(i+1);

				segmentLength = calculateComparativeDistance(mStartLatLng.latitude, mStartLatLng.longitude, mEndLatLng.latitude, mEndLatLng.longitude)*1000; // total distance
				distanceToStart = calculateComparativeDistance(mStartLatLng.latitude, mStartLatLng.longitude, currentLocation.latitude, currentLocation.longitude)*1000; // from first Point to current
				distanceToEnd = calculateComparativeDistance(mEndLatLng.latitude, mEndLatLng.longitude, currentLocation.latitude, currentLocation.longitude)*1000;//from last to the current location

				if(segmentLength>=((distanceToStart+distanceToEnd)-locationAddjustment) && segmentLength<=((distanceToStart+distanceToEnd)+locationAddjustment))
					foundDirection = true;
				else
					foundDirection = false;

			}
		}

		return foundDirection;
	}

	/**
	 * Reads the currentStepIndex field. Both conditions must hold: at least 15% of the step length
	 * from its start, and no more than 85% from its end. Example: on a 400 m step, 80 m from the
	 * start (20%) and 310 m from the end (77.5%) gives true.
	 */
	Boolean isCurrentStepChanged(LatLng currentLocation)
	{
		Boolean change = false;
		LatLng startLatLng;
		LatLng endLatLng;

		Double distance_LocalFromStart=0.0;
		Double distance_LocalFromEnd=0.0;
		Double percentageCovered=0.0;

		startLatLng = listOfLegs.get(0).getSteps().get(currentStepIndex).getStartLocation();
		endLatLng = listOfLegs.get(0).getSteps().get(currentStepIndex).getEndLocation();

		long standardDistance = listOfLegs.get(0).getSteps().get(currentStepIndex).getDistance().getValue();

		distance_LocalFromStart = CalculateStraightLineDistance(currentLocation.latitude, currentLocation.longitude, startLatLng.latitude, startLatLng.longitude)*1000;
		distance_LocalFromEnd = CalculateStraightLineDistance(currentLocation.latitude, currentLocation.longitude, endLatLng.latitude, endLatLng.longitude)*1000;

		percentageCovered = (distance_LocalFromStart/standardDistance)*100;
		// the step counts as changed once at least 15% of it is covered
		if(percentageCovered>=15 && (distance_LocalFromEnd/standardDistance)*100<=85)
			change = true;
		else
			change = false;

		return change;

	}

	/**
	 * Finds the step containing the location, or -1. It tries the neighbours of
	 * lastCurrentStepIndex in the order +1, same, -1, +2, -2, within the step range, and lower
	 * neighbours only down to index 1. It then scans every untried step in order. Example: last =
	 * 3 with steps 0–5 tries 4, 3, 2, 5, 1, and then only 0 in the scan.
	 */
	Integer findCurrentStep(LatLng currentLocation,Double locationAddjustment)
	{

		ArrayList<Integer> mTries = new ArrayList<Integer>();
		Integer foundInStep = -1;
		Boolean foundDirection = false;

		Integer totalSteps  = listOfLegs.get(0).getSteps().size()-1;

		if(foundDirection==false && totalSteps>=(lastCurrentStepIndex+1))
		{
			mTries.add(lastCurrentStepIndex+1);
			foundDirection = isINCurrentStep(lastCurrentStepIndex+1, currentLocation, locationAddjustment);
			if(foundDirection==true)
				lastCurrentStepIndex = lastCurrentStepIndex+1;
		}

		if(foundDirection==false && (lastCurrentStepIndex)!=-1)
		{
			mTries.add((lastCurrentStepIndex));
			foundDirection = isINCurrentStep(lastCurrentStepIndex, currentLocation, locationAddjustment);
			// Each hit updates lastCurrentStepIndex straight away, and the else branch below
			// returns that updated value.
			if(foundDirection==true)
				lastCurrentStepIndex = lastCurrentStepIndex;
		}

		if(foundDirection==false && (lastCurrentStepIndex-1)>0)
		{
			mTries.add(lastCurrentStepIndex-1);
			foundDirection = isINCurrentStep(lastCurrentStepIndex-1, currentLocation, locationAddjustment);
			if(foundDirection==true)
				lastCurrentStepIndex = lastCurrentStepIndex-1;
		}

		if(foundDirection==false && totalSteps>=(lastCurrentStepIndex+2))
		{
			mTries.add(lastCurrentStepIndex+2);
			foundDirection = isINCurrentStep(lastCurrentStepIndex+2, currentLocation, locationAddjustment);
			if(foundDirection==true)
				lastCurrentStepIndex = lastCurrentStepIndex+2;
		}

		if(foundDirection==false && (lastCurrentStepIndex-2)>0)
		{
			mTries.add(lastCurrentStepIndex-2);
			foundDirection = isINCurrentStep(lastCurrentStepIndex-2, currentLocation, locationAddjustment);
			if(foundDirection==true)
				lastCurrentStepIndex = lastCurrentStepIndex-2;
		}

		if(foundDirection==false)
		{

			Double segmentLength = 0.0;
			Double distanceToStart = 0.0;
			Double distanceToEnd = 0.0;



			// search all steps not tried above
			for(Integer j=0;j<listOfLegs.get(0).getSteps().size() && foundInStep==-1;j++)
			{
				if(!mTries.contains(j)){
					for(Integer i=0;i<listOfLegs.get(0).getSteps().get(j).getPoints().size()-1 && foundInStep==-1;i++)
					{
						if(foundInStep!=-1)
						{
							break;
						}
						else {
							LatLng mStartLatLng = listOfLegs.get(0).getSteps().get(j).getPoints().get(i);
							LatLng mEndLatLng = listOfLegs.get(0).getSteps().get(j).getPoints().get(i + 1);

							segmentLength = calculateComparativeDistance(mStartLatLng.latitude, mStartLatLng.longitude, mEndLatLng.latitude, mEndLatLng.longitude) * 1000; // total distance
							distanceToStart = calculateComparativeDistance(mStartLatLng.latitude, mStartLatLng.longitude, currentLocation.latitude, currentLocation.longitude) * 1000; // from first Point to current
							distanceToEnd = calculateComparativeDistance(mEndLatLng.latitude, mEndLatLng.longitude, currentLocation.latitude, currentLocation.longitude) * 1000;//from last to the current location

							// The scan stops at the first segment that matches, across all untried
							// steps.
							if (segmentLength >= ((distanceToStart + distanceToEnd) - locationAddjustment) && segmentLength <= ((distanceToStart + distanceToEnd) + locationAddjustment))
								foundInStep = j;
							else
								foundInStep = -1;
						}
					}
				}
			}
		}
		else
		{
				foundInStep = lastCurrentStepIndex;
		}

		if(foundInStep!=-1) // for next time use
			lastCurrentStepIndex = foundInStep;





		return foundInStep;
	}


	/**
	 * Ray-casting point-in-polygon test: an odd number of crossed edges means inside. Only
	 * consecutive vertex pairs are tested, so the list must repeat its first vertex at the end for
	 * the closing edge to count.
	 */
	private boolean isPointInPolygon(LatLng tap, ArrayList<LatLng> vertices) {
		int intersectCount = 0;
		for(int j=0; j<vertices.size()-1; j++) {
			if( rayCastIntersect(tap, vertices.get(j), vertices.get(j+1))) {
				intersectCount++;
			}
		}
		return ((intersectCount%2) == 1); // odd = inside, even = outside;
	}

	/**
	 * Casts a ray east from the point. The edge must straddle the point's latitude and have an end
	 * east of it. The edge's crossing longitude at that latitude is then compared with the
	 * point's.
	 */
	private boolean rayCastIntersect(LatLng tap, LatLng vertA, LatLng vertB) {

		double aY = vertA.latitude;
		double bY = vertB.latitude;
		double aX = vertA.longitude;
		double bX = vertB.longitude;
		double pY = tap.latitude;
		double pX = tap.longitude;

		if ((aY>pY && bY>pY) || (aY<pY && bY<pY) || (aX<pX && bX<pX)) {
			return false; // a and b can't both be above or below pt.y, and a or b must be east of pt.x
		}

		double m = (aY-bY) / (aX-bX);               // Rise over run
		double bee = (-aX) * m + aY;                // y = mx + b
		double x = (pY - bee) / m;

		return x > pX;
	}



	/**
	 * Reports only whether an active network exists.
	 */
	protected boolean isNetworkConnected() {

		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}
	@Override
	protected void onDestroy() {
		// Don't forget to shutdown tts!
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * QUEUE_FLUSH drops any speech still queued, so the newest instruction plays at once.
	 */
	private void speakOut(String voice) {
		tts.speak(voice, TextToSpeech.QUEUE_FLUSH, null);
	}

	/**
	 * Sets US English once the engine is ready. An unsupported language or a failed start is only
	 * logged.
	 */
	@Override
	public void onInit(int status) {

		if (status == TextToSpeech.SUCCESS) {

			int result = tts.setLanguage(Locale.US);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "This Language is not supported");
			}

		} else {
			Log.e("TTS", "Initilization Failed!");
		}

	}

	/**
	 * Keeps the camera's target, zoom and tilt and changes only the bearing, without animation.
	 */
	private void updateCamera(float bearing) {
		CameraPosition oldPos = map.getCameraPosition();

		CameraPosition pos = CameraPosition.builder(oldPos).bearing(bearing).build();
		map.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
	}

	/**
	 * Shows a message with OK and Cancel. OK routes to the newly added place. The destination is
	 * copied from longPressedLocation before that field is cleared. currentItem is set to null so
	 * checkIn treats the place as not listed, and lastCurrentLocation is set to null so a fresh
	 * fetch is made.
	 */
	public void showCustomDialog(String title, String message)
	{
		customDialog = new Dialog(this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog_message);
		WindowManager.LayoutParams params = customDialog.getWindow().getAttributes();
		params.y = 10;

		TextView title_text = (TextView)customDialog.findViewById(R.id.customDialog_titleText);
		if(!title.equals(""))
			title_text.setText(title);
		TextView msg_text = (TextView)customDialog.findViewById(R.id.customDialog_msgText);
		msg_text.setText(message);

		Button ok_btn = (Button) customDialog.findViewById(R.id.customDialog_okBtn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				customDialog.dismiss();
				destLocationTitle = newlyAddedPlace_Title;
				currentItem = null;
				dest_LatLng = new LatLng(longPressedLocation.latitude,longPressedLocation.longitude);
				// a new destination: fetch routes, not the old list
				lastCurrentLocation = null;
				bt_ReRoute.performClick();
				longPressedLocation = null;
				setMapHeadingBar(newlyAddedPlace_Title, "",false);

			}
		});

		Button cancel_btn = (Button) customDialog.findViewById(R.id.customDialog_cancel);
		cancel_btn.setVisibility(View.VISIBLE);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				longPressedLocation = null;
			}
		});

		customDialog.show();

	}

	public void setupActionBar() {}
	/**
	 * Orders keys by their mapped values, largest first. A key missing from the map makes unboxing
	 * throw NullPointerException.
	 */
	class ValueComparator implements Comparator<String> {

		Map<String, Double> base;
		public ValueComparator(Map<String, Double> base) {
			this.base = base;
		}

		// Note: this comparator imposes orderings that are inconsistent with equals.
		public int compare(String a, String b) {
			if (base.get(a) >= base.get(b)) {
				return -1;
			} else {
				return 1;
			} // returning 0 would merge keys
		}
	}

	/**
	 * Fills the step list with one row per step of the given leg, showing the instruction, its
	 * arrow icon and "distance / duration". The current step row is grey. getItem and getItemId
	 * return fixed placeholders.
	 */
	public class DirectionAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		String listType;
		ArrayList<GMapV2DirectionJson.Step> listOfItems = new  ArrayList<GMapV2DirectionJson.Step>();

		public DirectionAdapter (Context context,GMapV2DirectionJson.Leg leg,String _listType) {
			mInflater = LayoutInflater.from(context);
			listOfItems = leg.getSteps();
			this.listType = _listType;
		}

		public int getCount() {
			return listOfItems.size();
		}

		public Object getItem(int position) {
			return "";
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.direction_list_item, null);
				holder = new ViewHolder();
				holder.directionImage = (ImageView) convertView.findViewById(R.id.directionImage);
				holder.directionSummary = (TextView) convertView.findViewById(R.id.directionSummary);
				holder.directionInfo = (TextView) convertView.findViewById(R.id.directionInfo);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			String htmlToImage = listOfItems.get(position).getHtmlInstructions();
			holder.directionSummary.setText(Html.fromHtml(htmlToImage));

			String info = listOfItems.get(position).getDistance().getText() + " / " + listOfItems.get(position).getDuration().getText();
			holder.directionInfo.setText(info);
			holder.directionImage.setImageResource(Navigator.retutnDirectionImage(Html.fromHtml(htmlToImage).toString(),"blue"));


			if(position==currentStepIndex)
				convertView.setBackgroundColor(getResources().getColor(R.color.gray));
			else
				convertView.setBackgroundResource(R.drawable.selector_graytowhite);

			return convertView;
		}

		class ViewHolder {

			ImageView directionImage;
			TextView directionSummary;
			TextView directionInfo;
		}




	}
	/**
	 * Fills the route list with one row per route. An empty summary shows "Route n", counted from
	 * 1. The row shows leg 0's distance and duration, and the selected route is grey.
	 */
	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		String listType;
		ArrayList<GMapV2DirectionJson.Route> listOfItems = new  ArrayList<GMapV2DirectionJson.Route>();

		public ImageAdapter (Context context,ArrayList<GMapV2DirectionJson.Route> listOfItems,String _listType) {

			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.listOfItems = listOfItems;
			this.listType = _listType;
		}
		public int getCount() {
			return listOfItems.size();
		}
		public Object getItem(int position) {
			return "";
		}
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unnecessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.route_list_item, null);
				holder = new ViewHolder();
				holder.routeSummary = (TextView) convertView.findViewById(R.id.routeSummary);
				holder.routeInfo = (TextView) convertView.findViewById(R.id.routeInfo);


				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}


			// Rows are read from the activity's listOfRoutes while getCount uses the list passed
			// in, and showListOfRoutes passes that same list.
			String summary = (listOfRoutes.get(position).getSummary().equals("")?   "Route "+(position+1):listOfRoutes.get(position).getSummary());
			holder.routeSummary.setText(summary);
			String info = listOfRoutes.get(position).getLegs().get(0).getDistance().getText() + " / " +  listOfRoutes.get(position).getLegs().get(0).getDuration().getText();
			holder.routeInfo.setText(info);


			if(position==selectedRouteIndex)
				convertView.setBackgroundColor(getResources().getColor(R.color.gray));
			else
				convertView.setBackgroundResource(R.drawable.selector_graytowhite);


			return convertView;
		}

		class ViewHolder {
			TextView routeSummary;
			TextView routeInfo;
			TextView startNavigation;

		}
	}
}
