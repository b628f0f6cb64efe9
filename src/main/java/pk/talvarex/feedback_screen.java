/*
 * Shows a feedback form with a message box and three category buttons, and posts the message as a
 * multipart request on a background task. onCreate reads the "feedbackType" extra. When it is
 * "place", the buttons are relabelled for reporting a place and the place id and name extras are
 * kept. submit_feedback checks the stored login type, maps the checked button to a type string and
 * hands the built entity to ChaloWebService. That task shows a spinner, runs the request off the
 * UI thread, then toasts the outcome and closes the screen on success. The action bar hosts a
 * sliding left menu, and navigation is delegated to Navigator.
 */
package pk.talvarex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import org.apache.http.ParseException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;

public class feedback_screen extends AppCompatActivity {
	RadioButton feedback;
	RadioButton bug;
	RadioButton feature;
	EditText feedbackMessage;
	ProgressDialog SpinningDialog;
	String feedbackLevel;
	/**
	 * Stays empty unless the screen was opened in place mode, so a general feedback request sends
	 * an empty PlaceId part.
	 */
	String placeId ="";
	String placeName = "";
	
	public void cancel_feedback(View v){
		finish();
	}
	SlidingMenu menu;
	/**
	 * submit_feedback builds a new entity for each send, with a fixed "~~~" boundary and UTF-8 text
	 * parts.
	 */
	protected MultipartEntity outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8")); 
	/**
	 * Handler for the sliding menu's option views: each known view id forwards this activity and
	 * the sliding menu to the matching Navigator helper, and unknown ids are ignored.
	 */
	public void leftMenuClick(View v){
		switch (v.getId()){
		case R.id.Login_LogoutMenuOption:
			Navigator.showLoginScreen(this,menu);
			break;
		case R.id.aboutMenuOption:
			Navigator.openAbout(this,menu);
			break;
		case R.id.setHomeAddressMenuOption:
			Navigator.openSetHome(this,menu);
			break;
		case R.id.shareMenuOption:
			Navigator.ShareApp(this,menu);
			break;
		case R.id.feedbackMenuOption:
			Navigator.openFeedback(this,menu);
			break;
		case R.id.rateusMenuOption:
			Navigator.openRateUs(this,menu);
			break;
		case R.id.goHomeMenuOption:
			Navigator.openGoHome(this,menu);
			break;
		default:
			return;
		}
	}
	
	public void setupActionBar(){
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.actionbar_bg));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.menuicon);
		LayoutInflater inflator = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_custom_view_home, null);
		
		ImageView titleImageView = (ImageView)v.findViewById(R.id.title);
		// Tapping the title image returns to MainActivity; CLEAR_TOP drops activities stacked
		// above an existing MainActivity, and finish closes this screen as well.
		titleImageView.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View arg0) {
		    	Intent intent = new Intent(feedback_screen.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
		    }
		});

		actionBar.setHomeButtonEnabled(true);
		actionBar.setCustomView(v);
		// The sliding menu is created here, so setupActionBar must run before the home button can
		// reach onOptionsItemSelected, which toggles it.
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
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
			// Both items carry only a title and no id, so onOptionsItemSelected identifies them by
			// these exact strings; renaming one here means renaming it there too.
			menu.add("Add Place").setIcon(R.drawable.addplace).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT); 
			menu.add("Show Map").setIcon(R.drawable.showmap).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT); 
			return true; 
		} 
	 

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) { 
		 // Handle item selection
		 if (item.getItemId() == android.R.id.home) {
				menu.toggle();
			} else{
				if(item.getTitle().equals("Add Place")){
					Navigator.addPlace(this);
				}
				else if(item.getTitle().equals("Show Map")){
					Navigator.showMap(this);
				}
			}
		 return super.onOptionsItemSelected(item); 
	 }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.feedback_screen);
		// Called after setContentView so the sliding menu attaches to a window that already has
		// its content.
		setupActionBar();
		Intent intent = getIntent();
		feedbackLevel = intent.getStringExtra("feedbackType");
		feedback = (RadioButton) findViewById(R.id.feedback_feedback);
		bug =  (RadioButton) findViewById(R.id.feedback_bug);
		feature =  (RadioButton) findViewById(R.id.feedback_feature);
		feedbackMessage =  (EditText) findViewById(R.id.feedback_message);
		feedback.setChecked(true);
		// In place mode the same three buttons are reused with new labels; submit_feedback maps
		// them to "address", "contact" and "other" instead of "comment", "bug" and "suggestion".
		if(feedbackLevel.equalsIgnoreCase("place")){
			placeId = intent.getStringExtra("placeId");
			placeName = intent.getStringExtra("placeName");
			feedback.setText("Invalid Address");
			bug.setText("Invalid Contact Details");
			feature.setText("Other");
		}
		((Navigator) getApplication()).getTracker(Navigator.TrackerName.APP_TRACKER);
	}
	@Override
	protected void onStop() {
	  super.onStop();
	  // Paired with reportActivityStart in onStart so analytics counts only the time this screen
	  // is visible.
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onStart() {
	  super.onStart();
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	public void submit_feedback(View v){
		
		try {
			
		String level = "";
		
		// Login types 1, 2 and 3 are accepted; a missing key reads as 0 and is refused, as is any
		// other value.
		if (Navigator.userInfoPrefs.getInt("loginType", 0)!=1 
				&& Navigator.userInfoPrefs.getInt("loginType", 0)!=2 && Navigator.userInfoPrefs.getInt("loginType", 0)!=3 ) {
			Toast.makeText(this.getApplicationContext(), "You need to login to send feedback", Toast.LENGTH_SHORT).show();
			
		} else {
			
			if (!feedbackLevel.equalsIgnoreCase("place")) {
				if (feedback.isChecked()) {
					level = "comment";
				} else if (bug.isChecked()) {
					level = "bug";
				} else if (feature.isChecked()) {
					level = "suggestion";
				}
			}
			 else {
				if (feedback.isChecked()) {
					level = "address";
				} else if (bug.isChecked()) {
					level = "contact";
				}else if (feature.isChecked()) {
					level = "other";
				}
			}

			// A message made only of whitespace trims to "" and is refused, but a non-blank
			// message is sent untrimmed.
			if (!feedbackMessage.getText().toString().trim().equals("")) {
				String action = this.getResources()
						.getString(R.string.soap_action_AddFeedback);
				// Navigator.apiCalled gets the fourth slash-separated segment of the action
				// string; for "a/b/c/AddFeedback" that is "AddFeedback", which onPostExecute tests
				// for. An action with fewer than four segments throws and lands in the catch
				// below.
				String[] arr = action.split("/");
				Navigator.apiCalled = arr[3];
				String fbId = Navigator.userInfoPrefs.getString("facebookid", "");
				// A fresh entity per send stops parts from an earlier submission being sent again.
				outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
				outEntity.addPart(
						"UserId",
						new StringBody(Navigator.userInfoPrefs.getString("ChaloUserId", ""), Charset.forName("UTF-8"))); 
				String placeID = Navigator.restaurant.Id;
				outEntity.addPart(
						"FeedBack",
						new StringBody(feedbackMessage.getText().toString(), Charset.forName("UTF-8"))); 
				outEntity.addPart(
						"FeedBackType",
						new StringBody(level, Charset.forName("UTF-8"))); 
				outEntity.addPart(
						"PlaceId",
						new StringBody(placeId, Charset.forName("UTF-8"))); 
				// execute returns at once with the task itself, and the result arrives later in
				// onPostExecute.
				Navigator.chaloResponse2 =  new ChaloWebService().execute(outEntity);

			} else {
				Toast.makeText(this.getApplicationContext(),
						"Please enter feedback.", Toast.LENGTH_SHORT).show();
			}

		}
		
		} catch (Exception e) {
			// Any failure while reading preferences or building the request ends here with a
			// generic toast, and no request is started.
			Toast.makeText(this.getApplicationContext(), "Unable to complete action. Please try later.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Takes the single multipart entity built by submit_feedback and returns an AddressBook,
	 * either parsed from the server reply or a fault holder.
	 */
	protected class ChaloWebService extends AsyncTask<MultipartEntity, Integer, AddressBook>
	{
	
		public AddressBook tempResponse;

		@Override
		protected AddressBook doInBackground(MultipartEntity... params) throws NullPointerException 
		{
			try 
			{
				// The fault holder is prepared before the request, so whichever exception is
				// caught only has to set its fault string before it is returned.
				tempResponse = new AddressBook(feedback_screen.this);
				tempResponse.error = true;
				tempResponse.setFaultString("invalid response from server");
			
				// Passes the whole varargs array through; on success the parsed result is returned
				// directly and tempResponse is discarded.
				return JSONhandler.getJSONfromURL(params); // Get Json data from the specific URL through a static method

			}
			catch (ParseException pe)
			{
				tempResponse.setFaultString("invalid response");
			} 
			catch (SocketTimeoutException e)
			{
				// The timeout and unknown-host cases are subclasses of IOException, so they must
				// be caught before it to keep their specific messages.
				tempResponse.setFaultString("Server response Timed out");
			} 
			catch (UnknownHostException e)
			{
				tempResponse.setFaultString("Server not Accessable");
			} 
			catch (IOException e)
			{
				tempResponse.setFaultString("Failed to Connect to Server");
			} 
			catch (JSONException j)
			{
				
				tempResponse.setFaultString("invalid response from server");
			} 
			catch(Exception e) 
			{
				tempResponse.setFaultString("Could not Load Data");
			}
			
			return tempResponse;
		}

		@Override
		protected void onPostExecute(AddressBook result) { // Execute on UI thread after doinBackground finish its work

			// SpinningDialog is created in onPreExecute, which runs before this method, so it is
			// set by the time this check runs.
			if (SpinningDialog.isShowing())
				SpinningDialog.dismiss();
			// A null result dismisses the spinner without any toast.
			if (result != null)
			{
				// result is only checked for null. Success is read from Navigator.response and
				// Navigator.apiCalled, not from the returned object.
				if (Navigator.apiCalled.contains("AddFeedback") && Navigator.response.successString.equals("Success") ) 
				{
					Toast.makeText(feedback_screen.this.getApplicationContext(), "Thank you for your feedback.", Toast.LENGTH_SHORT).show();
					finish();
				}
				else
				{
					Toast.makeText(feedback_screen.this.getApplicationContext(), "Unable to complete action.  Please try later.", Toast.LENGTH_SHORT).show();
				}
			}

			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The dialog is stored on the activity and is not cancelable, so the user cannot leave
			// the form or send again until onPostExecute dismisses it.
			SpinningDialog = new ProgressDialog(feedback_screen.this);
			SpinningDialog.setMessage("Submitting..");
			SpinningDialog.setIndeterminate(false);
			SpinningDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			SpinningDialog.setCancelable(false);
			SpinningDialog.show();
			super.onPreExecute();
		}
		
	}
}
