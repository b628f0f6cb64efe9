/*
 * Drives the login, registration and feedback screens through Robolectric. It clicks views by
 * their visible text, types into fields by id, and then checks toasts, stored preferences, started
 * activities and the rows recorded by StubServer. A started activity is only recorded, not
 * launched, so each test builds the next screen from the captured intent. answer then feeds
 * RegisterActivity's result back to the asking screen through receiveResult. Device.settle is
 * called after steps that reach the server and before the checks that depend on them.
 */
package pk.talvarex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import pk.talvarex.testing.AppTestRunner;
import pk.talvarex.testing.Device;
import stubserver.StubServer;

/** Accounts (Facebook, app account, registration, skip, logout) and feedback. */
@RunWith(AppTestRunner.class)
public class AccountsTest {
	@Before
	public void setUp() throws Exception {
		// Runs before each test, placing the device at the Lahore coordinates.
		Device.setUp(Device.LAHORE_LAT, Device.LAHORE_LNG);
	}

	/** The shown view with this text. */
	static View find(View v, String text) {
		// Hidden subtrees are skipped whole, so a gone view such as the hidden password field is
		// never matched. The search returns the first match in depth-first order.
		if (v.getVisibility() != View.VISIBLE) return null;
		// The match needs the exact full text. Buttons and RadioButtons are TextViews, so they are
		// found by their labels.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	static void click(Activity a, String text) {
		// If no view shows the text, find returns null and this line throws, failing the test at
		// the click.
		find(a.getWindow().getDecorView(), text).performClick();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start and resume, so onCreate has run and the
		// views can be found.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static String started(Activity a) {
		// Each call consumes one recorded start, and the short name is relative to the package, as
		// in ".MainActivity".
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
	}

	static int loginType() {
		// This returns 0 when no login has stored a type; the tests expect 1 after Facebook and 3
		// for app accounts.
		return Navigator.userInfoPrefs.getInt("loginType", 0);
	}

	static Map<String, String> last(String table, String email) {
		Map<String, String> row = null;
		// Returns the last matching row in the order StubServer.table gives them, or null if none
		// match; a null email matches every row.
		for (Map<String, String> r : StubServer.table(table)) if (email == null || email.equals(r.get("email"))) row = r;
		return row;
	}

	/** Hands RegisterActivity's answer back to the screen that asked. */
	static RegisterActivity answer(Activity asker, IntentForResult asked, String phone) {
		// RegisterActivity is built from the exact intent the asker started, so extras such as
		// source and name arrive as in the app.
		RegisterActivity register = start(RegisterActivity.class, asked.intent);
		type(register, R.id.register_phone, phone);
		click(register, "OK");
		// The result is delivered even when RegisterActivity has not finished, as after a rejected
		// phone.
		shadowOf(asker).receiveResult(asked.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		return register;
	}

	@Test
	public void facebookLoginAsksThePhoneThenRegisters() throws Exception {
		LoginActivityMain login = start(LoginActivityMain.class, null);
		click(login, "Login with Facebook");
		Device.settle(100);
		answer(login, shadowOf(login).getNextStartedActivityForResult(), "03001112233");
		Device.settle(1000);
		assertEquals(1, loginType());
		assertEquals("Test User", Navigator.userInfoPrefs.getString("name", ""));
		assertEquals(".MainActivity", started(login));
		Map<String, String> u = last("users", "test.user@example.com");
		// Phone and Facebook id are joined into one string so a failure shows both values.
		assertEquals("03001112233|100000000000001", u.get("phone") + "|" + u.get("facebookid"));
		// The locally stored id must equal the row id the server assigned.
		assertEquals(u.get("id"), Navigator.userInfoPrefs.getString("ChaloUserId", ""));
	}

	@Test
	public void appAccountLoginChecksEmailAndPassword() throws Exception {
		LoginActivityMain main = start(LoginActivityMain.class, null);
		click(main, "Login with email");
		LoginActivityChalo login = start(LoginActivityChalo.class, shadowOf(main).getNextStartedActivityForResult().intent);
		// "ali@example" fails the email check, so no request is made.
		type(login, R.id.chalo_username, "ali@example");
		click(login, "Login");
		assertEquals("Invalid email format.", ShadowToast.getTextOfLatestToast());
		type(login, R.id.chalo_username, "ali@example.com");
		type(login, R.id.chalo_password, "s");
		click(login, "Login");
		assertEquals("Password Length too Short", ShadowToast.getTextOfLatestToast());
		type(login, R.id.chalo_password, "secret1");
		click(login, "Login");
		Device.settle(1000);
		// "secret1" passes the length check, so this rejection comes from the server reply.
		assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
		type(login, R.id.chalo_password, "secret12");
		click(login, "Login");
		Device.settle(1000);
		// Even after a good login the phone is asked for, and only answering it completes the
		// login.
		answer(login, shadowOf(login).getNextStartedActivityForResult(), "+923001234567");
		assertEquals(3, loginType());
		assertEquals("Ali Raza", Navigator.userInfoPrefs.getString("name", ""));
		assertEquals("+923001234567", Navigator.appPrefs.getString("verified_phoneno", ""));
		assertEquals(".MainActivity", started(login));
	}

	@Test
	public void registerNewAccount() throws Exception {
		LoginActivityMain main = start(LoginActivityMain.class, null);
		click(main, "Register");
		RegisterActivity register = start(RegisterActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
		// The phone is filled first because the form checks it before any other field.
		type(register, R.id.register_phone, "03215556677");
		type(register, R.id.register_name, "Nida Ali");
		type(register, R.id.register_email, "nida@example.com");
		type(register, R.id.register_password, "pw1234");
		// Clicking the label checks the Female radio button.
		click(register, "Female");
		click(register, "OK");
		Device.settle(1000);
		assertEquals("Registration successful.", ShadowToast.getTextOfLatestToast());
		Map<String, String> u = last("users", "nida@example.com");
		assertEquals("pw1234|03215556677|female", u.get("password") + "|" + u.get("phone") + "|" + u.get("gender"));
		assertEquals(3, loginType());
		assertEquals(u.get("id"), Navigator.userInfoPrefs.getString("ChaloUserId", ""));
		assertEquals(".MainActivity", started(register));
	}

	@Test
	public void skipThenLogout() throws Exception {
		LoginActivityMain main = start(LoginActivityMain.class, null);
		click(main, "Skip");
		assertTrue(Navigator.SkipLogin);
		assertEquals(".MainActivity", started(main));
		// A stored login type makes the menu log out; logging out clears every user preference,
		// not just this value.
		Navigator.userInfoPrefs.edit().putInt("loginType", 3).commit();
		MainActivity home = start(MainActivity.class, null);
		click(home, "Login / Logout");
		assertTrue(Navigator.userInfoPrefs.getAll().isEmpty());
		assertEquals(".LoginActivityMain", started(home));
	}

	@Test
	public void registerActivityResults() throws Exception {
		// a verified phone stored: Facebook registers at once
		Navigator.appPrefs.edit().putString("verified_phoneno", "03001112233").commit();
		LoginActivityMain login = start(LoginActivityMain.class, null);
		click(login, "Login with Facebook");
		Device.settle(1000);
		assertEquals(".MainActivity", started(login));
		assertEquals(1, loginType());
		// none: a bad number keeps the form; Cancel stores nothing and closes the progress
		Navigator.appPrefs.edit().clear().commit();
		login = start(LoginActivityMain.class, null);
		click(login, "Login with Facebook");
		Device.settle(100);
		IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
		// "12345" has only five digits, so the pattern fails and the form stays open.
		RegisterActivity register = answer(login, asked, "12345");
		assertEquals("Invalid phone number.", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
		click(register, "Cancel");
		// This delivers the cancel result from the Cancel button.
		shadowOf(login).receiveResult(asked.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertFalse(Navigator.customProgressDialog.isShowing());
		assertEquals("", Navigator.appPrefs.getString("verified_phoneno", ""));
	}

	static feedback_screen feedback(String type) {
		// placeId and placeName are passed for both feedback types.
		return start(feedback_screen.class, new Intent(RuntimeEnvironment.getApplication(), feedback_screen.class).putExtra("feedbackType", type)
				.putExtra("placeId", "101").putExtra("placeName", "Cafe Zouk"));
	}

	@Test
	public void applicationFeedbackNeedsLoginAndAMessage() throws Exception {
		feedback_screen screen = feedback("application");
		type(screen, R.id.feedback_message, "Add more cities");
		click(screen, "Submit");
		// Login is checked before the message, so the text typed above does not matter yet.
		assertEquals("You need to login to send feedback", ShadowToast.getTextOfLatestToast());
		Navigator.userInfoPrefs.edit().putInt("loginType", 3).putString("ChaloUserId", "1").commit();
		// A message of only spaces counts as empty.
		type(screen, R.id.feedback_message, "  ");
		click(screen, "Submit");
		assertEquals("Please enter feedback.", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.feedback_message, "Add more cities");
		// Choosing this option is recorded as type "suggestion".
		click(screen, "Suggest a feature");
		click(screen, "Submit");
		Device.settle(1000);
		assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		Map<String, String> row = last("feedback", null);
		// Application feedback records an empty place even though a placeId extra was passed.
		assertEquals("1|suggestion||Add more cities", row.get("user") + "|" + row.get("type") + "|" + row.get("place") + "|" + row.get("text"));
	}

	@Test
	public void placeFeedbackNamesTheProblem() throws Exception {
		// A Facebook login (type 1) also allows feedback.
		Navigator.userInfoPrefs.edit().putInt("loginType", 1).putString("ChaloUserId", "2").commit();
		feedback_screen screen = feedback("place");
		click(screen, "Invalid Contact Details");
		type(screen, R.id.feedback_message, "The phone number is wrong");
		click(screen, "Submit");
		Device.settle(1000);
		Map<String, String> row = last("feedback", null);
		// "Invalid Contact Details" is recorded as type "contact" with the place id from the
		// intent.
		assertEquals("2|contact|101", row.get("user") + "|" + row.get("type") + "|" + row.get("place"));
	}
}
