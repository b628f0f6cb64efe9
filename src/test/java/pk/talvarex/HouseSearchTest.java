/*
 * Drives the house search screen as a user picks a plot level by level, and checks both the screen
 * and the requests StubServer records. Each test starts at the Lahore fix and waits with idle
 * until start-up has stored the current city. choose opens a field's list dialog, can filter it,
 * and taps a row. pick chains choose calls on the Info field, which moves down one level after
 * each pick. request reads back the last request of a type, so each check on it comes after the
 * click that sent it.
 */
package pk.talvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import pk.talvarex.testing.AppTestRunner;
import pk.talvarex.testing.Device;
import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class HouseSearchTest {
	@Test
	public void theHousesTileLeadsToTheRouteToAHouseTheServerLocates() throws Exception {
		Device.setUp(Device.LAHORE_LAT, Device.LAHORE_LNG);
		// on mobile data there is no data sync: chalo.db keeps only the plots of Block A it ships with
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance leaves the type name unset, so it is written by reflection and getTypeName()
		// then reports MOBILE.
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// The first tile gets a down and an up touch event 50 ms apart, so it goes through the
		// view's touch handling rather than performClick.
		View tile = ((GridView) main.findViewById(R.id.mainGridView)).getChildAt(0);
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// The search screen is built from the intent the tile started, so it gets the extras the
		// main screen put on it.
		Activity s = Robolectric.buildActivity(searchHousesNew.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Lahore", text(s, R.id.searchHouse_City));
		pick(s, "DHA", "Phase 5", "Block B", "3", "12");
		// Picking street 3 of Block B asks for that street's houses, with 2 as Block B's id.
		assertEquals("2|3", request("syncHouses", "HousesAgainst", "StreetName"));
		s.findViewById(R.id.searchHouse_Chalo).performClick();
		idle();
		// Block B is not among the shipped plots, so Chalo asks the server for the position by
		// block, street and house.
		assertEquals("2|3|12", request("GetLatLong", "ToBlockId", "ToStreetId", "ToHouseId"));
		Intent intent = shadowOf(s).getNextStartedActivity();
		assertEquals("house|House No 12|Street No 3, Block B, Phase 5, DHA, Lahore", extras(intent));
		Maps maps = Robolectric.buildActivity(Maps.class, intent).setup().get();
		idle();
		// The route runs from the device's fix to the point the server returned, and the last
		// marker stands for that destination.
		assertEquals("31.5204,74.3587|31.4666,74.413", request("directions", "origin", "destination"));
		GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(1, map.polylines.size());
		Marker end = map.markers.get(map.markers.size() - 1);
		assertEquals("Destination", end.getTitle());
		assertEquals(31.4666, end.getPosition().latitude, 1e-5);
		assertEquals(74.4130, end.getPosition().longitude, 1e-5);
		assertTrue(Device.texts(maps.findViewById(R.id.map_POIName)).contains("House No 12"));
	}

	@Test
	public void aCachedPlotOpensTheMapWithoutARequest() throws Exception {
		Activity s = start();
		pick(s, "DHA", "Phase 5", "Block A", "1", "3");
		// a place left from an earlier list must not stand for the house on the map
		Navigator.myPlaces.add(new NearPlaces());
		int sent = StubServer.requests().size();
		s.findViewById(R.id.searchHouse_Chalo).performClick();
		idle();
		// An unchanged request count shows that the shipped plot answered Chalo without the
		// server.
		assertEquals(sent, StubServer.requests().size());
		assertEquals("house|House No 3|Street No 1, Block A, Phase 5, DHA, Lahore", extras(shadowOf(s).getNextStartedActivity()));
		assertEquals("31.4626,74.4080", Navigator.response.toLat + "," + Navigator.response.toLong);
		// The leftover NearPlaces entry is cleared instead of being taken as the house.
		assertTrue(Navigator.myPlaces.isEmpty());
	}

	@Test
	public void aStreetWithNoHousesOffersChaloStraightAway() throws Exception {
		Activity s = start();
		pick(s, "DHA", "Phase 5", "Block B", "4");
		assertEquals("2|4", request("syncHouses", "HousesAgainst", "StreetName"));
		assertFalse(s.findViewById(R.id.searchHouse_Info).isShown());
		assertTrue(s.findViewById(R.id.searchHouse_Chalo).isShown());
		s.findViewById(R.id.searchHouse_Chalo).performClick();
		idle();
		// GetLatLong goes with an empty house id, and the address stops at the block, with the
		// street name in the house slot.
		assertEquals("4|", request("GetLatLong", "ToStreetId", "ToHouseId"));
		assertEquals("house|4|Block B, Phase 5, DHA, Lahore", extras(shadowOf(s).getNextStartedActivity()));
		// no house on the street: the middle of the block's houses
		assertEquals(31.4663, Double.parseDouble(Navigator.response.toLat), 1e-6);
	}

	@Test
	public void theFilterNarrowsTheListsAndAnotherCityHidesTheLevelsBelow() throws Exception {
		Activity s = start();
		pick(s, "DHA", "Don't Know Phase");
		View info = s.findViewById(R.id.searchHouse_Info);
		// With no phase picked, the block list spans both phases, and each row is labelled with
		// its phase.
		assertEquals(Arrays.asList("Block A (Phase 5)", "Block B (Phase 5)", "Block C (Phase 6)"), choose(info, "", null));
		// Case is ignored: " c" matches only the " C" of Block C, and picking that row also fills
		// in the phase.
		assertEquals(Arrays.asList("Block C (Phase 6)"), choose(info, " c", "Block C (Phase 6)"));
		assertEquals("Phase 6|Block C", text(s, R.id.searchHouse_Phase) + "|" + text(s, R.id.searchHouse_Block));
		// Block C has no streets: its houses come straight from the server
		assertEquals("3|Other", request("syncHouses", "HousesAgainst", "StreetName"));
		assertEquals(Arrays.asList("102"), choose(info, "2", "102"));
		// Choosing another city hides every lower field and Chalo, and the Info field goes back to
		// showing the city.
		assertEquals(Arrays.asList("Karachi"), choose(s.findViewById(R.id.searchHouse_City), "ka", "Karachi"));
		for (int id : new int[] { R.id.searchHouse_Scheme, R.id.searchHouse_Phase, R.id.searchHouse_Block, R.id.searchHouse_House, R.id.searchHouse_Chalo })
			assertFalse(s.findViewById(id).isShown());
		assertEquals("Karachi", text(s, R.id.searchHouse_Info));
	}

	// with "Don't Know Phase" each row of a block name two phases share leads to its own block
	@Test
	public void aBlockNameInTwoPhasesLeadsToTheStreetsOfTheChosenOne() throws Exception {
		Activity s = start();
		// A second Block A, id 5 in phase 2, is added with a street 7, so the same block name now
		// exists in two phases.
		Navigator.db.execSQL("INSERT INTO BLOCKS VALUES (5, 'Block A', 2)");
		Navigator.db.execSQL("INSERT INTO STREETS VALUES ('7', 5)");
		pick(s, "DHA", "Don't Know Phase", "Block A (Phase 5)");
		View info = s.findViewById(R.id.searchHouse_Info);
		assertEquals(Arrays.asList("Don't Know Street", "1", "2"), choose(info, "", null));
		// Switching the Block field to the Phase 6 row also sets the phase and lists only block
		// 5's street.
		choose(s.findViewById(R.id.searchHouse_Block), "", "Block A (Phase 6)");
		assertEquals("Phase 6", text(s, R.id.searchHouse_Phase));
		assertEquals(Arrays.asList("Don't Know Street", "7"), choose(info, "", null));
	}

	// a second search screen, opened while the first is open, closes without harm
	@Test
	public void aSecondSearchScreenClosesWithoutHarm() throws Exception {
		Activity first = start();
		idle();
		// The second screen runs its whole lifecycle, and the first screen's service connection
		// must still be bound afterwards.
		Robolectric.buildActivity(searchHousesNew.class).setup().pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(((searchHousesNew) first).mConnection));
	}

	// the screen as a person in Lahore opens it, once start-up has found the current city
	static Activity start() throws Exception {
		Device.setUp(Device.LAHORE_LAT, Device.LAHORE_LNG);
		// Idling before the screen is built stores the current city, so the City field shows
		// Lahore.
		idle();
		return Robolectric.buildActivity(searchHousesNew.class).setup().get();
	}

	/** Runs the main looper until start-up has found the current city and no request's progress dialog shows. */
	static void idle() throws Exception {
		Device.settle(100);
		// && binds tighter than ||, so the loop waits while the city is missing, or while a
		// progress dialog exists and shows. It gives up after 100 rounds, about 10,100 ms of
		// looper time counting the first settle.
		for (int i = 0; i < 100 && (Navigator.locationPrefs.getString("CurrentCity", "").isEmpty()
				|| Navigator.customProgressDialog != null && Navigator.customProgressDialog.isShowing()); i++)
			Device.settle(100);
	}

	static void pick(Activity s, String... rows) throws Exception {
		// Every row is picked through the Info field, which after each pick opens the next level's
		// list.
		for (String row : rows)
			choose(s.findViewById(R.id.searchHouse_Info), "", row);
	}

	/** Opens a list with a click, types the filter, picks the row (if any); the rows the list showed. */
	static List<String> choose(View opener, String filter, String row) throws Exception {
		opener.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// An empty filter leaves the field alone, so the list keeps all its rows.
		if (!filter.isEmpty())
			((EditText) d.findViewById(R.id.listFilter)).setText(filter);
		ListView list = (ListView) d.findViewById(R.id.listValues);
		Device.settle(100);
		List<String> rows = Device.texts(list);
		if (row != null) {
			// The row must be one that the list shows; its index among the texts read is the
			// position clicked.
			shadowOf(list).performItemClick(rows.indexOf(row));
			idle();
		} else
			d.cancel();
		return rows;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String extras(Intent i) {
		return i.getStringExtra("category") + "|" + i.getStringExtra("houseNo") + "|" + i.getStringExtra("address");
	}

	/** Fields of the last request of a type the server received, joined by '|'. */
	static String request(String type, String... fields) {
		Map<String, String> last = null;
		// The loop keeps the last match, so the type must have been sent at least once. A field
		// the request lacks is joined as null.
		for (Map<String, String> r : StubServer.requests())
			if (type.equals(r.get("Type")))
				last = r;
		List<String> values = new ArrayList<String>();
		for (String f : fields)
			values.add(last.get(f));
		return String.join("|", values);
	}
}
