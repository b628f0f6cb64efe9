/*
 * Runs the login screen: a Facebook path, buttons that open LoginActivityChalo and
 * RegisterActivity, and a skip button that opens MainActivity directly. The Facebook path goes
 * from facebookAction to the login button and its user-info callback, then to facebookLogin.
 * facebookLogin either registers at once with a stored verified phone or first collects details
 * from RegisterActivity under request code 1. callRegisterService posts a multipart form through
 * ChaloWebService, whose onPostExecute saves the user fields to preferences and replaces this
 * screen with MainActivity on success. The user fields are the state shared between these steps
 * and must be filled before each registration call.
 */
package pk.talvarex;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

import org.apache.http.ParseException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class LoginActivityMain extends Activity {
	private UiLifecycleHelper uiHelper;
	/**
	 * Clicked from code in facebookAction; the user-info callback set on it in onCreate continues
	 * the login.
	 */
	LoginButton fb_login;
	/**
	 * Set only by facebookAction before it clicks the login button; the user-info callback ignores
	 * profiles delivered while it is false.
	 */
	Boolean fb_login_Called = false;
	/**
	 * Only the cancelled branch of onActivityResult checks this code, and there it dismisses the
	 * shared progress dialog.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private static final int REQUEST_CODE_SHARE = 9001;

	private ConnectionResult mConnectionResult;

	/* This is the SCOPE of what we are going to access */
	static final String[] SCOPES = { "profile" };

	/* Our dialog box */
	Dialog customProgressDialog_Instance;
	/**
	 * Profile of the user being registered; onPostExecute saves these fields, not the request
	 * body, so they must hold what callRegisterService sent.
	 */
	String user_id, user_name, user_email, user_gender, user_source, user_phone;
	Boolean user_isPlusUser;
	public void facebookAction(View view) {

		Session session = Session.getActiveSession();
		Navigator.showCustomProgress(this, "");

		// An open session is reused only when the user-info callback has already cached a graph
		// user in Navigator.
		if (session.isOpened() & null != Navigator.graphUser) {

			facebookLogin(Navigator.graphUser);

		} else {
			if (session != null) {
				// Clearing the old session first means the button click below starts a new login.
				session.closeAndClearTokenInformation();
			}
			fb_login.performClick();
			fb_login_Called = true;
		}

	}

	public void facebookLogin(final GraphUser user) {
		//now check if the user phone exists or not
		user_email = user.getProperty("email").toString();
		user_source = "facebook";
		user_id = user.getId();
		user_name = user.getName();
		user_isPlusUser = false;
		user_gender = user.getProperty("gender").toString();

		// An empty stored number means no verified phone, so RegisterActivity collects the details
		// and returns them to onActivityResult under request code 1.
		user_phone = Navigator.appPrefs.getString("verified_phoneno", ""); //Fetching number

		if (user_phone.equals("")) {

			Intent myIntent = new Intent(LoginActivityMain.this, RegisterActivity.class);
			myIntent.putExtra("source", "facebook");
			myIntent.putExtra("email", user.getProperty("email").toString());
			myIntent.putExtra("name", user.getName());
			myIntent.putExtra("gender", user.getProperty("gender").toString());
			myIntent.putExtra("id", user.getId());
			// Kept so a cancelled registration can dismiss this same dialog in onActivityResult.
			customProgressDialog_Instance = Navigator.customProgressDialog;
			LoginActivityMain.this.startActivityForResult(myIntent, 1);

		} else {
			Log.i("Facebook Login",
					user.getName() + "\n" + user.getProperty("email") + "\n" + user.getProperty("gender"));
			callRegisterService(user_name, user_email, user_phone, user_gender, user_id);
		}
	}

	/**
	 * 
	 * @param Name The Name
	 * @param Email The Email
	 * @param Phone The PhoneNumber
	 * @param Gender Gender
	 * @param FacebookId Facebook Id
	 */
	public void callRegisterService(String Name, String Email, String Phone, String Gender, String FacebookId) {

		try {
			// Takes the fourth slash-separated segment of the resource string, so
			// "a/b/c/UserRegistration" gives "UserRegistration", which onPostExecute then checks;
			// fewer than four segments throws ArrayIndexOutOfBoundsException.
			Navigator.apiCalled = getResources().getString(R.string.soap_action_UserRegistration).split("/")[3];
			// A fresh entity per call keeps the parts of an earlier registration out of this
			// request body.
			outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
			outEntity.addPart("Name", new StringBody(Name, Charset.forName("UTF-8")));
			// The password part is sent empty.
			outEntity.addPart("Password", new StringBody("", Charset.forName("UTF-8")));
			outEntity.addPart("Email", new StringBody(Email, Charset.forName("UTF-8")));
			outEntity.addPart("Phone", new StringBody(Phone, Charset.forName("UTF-8")));
			outEntity.addPart("Gender", new StringBody(Gender, Charset.forName("UTF-8")));
			outEntity.addPart("FacebookId", new StringBody(FacebookId, Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			// On an encoding failure execution still reaches the request below with the parts
			// added before the failure.
			e.printStackTrace();
		}
		// execute returns the task itself, which is kept in Navigator.
		Navigator.chaloResponse2 = new ChaloWebService().execute(outEntity);
	}

	/**
	 * Initial entity only; callRegisterService replaces it before every request.
	 */
	protected MultipartEntity outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~",
			Charset.forName("UTF-8"));

	/**
	 * doInBackground posts the form through JSONhandler. Any exception it catches dismisses the
	 * shared progress dialog and returns a prebuilt failure carrying the server-unreachable
	 * message, which onPostExecute shows as a toast.
	 */
	protected class ChaloWebService extends AsyncTask<MultipartEntity, Integer, AddressBook> {
		public AddressBook response;
		public AddressBook tempResponse;

		@Override
		protected AddressBook doInBackground(MultipartEntity... params) throws NullPointerException {
			try {
				tempResponse = new AddressBook(LoginActivityMain.this);
				tempResponse.error = true;
				tempResponse.setFaultString(getResources().getString(R.string.server_unreachable));
				return JSONhandler.getJSONfromURL(params);
			} catch (ParseException e) {
				Navigator.customProgressDialog.dismiss();
			} catch (SocketTimeoutException ste) {
				Navigator.customProgressDialog.dismiss();
			} catch (Exception e) {
				Navigator.customProgressDialog.dismiss();
			}
			return tempResponse;
		}

		@Override
		protected void onPostExecute(AddressBook result) {
			if (null != result) {
				if (!result.error) {
					// enter here if not error
					if (Navigator.apiCalled.contains("UserRegistration")) {

						// Saved with loginType 1 for a Facebook user.
						Navigator.userInfoPrefs.edit().putString("email", user_email).putString("name", user_name)
								.putString("facebookid", user_id).putString("gender", user_gender).putInt("loginType", 1)
								.commit();
						// For source "google" a second commit adds isPlusUser and overwrites
						// loginType, so such a user ends with loginType 2.
						if (user_source.equals("google")) {
							Navigator.userInfoPrefs.edit().putBoolean("isPlusUser", user_isPlusUser)
									.putInt("loginType", 2).commit();

						}
						//Main Activity						
						Intent intent = new Intent(LoginActivityMain.this, MainActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
						// Finishing removes the login screen, so back from MainActivity does not
						// return here.
						LoginActivityMain.this.finish();

					}
				} else {
					Toast.makeText(LoginActivityMain.this, result.faultString, Toast.LENGTH_SHORT).show();
				}

			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultcode, Intent intent) {
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
		super.onActivityResult(requestCode, resultcode, intent);

		/*
		 * Facebook
		 */
		uiHelper.onActivityResult(requestCode, resultcode, intent);

		// Every result has already gone to the Facebook helper above; code 600 comes from the
		// LoginActivityChalo and RegisterActivity buttons in onCreate.
		if (requestCode == 600) {

			uiHelper.onActivityResult(requestCode, resultcode, intent);

		} else {

			if (resultcode == RESULT_OK) {

				switch (requestCode) {

				// Registration finished, register the returned user
				case 1:
					// Code 1 comes from the RegisterActivity launched in facebookLogin; its extras
					// replace every user field, including source and phone, before registering.
					try {
						switch (requestCode) {
						case 1:
							if (resultcode == RESULT_OK) {
								user_id = intent.getStringExtra("id");
								user_name = intent.getStringExtra("name");
								user_email = intent.getStringExtra("email");
								user_gender = intent.getStringExtra("gender");
								user_source = intent.getStringExtra("source");
								user_phone = intent.getStringExtra("phone");
								callRegisterService(user_name, user_email, user_phone, user_gender, user_id);

							}
						}

					} catch (Exception error) {
						// Reached when the returned intent is null or when building or starting
						// the registration request throws.
						Toast.makeText(getApplicationContext(),
								"There is some problem with this picture, Please choose another.", Toast.LENGTH_SHORT).show();
					}
				}

			} else {
				try {
					// Result ain't okay then dismiss the progress dialog if it is running
					if (resultcode == RESULT_CANCELED) {
						// Only RESULT_CANCELED is handled; other non-OK result codes do nothing.
						switch (requestCode) {
						case 1:
							if (customProgressDialog_Instance.isShowing()) {
								customProgressDialog_Instance.dismiss();
							}
							break;
						case REQUEST_CODE_RESOLVE_ERR:
							// The shared dialog may not exist here, so it is checked for null
							// before use.
							if (Navigator.customProgressDialog != null) {
								if (Navigator.customProgressDialog.isShowing()) {
									Navigator.customProgressDialog.dismiss();
								}
							}
							break;
						}
					}

				} catch (Exception error) {
					Toast.makeText(getApplicationContext(),
							"There is some problem with this picture, Please choose another.", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks this screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The status callback is empty; login progress is followed through the login button's
		// user-info callback.
		uiHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
			}
		});
		// Passes the saved state on so the Facebook session can be restored.
		uiHelper.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		fb_login = (LoginButton) findViewById(R.id.btnFBLogin);

		//Call back for response of facebook
		fb_login.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {

			@Override
			public void onUserInfoFetched(GraphUser graphUser) {
				if (null != graphUser && fb_login_Called) {

					// Cached so a later facebookAction with an open session skips the login
					// button.
					Navigator.graphUser = graphUser;
					facebookLogin(graphUser);
				}

			}
		});
		// Permissions must be set before facebookAction clicks the button.
		fb_login.setReadPermissions(Navigator.READ_PERMISSIONS);
		Button LoginWithChalo = (Button) findViewById(R.id.btnLoginwChalo);
		LoginWithChalo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(LoginActivityMain.this, LoginActivityChalo.class);
				// Request code 600 sends the result only to the Facebook helper in
				// onActivityResult.
				LoginActivityMain.this.startActivityForResult(intent, 600);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

			}
		});

		//Register a new account
		Button register = (Button) findViewById(R.id.btnRegister);
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(LoginActivityMain.this, RegisterActivity.class);
				// Also code 600, so onActivityResult reads no user fields from this registration;
				// only code 1 from facebookLogin does.
				LoginActivityMain.this.startActivityForResult(intent, 600);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

			}
		});

		//Skip login
		Button skipLogin = (Button) findViewById(R.id.btnSkipLogin);
		skipLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flag set before MainActivity starts so it can see the login was skipped.
				Navigator.SkipLogin = true;
				Intent intent = new Intent(LoginActivityMain.this, MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
				LoginActivityMain.this.finish();
			}
		});
		((Navigator) this.getApplication()).getTracker(Navigator.TrackerName.APP_TRACKER);

	}

	public void googleAction(View view) {

	}

	public void privacyPolicy(View v) {
		// Opens the privacy page with whatever app views web addresses.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.movieapp.example/privacy")));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with reportActivityStart in onStart so analytics sees each visible period.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	private ProgressDialog mConnectionProgressDialog;

}
