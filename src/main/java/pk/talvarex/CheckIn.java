package pk.talvarex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Posts a check-in at a place to the user's Facebook feed. Without a "place_name" extra the user
 * first adds a place on the map (Maps in "checkin_addplace" mode) and checks in there.
 */
public class CheckIn extends Activity {
	String placeName, placeUrl, placeSubcat;
	int addedPlaceBefore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in);
		if (Navigator.userInfoPrefs.getInt("loginType", 0) != 1) {
			Toast.makeText(this, "Please login with Facebook to check in.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		placeName = getIntent().getStringExtra("place_name");
		placeUrl = getIntent().getStringExtra("place_url");
		placeSubcat = getIntent().getStringExtra("place_subcat");
		if (placeName == null) {
			addedPlaceBefore = Navigator.addedPlaceId;
			Intent addPlace = new Intent(this, Maps.class);
			addPlace.putExtra("category", "checkin_addplace");
			startActivityForResult(addPlace, 1);
		} else {
			((TextView) findViewById(R.id.checkin_placeName)).setText(placeName);
		}
	}

	/**
	 * Maps answers RESULT_CANCELED whichever way it closes, so a new Navigator.addedPlaceId tells
	 * whether a place was added.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Navigator.addedPlaceId == addedPlaceBefore) {
			finish();
			return;
		}
		placeName = Navigator.response.getPlaceName();
		placeUrl = Navigator.addedPlaceUrl;
		((TextView) findViewById(R.id.checkin_placeName)).setText(placeName);
	}

	public void checkIn(View v) {
		Session session = Session.getActiveSession();
		if (session.getPermissions().containsAll(Navigator.WRITE_PERMISSIONS)) {
			post();
			return;
		}
		// Facebook asks the user for the publish permissions; the post follows once they are granted.
		session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, Navigator.WRITE_PERMISSIONS).setCallback(new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.getPermissions().containsAll(Navigator.WRITE_PERMISSIONS))
					post();
			}
		}));
	}

	void post() {
		Bundle params = new Bundle();
		params.putString("message", ((EditText) findViewById(R.id.checkin_message)).getText().toString());
		params.putString("name", placeName);
		params.putString("link", placeUrl);
		params.putString("caption", placeSubcat);
		new Request(Session.getActiveSession(), "me/feed", params, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				Toast.makeText(CheckIn.this, "Checked in", Toast.LENGTH_SHORT).show();
				finish();
			}
		}).executeAsync();
	}

	public void cancelCheckIn(View v) {
		finish();
	}
}
