/*
 * Exercises adding a place from the map, refusing bad input, editing a place and checking in. Each
 * activity is built from the intent the previous one started, and results are handed back with
 * receiveResult. mainScreen places the device in Lahore, opens MainActivity and stores a login
 * type and email in the user preferences. touchTile, fillIn and find drive the tile grid, the add
 * form and a search for a view by its text. Checks read the stub server's places table and
 * requests, and Request.executed, the list of posts the session has made.
 */
package pk.talvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import pk.talvarex.testing.AppTestRunner;
import pk.talvarex.testing.Device;
import stubserver.StubServer;

/** Add place (AddPlaceNew), edit place (EditPlace) and check-in (CheckIn). */
@RunWith(AppTestRunner.class)
public class PlaceTest {
	@Test
	public void placeAddedOnTheMapIsHeldByTheServerAndOffersTheRouteAndCheckIn() throws Exception {
		// Login type 3 with an email is what this flow needs to reach the add-place menu and the
		// check-in.
		Activity main = mainScreen(3, "ali@example.com");
		// The menu item is a RoboMenuItem that carries only a title, passed straight to
		// onOptionsItemSelected.
		main.onOptionsItemSelected(new RoboMenuItem(main).setTitle("Add Place"));
		Maps maps = Robolectric.buildActivity(Maps.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Device.settle(500);
		// Centres the camera on the position the new place should get; the stored lat and lng
		// checked below equal these coordinates.
		maps.mapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.53, 74.34), 15));
		maps.findViewById(R.id.map_addPlace).performClick();
		// The add-place button opens a dialog, and its AddPlace option starts the form.
		ShadowDialog.getLatestDialog().findViewById(R.id.mapOptions_AddPlace).performClick();
		Intent add = shadowOf(maps).getNextStartedActivity();
		// Type 0 in the type list is stored as the "restaurants" category, as the row check below
		// shows.
		AddPlaceNew form = fillIn(add, "Chai Dhaba", 0);
		form.findViewById(R.id.addplace_save).performClick();
		Device.settle(2000);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		Map<String, String> place = last(StubServer.table("places"));
		// Joins the stored fields with "|" so one assertion covers name, category, position and
		// status "0".
		assertEquals("Chai Dhaba|restaurants|31.53|74.34|0", place.get("name") + "|" + place.get("cat") + "|" + place.get("lat") + "|" + place.get("lng") + "|" + place.get("status"));
		// Hands the form's OK result back to Maps, which then offers directions to the new place.
		shadowOf(maps).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(Device.texts(offer.getWindow().getDecorView()).contains("Do you want directions to the new place?"));
		offer.findViewById(R.id.customDialog_okBtn).performClick();
		Device.settle(2000);
		// The route request triggered by accepting the offer targets the new place's position.
		assertEquals("31.53,74.34", last(StubServer.requests()).get("destination"));
		assertTrue(Device.texts(maps.getWindow().getDecorView()).contains("Chai Dhaba"));
		maps.findViewById(R.id.map_CheckIn).performClick();
		Intent checkIn = shadowOf(maps).getNextStartedActivity();
		// getShortClassName gives ".CheckIn" for a class in the app package, and substring(1)
		// drops the dot; the link ends with the id the server gave the place.
		assertEquals("CheckIn Chai Dhaba http://www.placeshare.example/place/" + place.get("id"), checkIn.getComponent().getShortClassName().substring(1)
				+ " " + checkIn.getStringExtra("place_name") + " " + checkIn.getStringExtra("place_url"));
	}

	@Test
	public void addPlaceRefusesAnEmptyNameAndShowsAServerFault() throws Exception {
		Device.setUp(Device.LAHORE_LAT, Device.LAHORE_LNG);
		// The form is built from a bare intent carrying Lat and Long as the strings "0.0", with no
		// main screen.
		Intent add = new Intent().putExtra("Lat", "0.0").putExtra("Long", "0.0");
		// The name is a single space, which the form treats as empty.
		AddPlaceNew form = fillIn(add, " ", 1);
		int sent = StubServer.requests().size();
		form.findViewById(R.id.addplace_save).performClick();
		assertEquals("Place name is required.", ShadowToast.getTextOfLatestToast());
		// The request count is unchanged, so the blank name was refused before anything was sent.
		assertEquals(sent, StubServer.requests().size());
		((EditText) form.findViewById(R.id.addplace_name)).setText("Nowhere Bank");
		form.findViewById(R.id.addplace_save).performClick();
		Device.settle(2000);
		// The second save reaches the stub server, whose refusal text is shown as a toast, and the
		// form stays open.
		assertEquals("Name and position are required", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void editedPlaceShowsItsNewDetails() throws Exception {
		// Login type 0 with an empty email, which is enough for editing.
		Activity main = mainScreen(0, "");
		ShowListOfPOIs list = Robolectric.buildActivity(ShowListOfPOIs.class, touchTile(main, 4)).setup().get();
		Device.settle(2000);
		ListView rows = (ListView) list.findViewById(R.id.ListOfPOIs);
		// Calls the long-click listener directly for the second row (position and id 1), which
		// opens the options dialog.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.item_editPlace).performClick();
		EditPlace form = Robolectric.buildActivity(EditPlace.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// The edit form opens filled with the place's name, address, city and phone, followed by
		// its two buttons.
		assertEquals("[Mayo Hospital, Hospital Road, Lahore, 042-99211100, Save, Cancel]", Device.texts(form.getWindow().getDecorView()).toString());
		((EditText) form.findViewById(R.id.editplace_name)).setText("Mayo Hospital Emergency");
		((EditText) form.findViewById(R.id.editplace_phone)).setText("042-99211145");
		form.findViewById(R.id.editplace_save).performClick();
		Device.settle(2000);
		// A successful save finishes the form.
		assertTrue(form.isFinishing());
		// Rebuilds the list from a fresh tile tap so the rows come from the server again and show
		// the saved name.
		ShowListOfPOIs again = Robolectric.buildActivity(ShowListOfPOIs.class, touchTile(main, 4)).setup().get();
		Device.settle(2000);
		assertTrue(Device.texts(again.findViewById(R.id.ListOfPOIs)).contains("Mayo Hospital Emergency"));
		// The reloaded Navigator.myPlaces entry at index 1 carries the new phone number.
		assertEquals("042-99211145", Navigator.myPlaces.get(1).getPhone());
	}

	@Test
	public void checkInFromTheMapPostsThePlaceNameAndLink() throws Exception {
		Activity main = mainScreen(1, "sara@example.com");
		ShowListOfPOIs list = Robolectric.buildActivity(ShowListOfPOIs.class, touchTile(main, 4)).setup().get();
		Device.settle(2000);
		ListView rows = (ListView) list.findViewById(R.id.ListOfPOIs);
		// Clicking the first row opens that place on Maps.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Maps maps = Robolectric.buildActivity(Maps.class, shadowOf(list).getNextStartedActivity()).setup().get();
		Device.settle(2000);
		maps.findViewById(R.id.map_CheckIn).performClick();
		CheckIn checkIn = Robolectric.buildActivity(CheckIn.class, shadowOf(maps).getNextStartedActivity()).setup().get();
		assertTrue(Device.texts(checkIn.getWindow().getDecorView()).contains("Services Hospital"));
		((EditText) checkIn.findViewById(R.id.checkin_message)).setText("Visiting");
		checkIn.findViewById(R.id.checkin_button).performClick();
		Device.settle(300);
		// The check-in asks for write permissions on the active session before posting.
		assertTrue(Session.getActiveSession().getPermissions().containsAll(Navigator.WRITE_PERMISSIONS));
		Request post = last(Request.executed);
		// The post goes to me/feed with the place's name, its link with id 51 and the typed
		// message.
		assertEquals("me/feed Services Hospital http://www.placeshare.example/place/51 Visiting", post.graphPath + " "
				+ post.parameters.getString("name") + " " + post.parameters.getString("link") + " " + post.parameters.getString("message"));
		assertTrue(checkIn.isFinishing());
	}

	@Test
	public void checkInWithoutAPlaceAddsOneOnTheMapAndACancelledAddEndsIt() throws Exception {
		Activity main = mainScreen(1, "sara@example.com");
		// Starts check-in from the main screen's "Check in" view, found by its text.
		find(main.getWindow().getDecorView(), "Check in").performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		// Runs twice from the same start intent: first a place is saved, then (name null) the add
		// is cancelled.
		for (String name : new String[] { "Chai Khana", null }) {
			// Each pass builds a fresh CheckIn; with no place in the intent it starts Maps at
			// once.
			CheckIn checkIn = Robolectric.buildActivity(CheckIn.class, start).setup().get();
			Intent mapIntent = shadowOf(checkIn).getNextStartedActivity();
			Maps maps = Robolectric.buildActivity(Maps.class, mapIntent).setup().get();
			Device.settle(500);
			maps.findViewById(R.id.map_addPlace).performClick();
			Intent add = shadowOf(maps).getNextStartedActivity();
			// A null name leaves the name field empty; it is only used on the cancel pass.
			AddPlaceNew form = fillIn(add, name, 0);
			// Counts posts before the save or cancel so the cancelled pass can prove nothing was
			// posted.
			int posts = Request.executed.size();
			form.findViewById(name == null ? R.id.addplace_cancel : R.id.addplace_save).performClick();
			Device.settle(2000);
			// Passes the form's result code and intent, OK or cancelled, back to Maps.
			shadowOf(maps).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
			// After a save Maps stays open until back is pressed; after a cancel it finishes by
			// itself.
			if (name != null)
				maps.onBackPressed();
			assertTrue(maps.isFinishing());
			// Feeds Maps' result to CheckIn, which finishes on the cancelled pass and otherwise
			// holds the new place.
			shadowOf(checkIn).receiveResult(mapIntent, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
			if (name == null) {
				assertTrue(checkIn.isFinishing());
				assertEquals(posts, Request.executed.size());
				continue;
			}
			checkIn.findViewById(R.id.checkin_button).performClick();
			Device.settle(300);
			// The new place is the last row of the places table; the post's link must carry its
			// id.
			Map<String, String> place = last(StubServer.table("places"));
			Bundle post = last(Request.executed).parameters;
			assertEquals("Chai Khana http://www.placeshare.example/place/" + place.get("id"), post.getString("name") + " " + post.getString("link"));
			assertEquals("Chai Khana", place.get("name"));
		}
	}

	private static Activity mainScreen(int loginType, String email) throws Exception {
		Device.setUp(Device.LAHORE_LAT, Device.LAHORE_LNG);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.settle(2000);
		// commit() writes synchronously, so screens built after this call read the new login
		// values.
		Navigator.userInfoPrefs.edit().putInt("loginType", loginType).putString("email", email).commit();
		return main;
	}

	private static Intent touchTile(Activity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.mainGridView);
		// Builds the tile view from the adapter rather than taking a laid-out child, so any
		// position works even before layout.
		View tile = grid.getAdapter().getView(position, null, grid);
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Returns the intent the tile started, or null if the touch started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	private static AddPlaceNew fillIn(Intent add, String name, int type) {
		// setClassName points the intent at AddPlaceNew, so bare intents such as the one in the
		// empty-name test work too.
		AddPlaceNew form = Robolectric.buildActivity(AddPlaceNew.class, add.setClassName("pk.talvarex", AddPlaceNew.class.getName())).setup().get();
		((EditText) form.findViewById(R.id.addplace_name)).setText(name);
		// Picks the place type by its position in the form's type list.
		shadowOf((ListView) form.findViewById(R.id.addplace_typeList)).performItemClick(type);
		return form;
	}

	private static View find(View v, String text) {
		// Depth-first search returning the first TextView whose whole text equals the given text,
		// or null if there is none.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i), text) != null) return find(((ViewGroup) v).getChildAt(i), text);
		return null;
	}

	private static <T> T last(List<T> list) {
		// Throws IndexOutOfBoundsException on an empty list.
		return list.get(list.size() - 1);
	}
}
