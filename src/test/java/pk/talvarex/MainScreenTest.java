/*
 * Starts the launcher at the Lahore fix. It then checks that the grid adapter holds ten tiles, two
 * of them named, and that the database the app opened has a COUNTRIES table whose first row is
 * Pakistan.
 */
package pk.talvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

import pk.talvarex.testing.AppTestRunner;
import pk.talvarex.testing.Device;

@RunWith(AppTestRunner.class)
public class MainScreenTest {
	@Test
	public void startShowsTheTenTilesOnAMigratedDatabase() throws Exception {
		Device.setUp(Device.LAHORE_LAT, Device.LAHORE_LNG);
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.settle(500);
		GridView grid = (GridView) activity.findViewById(R.id.mainGridView);
		assertEquals(10, grid.getAdapter().getCount());
		List<String> texts = Device.texts(grid);
		assertTrue(texts.toString(), texts.contains("Houses") && texts.contains("Favorites"));
		// Navigator.db is read after start-up has settled, so the query sees the database as
		// start-up left it.
		Cursor c = Navigator.db.rawQuery("SELECT CountryName FROM COUNTRIES", null);
		assertTrue(c.moveToFirst());
		assertEquals("Pakistan", c.getString(0));
		c.close();
	}
}
