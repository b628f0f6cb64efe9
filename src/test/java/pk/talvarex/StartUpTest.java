/*
 * Drives MainActivity through its start-up under Robolectric against the stub server, then checks
 * what ends up in Navigator's preferences and database. Each test builds the activity and then
 * pumps the main looper through run and await, so that background threads and posted replies can
 * finish. setUp resets the statics that an earlier activity leaves behind and places the device in
 * Lahore. It also records the server's request count in mark, so that sent counts only this test's
 * requests.
 */
package pk.talvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import pk.talvarex.testing.AppTestRunner;
import pk.talvarex.testing.Device;
import stubserver.StubServer;

/** Start-up: heartbeat features, phone dialog, handshake and list sync, data sync, current city. */
@RunWith(AppTestRunner.class)
public class StartUpTest {
	/**
	 * This is the size of StubServer.requests() at the end of setUp. The list keeps requests from
	 * earlier tests, and sent skips everything before this index.
	 */
	private int mark;

	@Before
	public void setUp() throws Exception {
		// statics an earlier test's activity leaves behind
		ReflectionHelpers.setStaticField(MainActivity.class, "mBound", false);
		// This is reset before each test because failedSyncStatementKeepsTheLastSyncTime changes
		// it.
		MainActivity.LOCATION_THREAD_TIME = 1;
		// This list is static, so listeners registered by an earlier test's service clients would
		// otherwise still be in it.
		LocationService.callBackClients.clear();
		Device.setUp(Device.LAHORE_LAT, Device.LAHORE_LNG);
		StubServer.table("devices").clear();
		mark = StubServer.requests().size();
	}

	@Test
	public void startFetchesFeaturesSyncsDataAndListsAfterThePhoneAndFindsTheCity() throws Exception {
		// The four list tables are emptied so that only the handshake's list sync can refill them
		// before assertSynced compares them.
		for (String t : new String[] { "CITIES", "SCHEMES", "PHASES", "BLOCKS" })
			Navigator.db.delete(t, null, null);
		Robolectric.buildActivity(MainActivity.class).setup();
		// A lastSyncInMilliSeconds other than "0" shows that the data sync has finished.
		await(() -> !Navigator.appPrefs.getString("lastSyncInMilliSeconds", "0").equals("0") && Navigator.locationPrefs.contains("CurrentCity"));
		// The features preferences hold one entry per server feature plus one other key.
		assertEquals(StubServer.table("features").size() + 1, Navigator.featuresPrefs.getAll().size());
		assertEquals("allowed", Navigator.featuresPrefs.getString("SearchHouse", ""));
		assertEquals("Lahore", Navigator.locationPrefs.getString("CurrentCity", ""));
		assertEquals(StubServer.table("plots").size(), rows("SELECT Plot FROM PLOTS").size());

		Dialog d = phoneDialog();
		TextView phone = (TextView) d.findViewById(R.id.phoneNumber);
		phone.setText("0300-1234567");
		d.findViewById(R.id.Btn_Ok).performClick();
		// The wait gives a request time to go out, so the zero checked below means that no
		// handshake was sent, not just that it was slow.
		run(1500);
		assertEquals("Please enter phone number in suggested format", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertEquals(0, sent("handshake"));

		phone.setText("+92-300-1234567");
		d.findViewById(R.id.Btn_Ok).performClick();
		// BLOCKS is the deepest of the list tables, so the test waits until it has as many rows as
		// the server's table.
		await(() -> rows("SELECT BlockId FROM BLOCKS").size() == StubServer.table("blocks").size());
		assertFalse(d.isShowing());
		assertEquals("+92-300-1234567", Navigator.userInfoPrefs.getString("phone", ""));
		assertSynced("SELECT CityId, CityName FROM CITIES", "cities", null);
		assertSynced("SELECT SchemeId, SchemeName, CityId FROM SCHEMES", "schemes", "city");
		assertSynced("SELECT PhaseId, PhaseName, SchemeId FROM PHASES", "phases", "scheme");
		assertSynced("SELECT BlockId, BlockName, PhaseId FROM BLOCKS", "blocks", "phase");
	}

	@Test
	public void storedPhoneStartsTheHandshakeByItself() throws Exception {
		Navigator.userInfoPrefs.edit().putString("phone", "+92-300-1234567").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		// The test waits for one syncBlocks request per server phase.
		await(() -> sent("syncBlocks") == StubServer.table("phases").size());
		assertNull(phoneDialog());
		assertEquals(1, sent("handshake"));
	}

	@Test
	public void failedSyncStatementKeepsTheLastSyncTime() throws Exception {
		// With STREETS dropped, one statement of the data sync fails while PLOTS can still be
		// filled.
		Navigator.db.execSQL("DROP TABLE STREETS");
		// bind (and sync) once the heartbeat's reply is handled: both use Navigator.response
		MainActivity.LOCATION_THREAD_TIME = 60000;
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> Navigator.featuresPrefs.contains("msg"));
		run(300);
		MainActivity.LOCATION_THREAD_TIME = 1;
		a.launcher.interrupt();
		// Once PLOTS matches the server, exactly one syncData must have gone out, and the failure
		// must have left the last sync time at "0".
		await(() -> rows("SELECT Plot FROM PLOTS").size() == StubServer.table("plots").size());
		run(300);
		assertEquals(1, sent("syncData"));
		assertEquals("0", Navigator.appPrefs.getString("lastSyncInMilliSeconds", "0"));
	}

	@Test
	public void featureSwitchedOffInTheDataIsNotAvailableOnItsTile() throws Exception {
		Map<String, String> bank = null;
		for (Map<String, String> r : StubServer.table("features"))
			if (r.get("name").equals("SearchBank"))
				bank = r;
		// The server's tables outlive this test, so the finally block puts the status back for
		// later tests.
		bank.put("status", "off");
		try {
			Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
			await(() -> Navigator.featuresPrefs.contains("msg"));
			run(300);
			tap(a, 3); // Banks
			// The refusal toast shows the value from the server's first settings row, and no
			// activity starts.
			assertEquals(StubServer.table("settings").get(0).get("value"), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(a).getNextStartedActivity());
			tap(a, 1); // Restaurants
			assertEquals(MainCategoryAbstract.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		} finally {
			bank.put("status", "allowed");
		}
	}

	@Test
	public void jumpOfMoreThan5kmLooksUpTheNewCityAndAnOlderFixIsIgnored() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The first fix is simulated only after the looper has run for half a second.
		run(500);
		shadowOf(lm).simulateLocation(Device.fix(LocationManager.NETWORK_PROVIDER, Device.LAHORE_LAT, Device.LAHORE_LNG));
		run(1000);
		// Karachi is far more than 5 km from Lahore, so this fix causes a new city lookup.
		shadowOf(lm).simulateLocation(Device.fix(LocationManager.NETWORK_PROVIDER, 24.8607, 67.0011));
		await(() -> Navigator.locationPrefs.getString("CurrentCity", "").equals("Karachi"));
		assertEquals("Karachi", Navigator.locationPrefs.getString("CurrentCity", ""));
		Location old = Device.fix(LocationManager.NETWORK_PROVIDER, 33.6844, 73.0479);
		// This fix is dated 180 s back, so it is ignored even though it is a new point: the city
		// stays Karachi and fromLat stays Karachi's latitude.
		old.setTime(old.getTime() - 180000);
		shadowOf(lm).simulateLocation(old);
		run(1000);
		assertEquals("Karachi", Navigator.locationPrefs.getString("CurrentCity", ""));
		assertEquals("24.8607", Navigator.response.fromLat);
	}

	@Test
	public void refusedLocationServiceWarnsAndOkClosesTheApp() throws Exception {
		// bindService now throws, and the activity must answer with a Warning dialog whose OK
		// button finishes it.
		shadowOf(RuntimeEnvironment.getApplication()).setThrowInBindService(new SecurityException("not allowed"));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> warning() != null);
		warning().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(100);
		assertTrue(a.isFinishing());
	}

	private static AlertDialog warning() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The method gives null until the latest dialog is a showing AlertDialog titled "Warning",
		// so await can poll it.
		return d instanceof AlertDialog && d.isShowing() && "Warning".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())) ? (AlertDialog) d : null;
	}

	/**
	 * Each 50 ms step advances the looper clock and also sleeps in real time, so delayed messages
	 * and background threads both progress. For example, run(1500) takes 30 steps, and a value of
	 * 0 takes none.
	 */
	private static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	// runs the main looper until the condition holds (at most about 20 s)
	private static void await(BooleanSupplier done) throws InterruptedException {
		// A timeout does not fail here, so the assertions after each await are what report it.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
			run(100);
	}

	/**
	 * A touch DOWN and UP is sent to the tile's child view, rather than a click being called
	 * directly.
	 */
	private static void tap(Activity a, int tile) {
		GridView grid = (GridView) a.findViewById(R.id.mainGridView);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			grid.getChildAt(tile).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private int sent(String type) {
		int n = 0;
		// The method counts only requests made after mark whose "Type" field equals type.
		for (Map<String, String> r : StubServer.requests().subList(mark, StubServer.requests().size()))
			if (type.equals(r.get("Type")))
				n++;
		return n;
	}

	/**
	 * Any showing dialog that contains a phoneNumber view counts, and null means that none is
	 * shown.
	 */
	private static Dialog phoneDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.phoneNumber) != null)
				return d;
		return null;
	}

	private static List<String> rows(String sql) {
		List<String> out = new ArrayList<String>();
		Cursor c = Navigator.db.rawQuery(sql, null);
		while (c.moveToNext()) {
			// The columns of a row are joined with "|", so the row (7, A, 2) becomes "7|A|2".
			String row = c.getString(0);
			for (int i = 1; i < c.getColumnCount(); i++)
				row += "|" + c.getString(i);
			out.add(row);
		}
		c.close();
		return out;
	}

	// the local rows are the server's: id, name and parent id
	private static void assertSynced(String sql, String table, String parent) {
		List<String> server = new ArrayList<String>();
		for (Map<String, String> r : StubServer.table(table))
			server.add(r.get("id") + "|" + r.get("name") + (parent == null ? "" : "|" + r.get(parent)));
		// The lists are compared in order, so the local rows must come back in the server's row
		// order.
		assertEquals(server, rows(sql));
	}
}
