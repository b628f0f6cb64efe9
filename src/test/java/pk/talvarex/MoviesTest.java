/*
 * Drives the Movies screen in Robolectric, starting from the main screen's tile, and checks the
 * city's poster grid, one movie's details, its cinema rows, the call and map intents, and the
 * requests the stub server recorded. Each test starts with open(), which places the device in
 * Lahore, opens MainActivity, taps the third tile and builds Movies from the intent that tap
 * started. pickCity then switches the city through the city list. Checks read the stub server's
 * most recent request through last(), so the order of steps decides which request is examined.
 */
package pk.talvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import pk.talvarex.testing.AppTestRunner;
import pk.talvarex.testing.Device;
import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class MoviesTest {
	@Test
	public void moviesTileShowsTheCitysMoviesWithDetailsWeekTimingsCallAndMap() throws Exception {
		Activity mv = open();
		// The fetch made on opening is the latest request, and it sends City as "1" while the
		// screen names Lahore.
		assertEquals("1", last().get("City"));
		assertEquals("Lahore", text(mv, R.id.cityName));
		GridView posters = (GridView) mv.findViewById(R.id.movie_imageGridView);
		assertEquals(3, posters.getChildCount());
		// Clicks the third poster (position 2); the detail fields checked next belong to that
		// movie.
		posters.performItemClick(posters.getChildAt(2), 2, 0);
		assertEquals("Ocean Bound", text(mv, R.id.movie_Name));
		assertEquals("Imran Shah, Hira Baig", text(mv, R.id.movie_Cast));
		assertEquals(8f, ((RatingBar) mv.findViewById(R.id.movie_Ratingbar)).getRating(), 0);
		mv.findViewById(R.id.movie_Details).performClick();
		// Cinema rows are looked up by view id, the first at 1000, as cinemaName also assumes with
		// 1000 + i.
		View cinema = mv.findViewById(1000);
		assertEquals("Cinestar Township 9.1km", ((TextView) cinema.findViewById(R.id.cinemaName)).getText().toString());
		// The day title is expected to be today's weekday in US English, so this check follows the
		// clock of the test run.
		assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(new Date()), ((TextView) cinema.findViewById(R.id.day_title)).getText().toString());
		cinema.findViewById(R.id.cinema_phone).performClick();
		// The phone button starts an activity whose data is a tel: URI built from the cinema's
		// number.
		assertEquals("tel:042-35121234", shadowOf(mv).getNextStartedActivity().getDataString());
		cinema.findViewById(R.id.cinema_showOnMap).performClick();
		// The map intent is built into a real Maps activity so that its route request reaches the
		// stub server, and the settle lets that request finish before destination is read.
		Robolectric.buildActivity(Maps.class, shadowOf(mv).getNextStartedActivity()).setup();
		Device.settle(1500);
		assertEquals("31.451,74.307", last().get("destination"));
	}

	@Test
	public void cinemaDistanceIsKmNearWholeKmFarAndTheCityVeryFar() throws Exception {
		Activity mv = open();
		// With "Show All" picked, the request sends City as an empty string.
		pickCity(mv, 0); // Show All
		assertEquals("", last().get("City"));
		GridView posters = (GridView) mv.findViewById(R.id.movie_imageGridView);
		posters.performItemClick(posters.getChildAt(1), 1, 0);
		mv.findViewById(R.id.movie_Details).performClick();
		// Distances show one decimal for a near cinema and whole kilometres for a far one, and a
		// cinema in another city shows no distance.
		assertEquals("Super Cinema 1.1km", cinemaName(mv, 0));
		assertEquals("Nueplex Cinema Karachi", cinemaName(mv, 1));
		assertEquals("Cinepax Raiwind Road 18km", cinemaName(mv, 2));
	}

	@Test
	public void aCityWithoutMoviesShowsTheNoDataText() throws Exception {
		Activity mv = open();
		// Position 3 of the four cities; this city has no movies, so the no-data view is shown and
		// the grid has no children.
		pickCity(mv, 3); // Islamabad
		assertEquals("3", last().get("City"));
		assertEquals(View.VISIBLE, mv.findViewById(R.id.no_dataFound).getVisibility());
		assertEquals(0, ((GridView) mv.findViewById(R.id.movie_imageGridView)).getChildCount());
	}

	// taps the Movies tile on the main screen (in Lahore)
	private static Activity open() throws Exception {
		// Sets the device's location to the Lahore coordinates before any activity starts.
		Device.setUp(Device.LAHORE_LAT, Device.LAHORE_LNG);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.settle(1000);
		// Takes the grid's third laid-out child; getChildAt returns null if the grid has not laid
		// it out.
		View tile = ((GridView) main.findViewById(R.id.mainGridView)).getChildAt(2);
		long t = SystemClock.uptimeMillis();
		// The tile gets a raw down/up pair 50 ms apart at (5,5) instead of performClick.
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// The Movies screen is built from the intent the tile started, so it receives the same
		// extras the app passes.
		Activity mv = Robolectric.buildActivity(Movies.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Device.settle(1000);
		return mv;
	}

	private static void pickCity(Activity mv, int position) throws Exception {
		// Tapping the city name opens the city list; the short settle lets it lay out before its
		// children are read.
		mv.findViewById(R.id.cityName).performClick();
		Device.settle(100);
		ListView cities = (ListView) mv.findViewById(R.id.cityNameListView);
		// Expects exactly four cities, with their texts as the failure message.
		assertTrue(Device.texts(cities).toString(), Device.texts(cities).size() == 4);
		cities.performItemClick(cities.getChildAt(position), position, 0);
		// the fetch empties the list the grid shows off the main thread, so it ends before the next layout
		Navigator.chaloResponse2.get(10, TimeUnit.SECONDS);
		// Gives the grid time to lay out the list that the finished fetch produced.
		Device.settle(1000);
	}

	private static String cinemaName(Activity mv, int i) {
		// Finds cinema row i by its id 1000 + i and reads that row's name field.
		return ((TextView) mv.findViewById(1000 + i).findViewById(R.id.cinemaName)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Map<String, String> last() {
		// Returns the most recent recorded request; with no requests, get(-1) throws
		// IndexOutOfBoundsException.
		return StubServer.requests().get(StubServer.requests().size() - 1);
	}
}
