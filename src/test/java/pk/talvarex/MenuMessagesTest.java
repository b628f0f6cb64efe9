/*
 * Covers the main screen's side menu and action bar, messages pushed by broadcast, the AppRater
 * prompt, the install-referrer broadcast and the database backup. Each test starts from the Lahore
 * fix set in setUp and opens screens with AccountsTest.start. opened turns the next started intent
 * into a URI string, so checks match on fragments of its component, extras or data. The rate tests
 * seed the apprater preferences with usedFor before a launch, then look for the dialog with
 * prompt.
 */
package pk.talvarex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pk.talvarex.AccountsTest.find;
import static pk.talvarex.AccountsTest.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import pk.talvarex.testing.AppTestRunner;
import pk.talvarex.testing.Device;

/** Side menu and action bar, pushed messages, the rate prompt, install referrer, database backup. */
@RunWith(AppTestRunner.class)
public class MenuMessagesTest {
	@Before
	public void setUp() throws Exception {
		Device.setUp(Device.LAHORE_LAT, Device.LAHORE_LNG);
	}

	static String opened(Activity a) {
		// toUri(0) flattens the intent into one string, where the component appears as "/.Name;"
		// and each string extra as "S.key=value;", the forms the tests match.
		return shadowOf(a).getNextStartedActivity().toUri(0);
	}

	/** Opens the menu with the Home button and clicks an item; the menu closes behind it. */
	static void menuItem(Activity a, String item) {
		// The Home item opens the side menu, and the wanted item is searched for under the parent
		// of the login item.
		a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		View v = find((View) a.findViewById(R.id.Login_LogoutMenuOption).getParent(), item);
		assertTrue(v.isShown());
		v.performClick();
		// The item name is the failure message, so it names the item that left the menu open.
		assertFalse(item, v.isShown());
	}

	static Dialog dialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(Device.texts(d.getWindow().getDecorView()).contains(text));
		return d;
	}

	@Test
	public void sideMenuAndActionBarItems() throws Exception {
		MainActivity home = start(MainActivity.class, null);
		String[] items = { "Login / Logout", "Go home", "Set home address", "Share app", "Feedback", "Rate us" };
		// opens[i] is the fragment that the intent started by items[i] must contain, so the two
		// arrays are read in step.
		String[] opens = { "/.LoginActivityMain;", "/.Maps;S.category=gohome;", "/.Maps;S.category=sethome;", "action.CHOOSER;",
				"/.feedback_screen;S.feedbackType=application;", "market://details?id=pk.talvarex" };
		for (int i = 0; i < items.length; i++) {
			menuItem(home, items[i]);
			assertTrue(opened(home).contains(opens[i]));
		}
		menuItem(home, "About");
		dialog("About");
		RoboMenu bar = new RoboMenu(home);
		home.onCreateOptionsMenu(bar);
		home.onOptionsItemSelected(bar.getItem(0));
		// Without a loginType, the first action bar item only shows a toast and starts nothing;
		// with loginType 1 it opens the add-place map.
		assertEquals("Please login to add places.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		Navigator.userInfoPrefs.edit().putInt("loginType", 1).commit();
		home.onOptionsItemSelected(bar.getItem(0));
		assertTrue(opened(home).contains("S.category=addplace;"));
		home.onOptionsItemSelected(bar.getItem(1));
		assertTrue(opened(home).contains("S.category=showmap;"));
	}

	@Test
	public void pushedMessageShowsOnTheMainScreenAndBackAsksToQuit() throws Exception {
		MainActivity home = start(MainActivity.class, null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("pk.talvarex.DISPLAY_MESSAGE").putExtra("message", "New places in Lahore"));
		Device.settle(100);
		Dialog d = dialog("New places in Lahore");
		find(d.getWindow().getDecorView(), "OK").performClick();
		// OK dismisses the message without finishing the main screen.
		assertFalse(d.isShowing() || home.isFinishing());
		// Back asks before quitting: Cancel keeps the screen open and OK finishes it.
		home.onBackPressed();
		d = dialog("Are you sure you want to quit?");
		find(d.getWindow().getDecorView(), "Cancel").performClick();
		assertFalse(d.isShowing() || home.isFinishing());
		home.onBackPressed();
		find(dialog("Are you sure you want to quit?").getWindow().getDecorView(), "OK").performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void messageActivityOpensTheStoreForANewVersion() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("message", "Version 2 is out").putExtra("isNewVersion", true);
		MessageActivity activity = start(MessageActivity.class, intent);
		find(dialog("Version 2 is out").getWindow().getDecorView(), "OK").performClick();
		assertTrue(activity.isFinishing());
		assertEquals("market://details?id=pk.talvarex", opened(activity));
	}

	@Test
	public void newVersionMessageClosesOnADeviceWithoutAStoreApp() throws Exception {
		// checkActivities(true) makes Robolectric throw ActivityNotFoundException when no activity
		// resolves a started intent, as for the store link here; the screen still finishes.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("message", "Version 2 is out").putExtra("isNewVersion", true);
		MessageActivity activity = start(MessageActivity.class, intent);
		find(dialog("Version 2 is out").getWindow().getDecorView(), "OK").performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void installReferrerAndDatabaseBackup() throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage("pk.talvarex").putExtra("referrer", "utm_source=news"));
		Device.settle(100);
		assertEquals("utm_source=news", CampaignTrackingReceiver.lastReferrer);
		Navigator.db.execSQL("INSERT INTO FAVOURITES(PlaceId,Name) VALUES(?,?)", new Object[] { "77", "Backed up" });
		// A row written just before the backup must appear in the copy on external storage, which
		// is opened read-only to check it.
		assertTrue(new DatabaseHelper(RuntimeEnvironment.getApplication()).backupDB());
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(new File(Environment.getExternalStorageDirectory(), "chalo.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals("Backed up", DatabaseUtils.stringForQuery(copy, "SELECT Name FROM FAVOURITES WHERE PlaceId='77'", null));
		copy.close();
	}

	void usedFor(SharedPreferences prefs, long launches, long days) {
		// The first launch is set the given days back plus one more second, so the elapsed time is
		// strictly over that many days; for 3 days that is 259,200,000 + 1,000 ms.
		prefs.edit().putLong("launch_count", launches).putLong("date_firstlaunch", System.currentTimeMillis() - days * 24 * 3600 * 1000L - 1000).commit();
	}

	static AlertDialog prompt() {
		// Idling first runs any posted work that shows the prompt, and String.valueOf turns a
		// missing title into "null" before the comparison.
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && "Rate this app".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
		return null;
	}

	static void answer(int button) {
		// prompt() must find the dialog, and the looper is idled again so the button's effects are
		// done before the caller checks them.
		prompt().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void seventhLaunchAfterThreeDaysOffersToRate() throws Exception {
		usedFor(RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0), 6, 4);
		MainActivity home = start(MainActivity.class, null);
		// Six earlier launches four days back make this start the seventh, which prompts;
		// accepting opens the store.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=pk.talvarex", opened(home));
		// reset clears Robolectric's record of shown dialogs, so only a dialog from the next start
		// could be found.
		ShadowDialog.reset();
		start(MainActivity.class, null);
		assertNull(prompt());
	}

	@Test
	public void rateThresholdsLaterAndNever() throws Exception {
		Activity a = start(Activity.class, null);
		SharedPreferences prefs = a.getSharedPreferences("apprater", 0);
		usedFor(prefs, 6, 2); // the 7th launch, on day three
		AppRater.app_launched(a);
		assertNull(prompt());
		usedFor(prefs, 5, 10); // the 6th, after ten days
		AppRater.app_launched(a);
		// A second call in a row is the seventh launch at ten days, and it prompts.
		assertNull(prompt());
		AppRater.app_launched(a);
		answer(DialogInterface.BUTTON_NEUTRAL);
		// The count left after Later is kept, and only the date moves three days back; with that
		// count there is still no prompt.
		usedFor(prefs, prefs.getLong("launch_count", 0), 3);
		AppRater.app_launched(a); // later: counting starts again
		assertNull(prompt());
		usedFor(prefs, 10, 3);
		AppRater.app_launched(a);
		// Ten launches at three days prompt, and Never then silences the dialog even at twenty
		// launches after thirty days.
		answer(DialogInterface.BUTTON_NEGATIVE);
		usedFor(prefs, 20, 30);
		AppRater.app_launched(a);
		assertNull(prompt());
	}
}
