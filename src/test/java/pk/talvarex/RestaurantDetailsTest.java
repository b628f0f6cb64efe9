/*
 * Opens a restaurant's details the way a user reaches them, from a list of results for one search.
 * It checks the screen's text, the menu image pager, call and share, navigation, rating and
 * favourite actions, and a failed load followed by retry. open() builds ShowListOfPOIs from a
 * search intent, taps the first row and builds RestaurantDetails from the intent it started. find,
 * touch and last locate a view by text, tap a point on a view and read the stub server's latest
 * request. Tests that change the stub server's tables put the rows back so later tests see the
 * same data.
 */
package pk.talvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import pk.talvarex.testing.AppTestRunner;
import pk.talvarex.testing.Device;
import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class RestaurantDetailsTest {
	@Test
	public void restaurantFromTheListShowsDetailsTabsAndActions() throws Exception {
		Activity rd = open();
		List<String> texts = Device.texts(rd.getWindow().getDecorView());
		// containsAll allows other texts on screen; the full list of texts is the failure message.
		assertTrue(texts.toString(), texts.containsAll(List.of("KFC MM Alam Road", "Fast Food, Fried Chicken", "11:00 AM - 2:00 AM",
				"Rs. 600", "Cash, Credit Card", "Wifi, Kids play area, Air conditioned")));
		rd.findViewById(R.id.showMenusBtn).performClick();
		Device.settle(1000);
		ViewPager pager = (ViewPager) rd.findViewById(R.id.view_pager_menus);
		// The menu pager has two pages, and the first page's image has a drawable once the settle
		// is over.
		assertEquals(2, pager.getAdapter().getCount());
		assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.thumbnail_gallery_image)).getDrawable());
		rd.findViewById(R.id.right_arrow_menu).performClick();
		// The right arrow moves to the second and last page, then hides itself.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.GONE, rd.findViewById(R.id.right_arrow_menu).getVisibility());
		rd.findViewById(R.id.PhoneIcon).performClick();
		// The phone icon first asks for confirmation; only the positive button starts the tel:
		// intent.
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Call 042-111-532-532 ?", shadowOf(call).getMessage().toString());
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.settle(100);
		assertEquals("tel:042-111-532-532", shadowOf(rd).getNextStartedActivity().getDataString());
		find(rd.getWindow().getDecorView(), "Share").performClick();
		// Share sends the place's link, with id 21, as the intent's text.
		assertEquals("http://www.placeshare.example/place/21", shadowOf(rd).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		find(rd.getWindow().getDecorView(), "Navigate").performClick();
		// Navigate starts Maps; building it sends the route request whose destination is checked
		// after the settle.
		Robolectric.buildActivity(Maps.class, shadowOf(rd).getNextStartedActivity()).setup();
		Device.settle(1500);
		assertEquals("31.515,74.35", last().get("destination"));
		// on a device without a dialer the call ends in a message
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		rd.findViewById(R.id.PhoneIcon).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.settle(100);
		assertEquals("Unable to complete action. Please try later.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ratingAndFavouriteNeedALoginAndRatingRoundsUpThenAsksForAComment() throws Exception {
		Activity rd = open();
		RatingBar bar = (RatingBar) rd.findViewById(R.id.ReviewRatingbar);
		// Counts requests before the logged-out attempts so the check below can prove none were
		// sent.
		int sent = StubServer.requests().size();
		// Taps at 62% of the bar's inner width while logged out.
		touch(bar, 0.62f);
		rd.findViewById(R.id.restaurant_fav_icon).performClick();
		assertEquals("Please login to add favorite places.", ShadowToast.getTextOfLatestToast());
		// Logged out, the rating is reset to 0 and the favourite is refused with a toast.
		assertEquals(0f, bar.getRating(), 0);
		assertEquals(sent, StubServer.requests().size());
		// Logs in as server user 1 with the stored user id and email.
		Navigator.userInfoPrefs.edit().putInt("loginType", 1).putString("ChaloUserId", "1").putString("email", "ali@example.com").commit();
		touch(bar, 0.62f);
		Device.settle(1000);
		assertEquals(3.2f, bar.getRating(), 0.01); // sent as the half star above, not the nearest
		assertEquals("3.5", last().get("Score"));
		// The first request sends only the score, with IsRating "no", and then the comment dialog
		// opens.
		assertEquals("no", last().get("IsRating"));
		Dialog comment = ShadowDialog.getLatestDialog();
		assertTrue(comment.isShowing());
		((EditText) comment.findViewById(R.id.comment_message)).setText("Crispy wings");
		comment.findViewById(R.id.comment_submitBtn).performClick();
		Device.settle(1000);
		assertFalse(comment.isShowing());
		// Submitting the comment sends a second request with IsRating "yes" and closes the dialog.
		assertEquals("yes", last().get("IsRating"));
		// No other dialog has opened since the comment dialog.
		assertEquals(comment, ShadowDialog.getLatestDialog());
		Map<String, String> rating = Map.of("user", "1", "place", "21", "score", "3.5", "comment", "Crispy wings");
		// The stub server stored one rating row with the user, place 21, score 3.5 and the
		// comment.
		assertTrue(StubServer.table("ratings").toString(), StubServer.table("ratings").contains(rating));
		StubServer.table("ratings").get(StubServer.table("ratings").indexOf(rating)).put("comment", "");
		rd.findViewById(R.id.restaurant_fav_icon).performClick();
		Device.settle(1000);
		// The favourite request sends Places as a JSON object mapping place id 21 to "1".
		assertEquals("{\"21\":\"1\"}", last().get("Places"));
		assertTrue(StubServer.table("favourites").contains(Map.of("user", "ali@example.com", "place", "21")));
		// Removes the favourite the test added so the shared table is as before.
		StubServer.table("favourites").remove(Map.of("user", "ali@example.com", "place", "21"));
	}

	@Test
	public void failedLoadShowsTheServerMessageAndRetryLoadsAgain() throws Exception {
		// Stays null until the row is removed, so the finally block restores only a row that was
		// actually taken out.
		Map<String, String> place = null;
		Activity rd;
		try {
			rd = open(); // the list is shown, then the place leaves the server
			// The row with id 21; get() throws NoSuchElementException if it is missing.
			place = StubServer.table("places").stream().filter(r -> r.get("id").equals("21")).findFirst().get();
			StubServer.table("places").remove(place);
			// Rebuilds the details screen with the same intent so it loads again while the place
			// is gone.
			rd = Robolectric.buildActivity(RestaurantDetails.class, rd.getIntent()).setup().get();
			Device.settle(1000);
		} finally {
			// Puts the row back even when a step above throws.
			if (place != null) StubServer.table("places").add(place);
		}
		assertEquals(View.VISIBLE, rd.findViewById(R.id.restaurant_page_no_data_container).getVisibility());
		// The no-data view shows the server's message text.
		assertEquals("Place not found", ((TextView) rd.findViewById(R.id.restaurant_no_data_text)).getText().toString());
		// Retry runs after the row is restored, so the second load succeeds and the details
		// appear.
		find(rd.getWindow().getDecorView(), "Retry").performClick();
		Device.settle(1000);
		assertEquals(View.GONE, rd.findViewById(R.id.restaurant_page_no_data_container).getVisibility());
		assertEquals("Fast Food, Fried Chicken", ((TextView) rd.findViewById(R.id.cuisines)).getText().toString());
	}

	// KFC MM Alam Road, tapped in the restaurants result list
	private static Activity open() throws Exception {
		Device.setUp(Device.LAHORE_LAT, Device.LAHORE_LNG);
		// A restaurants search for one sub-category with an empty city; its first result is the
		// restaurant the tests expect.
		Intent search = new Intent().putExtra("category", "restaurants").putExtra("sub_category", "KFC").putExtra("city", "");
		Activity list = Robolectric.buildActivity(ShowListOfPOIs.class, search).setup().get();
		Device.settle(1000);
		ListView items = (ListView) list.findViewById(R.id.ListOfPOIs);
		items.performItemClick(items.getChildAt(0), 0, 0);
		// The details screen is built from the intent the row click started.
		Activity rd = Robolectric.buildActivity(RestaurantDetails.class, shadowOf(list).getNextStartedActivity()).setup().get();
		Device.settle(1000);
		return rd;
	}

	private static Map<String, String> last() {
		// Throws IndexOutOfBoundsException if no request has been recorded.
		return StubServer.requests().get(StubServer.requests().size() - 1);
	}

	private static View find(View v, String text) {
		// Depth-first search returning the first TextView whose whole text equals the given text,
		// or null.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	private static void touch(View v, float at) {
		long t = SystemClock.uptimeMillis();
		// x lies between the paddings at the given fraction of the inner width, e.g. width 200
		// with paddings 10 and 10 at 0.62 gives 10 + 0.62 × 180 = 121.6; y is the vertical middle.
		float x = v.getPaddingLeft() + at * (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight());
		// Down and up at the same point, 50 ms apart, form a single tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
	}
}
