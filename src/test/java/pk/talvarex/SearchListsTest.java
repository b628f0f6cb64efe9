/*
 * Tests the main screen's open search, the category screen, result lists with their map, paging
 * and favourites against the stub server. Each test calls start(), which opens MainActivity in
 * Lahore and waits until start-up has stored the current city and features. Tiles are tapped with
 * touch(), and open() takes the next started intent, checks its class, builds that activity and
 * waits in answered() for Navigator's two request tasks to finish. Other helpers read rows through
 * the list adapter, take the latest request or count requests by type, and name the resource a
 * drawable came from.
 */
package pk.talvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import pk.talvarex.testing.AppTestRunner;
import pk.talvarex.testing.Device;
import stubserver.StubServer;

/** Open search, the banks/restaurants/pumps screen, result lists and favourites (issue 4). */
@RunWith(AppTestRunner.class)
public class SearchListsTest {
	/**
	 * Set by start(); touch and tile read its grid, so start() must run first in each test.
	 */
	private MainActivity main;

	private void start() throws Exception {
		Device.setUp(Device.LAHORE_LAT, Device.LAHORE_LNG);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// start-up stores the features (heartbeat) and the current city (GetInfo)
		for (int i = 0; i < 100 && (Navigator.locationPrefs.getString("CurrentCity", "").equals("") || !Navigator.featuresPrefs.contains("OpenSearch")); i++) Device.settle(100);
		// An extra settle for work that follows the stored values.
		Device.settle(300);
	}

	/** A finger on a main tile (the tiles act on touch up). */
	private void touch(int position) {
		// getChildAt returns null for a position the grid has not laid out.
		View v = ((GridView) main.findViewById(R.id.mainGridView)).getChildAt(position);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Down and up share one time and point, which the tile handles as a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private <T extends Activity> T tile(int position, Class<T> screen) throws Exception {
		touch(position);
		return open(main, screen);
	}

	private static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails if the started screen is not the expected class; a null intent throws
		// NullPointerException here.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		T a = Robolectric.buildActivity(screen, next).setup().get();
		answered();
		return a;
	}

	/** Runs the main looper until the screen's request has been answered (at most 10 s). */
	private static void answered() throws Exception {
		// Both of Navigator's request tasks are checked; the final settle lets the UI apply the
		// answer.
		for (int i = 0; i < 100 && (running(Navigator.chaloResponse) || running(Navigator.chaloResponse2)); i++) Device.settle(100);
		Device.settle(300);
	}

	private static boolean running(AsyncTask<?, ?, ?> task) {
		// A null task counts as idle, while a pending or running task counts as busy.
		return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
	}

	private static ListView rows(Activity a) {
		return (ListView) a.findViewById(R.id.ListOfPOIs);
	}

	/** Row i as the list draws it. */
	private static View row(ListView list, int i) {
		// A null convertView makes the adapter inflate a new row, so rows that are off screen can
		// be read too.
		return list.getAdapter().getView(i, null, list);
	}

	private static String name(ListView list, int i) {
		// The row's second text is the place name.
		return Device.texts(row(list, i)).get(1);
	}

	private static Map<String, String> lastRequest() {
		List<Map<String, String>> r = StubServer.requests();
		return r.get(r.size() - 1);
	}

	private static long sent(String type) {
		// Counts the recorded requests whose Type equals the given one.
		return StubServer.requests().stream().filter(r -> type.equals(r.get("Type"))).count();
	}

	private static String resName(Activity a, Object drawable) {
		// Uses the shadow's createdFromResId, which is -1 for a drawable that did not come from a
		// resource, as the logo check relies on.
		return a.getResources().getResourceEntryName(shadowOf((android.graphics.drawable.Drawable) drawable).getCreatedFromResId());
	}

	private static void scrollToEnd(ListView list) throws Exception {
		// Selects the last row so the list is at its end before the scroll event.
		list.setSelection(list.getCount() - 1);
		Device.settle(100);
		// Calls AbsListView's private reportScrollStateChange by reflection with a fling state, so
		// the scroll listener sees the end reached and asks for the next page.
		ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange", ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_FLING));
		answered();
	}

	private static Dialog longPress(ListView list, int i) {
		// Long-presses the laid-out row i and returns the options dialog it opened.
		list.getChildAt(i).performLongClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void openSearchSuggestsCitiesAndPlacesAndListsTheServersResults() throws Exception {
		start();
		((ViewGroup) main.findViewById(R.id.openSearchLayout)).getChildAt(0).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.openSearchDialog).getVisibility());
		((EditText) main.findViewById(R.id.search_city)).setText("r");
		ListView cities = (ListView) main.findViewById(R.id.cityList);
		Device.settle(100);
		// big cities first: Lahore, then Rawalpindi in Islamabad's slot, then Karachi
		assertEquals(Arrays.asList("Lahore", "Rawalpindi", "Karachi"), Device.texts(cities));
		// Picks the first city, Lahore.
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		((EditText) main.findViewById(R.id.search_place)).setText("Hos");
		ListView places = (ListView) main.findViewById(R.id.placeList);
		Device.settle(100);
		// Typing "Hos" suggests four places.
		assertEquals(4, places.getCount());
		assertTrue(Device.texts(places).contains("Mayo Hospital"));
		// Picks the second suggestion, which the first result row then shows.
		places.performItemClick(places.getChildAt(1), 1, 0);
		ShowListOfPOIs list = open(main, ShowListOfPOIs.class);
		assertEquals("Mayo Hospital", name(rows(list), 0));
		Map<String, String> sent = lastRequest();
		// The request sends the place, Lahore with city id "1", and isInCurrentCity "Yes" for a
		// device placed in Lahore.
		assertEquals("openSearch|Mayo Hospital|Lahore|1|Yes", sent.get("Type") + "|" + sent.get("Name") + "|" + sent.get("City") + "|" + sent.get("city_id") + "|" + sent.get("isInCurrentCity"));
	}

	@Test
	public void openSearchNeedsAPlaceAndACityAndClosesAnEmptyResult() throws Exception {
		start();
		// Both methods are called directly with a null view.
		main.showOpenSearch(null);
		main.performOpenSearch(null);
		assertEquals("Place name is required.", ShadowToast.getTextOfLatestToast());
		// With no place name, no activity is started.
		assertNull(shadowOf(main).getNextStartedActivity());
		((EditText) main.findViewById(R.id.search_place)).setText("Zzz");
		((EditText) main.findViewById(R.id.search_city)).setText("");
		main.performOpenSearch(null);
		assertEquals("Please select city.", ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.search_city)).setText("Lahore");
		// A place with no matches still opens the list, which shows a toast and finishes itself.
		main.performOpenSearch(null);
		ShowListOfPOIs list = open(main, ShowListOfPOIs.class);
		assertEquals("Sorry! No results found.", ShadowToast.getTextOfLatestToast());
		assertTrue(list.isFinishing());
	}

	@Test
	public void categoryScreenShowsBrandsFlipsSwitchesAndSearches() throws Exception {
		start();
		// Tile 3 opens the category screen on banks.
		MainCategoryAbstract banks = tile(3, MainCategoryAbstract.class);
		GridView grid = (GridView) banks.findViewById(R.id.categoryGridView);
		View list = banks.findViewById(R.id.categoryListView);
		// 21 banks; the first icon and the last item's name show the order.
		assertEquals(21, grid.getCount());
		assertEquals("bank_allied", resName(banks, ((ImageView) grid.getChildAt(0).findViewById(R.id.main_button_image)).getDrawable()));
		assertEquals("Summit Bank", grid.getAdapter().getItem(20));
		// The toggle swaps the grid for the list and back; each swap is read after a settle.
		banks.findViewById(R.id.toggleButtonList).performClick();
		Device.settle(700);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		banks.findViewById(R.id.toggleButtonList).performClick();
		Device.settle(700);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		// The two taps switch the screen to restaurant brands, so the fourth icon becomes a
		// restaurant logo.
		banks.findViewById(R.id.edittext_list).performClick();
		banks.findViewById(R.id.textview_rest).performClick();
		Device.settle(100);
		assertEquals("rest_kfc", resName(banks, ((ImageView) grid.getChildAt(3).findViewById(R.id.main_button_image)).getDrawable()));
		grid.getChildAt(3).performClick();
		Intent kfc = shadowOf(banks).getNextStartedActivity();
		// The brand tap sends its sub-category and the icon's resource id in the extras.
		assertEquals("KFC rest_kfc", kfc.getStringExtra("sub_category") + " " + banks.getResources().getResourceEntryName(kfc.getIntExtra("drawable_id", 0)));
		banks.findViewById(R.id.toggleButtonAtm).performClick();
		banks.searchNearest(null);
		// The nearest-search intent is kept and built into a list later.
		Intent nearest = shadowOf(banks).getNextStartedActivity();
		banks.showOpenSearch(null);
		// a tap on the city field after a filtered list (3 cities) lists all 4
		((EditText) banks.findViewById(R.id.search_city)).setText("r");
		Device.settle(100);
		banks.findViewById(R.id.search_city).performClick();
		Device.settle(100);
		// The city list shows all four cities again after the tap.
		assertEquals(4, ((ListView) banks.findViewById(R.id.cityList)).getCount());
		((EditText) banks.findViewById(R.id.search_place)).setText("Pizza");
		((CheckBox) banks.findViewById(R.id.search_checkBox)).setChecked(true);
		banks.performOpenSearch(null);
		Intent open = shadowOf(banks).getNextStartedActivity();
		// With the check box set, open search goes to the restaurants category with the typed text
		// as sub-category.
		assertEquals("restaurants Pizza", open.getStringExtra("category") + " " + open.getStringExtra("sub_category"));
		// the typed place leaves the nearest search's filter as it was
		banks.searchNearest(null);
		assertEquals("TakeAway", shadowOf(banks).getNextStartedActivity().getStringExtra("sub_category"));
		// Builds the nearest-search intent kept earlier; its request sends Name "TakeAway".
		ShowListOfPOIs takeAway = Robolectric.buildActivity(ShowListOfPOIs.class, nearest).setup().get();
		answered();
		assertEquals("TakeAway", lastRequest().get("Name"));
		// the nearest take-away restaurant; its row opens the restaurant's details
		assertEquals("KFC MM Alam Road", name(rows(takeAway), 0));
		rows(takeAway).performItemClick(rows(takeAway).getChildAt(0), 0, 0);
		open(takeAway, RestaurantDetails.class);
		// Opening details stores the chosen restaurant in Navigator.restaurant.
		assertEquals("KFC MM Alam Road", Navigator.restaurant.Name);
	}

	@Test
	public void resultListShowsMarkersBalloonMapAndOptions() throws Exception {
		start();
		// Tile 4 requests the hospitals list, which has four rows.
		ShowListOfPOIs list = tile(4, ShowListOfPOIs.class);
		ListView rows = rows(list);
		assertEquals("hospitals", lastRequest().get("Type"));
		assertEquals(4, rows.getCount());
		assertEquals("Services Hospital", name(rows, 0));
		// the row's logo comes from the server through ImageLoader, not from a resource
		ImageView logo = (ImageView) rows.getChildAt(0).findViewById(R.id.POIItem_Image);
		// Waits up to 5 s until the logo's drawable no longer comes from a resource.
		for (int i = 0; i < 50 && shadowOf(logo.getDrawable()).getCreatedFromResId() != -1; i++) Device.settle(100);
		assertEquals(-1, shadowOf(logo.getDrawable()).getCreatedFromResId());
		SupportMapFragment fragment = (SupportMapFragment) list.getSupportFragmentManager().findFragmentById(R.id.map);
		GoogleMap map = fragment.getMap();
		// One marker per row.
		assertEquals(4, map.markers.size());
		// Reads the marker's icon resource id by reflection; the second marker uses marker_2.
		assertEquals("marker_2", list.getResources().getResourceEntryName((Integer) ReflectionHelpers.getField(ReflectionHelpers.getField(map.markers.get(1), "icon"), "resourceId")));
		map.markers.get(1).showInfoWindow();
		ViewGroup mapView = (ViewGroup) fragment.getView();
		// The info window is the map view's last child and shows the name and address.
		View balloon = mapView.getChildAt(mapView.getChildCount() - 1);
		assertEquals(Arrays.asList("Mayo Hospital", "Hospital Road, Lahore"), Device.texts(balloon));
		balloon.performClick();
		// A tap on the balloon opens the same category and stores the marker's index 1 in
		// Navigator.currentItemPosition.
		assertEquals("hospitals", shadowOf(list).getNextStartedActivity().getStringExtra("category"));
		assertEquals(1, Navigator.currentItemPosition);
		mapView.performClick();
		// A map tap hides the list container, and the open/close button shows it again.
		assertEquals(View.GONE, list.findViewById(R.id.ListOfPOIs_Container).getVisibility());
		list.findViewById(R.id.map_OpenClose).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.ListOfPOIs_Container).getVisibility());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// A row tap opens Maps.
		assertEquals(Maps.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		Dialog options = longPress(rows, 0);
		assertEquals(Arrays.asList("Edit place", "Report a problem"), Device.texts(options.getWindow().getDecorView()));
		options.findViewById(R.id.item_reportBug).performClick();
		Intent report = shadowOf(list).getNextStartedActivity();
		// Reporting a problem opens feedback_screen with the place's id "51".
		assertEquals(feedback_screen.class.getName() + " 51", report.getComponent().getClassName() + " " + report.getStringExtra("placeId"));
		longPress(rows, 0).findViewById(R.id.item_editPlace).performClick();
		assertEquals(EditPlace.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilTheLast() throws Exception {
		start();
		// A banks list with an empty sub-category, built from a direct intent.
		ShowListOfPOIs list = Robolectric.buildActivity(ShowListOfPOIs.class, new Intent(main, ShowListOfPOIs.class)
				.putExtra("category", "banks").putExtra("sub_category", "")).setup().get();
		answered();
		// The first page has 10 rows.
		assertEquals(10, rows(list).getCount());
		scrollToEnd(rows(list));
		assertEquals("2", lastRequest().get("Page"));
		// The second page adds 8 rows, and the map's markers follow the list.
		assertEquals(18, rows(list).getCount());
		assertEquals(18, ((SupportMapFragment) list.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().markers.size());
		long pages = sent("banks");
		scrollToEnd(rows(list));
		// No further banks request is sent once the last page is shown.
		assertEquals(pages, sent("banks"));
		// a page is parsed into myPlaces in the background: the list lays out what it was told of
		Navigator.myPlaces.add(Navigator.myPlaces.get(0));
		rows(list).requestLayout();
		Device.settle(100);
		// The row count stays 18 though myPlaces grew by one and the list laid out again.
		assertEquals(18, rows(list).getCount());
	}

	@Test
	public void favouritesJoinServerAndLocalOnesAndRemoveThem() throws Exception {
		start();
		// Tile 9, favourites, is refused with a toast while logged out.
		touch(9);
		assertEquals("You need to login to see your favorties.", ShadowToast.getTextOfLatestToast());
		// logged in as the server's user 1, the way the app's login stores it
		Navigator.userInfoPrefs.edit().putString("email", "ali@example.com").putInt("loginType", 3).putString("ChaloUserId", "1").commit();
		ContentValues local = new ContentValues();
		String[] columns = { "PlaceId", "Name", "Address", "LatLng", "Phone", "CategoryId", "SubCategoryName", "PlaceType" };
		String[] values = { "30", "KFC Clifton", "Clifton, Karachi", "24.8150,67.0300", "", "6", "KFC", "place" };
		for (int i = 0; i < columns.length; i++) local.put(columns[i], values[i]);
		// Inserts one favourite into the local FAVOURITES table with id 30.
		Navigator.db.insert("FAVOURITES", null, local);
		List<Map<String, String>> favourites = StubServer.table("favourites");
		// Keeps the server's second favourite so the finally block can restore it.
		Map<String, String> bunduKhan = favourites.get(1);
		try {
			ShowListOfPOIs list = tile(9, ShowListOfPOIs.class);
			ListView rows = rows(list);
			assertEquals("FetchFavorites", lastRequest().get("Type"));
			assertEquals(3, rows.getCount());
			// Three rows: the server's favourites, then the local one last.
			assertEquals("Bundu Khan Liberty|KFC Clifton", name(rows, 1) + "|" + name(rows, 2));
			// The local row's logo is a resource drawable, as resName reads it.
			assertEquals("rest_kfc", resName(list, ((ImageView) row(rows, 2).findViewById(R.id.POIItem_Image)).getDrawable()));
			Dialog options = longPress(rows, 1);
			assertEquals("Remove from favourites", Device.texts(options.getWindow().getDecorView()).get(0));
			options.findViewById(R.id.item_remove).performClick();
			answered();
			// Removal sends MyFavorite with Places mapping id 26 to "0", and the stub server drops
			// that row.
			assertEquals("MyFavorite {\"26\":\"0\"}", lastRequest().get("Type") + " " + lastRequest().get("Places"));
			assertTrue(!favourites.contains(bunduKhan));
			// The local favourite moves up to position 1.
			assertEquals("KFC Clifton", name(rows, 1));
			// a favourite kept on the device goes without asking the server
			long updates = sent("MyFavorite");
			longPress(rows, 1).findViewById(R.id.item_remove).performClick();
			Device.settle(200);
			assertEquals(updates, sent("MyFavorite"));
			assertEquals(1, rows.getCount());
			assertEquals(1, ((SupportMapFragment) list.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().markers.size());
			// One row and one marker remain, and id 30 is gone from the local table.
			assertTrue(!Navigator.IsLocalFavourties("30"));
		} finally {
			// Restores the removed server row so later tests see the same table.
			if (!favourites.contains(bunduKhan)) favourites.add(bunduKhan);
		}
	}
}
