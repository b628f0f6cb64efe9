/*
 * Shows the name, address and phone of a place from the shared result list, then posts the edited
 * values with the place id and the stored user id as a multipart form through JSONhandler on a
 * background task. Navigator.apiCalled is set to the call name first. The shared progress dialog
 * covers the request. A reply without error closes the screen; an error shows its fault text and
 * keeps the edits on screen.
 */
package pk.talvarex;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Edits the name, address and phone of the long-pressed place in a result list
 * (Navigator.myPlaces at Navigator.currentItemPosition).
 */
public class EditPlace extends Activity {
	EditText name, address, phone;
	NearPlaces place;
	protected MultipartEntity outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_place);
		// Navigator.currentItemPosition must be a valid index into Navigator.myPlaces when this
		// screen starts, or get throws.
		place = Navigator.myPlaces.get(Navigator.currentItemPosition);
		name = (EditText) findViewById(R.id.editplace_name);
		address = (EditText) findViewById(R.id.editplace_address);
		phone = (EditText) findViewById(R.id.editplace_phone);
		name.setText(place.getName());
		address.setText(place.getAddress());
		phone.setText(place.getPhone());
	}

	public void savePlace(View v) {
		try {
			Navigator.apiCalled = "EditPlace";
			// A new entity is built per send, since addPart appends and a retry would otherwise
			// repeat all parts.
			outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
			outEntity.addPart("PlaceId", new StringBody(place.getID(), Charset.forName("UTF-8")));
			// Unlike adding a place, the fields are sent untrimmed and may be empty.
			outEntity.addPart("Name", new StringBody(name.getText().toString(), Charset.forName("UTF-8")));
			outEntity.addPart("Address", new StringBody(address.getText().toString(), Charset.forName("UTF-8")));
			outEntity.addPart("Phone", new StringBody(phone.getText().toString(), Charset.forName("UTF-8")));
			outEntity.addPart("UserId", new StringBody(Navigator.userInfoPrefs.getString("ChaloUserId", ""), Charset.forName("UTF-8")));
			Navigator.chaloResponse2 = new ChaloWebService().execute(outEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void cancelEdit(View v) {
		finish();
	}

	protected class ChaloWebService extends AsyncTask<MultipartEntity, Integer, AddressBook> {
		public AddressBook tempResponse;

		@Override
		protected AddressBook doInBackground(MultipartEntity... params) {
			try {
				// A prepared error result with the server-unreachable text is returned if the
				// request throws.
				tempResponse = new AddressBook(EditPlace.this);
				tempResponse.error = true;
				tempResponse.setFaultString(getResources().getString(R.string.server_unreachable));
				return JSONhandler.getJSONfromURL(params);
			} catch (Exception e) {
				return tempResponse;
			}
		}

		@Override
		protected void onPostExecute(AddressBook result) {
			// Closes the dialog from onPreExecute whatever the outcome.
			Navigator.customProgressDialog.dismiss();
			if (!result.error) {
				Toast.makeText(EditPlace.this, "Changes sent, thank you.", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(EditPlace.this, result.faultString, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			Navigator.showCustomProgress(EditPlace.this, "");
			super.onPreExecute();
		}
	}
}
