/*
 * Exercises the map screen against StubServer: route lists and drawing, turn-by-turn navigation
 * fed by map taps or location fixes, the crosshair options, a listed place's actions, and failed
 * requests. Each test opens Maps with an intent through open, which keeps the screen and its
 * GoogleMap; the assertions read that map's markers and polylines lists. Taps on the panned map
 * move navigation along as a device fix does. last reads the newest request the server got. Each
 * helper settles the main looper, so the screen's reaction is visible to the next assertion.
 */
package pk.talvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pk.talvarex.testing.AppTestRunner;
import pk.talvarex.testing.Device;
import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class MapsTest {
	/**
	 * The requests show these as 31.5204 and 74.3587, the origin of the routes asked for from the
	 * device.
	 */
	private static final double LAT = Device.LAHORE_LAT, LNG = Device.LAHORE_LNG;
	private Maps maps;
	private GoogleMap map;

	// what Movies sends for a cinema
	private static Intent route(double lat, double lng) {
		// The destination goes as lat and long string extras with an empty address, and that
		// address later shows as the marker's empty snippet.
		return new Intent(RuntimeEnvironment.getApplication(), Maps.class).putExtra("category", "drawRoute")
				.putExtra("name", "HBL Mall Road").putExtra("address", "").putExtra("lat", "" + lat).putExtra("long", "" + lng);
	}

	private void open(Intent intent) throws Exception {
		maps = Robolectric.buildActivity(Maps.class, intent).setup().get();
		// open may be called again in one test; it replaces maps and map, so the helpers act on
		// the newest screen.
		map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		Device.settle(500);
	}

	private View view(int id) {
		return maps.findViewById(id);
	}

	private String text(int id) {
		// Newlines become spaces, so a two-line label compares as one string.
		return ((TextView) view(id)).getText().toString().replace('\n', ' ');
	}

	private void click(int id) throws Exception {
		view(id).performClick();
		Device.settle(500);
	}

	private ListView list() {
		return (ListView) view(R.id.listOfRoutes);
	}

	private void choose(int row) throws Exception {
		// The row view comes from the adapter, so the item listener gets a real view together with
		// position and id 0.
		list().performItemClick(list().getAdapter().getView(row, null, list()), row, 0);
		Device.settle(500);
	}

	// a tap on the map where it is panned to
	private void tap(double lat, double lng) throws Exception {
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 16));
		maps.getSupportFragmentManager().findFragmentById(R.id.map).getView().performClick();
		Device.settle(100);
	}

	// the crosshair at the panned-to point, then an option of its dialog
	private void option(double lat, double lng, int id) throws Exception {
		// The long click comes before the pan, and the addPlace button opens the dialog, so the
		// option is looked up on the latest dialog.
		maps.getSupportFragmentManager().findFragmentById(R.id.map).getView().performLongClick();
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 16));
		view(R.id.map_addPlace).performClick();
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		Device.settle(500);
	}

	private static Map<String, String> last() {
		List<Map<String, String>> r = StubServer.requests();
		// Throws when no request has been sent yet.
		return r.get(r.size() - 1);
	}

	private List<String> markers() {
		List<String> out = new ArrayList<String>();
		// An empty snippet leaves the title followed by a bare slash.
		for (Marker m : map.markers) out.add(m.getTitle() + "/" + m.getSnippet());
		return out;
	}

	private String spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	private static int image(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	// "Report a problem" in the options panel
	private Intent report() throws Exception {
		click(R.id.map_ShowOptions);
		// Every touchable in the options container is cast to TextView, and each one whose text
		// matches is clicked.
		for (View v : view(R.id.map_OptionsContainer).getTouchables()) if (((TextView) v).getText().equals("Report a problem")) v.performClick();
		return shadowOf(maps).getNextStartedActivity();
	}

	@Test
	public void twoRoutesAreListedAndTheChosenOneDrawnWithThePoisAlongIt() throws Exception {
		Device.setUp(LAT, LNG);
		open(route(31.558, 74.329));
		// The request carries the device's fix as origin and the cinema as destination, and asks
		// for alternatives.
		assertEquals("31.5204,74.3587 31.558,74.329 true", last().get("origin") + " " + last().get("destination") + " " + last().get("alternatives"));
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("[Main Boulevard, 7.0 km / 14 mins]", Device.texts(list().getAdapter().getView(1, null, list())).toString());
		choose(1);
		// Choosing a route hides the list and draws only that one route.
		assertEquals(View.GONE, list().getVisibility());
		assertEquals(1, map.polylines.size());
		// the POIs along the chosen (west first) route
		assertTrue(last().get("Poi_Points"), last().get("Type").equals("GetPOIs") && last().get("Poi_Points").contains("\"20\":\"31.5204@74.33749\""));
		assertTrue(markers().toString(), markers().containsAll(List.of("HBL Mall Road/", "SCB Main Gulberg/Standard Chartered Bank")));
	}

	// the second route was chosen; a later fetch brings one route, which is drawn
	@Test
	public void aLaterFetchWithFewerRoutesDrawsTheRouteThereIs() throws Exception {
		Device.setUp(LAT, LNG);
		open(route(31.558, 74.329));
		choose(1);
		// Row 1 was chosen earlier, yet the re-route returns a single route, which is drawn with
		// the list hidden and navigation enabled.
		tap(31.558, 74.34); // level with the destination: one straight route
		click(R.id.map_ReRoute);
		assertEquals(View.GONE, list().getVisibility());
		assertEquals(1, map.polylines.size());
		assertTrue(view(R.id.map_StartNavigation).isEnabled());
	}

	@Test
	public void navigationShowsAndSpeaksTheStepsAsTapsMoveAlong() throws Exception {
		Device.setUp(LAT, LNG);
		open(route(31.558, 74.329));
		choose(0);
		click(R.id.map_StartNavigation);
		assertEquals("Head north on Fortress Stadium", spoken());
		assertEquals("7.0km / 14min", text(R.id.map_Remaining));
		tap(31.55612, LNG); // near the corner
		// Near the corner, the banner moves to the next step and shows the distance to it and what
		// remains of the route.
		assertEquals("Turn left onto Shahrah-e-Quaid-e-Azam|0.2 KM|3.0km / 6min", text(R.id.map_directionText) + "|" + text(R.id.map_distanceTo) + "|" + text(R.id.map_Remaining));
		assertEquals(R.drawable.direction_left_white, image(view(R.id.map_directionImage)));
		assertEquals("In 0.2 kilometers, Turn left onto Shahrah-e-Quaid-e-Azam", spoken());
		tap(31.54, 74.34); // off the route
		// A point off the route brings up the blinking prompt; clicking it asks for a route from
		// that point.
		assertTrue(view(R.id.map_ReRouteBlink).isShown());
		click(R.id.map_ReRouteBlink);
		assertEquals("31.54,74.34", last().get("origin"));
		choose(0);
		// step 0 has no distance to speak
		assertEquals("Head north on Shahrah-e-Quaid-e-Azam", spoken());
		// Clicking the banner lists the steps. Their icons are the blue set, while the banner uses
		// the white one.
		view(R.id.map_DirectionContainer).performClick();
		assertEquals(4, list().getAdapter().getCount());
		View row = list().getAdapter().getView(2, null, list());
		assertEquals("[Turn left onto Davis Road, 521 m / 1 min]", Device.texts(row).toString());
		assertEquals(R.drawable.direction_left_blue, image(row.findViewById(R.id.directionImage)));
		choose(0);
		tap(31.558, 74.3295);
		// At 74.3295 the point lies 0.0005° of longitude from the destination, about 0.0005 ×
		// 111.32 km × cos 31.56° ≈ 47 m, which the banner shows in metres next to a flag.
		assertEquals("Your destination is ahead|47 meters", text(R.id.map_directionText) + "|" + text(R.id.map_distanceTo));
		assertEquals(R.drawable.flag, image(view(R.id.map_directionImage)));
		assertTrue(view(R.id.map_CheckInBlink).isShown());
		// With no place behind the route, "Report a problem" sends feedback of type application.
		assertEquals("application", report().getStringExtra("feedbackType"));
	}

	@Test
	public void navigationFollowsTheDevicesFixes() throws Exception {
		Device.setUp(LAT, LNG);
		open(route(31.558, 74.329));
		choose(0);
		click(R.id.map_StartNavigation);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// A GPS fix at the point the tap test used gives the same banner and speech, so fixes move
		// navigation along as taps do.
		shadowOf(lm).simulateLocation(Device.fix(LocationManager.GPS_PROVIDER, 31.55612, LNG)); // near the corner
		Device.settle(100);
		assertEquals("Turn left onto Shahrah-e-Quaid-e-Azam|3.0km / 6min", text(R.id.map_directionText) + "|" + text(R.id.map_Remaining));
		assertEquals("In 0.2 kilometers, Turn left onto Shahrah-e-Quaid-e-Azam", spoken());
	}

	@Test
	public void startWithoutGpsAsksToTurnItOn() throws Exception {
		Device.setUp(LAT, LNG);
		open(route(31.558, 74.329));
		choose(0);
		// GPS is switched off only after a route is chosen, so Start Navigation is the first thing
		// to meet it.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(R.id.map_StartNavigation);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS is off. Please turn on GPS to start navigation.", shadowOf(dialog).getMessage());
		assertTrue(!view(R.id.map_DirectionContainer).isShown());
		// The positive button sends the user to the location source settings.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.settle(100);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(maps).getNextStartedActivity().getAction());
	}

	@Test
	public void crosshairOptionsSetHomeFindDirectionsShowWhatsHereAndAddAPlace() throws Exception {
		Device.setUp(LAT, LNG);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.settle(500);
		// "Set home address" in the side menu starts Maps, and open runs that intent.
		main.findViewById(R.id.setHomeAddressMenuOption).performClick();
		open(shadowOf(main).getNextStartedActivity());
		click(R.id.map_Home);
		assertEquals("Home address is not set.", ShadowToast.getTextOfLatestToast());
		option(31.5, 74.36, R.id.mapOptions_setAsHome);
		// Home is stored as the doubles' string forms, while the marker's snippet uses four
		// decimals.
		assertEquals("31.5 74.36", Navigator.appPrefs.getString("HOME_LAT", "") + " " + Navigator.appPrefs.getString("HOME_LONG", ""));
		assertTrue(markers().contains("My Home/Lat=31.5000, Long=74.3600"));
		click(R.id.map_Home);
		// Once home is set, the Home button asks for a route to it.
		assertEquals("31.5,74.36", last().get("destination"));
		choose(0);
		option(31.511, 74.345, R.id.mapOptions_whatshere);
		// "What's here" sends the single point under key 0, with a radius of 0.5.
		assertEquals("{\"0\":\"31.511@74.345\"} 0.5", last().get("Poi_Points") + " " + last().get("Radius"));
		assertTrue(markers().toString(), markers().contains("MCB Liberty/MCB"));
		option(31.52, 74.35, R.id.mapOptions_finddirections);
		assertEquals("Navigate here|31.52,74.35", text(R.id.map_POIName) + "|" + last().get("destination"));
		choose(0);
		// A loginType is stored first; with it, the AddPlace option opens AddPlaceNew with the
		// point's Lat and Long.
		Navigator.userInfoPrefs.edit().putInt("loginType", 3).commit();
		option(31.53, 74.35, R.id.mapOptions_AddPlace);
		Intent add = shadowOf(maps).getNextStartedActivity();
		// getShortClassName starts with a dot, which substring(1) drops.
		assertEquals("AddPlaceNew 31.53 74.35", add.getComponent().getShortClassName().substring(1) + " " + add.getStringExtra("Lat") + " " + add.getStringExtra("Long"));
		// The add-place result marks the new place as awaiting approval, and OK on the dialog that
		// follows asks for a route to it.
		shadowOf(maps).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("place_name", "Corner Cafe"));
		assertTrue(markers().contains("Corner Cafe/New place added, needs approval"));
		ShadowDialog.getLatestDialog().findViewById(R.id.customDialog_okBtn).performClick();
		Device.settle(500);
		assertEquals("31.53,74.35", last().get("destination"));
		click(R.id.map_changeView);
		// The change-view button switches the map to satellite.
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
	}

	@Test
	public void aListedPlaceCanBeFavouredSharedReportedAndCheckedInto() throws Exception {
		Device.setUp(LAT, LNG);
		// The favourite below needs a logged-in user with an email, and the server records it
		// against that user.
		Navigator.userInfoPrefs.edit().putInt("loginType", 3).putString("email", "sara@example.com").commit();
		Activity results = Robolectric.buildActivity(ShowListOfPOIs.class, new Intent().putExtra("category", "banks").putExtra("sub_category", "")).setup().get();
		Device.settle(1000);
		ListView places = (ListView) results.findViewById(R.id.ListOfPOIs);
		// Row 2 of the bank list is clicked with no view, and place id 2 then travels to Maps with
		// the started intent.
		places.performItemClick(null, 2, 0);
		open(shadowOf(results).getNextStartedActivity());
		assertEquals("ABL Gulberg", text(R.id.map_POIName));
		click(R.id.map_favourite);
		// Favouring writes a row to StubServer's favourites table and swaps the star icon.
		assertTrue(StubServer.table("favourites").toString().contains("{user=sara@example.com, place=2}"));
		assertEquals(R.drawable.star24_added, image(view(R.id.map_favourite)));
		click(R.id.map_share);
		// Share starts an intent whose text is a link built from the place's coordinates.
		assertEquals("http://www.placeshare.example/location/my/?lat=31.5204&lng=74.3587", shadowOf(maps).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		choose(0);
		// the request for the POIs along the route carries no field of the favourite's request
		assertTrue(last().toString(), last().get("Type").equals("GetPOIs") && !last().containsKey("Places"));
		click(R.id.map_StartNavigation);
		Intent report = report();
		// Reporting from a place opens feedback_screen with type place and the place's id.
		assertEquals("feedback_screen place 2", report.getComponent().getShortClassName().substring(1) + " " + report.getStringExtra("feedbackType") + " " + report.getStringExtra("placeId"));
		click(R.id.map_CheckIn);
		// Check-in hands the place name to the next screen and finishes Maps.
		assertEquals("ABL Gulberg", shadowOf(maps).getNextStartedActivity().getStringExtra("place_name"));
		assertTrue(maps.isFinishing());
	}

	@Test
	public void showMapMarksThePlacesAroundTheCurrentLocation() throws Exception {
		// The device starts at the point the what's-here option used, so the same nearby places
		// come back as markers.
		Device.setUp(31.511, 74.345);
		open(new Intent(RuntimeEnvironment.getApplication(), Maps.class).putExtra("category", "showmap"));
		assertEquals("Nearby Places", text(R.id.map_POIName));
		assertTrue(markers().toString(), markers().containsAll(List.of("MCB Liberty/MCB", "ABL Gulberg/Allied Bank Limited")));
	}

	// one route (the points share a latitude or longitude) is drawn at once; hours are whole hours
	@Test
	public void remainingDistanceAndTimeFormats() throws Exception {
		Device.setUp(LAT, LNG);
		open(route(LAT + 0.42, LNG));
		assertEquals(View.GONE, list().getVisibility());
		click(R.id.map_StartNavigation);
		// 0.42° of latitude is about 0.42 × 111.2 km ≈ 47 km, shown as whole kilometres.
		assertEquals("47km / 1hr 34min", text(R.id.map_Remaining));
		// 0.0021206° of longitude at 31.52° is about 0.0021206 × 111.32 km × cos 31.52° ≈ 201 m,
		// so the half-way tap leaves about 100 m, shown as 0.1km.
		open(route(LAT, LNG - 0.0021206));
		click(R.id.map_StartNavigation);
		tap(LAT, LNG - 0.0010603); // half way: 100 m left
		assertEquals("0.1km / 1min", text(R.id.map_Remaining));
		// About 0.0003206° is left here, roughly 30 m, which shows in metres where 100 m showed as
		// 0.1km.
		tap(LAT, LNG - 0.0018);
		assertEquals("30m / 1min", text(R.id.map_Remaining));
	}

	@Test
	public void stepsAreFoundNearTheRouteAndTheReRoutePromptHeldBackOnceDismissed() throws Exception {
		Device.setUp(LAT, LNG);
		open(route(31.558, 74.329));
		choose(0);
		click(R.id.map_StartNavigation);
		tap(31.545, LNG + 0.0002); // about 20 m beside step 1
		assertEquals(1, (int) maps.currentStepIndex);
		// 0.003° of longitude, about 285 m, is near no step, so the index drops to -1.
		tap(31.545, LNG + 0.003);
		assertEquals(-1, (int) maps.currentStepIndex);
		// Back dismisses the re-route prompt. Ten further off-route taps keep it hidden, and the
		// eleventh shows it again.
		maps.onBackPressed();
		for (int i = 0; i < 10; i++) tap(31.545, LNG + 0.003);
		assertTrue(!view(R.id.map_ReRouteBlink).isShown());
		tap(31.545, LNG + 0.003);
		assertTrue(view(R.id.map_ReRouteBlink).isShown());
		// The point level with the destination selects step 3 and hides the prompt.
		tap(31.558, 74.34);
		assertEquals(3, (int) maps.currentStepIndex);
		assertTrue(!view(R.id.map_ReRouteBlink).isShown());
	}

	@Test
	public void aFailedDirectionsRequestLeavesTheScreenUsable() throws Exception {
		Device.setUp(LAT, LNG);
		open(route(LAT, LNG)); // no route to where one stands
		// The failed request leaves no dialog showing, and Start Navigation then does not open the
		// direction banner.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		click(R.id.map_StartNavigation);
		assertTrue(!view(R.id.map_DirectionContainer).isShown());
		tap(31.52, 74.35);
		click(R.id.map_ReRoute);
		// Re-routing from a tapped point still aims at the first destination, which here is the
		// device's own start.
		assertEquals("31.52,74.35 31.5204,74.3587", last().get("origin") + " " + last().get("destination"));
	}
}
