/*
 * Lets the user name a place and pick its type from a fixed list, then posts the name, the type,
 * the coordinates from the launching intent and the stored user id as a multipart form through
 * JSONhandler on a background task. Navigator.apiCalled is set to the call name before the task
 * starts. The task opens the shared progress dialog before the request and dismisses it
 * afterwards. Only a reply without error ends the screen; an error shows the fault text and leaves
 * the form open for another try.
 */
package pk.talvarex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Adds a place at the "Lat"/"Long" extras given by Maps. Returns RESULT_OK with "place_name" once
 * the server has accepted it.
 */
public class AddPlaceNew extends Activity {
	EditText placeName;
	TextView typeText;
	/**
	 * Empty until a row of the type list is tapped; addPlace refuses to send while it is empty.
	 */
	String placeType = "";
	/**
	 * Row positions in the list follow this order, so onItemClick can look the type up by
	 * position.
	 */
	ArrayList<String> types = new ArrayList<String>(Arrays.asList("Restaurant", "Bank", "ATM", "Petrol Pump",
			"Hospital", "Police Station", "Mosque", "Hotel", "Other"));
	protected MultipartEntity outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_place);
		placeName = (EditText) findViewById(R.id.addplace_name);
		typeText = (TextView) findViewById(R.id.addplace_type);
		ListView typeList = (ListView) findViewById(R.id.addplace_typeList);
		typeList.setAdapter(new ChaloListAdaptor(this, types));
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				placeType = types.get(position);
				typeText.setText("Type: " + placeType);
			}
		});
	}

	public void addPlace(View v) {
		// A name of only spaces trims to empty and counts as missing.
		if (placeName.getText().toString().trim().equals("")) {
			Toast.makeText(this, "Place name is required.", Toast.LENGTH_SHORT).show();
		} else if (placeType.equals("")) {
			Toast.makeText(this, "Place type is required.", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// JSONhandler sends no Lat/Lng for AddPlace: the place's own position goes here.
				Navigator.apiCalled = "AddPlace";
				// Built afresh for each send, since addPart appends: reusing the entity after a
				// failed try would send every part twice.
				outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
				outEntity.addPart("Name", new StringBody(placeName.getText().toString().trim(), Charset.forName("UTF-8")));
				outEntity.addPart("Category", new StringBody(placeType, Charset.forName("UTF-8")));
				outEntity.addPart("Lat", new StringBody(getIntent().getStringExtra("Lat"), Charset.forName("UTF-8")));
				outEntity.addPart("Lng", new StringBody(getIntent().getStringExtra("Long"), Charset.forName("UTF-8")));
				// The user id is empty when none is stored.
				outEntity.addPart("UserId", new StringBody(Navigator.userInfoPrefs.getString("ChaloUserId", ""), Charset.forName("UTF-8")));
				// The running task is also kept in Navigator.chaloResponse2.
				Navigator.chaloResponse2 = new ChaloWebService().execute(outEntity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public void cancelAddPlace(View v) {
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	protected class ChaloWebService extends AsyncTask<MultipartEntity, Integer, AddressBook> {
		public AddressBook tempResponse;

		@Override
		protected AddressBook doInBackground(MultipartEntity... params) {
			try {
				// An error result with the server-unreachable text is made before the request, so
				// any exception in the request ends with that message instead of a crash.
				tempResponse = new AddressBook(AddPlaceNew.this);
				tempResponse.error = true;
				tempResponse.setFaultString(getResources().getString(R.string.server_unreachable));
				return JSONhandler.getJSONfromURL(params);
			} catch (Exception e) {
				return tempResponse;
			}
		}

		@Override
		protected void onPostExecute(AddressBook result) {
			// Closes the dialog opened in onPreExecute on both outcomes.
			Navigator.customProgressDialog.dismiss();
			if (!result.error) {
				// Navigator.addedPlaceId/Url/Address came with the reply; the name is kept beside them.
				Navigator.response.setPlaceName(placeName.getText().toString().trim());
				Toast.makeText(AddPlaceNew.this, "Place added.", Toast.LENGTH_SHORT).show();
				Intent data = new Intent();
				// The same trimmed name that was sent goes back to the caller.
				data.putExtra("place_name", placeName.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
			} else {
				Toast.makeText(AddPlaceNew.this, result.faultString, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			Navigator.showCustomProgress(AddPlaceNew.this, "");
			super.onPreExecute();
		}
	}
}
