/*
 * Shows one form for name, email, password, phone and gender, and behaves in one of two ways
 * depending on whether the launching intent carries a "source" extra. With a source, the form is
 * prefilled from the extras and the password is hidden. OK then only checks and stores the phone
 * and returns the profile as the activity result. Without one, OK checks every field, builds a
 * UTF-8 multipart body and runs ChaloWebService. That task's background step calls
 * JSONhandler.getJSONfromURL, and its UI-thread step saves the account to preferences and opens
 * MainActivity on success. The steps share the Navigator statics apiCalled, chaloResponse2 and
 * customProgressDialog.
 */
package pk.talvarex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * With a "source" extra (request 1) it asks for the phone number and hands the profile back.
 * Without extras (request 600) it registers a new app account through UserRegistration, then
 * opens MainActivity as the other logins do.
 */
public class RegisterActivity extends Activity {
	EditText name, email, password, phone;
	RadioButton male, female;
	/**
	 * The source is null when the intent has no "source" extra, and registerOk tests it to choose
	 * between returning a result and registering.
	 */
	String source;
	/**
	 * This multipart body uses a fixed boundary and the UTF-8 charset, and registerOk replaces it
	 * before each request.
	 */
	protected MultipartEntity outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_screen);
		name = (EditText) findViewById(R.id.register_name);
		email = (EditText) findViewById(R.id.register_email);
		password = (EditText) findViewById(R.id.register_password);
		phone = (EditText) findViewById(R.id.register_phone);
		male = (RadioButton) findViewById(R.id.register_male);
		female = (RadioButton) findViewById(R.id.register_female);
		Intent intent = getIntent();
		source = intent.getStringExtra("source");
		if (source != null) {
			name.setText(intent.getStringExtra("name"));
			email.setText(intent.getStringExtra("email"));
			// The gender match ignores case. A missing or unknown gender leaves both buttons
			// unchecked, which gender() then reports as "".
			male.setChecked("male".equalsIgnoreCase(intent.getStringExtra("gender")));
			female.setChecked("female".equalsIgnoreCase(intent.getStringExtra("gender")));
			// In this mode the password is never checked or sent, so its field is hidden.
			password.setVisibility(View.GONE);
		}
	}

	String gender() {
		// If both buttons are checked, male wins; if neither is checked, the result is "".
		return male.isChecked() ? "male" : female.isChecked() ? "female" : "";
	}

	public void registerOk(View v) {
		String phoneNo = phone.getText().toString().trim();
		// The whole trimmed text must match an optional leading + followed by 10 to 13 digits.
		// "03001112233" (11 digits) passes, while "12345" or any number with spaces or dashes
		// fails. The check runs before either branch, so both modes require it.
		if (!phoneNo.matches("\\+?[0-9]{10,13}")) {
			phone.setError("Invalid phone number.");
			Toast.makeText(this, "Invalid phone number.", Toast.LENGTH_SHORT).show();
			return;
		}
		if (source != null) {
			// commit() writes the preference synchronously, so it is stored before the result
			// reaches the caller.
			Navigator.appPrefs.edit().putString("verified_phoneno", phoneNo).commit();
			Intent result = new Intent();
			// The id passes through unchanged from the launching intent. Name and email are read
			// from the fields, so any edits to the prefilled values are what the caller gets.
			result.putExtra("id", getIntent().getStringExtra("id"));
			result.putExtra("name", name.getText().toString());
			result.putExtra("email", email.getText().toString());
			result.putExtra("gender", gender());
			result.putExtra("source", source);
			result.putExtra("phone", phoneNo);
			setResult(RESULT_OK, result);
			finish();
			return;
		}
		// The checks run in order and only the first failure is shown. The name must be non-blank
		// after trimming, and the password needs just two characters.
		if (name.getText().toString().trim().equals("")) {
			Toast.makeText(this, "Name is required.", Toast.LENGTH_SHORT).show();
		} else if (!Navigator.isEmailValid(email.getText().toString())) {
			Toast.makeText(this, "Invalid email format.", Toast.LENGTH_SHORT).show();
		} else if (password.getText().toString().length() < 2) {
			Toast.makeText(this, "Password Length too Short", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// Index 3 is the fourth "/"-separated piece of the action string. onPostExecute
				// checks it with contains("UserRegistration") to treat the reply as a
				// registration.
				Navigator.apiCalled = getResources().getString(R.string.soap_action_UserRegistration).split("/")[3];
				// JSONhandler adds the stored e-mail after these parts, so it is stored first.
				Navigator.userInfoPrefs.edit().putString("email", email.getText().toString()).commit();
				// A fresh entity is built on each attempt, so parts added by an earlier failed
				// attempt are not sent again.
				outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
				outEntity.addPart("Name", new StringBody(name.getText().toString(), Charset.forName("UTF-8")));
				outEntity.addPart("Password", new StringBody(password.getText().toString(), Charset.forName("UTF-8")));
				outEntity.addPart("Email", new StringBody(email.getText().toString(), Charset.forName("UTF-8")));
				outEntity.addPart("Phone", new StringBody(phoneNo, Charset.forName("UTF-8")));
				outEntity.addPart("Gender", new StringBody(gender(), Charset.forName("UTF-8")));
				outEntity.addPart("FacebookId", new StringBody("", Charset.forName("UTF-8")));
				// execute returns at once; the request runs on a background thread and its result
				// arrives in onPostExecute.
				Navigator.chaloResponse2 = new ChaloWebService().execute(outEntity);
			} catch (UnsupportedEncodingException e) {
				// The StringBody constructor declares this exception. If it is thrown, nothing is
				// sent and no toast appears.
				e.printStackTrace();
			}
		}
	}

	public void registerCancel(View v) {
		// The caller receives RESULT_CANCELED with no profile extras.
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	protected class ChaloWebService extends AsyncTask<MultipartEntity, Integer, AddressBook> {
		public AddressBook tempResponse;

		@Override
		protected AddressBook doInBackground(MultipartEntity... params) {
			try {
				// The result is prepared as a fault before the request, so any exception from
				// getJSONfromURL returns an error carrying the server_unreachable text instead of
				// escaping.
				tempResponse = new AddressBook(RegisterActivity.this);
				tempResponse.error = true;
				tempResponse.setFaultString(getResources().getString(R.string.server_unreachable));
				return JSONhandler.getJSONfromURL(params);
			} catch (Exception e) {
				return tempResponse;
			}
		}

		@Override
		protected void onPostExecute(AddressBook result) {
			// This closes the dialog opened in onPreExecute, on success and on failure alike.
			Navigator.customProgressDialog.dismiss();
			// Success needs both no error and apiCalled still naming UserRegistration; every other
			// outcome shows result.faultString.
			if (!result.error && Navigator.apiCalled.contains("UserRegistration")) {
				// ChaloUserId was stored by JSONhandler; loginType 3 is an app account.
				Navigator.userInfoPrefs.edit().putString("email", email.getText().toString())
						.putString("name", name.getText().toString()).putString("gender", gender())
						.putInt("loginType", 3).commit();
				// The phone is read from the field again and trimmed, matching the value that was
				// validated.
				Navigator.appPrefs.edit().putString("verified_phoneno", phone.getText().toString().trim()).commit();
				Toast.makeText(RegisterActivity.this, "Registration successful.", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK, new Intent());
				// MainActivity is opened and this screen is finished, so Back does not return to
				// the form.
				startActivity(new Intent(RegisterActivity.this, MainActivity.class));
				finish();
			} else {
				Toast.makeText(RegisterActivity.this, result.faultString, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The progress appears before the background work starts.
			Navigator.showCustomProgress(RegisterActivity.this, "");
			super.onPreExecute();
		}
	}
}
