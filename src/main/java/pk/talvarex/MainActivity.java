/*
 * Runs the home screen. It shows a grid of ten category tiles, a sliding side menu, and an
 * open-search panel whose city and place fields suggest names from the local SQLite tables. When a
 * tile is released, the matching screen opens, but only if the device is online, has a location
 * fix and the category's feature flag in preferences reads "allowed". Server calls run as
 * AsyncTasks. Each one writes its result into the shared static Navigator.response, and
 * mainActivityHandler chains the heartbeat, handshake and city/scheme/phase/block sync steps. A
 * helper thread binds LocationService, and the first connection triggers a Wi-Fi-only data sync
 * that applies server-sent delete and insert statements to the local database.
 */
package pk.talvarex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.plus.PlusOneButton;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity {
	/**
	 * Left drawer, built in setupActionBar and passed to the Navigator helpers so they can close
	 * or use it.
	 */
	SlidingMenu menu;
	/**
	 * Category codes equal grid positions: AppsAdapter switches on the tapped position, so this
	 * order must match mainIcons and the order of the icon drawables.
	 */
	public static final int HOUSES = 0;
	public static final int RESTAURANTS = 1;
	public static final int MOVIES = 2;
	public static final int BANKS = 3;
	public static final int HOSPITALS = 4;
	public static final int PUMPS = 5;
	public static final int POLICE = 6;
	public static final int MASJID = 7;
	public static final int HOTELS = 8;
	public static final int FAVOURITES = 9;
	/**
	 * Message codes handled by mainActivityHandler; each server step posts the next one.
	 */
	private static final int HEARTBEATLOG = 100;
	private static final int HANDSHAKE = 101;
	private static final int SYNC_CITIES = 102;
	private static final int SYNC_SCHEMES = 103;
	private static final int SYNC_PHASES = 104;
	private static final int SYNC_BLOCKS = 105;
	/**
	 * Also used as the dialog id for showDialog and onCreateDialog.
	 */
	public static final int PHONE_EMAIL = 106;
	public static final int TOAST = 108;
	public static final int LIST = 109;
	/**
	 * Set in onServiceConnected; it is used to register and unregister this activity's handlers
	 * with the service.
	 */
	LocationService.LocalBinder binder;
	private static String TAG = "pk.talvarex.MainActivity";
	/**
	 * Delay in milliseconds before IntentLauncher binds the service: 1 ms at start, then raised to
	 * 60000 once the service reports through the location handler.
	 */
	public static long LOCATION_THREAD_TIME = 1;
	private static final String PENDING_ANNOUNCE_KEY = "pendingAnnounce";
	static final String[] SCOPES = {"profile"};
	private UiLifecycleHelper uiHelper;
	private LoginButton fb_login;
	private PlusOneButton mPlusOneButton;
	private LocationService mService;
	private GridView main_grid;
	private LinearLayout openSearchLayout;
	private RelativeLayout openSearchDialog;
	private RelativeLayout openSearchBottomOverlay;
	private AlertDialog phoneDialog;

	/**
	 * A Thread can be started only once, so the location handler builds a fresh IntentLauncher
	 * each time it schedules a rebind.
	 */
	IntentLauncher launcher = new IntentLauncher();
	/**
	 * Cancelled in onDestroy when set.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	
	private ListView cityList;
	private ListView placeList;
	/**
	 * Static adapters created once in onCreate and notified by the text watchers after the backing
	 * lists are refilled.
	 */
	private static ChaloListAdaptor toCityAdapter;
	private static ChaloListAdaptor placeNameAdapter;
	private CheckBox searchCheckBox;
	private EditText searchCity;
	private EditText searchPlace;
	/**
	 * Cursor shared by getPlacesFromDB and getCitiesFromDB; each closes the previous one before
	 * running its query.
	 */
	private Cursor result;
	/**
	 * Tile labels in grid order; position p here must match category code p and the p-th icon
	 * drawable.
	 */
	private String[]mainIcons = {"Houses","Restaurants","Movies","Banks","Hospitals","Petrol / CNG","Police Stations","Mosques","Hotels","Favorites"};
	
	/**
	 * Runs one named server call off the main thread: params[0] is the API name and params[1] an
	 * optional argument. Its onPostExecute performs at most one sync step per response.
	 */
	protected class ChaloWebService extends AsyncTask<String, Integer, AddressBook> {
		
		public String listTitle;
		
		public AddressBook tempResponse;
		
		@Override
		protected AddressBook doInBackground(String... params)
				throws NullPointerException {
			// The title is params[1] unless it is empty or missing, e.g. ("syncCities","ALL")
			// gives "ALL" and ("handshake","") gives "handshake".
			try{
				if (params[1].equalsIgnoreCase("")){
					listTitle = params[0];	
				}
				else listTitle = params[1];
			}catch (ArrayIndexOutOfBoundsException e) {
				listTitle = params[0];
			}
			// The fault holder is built before the request so every catch branch can return it
			// with a message; on success JSONhandler's result is returned instead.
			try {
				tempResponse = new AddressBook(MainActivity.this);
				tempResponse.setFaultString("invalid response from server");
				return JSONhandler.getJSONfromURL(params);
			} catch (ParseException e) {
				// Each failure branch dismisses the shared progress dialog. ParseException and the
				// generic branch keep the default "invalid response" text.
				Navigator.customProgressDialog.dismiss();
			}catch (SocketTimeoutException e){
				Navigator.customProgressDialog.dismiss();
				tempResponse.setFaultString("Server response Timed out");
			}catch (UnknownHostException e) {
				Navigator.customProgressDialog.dismiss();
				tempResponse.setFaultString("Server not Accessable");
			} catch (IOException e) {
				Navigator.customProgressDialog.dismiss();
				tempResponse.setFaultString("Server not Reachable");
			} 
			catch (Exception e){
				Navigator.customProgressDialog.dismiss();
			}
			return tempResponse;
		}
		
		@Override
		protected void onPostExecute(AddressBook result) {
			if (result != null) {
				if (!result.error) {
					if (result.cityChanged) {
						// A city change wipes the CITIES table before the full resync is
						// requested, and the flag is cleared on this result.
						Navigator.db.execSQL("DELETE FROM CITIES");
						mainActivityHandler.sendEmptyMessageDelayed(SYNC_CITIES,100);
						result.setCityFlag(false);
					}else if (!result.schemesAgainst.equalsIgnoreCase("")) {
						// The pending list is split at its first comma, e.g. "4,7,9" gives
						// ["4","7,9"]: rows for id 4 are deleted and synced, and "7,9" is written
						// back. A single id like "9" leaves the list empty.
						String[] schemeCityId = result.schemesAgainst.split(",", 2);
						if (schemeCityId.length>1)
							result.schemesAgainst = schemeCityId[1];
						else
							result.setSchemesAgainst("");
						Navigator.db.delete("SCHEMES", "CityId=?", new String[]{schemeCityId[0]});
						mainActivityHandler.sendMessageDelayed(mainActivityHandler.obtainMessage(SYNC_SCHEMES, schemeCityId[0]),100);
					}else if (!result.phasesAgainst.equalsIgnoreCase("")) {
						String[] phaseSchemId = result.phasesAgainst.split(",", 2);
						if (phaseSchemId.length>1)
							result.phasesAgainst = phaseSchemId[1];
						else
							result.setPhasesAgainst("");
						Navigator.db.delete("PHASES", "SchemeId=?", new String[]{phaseSchemId[0]});
						mainActivityHandler.sendMessageDelayed(mainActivityHandler.obtainMessage(SYNC_PHASES, phaseSchemId[0]),100);
					}else if (!result.blocksAgainst.equalsIgnoreCase("")) {
						String[] blockPhaseId = result.blocksAgainst.split(",", 2);
						if (blockPhaseId.length>1)
							result.blocksAgainst = blockPhaseId[1];
						else
							result.setBlocksAgainst("");
						Navigator.db.delete("BLOCKS", "PhaseId=?", new String[]{blockPhaseId[0]});
						mainActivityHandler.sendMessageDelayed(mainActivityHandler.obtainMessage(SYNC_BLOCKS, blockPhaseId[0]),100);
					}
				}else{
					Toast.makeText(MainActivity.this,
							R.string.server_unreachable, Toast.LENGTH_SHORT)
							.show();
					result.error = false;
				}
			}
			// This uses the same condition as onPreExecute, so the dialog is only dismissed for
			// calls that showed it: non-handshake calls on page 0.
			if ((!Navigator.apiCalled.contains("handshake")) && (Navigator.response.pageNumber == 0)) {
				if (Navigator.customProgressDialog.isShowing())
					Navigator.customProgressDialog.dismiss();
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			if ((!Navigator.apiCalled.contains("handshake")) && (Navigator.response.pageNumber == 0))
				Navigator.showCustomProgress(MainActivity.this, "");
			super.onPreExecute();
		}
	}

	/**
	 * Opens the check-in screen. It needs an active connection and a location fix; coordinates
	 * "0","0" mean no fix yet, so the user is asked to turn on GPS instead.
	 */
	public void checkIn(View v) {
		Intent chalo = null;
		if (isNetworkConnected()) {//Checks if device has active internet connection
			if (Navigator.response.fromLat.equals("0") && Navigator.response.fromLong.equals("0")) {
				Navigator.toggleGPS(MainActivity.this, true,getResources().getString(R.string.location_not_found));
			} else {
				chalo = new Intent(getApplicationContext(), CheckIn.class);
				startActivity(chalo);
			}
		} else {
			Toast.makeText(
					this,
					"Unable to connect to server. Please check Internet settings.",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * When the service connects, this stores the binder, registers both handlers with the service
	 * and starts the data sync once.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
        	Log.e("synchronized","userInfoPrefs - Entering onServiceConnected");
        	
        	// notify must be called while holding the preference object's monitor, hence the
        	// block; it wakes one thread waiting on that object.
        	synchronized(Navigator.userInfoPrefs)
            {
            	Navigator.userInfoPrefs.notify();
            }
            Log.e("synchronized","userInfoPrefs - Exiting onServiceConnected");
        	
        	MainActivity.this.binder = (LocationService.LocalBinder) binder;
        	// The location handler is registered under 111, the code it reacts to; the main
        	// handler is registered under 222.
        	MainActivity.this.binder.registerMe(mainActivityHandler_Location,111);
        	MainActivity.this.binder.registerMe(mainActivityHandler,222);
            mService = MainActivity.this.binder.getService();
            mBound = true;
            // Keeps the data sync to the first connection of this activity instance, even after
            // later rebinds.
            if (!isSyncDataCalled){
            	syncData();
            	isSyncDataCalled = true;
            }
        }
        public void onServiceDisconnected(ComponentName arg0) {

          mBound = false;
        }
    };

	/**
	 * Clears every saved user preference and closes any Facebook session together with its cached
	 * token, then leaves for the login screen.
	 */
	public void login_logout(View v) {
		Navigator.userInfoPrefs.edit().clear().commit();
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		finish();
		Navigator.showLoginScreen(this,menu);
	}

	/**
	 * Posts a prepared multipart form through JSONhandler. On success it stores the time captured
	 * by syncData as the last sync time.
	 */
	protected class ChaloWebService_Multipart extends AsyncTask<MultipartEntity, Integer, AddressBook> {
		
		public AddressBook response;
		
		public AddressBook tempResponse;
		
		@Override
		protected AddressBook doInBackground(MultipartEntity... params)
				throws NullPointerException {
			try {
				tempResponse = new AddressBook(MainActivity.this);
				// The fallback result is marked as an error, so a failed call never advances the
				// stored sync time.
				tempResponse.error = true;
				tempResponse.setFaultString(getResources()
						.getString(R.string.server_unreachable));
				return JSONhandler.getJSONfromURL(params);
			} catch (ParseException | SocketTimeoutException e) {
			} catch (Exception e){
				tempResponse.setFaultString("Failed to Connect to Server");
			}
			return tempResponse;
		}

		@Override
		protected void onPostExecute(AddressBook result) {
			// The time is saved only after a successful response. The next syncData then sends it
			// as LastSync, so the server returns only changes since then.
			if (result != null && !result.error && TimeStampForDataSync!=null){
				Navigator.appPrefs.edit().putString("lastSyncInMilliSeconds", String.valueOf(TimeStampForDataSync)).commit();
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	HttpPost httpPost_syncData;

	/**
	 * Same flow as ChaloWebService_Multipart, but the request goes through
	 * syncData_getJSONfromURL, which also applies the returned changes to the local database.
	 */
	protected class SyncData_AsyncTask extends AsyncTask<MultipartEntity, Integer, AddressBook> {
		
		public AddressBook response;
		
		public AddressBook tempResponse;
		
		@Override
		protected AddressBook doInBackground(MultipartEntity... params)
				throws NullPointerException {
			try {
				tempResponse = new AddressBook(MainActivity.this);
				tempResponse.error = true;
				tempResponse.setFaultString(getResources()
						.getString(R.string.server_unreachable));
				// Network or parse failures fall through to the error-marked fallback result.
				return syncData_getJSONfromURL(params);
			} catch (ParseException | SocketTimeoutException e) {
			} catch (Exception e){
				tempResponse.setFaultString("Failed to Connect to Server");
			}
			return tempResponse;
		}

		@Override
		protected void onPostExecute(AddressBook result) {
			if (result != null && !result.error && TimeStampForDataSync!=null){
				Navigator.appPrefs.edit().putString("lastSyncInMilliSeconds", String.valueOf(TimeStampForDataSync)).commit();
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the Facebook lifecycle helper so login activity results reach the
		// session.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}
	
	/**
	 * Captured in syncData just before the request; it stays null until the first sync attempt.
	 */
	Long TimeStampForDataSync = null;
	Boolean isSyncDataCalled = false;
	/**
	 * True while the place field is empty, so only the first typed character is capitalised.
	 */
	Boolean isOpenSearchFirstLetter = true;
	/**
	 * Mirrors the place field and is sent as the sub_category of an open search.
	 */
	private String searchFilter = ""; 
	ArrayList<String> placeNames = new ArrayList<String>();
	/**
	 * Filled by getPlacesFromDB and getCitiesFromDB together with the name lists; cityMap turns
	 * the chosen city name into its id.
	 */
	HashMap<String, Long> placeMap = new HashMap<String, Long>();
	ArrayList<String>cityNames = new ArrayList<String>();
	HashMap<String, Long> cityMap = new HashMap<String, Long>();
	/**
	 * Static, so it is shared across instances of this activity; true between service connection
	 * and unbind.
	 */
	private static Boolean mBound = false;
	/**
	 * Set when a suggestion is picked, so the setText it causes hides the list instead of querying
	 * again.
	 */
	private boolean cityListClicked = false;
	private boolean placeListClicked = false;
	
	/**
	 * Form body for the data sync, with a "~~~" boundary and UTF-8 text; syncData replaces it on
	 * each run.
	 */
	public static MultipartEntity outEntity = new MultipartEntity(
			HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
	/**
	 * Created on the main thread in onCreate; it runs the server call steps in order.
	 */
	private android.os.Handler mainActivityHandler;
	
	private android.os.Handler mainActivityHandler_Location;
	protected int mfirstVisibleItem = 0;
	protected int mLastScrollState = 0;
	/**
	 * Written to the saved-instance bundle under PENDING_ANNOUNCE_KEY.
	 */
	private boolean pendingAnnounce;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// Routes Facebook session state changes to callback; it must be created before the layout
		// so the login button can use the session.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main_view);
		Navigator.myContext=this;
		
		// Splash images are downloaded only when external storage is present.
		if (Navigator.isSDPresent){
			Navigator.fetchImage = new fetchImage().execute("http://www1.cityguide.example/images/splash/");
		}
		
		openSearchLayout = (LinearLayout)findViewById(R.id.openSearchLayout);
		openSearchDialog = (RelativeLayout)findViewById(R.id.openSearchDialog);
		openSearchBottomOverlay = (RelativeLayout)openSearchDialog.findViewById(R.id.openSearchBottomOverlay);
		// The empty click listener makes the overlay consume taps, so they do not reach the views
		// underneath.
		openSearchBottomOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		
		searchCheckBox = (CheckBox)findViewById(R.id.search_checkBox);
		searchCheckBox.setVisibility(View.GONE);
		searchCity = (EditText)openSearchDialog.findViewById(R.id.search_city);
		searchCity.setText(Navigator.locationPrefs.getString("CurrentCity", ""));
		// An empty filter matches every city through LIKE '%%', so a tap lists them all.
		searchCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCitiesFromDB("");
				cityList.setVisibility(View.VISIBLE);
				placeList.setVisibility(View.GONE);
			}
		});
		
		searchCity.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Typed text filters the city list. A change caused by picking a suggestion, or an
				// emptied field, hides the list and clears the pick flag.
				if (!cityListClicked && s.length() > 0) {
					getCitiesFromDB(s.toString());
					cityList.setVisibility(View.VISIBLE);
					placeList.setVisibility(View.GONE);
				}else if(cityListClicked || s.length() < 1){
					cityListClicked = false;
					cityList.setVisibility(View.GONE);
				}
				// Keeps the caret at the end after the text is rewritten.
				searchCity.setSelection(searchCity.getText().length());
				toCityAdapter.notifyDataSetChanged();
			}
		});
		
		searchPlace = (EditText)findViewById(R.id.search_place);
		searchPlace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		searchPlace.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Capitalise the first letter typed
				if (s.toString().length() == 1 && isOpenSearchFirstLetter){
					isOpenSearchFirstLetter = false;
					searchPlace.setText(s.toString().toUpperCase());
					searchPlace.setSelection(1);
				}
				searchFilter = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty field arms capitalisation again for the next first letter.
				if (s.toString().length() == 0){
					isOpenSearchFirstLetter = true;
				}
				searchPlace.setSelection(searchPlace.getText().length());
				searchFilter = s.toString();
				// Suggestions need at least three characters, e.g. "Ka" hides both lists and "Kar"
				// queries places. After a pick, the flag is cleared and the list hidden unless the
				// text has exactly two characters; then the last branch hides both lists and the
				// flag stays set.
				if (!placeListClicked && s.length() > 2) {
					getPlacesFromDB(s.toString());
					placeList.setVisibility(View.VISIBLE);
					cityList.setVisibility(View.GONE);
				}else if(placeListClicked && s.length() != 2){
					if(placeListClicked || s.length() < 1){
						placeListClicked = false;
						placeList.setVisibility(View.GONE);
					}
				}else{
					placeList.setVisibility(View.GONE);
					cityList.setVisibility(View.GONE);
				}
				placeNameAdapter.notifyDataSetChanged();
			}
		});
		 
		mPlusOneButton = (PlusOneButton)findViewById(R.id.plus_one_button);
		mPlusOneButton.setOnPlusOneClickListener(new PlusOneButton.OnPlusOneClickListener() {
			@Override
			public void onPlusOneClick(Intent intent) {
			}
		});
		
		// Logs the Base64 SHA-1 digest of each signing certificate, the key hash the Facebook SDK
		// expects. Lookup failures are ignored.
		try 
		{
			PackageInfo info = getPackageManager().getPackageInfo(
			"pk.talvarex",PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) 
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		}
		catch (PackageManager.NameNotFoundException e) 
		{
			
		} 
		catch (NoSuchAlgorithmException e) 
		{
			
		}
		
		setupActionBar();
		
		fb_login = (LoginButton)findViewById(R.id.fb_login_button);
		// The callback ignores null users; publish permissions come from Navigator.
		fb_login.setUserInfoChangedCallback(userInfo);
		fb_login.setPublishPermissions(Navigator.WRITE_PERMISSIONS);
		
		Log.e("synchronized","userInfoPrefs - onCreate MainActivity");
		
		// The null argument applies the login-type visibility rules right away; the method does
		// not read the user.
		onUserInfoChange(null);
		searchPlace.setOnEditorActionListener(new TextView.OnEditorActionListener(){
		      @Override
		      public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
		        // The keyboard's search action runs the same search as the button and consumes the
		        // event.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) { 
		        	performOpenSearch(null);
		          return true;        
		        }
		        return false;
		      }
		  });
		
		// Every server case takes the fourth '/'-separated segment of a resource string as the API
		// name, e.g. "a/b/c/name" gives "name". It then blocks the main thread up to 10 s in
		// get(); a timeout or failure shows a toast and leaves Navigator.response unchanged.
		mainActivityHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
					case HEARTBEATLOG : 
						// The heartbeat is started without waiting for its result.
						startSyncProcess();
						break;
					
					case HANDSHAKE : 
						Navigator.apiCalled = getResources().getString(R.string.soap_action_handshake).split("/")[3];
						try { 
							Navigator.response = new ChaloWebService().execute(Navigator.apiCalled,"").get(10, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Toast.makeText(
									MainActivity.this,
									R.string.server_unreachable, Toast.LENGTH_SHORT)
									.show();
						} catch (Exception e) {
							Toast.makeText(
							MainActivity.this,
							R.string.server_unreachable, Toast.LENGTH_SHORT)
							.show();
						}
						break;
	
					case SYNC_CITIES : 
						Navigator.apiCalled = getResources().getString(R.string.soap_action_syncCities).split("/")[3];
						try { 
							// "ALL" asks for every city, after CITIES was emptied in
							// onPostExecute.
							Navigator.response = new ChaloWebService().execute(Navigator.apiCalled,"ALL").get(10, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Toast.makeText(
									MainActivity.this,
									R.string.server_unreachable, Toast.LENGTH_SHORT)
									.show();
						} catch (Exception e) {
							Toast.makeText(
							MainActivity.this,
							R.string.server_unreachable, Toast.LENGTH_SHORT)
							.show();
						}
						break;
	
					case SYNC_SCHEMES : 
						// The parent id arrives as msg.obj from the sync chain in onPostExecute.
						String cityId = (String)msg.obj;
						Navigator.apiCalled = getResources().getString(R.string.soap_action_syncSchemes).split("/")[3];
						try { 
							Navigator.response = new ChaloWebService().execute(Navigator.apiCalled,cityId).get(10, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Toast.makeText(
									MainActivity.this,
									R.string.server_unreachable, Toast.LENGTH_SHORT)
									.show();
						} catch (Exception e) {
							Toast.makeText(
							MainActivity.this,
							R.string.server_unreachable, Toast.LENGTH_SHORT)
							.show();
						}
						break;	
						
					case SYNC_PHASES : 
						String schemeId = (String)msg.obj;
						Navigator.apiCalled = getResources().getString(R.string.soap_action_syncPhases).split("/")[3];
						try { 
							Navigator.response = new ChaloWebService().execute(Navigator.apiCalled,schemeId).get(10, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Toast.makeText(
									MainActivity.this,
									R.string.server_unreachable, Toast.LENGTH_SHORT)
									.show();
						} catch (Exception e) {
							Toast.makeText(
							MainActivity.this,
							R.string.server_unreachable, Toast.LENGTH_SHORT)
							.show();
						}
						break;	
						
					case SYNC_BLOCKS : 
						String phaseId = (String)msg.obj;
						Navigator.apiCalled = getResources().getString(R.string.soap_action_syncBlocks).split("/")[3];
						try { 
							Navigator.response = new ChaloWebService().execute(Navigator.apiCalled,phaseId).get(10, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Toast.makeText(
									MainActivity.this,
									R.string.server_unreachable, Toast.LENGTH_SHORT)
									.show();
						} catch (Exception e) {
							Toast.makeText(
							MainActivity.this,
							R.string.server_unreachable, Toast.LENGTH_SHORT)
							.show();
						}
						break;	
						
					case TOAST : 
						// Lets other components, such as the service through the handler
						// registered under 222, show a toast on the main thread.
						String messege = (String)msg.obj;
						Toast.makeText(
						MainActivity.this,
						messege, Toast.LENGTH_SHORT)
						.show();
						break;
					}
				}
			};
			
			// When the service sends 111, this unbinds it, lengthens the delay to one minute and
			// starts a new launcher thread, so the service is bound again about 60 s later.
			mainActivityHandler_Location = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 111) {
							if(mBound && (mConnection != null)){
								binder.unregisterMe(mainActivityHandler);
								MainActivity.this.unbindService(mConnection);
								mBound = false;
								// 60000 ms times 1 gives a 60 s wait.
								LOCATION_THREAD_TIME = 60000*1;
								if(launcher.isAlive()) launcher.interrupt();
								launcher = new IntentLauncher();
								launcher.start();
							}
						}
					}
				};
			// This must run after both handlers exist, because onServiceConnected registers them.
			// With the initial 1 ms delay, the bind happens almost at once.
			launcher.start();
			mainActivityHandler.sendEmptyMessage(HEARTBEATLOG);
			// Without a saved phone number the phone dialog opens, and its OK button sends the
			// handshake 1 s later; otherwise the handshake runs after 3 s.
			if (Navigator.userInfoPrefs.getString("phone", "").equals("")) showDialog(PHONE_EMAIL); else performHandshake();
	        
		// Views and adapters are set up only when their fields are still null.
		if (main_grid == null){
			main_grid=(GridView)findViewById(R.id.mainGridView);
    		main_grid.setAdapter(new AppsAdapter());
		}
		if (cityList == null){
			cityList=(ListView)findViewById(R.id.cityList);
			toCityAdapter = new ChaloListAdaptor(MainActivity.this, cityNames);
			cityList.setAdapter(toCityAdapter);
			cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						cityListClicked = true;
						// Setting the text fires the city watcher with cityListClicked set, which
						// hides the list; focus then moves on to the place field.
						searchCity.setText(cityNames.get(position));
						searchPlace.requestFocus();
				}
			});
		}
		if (placeList == null){
			placeList=(ListView)findViewById(R.id.placeList);
			placeNameAdapter = new ChaloListAdaptor(MainActivity.this, placeNames);
			placeList.setAdapter(placeNameAdapter);
			placeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						placeListClicked = true;
						// Picking a place fills the field and starts the search at once.
						searchPlace.setText(placeNames.get(position));
						performOpenSearch(null);
				}
			});
		}
		placeList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
			     // Any scroll state change in either list hides the keyboard for both fields.
			     InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(searchCity.getWindowToken(), 0);
				 imm.hideSoftInputFromWindow(searchPlace.getWindowToken(), 0);
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
		
		cityList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
			     InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(searchCity.getWindowToken(), 0);
				 imm.hideSoftInputFromWindow(searchPlace.getWindowToken(), 0);
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
		
		Log.e("synchronized","locationPrefs - onCreate MainActivity");
		
		String city = "";
		// Reads the current city under the lock and wakes every thread waiting on the location
		// preferences.
		synchronized(Navigator.locationPrefs)
        {
        	city=Navigator.locationPrefs.getString("CurrentCity", "");
        	Navigator.locationPrefs.notifyAll();
        }
		
		Boolean isInMajorCity = ( (city.contains("Islamabad")) | (city.contains("Rawalpindi")) ) ? true : false;
		
		if(isNetworkConnected()){
			// The rating prompt is considered only when online.
			AppRater.app_launched(MainActivity.this);
		}
		
		((Navigator) getApplication()).getTracker(Navigator.TrackerName.APP_TRACKER);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the suggestion lists, then the search panel with its slide-out
		// animation, and only then asks whether to quit.
		if (placeList.isShown() || cityList.isShown()) {
			cityList.setVisibility(View.GONE);
			placeList.setVisibility(View.GONE);
		}else if (openSearchDialog.isShown()) {
			openSearchDialog.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_top));
			openSearchLayout.setPadding(4, 4, 4, 4);
    		openSearchDialog.setVisibility(View.GONE);
    		cityList.setVisibility(View.GONE);
		} else{
			Navigator.showCustomDialog(this, "", "Are you sure you want to quit?",
					2,
					1);
		}
	}
	
	@Override
	public void onPause() {
		// Pairs with registerReceiver in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(mHandleMessageReceiver);
		uiHelper.onPause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Re-applies the current Facebook session state on return; uiHelper.onResume runs only for
		// login type 2.
		Session session = Session.getActiveSession();
		if (session != null &&
		       (session.isOpened() || session.isClosed()) ) {
			onSessionStateChange(session, session.getState(), null);
		}
		if(Navigator.userInfoPrefs.getInt("loginType",0)==2) uiHelper.onResume();
		super.onResume();
				
		Log.i("DemoActivity----------", "onResume");
				
	
		// Both arguments are non-null literals, so these checks pass.
		checkNotNull("http://www1.cityguide.example/api/GCM/register.php", "SERVER_URL");
        checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
        
        // Listens for the app's display-message broadcasts while in the foreground.
        registerReceiver(mHandleMessageReceiver,
               new IntentFilter("pk.talvarex.DISPLAY_MESSAGE"));  
	}
	
	@Override
	protected void onStop() {
	  super.onStop();
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	/**
	 * Syncs only over Wi-Fi. LastSync defaults to 0 when no sync has ever been saved. The time
	 * taken here is stored later by SyncData_AsyncTask if the sync succeeds.
	 */
	public void syncData(){
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// isNetworkConnected is checked first; its short-circuit keeps getActiveNetworkInfo
		// non-null when the type name is read.
		if (isNetworkConnected() && conMan.getActiveNetworkInfo().getTypeName().equalsIgnoreCase("wifi")){
			Long lastSync = Long.valueOf(Navigator.appPrefs.getString("lastSyncInMilliSeconds", "0"));
			TimeStampForDataSync = System.currentTimeMillis();
			Long timeSinceLastSync = TimeStampForDataSync - lastSync;
			try {
				Navigator.apiCalled = getResources().getString(R.string.soap_action_syncData).split("/")[3];
				// A fresh entity each run, so parts from an earlier sync are not sent again.
				outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
				outEntity.addPart("SyncWhat", new StringBody("all"));
				outEntity.addPart("LastSync", new StringBody(String.valueOf(lastSync)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			syncData_Response = new SyncData_AsyncTask()
			.execute(new MultipartEntity[] { outEntity });
		}
	}
	
	AsyncTask<MultipartEntity, Integer, AddressBook> syncData_Response;
	/**
	 * Adds device, key, timestamp and version parts to the entity and posts it. It reads the whole
	 * body, parses it as JSON and updates the shared Navigator.response, which it returns rather
	 * than a new object.
	 */
	AddressBook syncData_getJSONfromURL(MultipartEntity... entity)
			throws ClientProtocolException, IOException, JSONException {
		MultipartEntity temp = entity[0];
		BasicHttpParams httpParameters = new BasicHttpParams();
		String urlString = Navigator.apiCalled;
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		httpPost_syncData = new HttpPost("http://www1.cityguide.example/api/post.php");
		//Add deviceId, API Key, Timestamp etc
		temp.addPart("DeviceId", new StringBody(Navigator.deviceID, Charset.forName("UTF-8")));
		temp.addPart("ApplicationKey", new StringBody("12345", Charset.forName("UTF-8")));
		Long fromTime = System.currentTimeMillis();
		temp.addPart("TimeStamp", new StringBody(String.valueOf(fromTime), Charset.forName("UTF-8")));
		// The check value is the timestamp times 9 plus 2, e.g. 1000 gives 9002.
		String hashkey = String.valueOf(Long.valueOf(fromTime * 9 + 2));
		temp.addPart("Value", new StringBody(hashkey, Charset.forName("UTF-8")));
		String appVersion = String.valueOf(Navigator.appVersionCode);
		temp.addPart("ApplicationVersion", new StringBody(appVersion, Charset.forName("UTF-8")));
		temp.addPart("Type", new StringBody(Navigator.apiCalled, Charset.forName("UTF-8")));
		httpPost_syncData.setEntity(temp);
		HttpResponse response = httpclient.execute(httpPost_syncData);
		HttpEntity entityResponse = response.getEntity();
		InputStream is = entityResponse.getContent();
		// Reads through an 8-character buffer.
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(is, "UTF-8"), 8);
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			// readLine strips line breaks, so a newline is added back after each line.
			sb.append(line + "\n");
		}
		is.close();
		String tags = sb.toString();
		// The raw body is stored first, so if parsing throws, the shared response still holds the
		// server text.
		Navigator.response.faultString = tags;
		JSONObject jsonHolder = new JSONObject(tags);
		Navigator.response.setResponseType(jsonHolder.getString("responseType"));
		// For a fault reply, FaultMethod becomes the fault code and FaultString the message, each
		// copied only when present.
		if (Navigator.response.responseType.equalsIgnoreCase("Fault")){
			JSONObject jsonFault = jsonHolder.getJSONObject("Fault");
			if (jsonFault.has("FaultMethod")){
				Navigator.response.setFaultCode(jsonFault.getString("FaultMethod"));
			}
			if (jsonFault.has("FaultString")){
				Navigator.response.setFaultString(jsonFault.getString("FaultString"));
			}
		}
		else if (Navigator.response.responseType.equalsIgnoreCase("syncData")) {
			JSONArray JSONresp = jsonHolder.getJSONArray("resp");
			Boolean isFailed = false;
			if (JSONresp != null) {
				for (int currentIndex = 0; currentIndex < JSONresp.length(); currentIndex++) {
					if (JSONresp.getJSONObject(currentIndex)
							.getString("message").equalsIgnoreCase("success")) {
						JSONArray JSONdelete = JSONresp.getJSONObject(currentIndex).getJSONArray("delete");
						if (JSONdelete != null) {
							for (int j = 0; j < JSONdelete.length(); j++) {
								try {
									String tempStr = JSONdelete.getJSONObject(j).get("delete_item").toString();
									if (tempStr.equals("null"))
										continue;
									Navigator.db.execSQL(JSONhandler.syncStatement(tempStr, "DELETE FROM"));
								} catch (Exception e) {
									// A failing statement is recorded but does not stop the rest;
									// the flag becomes the error state, so the sync time is not
									// saved.
									isFailed = true;
								}
							}	
						}
						JSONArray JSONinsert = JSONresp.getJSONObject(currentIndex).getJSONArray("insert");
						if (JSONinsert != null) {
							for (int k = 0; k < JSONinsert.length(); k++) {
								try {
									String tempStr = JSONinsert.getJSONObject(k).get("insert_item").toString();
									if (tempStr.equals("null"))
										continue;
									Navigator.db.execSQL(JSONhandler.syncStatement(tempStr, "INSERT INTO"));
								} catch (Exception e) {
									isFailed = true;
								}
							}
						}
					} else {
						Integer id = 1;
						Integer sucess = 2;
					}
				}
			}
			Navigator.response.error = isFailed;
		}
		return Navigator.response;
	}

	/**
	 * Downloads splash_1.png to splash_3.png from the given base URL and returns the name from the
	 * last download; an IO error stops the loop at that image.
	 */
	protected class fetchImage extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... URL) {
				String imageName = "";
				try{
					for (Integer i=1;i<=3;i++){
						imageName = Navigator.downloadImageFromUrl(MainActivity.this.getApplicationContext(), i, URL[0]+"splash_"+i+".png", "splash_"+i+".png");
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			return imageName;
		}
		@Override
		protected void onPostExecute(String filePath) {
			super.onPostExecute(filePath);
		}
	}
	
    @SuppressWarnings("unused")
	private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException(
                    getString(R.string.error_config, name));
        }
    }
    
    @SuppressWarnings("deprecation")
	public void ShowMessageBox() {
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setTitle("Login to Google Account");
        alertDialog.setMessage("This app needs login to google account");
        alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
           dialog.dismiss();
           Intent intent = new Intent();
           intent.setClassName(
             "com.google.android.gsf",
             "com.google.android.gsf.login.AccountIntroActivity");
           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           getApplication().startActivity(intent);
          }
         });
        alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
           dialog.dismiss();
          }
        });
       alertDialog.show();
       }
    
    /**
     * Needs a place name and a city. The city id comes from cityMap, so a city typed without being
     * picked from the list sends "0". A missing target activity is ignored.
     */
    public void performOpenSearch(View v){
    	if (searchPlace.getText().length()>0){
    		if (!searchCity.getText().toString().equalsIgnoreCase("")){
    			try{
					Intent openSearchIntent = new Intent(getApplicationContext(),ShowListOfPOIs.class);
					openSearchIntent.putExtra("category", "openSearch");
					openSearchIntent.putExtra("sub_category", searchFilter);
					openSearchIntent.putExtra("city", searchCity.getText().toString());
					Long cityId = cityMap.get(searchCity.getText().toString());
					if (cityId != null)
						openSearchIntent.putExtra("city_id", String.valueOf(cityId));
					else
						openSearchIntent.putExtra("city_id", "0");
					
					// The city counts as current only on an exact match with the saved current
					// city.
					if (Navigator.locationPrefs.getString("CurrentCity", "").equals(searchCity.getText().toString())){
						openSearchIntent.putExtra("isInCurrentCity", "Yes");
					}else{
						openSearchIntent.putExtra("isInCurrentCity", "No");
					}
				    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(searchCity.getWindowToken(), 0);
				    imm.hideSoftInputFromWindow(searchPlace.getWindowToken(), 0);
					startActivity(openSearchIntent);
    			} catch (ActivityNotFoundException ex) {}
    		}else{
    			Toast.makeText(this, "Please select city.", Toast.LENGTH_LONG).show();
    		}
    	}else{
    		Toast.makeText(this, "Place name is required.", Toast.LENGTH_LONG).show();
    	}
    }
    
    public void inviteFriends(View v){
    }
    
    private LoginButton.UserInfoChangedCallback userInfo = new LoginButton.UserInfoChangedCallback() {
	    @Override
		public void onUserInfoFetched(GraphUser user) {
	    	// Null users are ignored, so a failed fetch changes nothing.
	    	if (user != null) 
	    		onUserInfoChange(user);
	    }
	};
	
    private Session.StatusCallback callback = new Session.StatusCallback() {
	   @Override
	   public void call(Session session, SessionState state, Exception exception) {
	       // All session changes go through onSessionStateChange, the same path onResume uses.
	       onSessionStateChange(session, state, exception);
	   }
	};
	
	/**
	 * Builds the custom action bar and the left sliding menu. Tapping the title image closes the
	 * open-search panel. SLIDING_WINDOW slides the whole window, action bar included.
	 */
	public void setupActionBar(){
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setLogo(R.drawable.custom_menu_icon); 
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View customActionBarView = inflater.inflate(
	           R.layout.actionbar_custom_view_home, null);
	    actionBar.setCustomView(customActionBarView);
	    ImageView actionBarTitle= (ImageView)customActionBarView.findViewById(R.id.title);
	    actionBarTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		if (openSearchDialog.isShown()) {
        			openSearchDialog.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_out_top));
        			openSearchLayout.setPadding(4, 4, 4, 4);
            		openSearchDialog.setVisibility(View.GONE);
        		}
            }
        });
	    actionBar.setHomeButtonEnabled(true);
		
	    // configure the SlidingMenu
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(R.layout.menu);
	}
	
	/**
	 * Dispatches side-menu taps by view id; ids not listed are ignored.
	 */
	public void leftMenuClick (View v){
		Integer what=v.getId();
		
		switch(what)
		{
		case R.id.goHomeMenuOption:
			 Navigator.openGoHome(this,menu);
			 break;
		case R.id.feedbackMenuOption:
			 Navigator.openFeedback(this,menu);
			 break;
		case R.id.setHomeAddressMenuOption:
			 Navigator.openSetHome(this,menu);
			 break;
		case R.id.rateusMenuOption:
			 Navigator.openRateUs(this,menu);
			 break;
		case R.id.Login_LogoutMenuOption:
			 Navigator.showLoginScreen(this,menu);
			 break;
		case R.id.aboutMenuOption:
			 Navigator.openAbout(this,menu);
			 break;
		case R.id.shareMenuOption:
			 Navigator.ShareApp(this,menu);
			 break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items are identified by their titles in onOptionsItemSelected, so a title change must be
		// made in both places.
		menu.add("Add Place").setIcon(R.drawable.addplace).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add("Show Map").setIcon(R.drawable.showmap).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The home icon opens and closes the sliding menu.
			menu.toggle();
		}
		else if (item.getTitle().equals("Add Place"))
			Navigator.addPlace(this);
		else if (item.getTitle().equals("Show Map"))
			Navigator.showMap(this);
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Gated by the OpenSearch flag. It resets the fields on every call, focuses the city field if
	 * it is empty and otherwise the place field, forces the keyboard open and toggles the panel. A
	 * denial shows the server's msg or the default text.
	 */
	public void showOpenSearch(final View v){
		if (Navigator.featuresPrefs.getString("OpenSearch", "").equalsIgnoreCase("allowed")){
			searchCity.setText(Navigator.locationPrefs.getString("CurrentCity", ""));
			searchPlace.setText("");
			cityList.setVisibility(View.GONE);
			placeList.setVisibility(View.GONE);
			if(searchCity.getText().toString().equals(""))
				searchCity.requestFocus();
			else
				searchPlace.requestFocus();
			
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			if (openSearchDialog.isShown()) {
				openSearchDialog.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_top));
	    		openSearchLayout.setPadding(4, 4, 4, 4);
	    		openSearchDialog.setVisibility(View.GONE);
			}else{
				openSearchLayout.setPadding(4, 4, 4, 4);
				openSearchDialog.setVisibility(View.VISIBLE);
	    		openSearchDialog.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_top));
			}
		}else{
			Toast.makeText(getApplicationContext(), Navigator.featuresPrefs.getString("msg",getResources().getString(R.string.featureNotAvailable)), Toast.LENGTH_SHORT).show();
		}
	}
	
    /**
     * One tile per mainIcons entry. The icon for position p is the resource id icon_main_houses +
     * p (pressed: icon_main_houses_selected + p), so these drawables must have consecutive ids in
     * grid order.
     */
    public class AppsAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		public AppsAdapter(){
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public final int getCount() {
			return mainIcons.length;
		}
		
		public final Object getItem(int position) {
			return mainIcons[position];
		}

		public final long getItemId(int position) {
			return position;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View itemView;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.main_thumbnail_view, null);
			}
			final ImageView icon = (ImageView) convertView.findViewById(R.id.main_button_image);
			Drawable symbol = getResources().getDrawable(R.drawable.icon_main_houses + position);
			icon.setImageDrawable(symbol);
			
			final TextView text = (TextView) convertView.findViewById(R.id.main_button_text);
			text.setText(mainIcons[position]);
			itemView = convertView;
			
			// Handles press highlighting and acts on release. Returning true consumes every event,
			// so the grid's own item click never fires.
			convertView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						icon.setImageDrawable(MainActivity.this.getResources().getDrawable(R.drawable.icon_main_houses_selected + position));
						itemView.setBackgroundColor(getResources().getColor(R.color.main_button_pressed));
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						icon.setImageDrawable(MainActivity.this.getResources().getDrawable(R.drawable.icon_main_houses + position));
						itemView.setBackgroundColor(getResources().getColor(R.color.main_button_normal));
						ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						// Same online and location-fix checks as checkIn.
						if (isNetworkConnected()) {//Checks if device has active internet connection
							if (Navigator.response.fromLat.equals("0") && Navigator.response.fromLong.equals("0")) {
								Navigator.toggleGPS(MainActivity.this, true,getResources().getString(R.string.location_not_found));
							} else {
								Intent intent = null;
								// The category is recorded before its feature flag is checked.
								Navigator.selectedCatagory = position;
								// Each category needs its own feature flag set to "allowed" and
								// opens one of several list screens with a category extra; a
								// denial shows the server's message.
								switch (position){
									case HOUSES: 
										if (Navigator.featuresPrefs.getString("SearchHouse", "").equalsIgnoreCase("allowed")){
											intent = new Intent(getApplicationContext(), searchHousesNew.class);
										}else{
											Toast.makeText(getApplicationContext(), Navigator.featuresPrefs.getString("msg",getResources().getString(R.string.featureNotAvailable)), Toast.LENGTH_SHORT).show();
										}
										break;
									case RESTAURANTS: 
										if (Navigator.featuresPrefs.getString("SearchRestaurant", "").equalsIgnoreCase("allowed")){
											intent = new Intent(getApplicationContext(), MainCategoryAbstract.class);
											intent.putExtra("category", "restaurants");
											intent.putExtra("sub_category", "");
											intent.putExtra("city", "");
										}else{
											Toast.makeText(getApplicationContext(), Navigator.featuresPrefs.getString("msg",getResources().getString(R.string.featureNotAvailable)), Toast.LENGTH_SHORT).show();
										}
										break;
									case MOVIES: 
										if (Navigator.featuresPrefs.getString("SearchMovies", "").equalsIgnoreCase("allowed")){
											intent = new Intent(getApplicationContext(), Movies.class);
										}else{
											Toast.makeText(getApplicationContext(), Navigator.featuresPrefs.getString("msg",getResources().getString(R.string.featureNotAvailable)), Toast.LENGTH_SHORT).show();
										}
										break;
									case BANKS: 
										if (Navigator.featuresPrefs.getString("SearchBank", "").equalsIgnoreCase("allowed")){
											intent = new Intent(getApplicationContext(), MainCategoryAbstract.class);
											intent.putExtra("category", "banks");
											intent.putExtra("sub_category", "");
											intent.putExtra("city", "");
										}else{
											Toast.makeText(getApplicationContext(), Navigator.featuresPrefs.getString("msg",getResources().getString(R.string.featureNotAvailable)), Toast.LENGTH_SHORT).show();
										}
										break;
									case HOSPITALS: 
										if (Navigator.featuresPrefs.getString("SearchHospital", "").equalsIgnoreCase("allowed")){
											intent = new Intent(getApplicationContext(), ShowListOfPOIs.class);
											intent.putExtra("category", "hospitals");
											intent.putExtra("sub_category", "");
											intent.putExtra("city", "");
										}else{
											Toast.makeText(getApplicationContext(), Navigator.featuresPrefs.getString("msg",getResources().getString(R.string.featureNotAvailable)), Toast.LENGTH_SHORT).show();
										}
										break;
									case PUMPS: 
										if (Navigator.featuresPrefs.getString("SearchFuelStation", "").equalsIgnoreCase("allowed")){
											intent = new Intent(getApplicationContext(), MainCategoryAbstract.class);
											intent.putExtra("category", "petrol pumps");
											intent.putExtra("sub_category", "");
											intent.putExtra("city", "");
										}else{
											Toast.makeText(getApplicationContext(), Navigator.featuresPrefs.getString("msg",getResources().getString(R.string.featureNotAvailable)), Toast.LENGTH_SHORT).show();
										}
										break;
									case POLICE: 
										if (Navigator.featuresPrefs.getString("SearchPoliceStation", "").equalsIgnoreCase("allowed")){
											intent = new Intent(getApplicationContext(), ShowListOfPOIs.class);
											intent.putExtra("category", "police stations");
											intent.putExtra("sub_category", "");
											intent.putExtra("city", "");
										}else{
											Toast.makeText(getApplicationContext(), Navigator.featuresPrefs.getString("msg",getResources().getString(R.string.featureNotAvailable)), Toast.LENGTH_SHORT).show();
										}
										break;
									case MASJID: 
										if (Navigator.featuresPrefs.getString("SearchMosque", "").equalsIgnoreCase("allowed")){
											intent = new Intent(getApplicationContext(), ShowListOfPOIs.class);
											intent.putExtra("category", "masjid");
											intent.putExtra("sub_category", "");
											intent.putExtra("city", "");
										}else{
											Toast.makeText(getApplicationContext(), Navigator.featuresPrefs.getString("msg",getResources().getString(R.string.featureNotAvailable)), Toast.LENGTH_SHORT).show();
										}
										break;
									case HOTELS: 
										if (Navigator.featuresPrefs.getString("SearchHotel", "").equalsIgnoreCase("allowed")){
											intent = new Intent(getApplicationContext(), ShowListOfPOIs.class);
											intent.putExtra("category", "hotel");
											intent.putExtra("sub_category", "");
											intent.putExtra("city", "");
										}else{
											Toast.makeText(getApplicationContext(), Navigator.featuresPrefs.getString("msg",getResources().getString(R.string.featureNotAvailable)), Toast.LENGTH_SHORT).show();
										}
										break;
									case FAVOURITES: 
										if (Navigator.featuresPrefs.getString("SearchFavourties", "").equalsIgnoreCase("allowed")){
											// Favourites also need login type 1, 2 or 3.
											if (Navigator.userInfoPrefs.getInt("loginType",0)==1 || Navigator.userInfoPrefs.getInt("loginType",0)==2 || Navigator.userInfoPrefs.getInt("loginType",0)==3){
												intent = new Intent(getApplicationContext(), ShowListOfPOIs.class);
												int pageNumber = Navigator.response.pageNumber ;
												intent.putExtra("category", "FetchFavorites");
											}else{
												Toast.makeText(getApplicationContext(), "You need to login to see your favorties.", Toast.LENGTH_LONG).show();
											}
										}else{
											Toast.makeText(getApplicationContext(), Navigator.featuresPrefs.getString("msg",getResources().getString(R.string.featureNotAvailable)), Toast.LENGTH_SHORT).show();
										}
										break;
								}
								// Stays null when the feature or login check failed, so nothing
								// starts.
								if (intent != null)
									startActivity(intent);
							}
						} else {
							Toast.makeText(MainActivity.this, "Unable to connect to server. Please check Internet settings.", Toast.LENGTH_SHORT).show();
						}
					}
					else if(event.getAction() == MotionEvent.ACTION_CANCEL){
						// A cancelled gesture restores the normal icon and background without
						// acting.
						icon.setImageDrawable(MainActivity.this.getResources().getDrawable(R.drawable.icon_main_houses + position));
						itemView.setBackgroundColor(getResources().getColor(R.color.main_button_normal));
					}
					return true;
				}
			});
			return convertView;
		}
    }
    
	public class IntentLauncher extends Thread {
		/**
		 * Waits LOCATION_THREAD_TIME, then binds the location service if it is not bound yet.
		 */
		@Override
		public void run() {
			try {
				// Sleeping
				Thread.sleep(LOCATION_THREAD_TIME);
			} catch (Exception e){
				Log.e(TAG, e.getMessage());
			}
				// Binds only when not yet bound and online; when offline the thread ends without
				// binding.
				if(!mBound && isNetworkConnected()){
					try{
						Intent locationService = new Intent(MainActivity.this, LocationService.class);
						MainActivity.this.bindService(locationService, mConnection, Context.BIND_AUTO_CREATE);
					}catch(Exception e){
						// a dialog needs the main thread's looper
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
						new AlertDialog.Builder(MainActivity.this)
				        .setTitle("Warning")
				        .setMessage("Server Not Accessible")
				        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				            @SuppressWarnings("deprecation")
							@Override
							public void onClick(DialogInterface dialog, int which) {
				            	// Closes the phone dialog before the activity finishes.
				            	if(phoneDialog!=null){
				            		if(phoneDialog.isShowing()){
				            			phoneDialog.dismiss();
				            		}
				            	}
				            	MainActivity.this.finish();
				            }
				        }).setCancelable(false).create().show();
							}
						});
					}
				}
		}
	}
	
	/**
	 * Acts only for login type 1. A missing or closed session returns to the login screen unless
	 * SkipLogin is set, and an open session clears SkipLogin.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if(Navigator.userInfoPrefs.getInt("loginType",0)==1){
			if (session == null || session.isClosed()) {
				if (!Navigator.SkipLogin){
					Navigator.showLoginScreen(this,menu);
					finish();
				}
			} else if (session != null && session.isOpened()) {
				Navigator.SkipLogin = false;
			}
			if (exception != null){
				Toast.makeText(this,R.string.server_unreachable,Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Login types 1 and 3 hide the +1 button; type 0 keeps its space but makes it invisible. Types
	 * 0, 2 and 3 clear SkipLogin.
	 */
	private void onUserInfoChange(GraphUser user) {
		if (Navigator.userInfoPrefs.getInt("loginType",0)==1 || Navigator.userInfoPrefs.getInt("loginType",0)==2 || Navigator.userInfoPrefs.getInt("loginType",0) == 3){
			if(Navigator.userInfoPrefs.getInt("loginType",0)==1) {
				mPlusOneButton.setVisibility(View.GONE);
			}
			else if(Navigator.userInfoPrefs.getInt("loginType",0)==2) {
				Navigator.SkipLogin = false;
			}
			else if(Navigator.userInfoPrefs.getInt("loginType",0)==3) {
				mPlusOneButton.setVisibility(View.GONE);
				Navigator.SkipLogin = false;
			}
		}
		else if (Navigator.userInfoPrefs.getInt("loginType",0)==0){
			mPlusOneButton.setVisibility(View.INVISIBLE);
			Navigator.SkipLogin = false;
		}
	}

	private void sendRequestDialog() {
	    Bundle params = new Bundle();
	    params.putString("message", "Checkout this Application");
	    params.putString("filters", "app_non_users");
	    
	    WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this,Session.getActiveSession(),params))
	            .setOnCompleteListener(new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {
                if (error != null) {
                    if (error instanceof FacebookOperationCanceledException) {
                        Toast.makeText(getApplicationContext(),"Request cancelled",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(getApplicationContext(),"Network Error",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    final String requestId = values.getString("request");
                    if (requestId != null) {
                        Toast.makeText(getApplicationContext(),"Request sent",Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(),"Request cancelled",Toast.LENGTH_SHORT).show();
                    }
                }   
            }
	    })
	    .build();
	    requestsDialog.show();
	}
	
	@SuppressWarnings("unused")
	private Bitmap setProfileBitmap(Integer loginType, String id){
		String url="";
		if (loginType == 1){
			url = "http://graph.facebook.com/"+id+"/picture?type=square";
		}
		else if (loginType == 2){
			url = "https://plus.google.com/s2/photos/profile/"+id+"?sz=40";
		}
		Bitmap profileBitmap = null;
		Navigator.fetchImage = new fetchImage().execute(url,id+".png");
		return profileBitmap;
	}
	
	protected void getFriendsListFB(){
		Bundle params = new Bundle();
		params.putString(
		    "q",
		    "SELECT uid FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())");

		Session session = Session.getActiveSession();
		Request request = new Request(session, "/fql", params, HttpMethod.GET,
		    new Request.Callback() {
		        public void onCompleted(Response response) {
		            Log.i("getFriendsListFB()", "Result: " + response.toString());
		            try {
		                GraphObject go  = response.getGraphObject();
		                JSONObject  jso = go.getInnerJSONObject();
		                Log.d("data", jso.toString(0));
		                JSONArray arr = jso.getJSONArray("data");
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
		        }
		});
		Request.executeBatchAsync(request);
	}
	
	/**
	 * Quotes are doubled before the filter is placed in the SQL text, e.g. "Dave's" becomes
	 * "Dave''s". Matching is a case-insensitive substring match over active places (Status=1),
	 * with distinct names sorted. The return value says whether any matched.
	 */
	boolean getPlacesFromDB(String placeFilter){
		placeNames.clear();
		if (placeFilter.contains("'")){
			placeFilter = placeFilter.replaceAll("'", "''");
		}
		
		if (result != null) result.close();
		result = Navigator.db.rawQuery("SELECT DISTINCT PlaceName "
										+ " FROM PLACES WHERE lower(PlaceName) LIKE '%"+
										placeFilter.toLowerCase(Locale.US)+"%' "
										+ "AND Status=1 "
										+ "ORDER BY PlaceName", 
										null);
		// Rows are copied into placeNames; the caller notifies the adapter.
		int places = result.getCount();
		if(places>0){
			result.moveToFirst();
			for(int k = 0;k<places;k++){
				String name = result.getString(0);
				placeNames.add(name);
				result.moveToNext();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * The filter is bound as a parameter. Column 0 is taken as the id and column 1 as the name.
	 * Returns whether any city matched.
	 */
	boolean getCitiesFromDB(String cityFilter){
		cityNames.clear();
		cityMap.clear();
		if (result != null) result.close();
		result = Navigator.db.rawQuery("SELECT * FROM CITIES WHERE lower(CityName) LIKE ?"
										+ " ORDER BY CityName", 
										new String[]{"%" + cityFilter.toLowerCase(Locale.US) + "%"});
		int cities = result.getCount();
		if(cities>0){
			result.moveToFirst();
			for(int k = 0;k<cities;k++){
				cityNames.add(result.getString(1));
				// Keyed by name, so reordering cityNames does not affect ids; duplicate names keep
				// the last id read.
				cityMap.put(result.getString(1), result.getLong(0));
				result.moveToNext();
			}
			/* Apply preference of big cities */
			for (int z = 1; z<cityNames.size(); z++){
				if (cityNames.get(z).contains("Lahore")){
					Collections.swap(cityNames, z, Navigator.getAvaiableIndex(cityNames,"Lahore"));
				}else if(cityNames.get(z).contains("Islamabad") || cityNames.get(z).contains("Rawalpindi")){
					Collections.swap(cityNames, z, Navigator.getAvaiableIndex(cityNames,"Islamabad"));
				}else if(cityNames.get(z).contains("Karachi")){
					Collections.swap(cityNames, z, Navigator.getAvaiableIndex(cityNames,"Karachi"));
				}else if(cityNames.get(z).contains("Faisalabad")){
					Collections.swap(cityNames, z, Navigator.getAvaiableIndex(cityNames,"Faisalabad"));
				}else if(cityNames.get(z).contains("Multan")){
					Collections.swap(cityNames, z, Navigator.getAvaiableIndex(cityNames,"Multan"));
				}
			}
			return true;
		}else
			return false;
	
	}
	
	int getAvaiableIndex(String Name) {
		boolean laAvl = false;
		boolean isAvl = false;
		boolean KAvl = false;
		boolean FAvl = false;
		
		if (cityNames.contains("Lahore"))
			laAvl = true;
		if (cityNames.contains("Islamabad"))
			isAvl = true;
		if (cityNames.contains("Karachi"))
			KAvl = true;
		if (cityNames.contains("Faisalabad"))
			FAvl = true;

		if (Name.contains("Lahore"))
			return 0;
		if (Name.contains("Islamabad")) {
			if (laAvl)
				return 1;
		}
		else if (Name.contains("Karachi")) {
			if (laAvl && isAvl)
				return 2;
			if (laAvl || isAvl)
				return 1;
		}
		else if (Name.contains("Faisalabad")) {
			if (laAvl && isAvl && KAvl)
				return 3;
			if ((laAvl && isAvl) || (laAvl && KAvl) || (isAvl && KAvl))
				return 2;
			if (laAvl || isAvl || KAvl)
				return 1;
		}
		else if (Name.contains("Multan")) {
			if (laAvl && isAvl && KAvl && FAvl)
				return 4;
			if ((laAvl && isAvl && FAvl) || (laAvl && KAvl && FAvl) || (isAvl && KAvl && FAvl)|| (isAvl && KAvl && laAvl))
				return 3;
			if ((laAvl && isAvl) || (laAvl && KAvl) || (isAvl && KAvl) || (isAvl && FAvl) || (laAvl && FAvl))
				return 2;
			if (laAvl || isAvl || FAvl || KAvl)
				return 1;
		}
		return 0;
	}
	
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the broadcast text in the custom dialog, first dismissing any open one so only
			// one is shown at a time.
			String newMessage = intent.getExtras().getString("message");
			if (Navigator.customDialog != null) {
				Navigator.customDialog.dismiss();
			}
			Navigator.showCustomDialog(MainActivity.this, "", newMessage, 1, 1);
			if(newMessage.contains("ACCOUNT_MISSING")){
				Log.i("ACCOUNT_MISSING--------------","ACCOUNT_MISSING");
			}else if (newMessage.contains("PHONE_REGISTRATION_ERROR")) {
			} else if (newMessage.contains("SERVICE_NOT_AVAILABLE")) {
			} 
		}
	};
	
	/**
	 * True only when an active network exists and reports connected.
	 */
	private boolean isNetworkConnected() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	    if (networkInfo != null && networkInfo.isConnected()) {
	        return true;
	    }

	    return false;
	}

	
     /**
      * For PHONE_EMAIL it builds a dialog that cannot be cancelled. The phone field is prefilled
      * with the device id, and the email field is filled from the first detected account when
      * there is one.
      */
     protected Dialog onCreateDialog(int id) {
    	 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	 View dView = null;
    	 switch(id)
         {
         case PHONE_EMAIL:
        	 																PhoneNumberUtils.getFormatTypeForLocale(Locale.UK);
        	 LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
   			 dView = inflater.inflate(R.layout.custom_dialog, null);
  		    
   		     TextView text = (TextView) dView.findViewById(R.id.headerLbl);
    		 text.setText("User info");
    		 text = (TextView) dView.findViewById(R.id.text);
    		 text.setText("Please provide your identity for better user experience");
    		 final AutoCompleteTextView phone=(AutoCompleteTextView)dView.findViewById(R.id.phoneNumber);
    		    ArrayAdapter<String> adaptr = new ArrayAdapter<String>(this,
    		    android.R.layout.simple_spinner_dropdown_item, new String[] {Navigator.deviceID});
		       phone.setAdapter(adaptr);
		       phone.setText(Navigator.deviceID);
		       phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		       final AutoCompleteTextView email=(AutoCompleteTextView)dView.findViewById(R.id.email);
		       ArrayAdapter<String> adaptr2 = new ArrayAdapter<String>(this,
		       android.R.layout.simple_spinner_dropdown_item, Navigator.possibleEmail);
		       if(Navigator.possibleEmail.size()>0)email.setText(Navigator.possibleEmail.get(0));
		       email.setAdapter(adaptr2);
    		 
    		 Button okay=(Button)dView.findViewById(R.id.Btn_Ok);
    		 okay.setOnClickListener (new View.OnClickListener()
    		    {
    		     public void onClick(View v)
    		     {
    		    	 // Accepts exactly 15 characters starting with '+' and containing '-', e.g.
    		    	 // "+12-345-6789012" (1+2+1+3+1+7 characters).
    		    	 if(phone.getText().toString().length()==15
    		    	&& !phone.getText().toString().startsWith("0")	
    		    	&& phone.getText().toString().startsWith("+") 
    		    	&& phone.getText().toString().contains("-")){
    					dismissDialog(id);
    					Navigator.phoneNumber = phone.getText().toString();
    					// Saves the phone and email under the lock, then wakes every thread
    					// waiting on the user preferences; the handshake follows 1 s later.
    					synchronized(Navigator.userInfoPrefs)
    		            {
    						Navigator.userInfoPrefs.edit()
    		        		.putString("phone", Navigator.phoneNumber)
    		        		.putString("email", email.getText().toString())
    		        		.commit();
    		        		Navigator.userInfoPrefs.notifyAll();
    		            }
    					mainActivityHandler.sendEmptyMessageDelayed(HANDSHAKE, 1000);
    				} else Toast.makeText(getApplicationContext(),"Please enter phone number in suggested format",Toast.LENGTH_SHORT).show();
    		     }
    		    });
    	 break;
         }
    	 if (dView != null) alertDialogBuilder.setView(dView);
    	 alertDialogBuilder.setCancelable(false);
    		 return alertDialogBuilder.create();
     }

	@Override
	protected void onDestroy() {
		// Unregisters both handlers before unbinding, so the service stops posting to this
		// destroyed activity.
		if(mBound && (mConnection != null)){
            // Detach our existing connection.
                    binder.unregisterMe(mainActivityHandler);
                    binder.unregisterMe(mainActivityHandler_Location);
                    unbindService(mConnection);
                    mBound = false;
        }
		if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
		super.onDestroy();
		uiHelper.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
			    
		// Stores the flag alongside the Facebook helper's session state.
		outstate.putBoolean(PENDING_ANNOUNCE_KEY, pendingAnnounce);
		uiHelper.onSaveInstanceState(outstate);
	}
    
    protected void performHandshake(){
		// The 3 s delay lets the heartbeat call start before the handshake.
		mainActivityHandler.sendEmptyMessageDelayed(HANDSHAKE, 3000);
	}
    
    protected void startSyncProcess(){
		try {
			// The heartbeat runs without blocking; its task is kept in Navigator.chaloResponse,
			// and its onPostExecute may start the city or scheme sync chain.
			Navigator.apiCalled = getResources().getString(R.string.soap_action_heartbeatLog).split("/")[3];
			Navigator.chaloResponse =  new ChaloWebService().execute(Navigator.apiCalled,"");
		} catch (Exception e) {
			Toast.makeText(
					MainActivity.this,
					R.string.server_unreachable, Toast.LENGTH_SHORT)
					.show();
		}

	}

}
