/*
 * Shows today's movies as a poster grid, filtered by city, and opens a details overlay with
 * per-cinema show times for a tapped poster. getTodayMovies posts a multipart request whose City
 * part is a city id, or empty for all cities, through ChaloWebService. On success, showTodayMovies
 * binds the grid to the shared Navigator.todayMovies list. Tapping a poster fills the overlay, and
 * tapping its details text stacks one timing block per cinema with ids 1000 upward. The back key
 * or a new city pick removes those blocks by the same ids, and a non-null movieOverlay marks the
 * overlay as open.
 */
package pk.talvarex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.ParseException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;

public class Movies extends AppCompatActivity {
ArrayList<Integer>images=new ArrayList<Integer>();
/**
 * movieOverlay is null while no details overlay is open; onBackPressed and the city picker test it
 * before tearing the overlay down.
 */
ImageView movieOverlay,movieTimings;
TextView movieDetails;
ScrollView movieDetailsScrollView;
/**
 * Index into Navigator.todayMovies of the last tapped poster, read later by the details click
 * listener.
 */
Integer selectedMoviePosition=0;
ArrayList<String>listOfImages= new ArrayList<String>();
ImageLoader imageLoader = new ImageLoader(this);
/**
 * Static and replaced on every getTodayMovies call; "~~~" is the multipart boundary and parts are
 * UTF-8.
 */
public static MultipartEntity outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,"~~~", Charset.forName("UTF-8"));
ListView cityNameListView;
TextView cityName;
SlidingMenu menu;
ArrayList<String>cityListForMovies=new ArrayList<String>();
/**
 * Set when timing blocks are built; its size tells how many views with ids 1000 to 1000+size-1
 * must be removed, and it is null when none are shown.
 */
ArrayList<MovieTimingDetails>selectedMovieTiming;
ChaloListAdaptor cityAdapter;
/**
 * Dispatches a tapped side-menu view by id to the matching Navigator action, passing the sliding
 * menu along; ids not listed do nothing.
 */
public void leftMenuClick(View v) {
	switch (v.getId()) {
	case R.id.goHomeMenuOption:
		Navigator.openGoHome(this, menu);
		break;
	case R.id.setHomeAddressMenuOption:
		Navigator.openSetHome(this, menu);
		break;
	case R.id.shareMenuOption:
		Navigator.ShareApp(this, menu);
		break;
	case R.id.feedbackMenuOption:
		Navigator.openFeedback(this, menu);
		break;
	case R.id.rateusMenuOption:
		Navigator.openRateUs(this, menu);
		break;
	case R.id.aboutMenuOption:
		Navigator.openAbout(this, menu);
		break;
	case R.id.Login_LogoutMenuOption:
		Navigator.showLoginScreen(this, menu);
		break;
	default:
		break;
	}

}

/**
 * Both items are added without ids, so onOptionsItemSelected tells them apart by title text; a
 * title changed here must be changed there too.
 */
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	MenuItem addPlaceButton=menu.add("Add Place");
	addPlaceButton.setIcon(R.drawable.addplace).setShowAsAction(
			MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	MenuItem showMapButton=menu.add("Show Map");
	showMapButton.setIcon(R.drawable.showmap).setShowAsAction(
			MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	return true;
}
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// The home icon toggles the sliding menu, which exists only after setupActionBar has run.
	if(item.getItemId()==android.R.id.home){
		menu.toggle();
	}
		
	else if (item.getTitle().equals("Add Place"))
		Navigator.addPlace(this);
	else if (item.getTitle().equals("Show Map"))
		Navigator.showMap(Movies.this);
	
	// The superclass call runs for every item, including the ones handled above.
	return super.onOptionsItemSelected(item);
}
/**
 * Must run before any home-icon tap or side-menu click, since both use the menu field it creates
 * here.
 */
public void setupActionBar() {

	// -----setting ActionBar -----//
	ActionBar actionBar = getSupportActionBar();
	actionBar.setBackgroundDrawable(getResources().getDrawable(
			R.drawable.actionbar_bg));
	actionBar.setDisplayShowCustomEnabled(true);
	actionBar.setDisplayShowTitleEnabled(false);
	actionBar.setIcon(R.drawable.menuicon);
	LayoutInflater inflator = (LayoutInflater) this
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View v = inflator.inflate(R.layout.actionbar_custom_view_home, null);
	actionBar.setCustomView(v);
	ImageView icon = (ImageView) v.findViewById(R.id.title);
	icon.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Movies.this,
					pk.talvarex.MainActivity.class);
			// With CLEAR_TOP, activities above an existing MainActivity in the task are closed
			// instead of a new copy being stacked on this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	});
	actionBar.setHomeButtonEnabled(true);
	// --------Side Menu SetUp ----------//
	menu = new SlidingMenu(this);
	menu.setMode(SlidingMenu.LEFT);
	menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	menu.setShadowWidthRes(R.dimen.shadow_width);
	menu.setShadowDrawable(R.drawable.shadow);
	menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	menu.setFadeDegree(0.35f);
	// SLIDING_WINDOW makes the whole window slide, action bar included.
	menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
	menu.setMenu(R.layout.menu);
}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.movies);
		setupActionBar();
		// Cleared so entries from an earlier visit are not shown before the new response arrives.
		Navigator.todayMovies.clear();
		// Index 0 must stay "Show All"; the city picker sends an empty city for position 0 and a
		// city id for every other position.
		cityListForMovies.add("Show All");
		cityListForMovies.add("Lahore");
		cityListForMovies.add("Karachi");
		cityListForMovies.add("Islamabad");
		cityNameListView = (ListView) findViewById(R.id.cityNameListView);
		cityName = (TextView) findViewById(R.id.cityName);
		String currentCity=Navigator.locationPrefs.getString("CurrentCity", "");
		// The saved city is used only if it is one of the three listed; Islamabad is matched with
		// a case-sensitive contains, so "Islamabad Capital" passes but "islamabad" does not. Any
		// other value loads all cities.
		if(!currentCity.equals("") && (currentCity.equalsIgnoreCase("lahore") || currentCity.equalsIgnoreCase("karachi") || currentCity.contains("Islamabad")))
		{
			getTodayMovies(String.valueOf(Navigator.getCityId(currentCity)));
			cityName.setText(currentCity);
		}
		else
		{getTodayMovies(String.valueOf(""));
		cityName.setText("Show All");
		}
		
		// Each tap on the city label builds a new adapter and item listener for the drop-down
		// list.
		cityName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cityNameListView.setVisibility(ListView.VISIBLE);
				cityAdapter = new ChaloListAdaptor(Movies.this,cityListForMovies);
				cityNameListView.setAdapter(cityAdapter);
				cityNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> ParentAdapter,
							View view, int position, long id) {
						cityNameListView.setVisibility(ListView.GONE);
						// Same teardown as onBackPressed: hide the overlay, remove the timing
						// blocks by their 1000+i ids, and re-enable the details text so it can
						// build blocks again.
						if(movieOverlay!=null)
						{
							movieOverlay.setVisibility(ImageView.GONE);
							movieDetailsScrollView.setVisibility(ScrollView.GONE);
							movieTimings.setVisibility(ImageView.GONE);
							movieOverlay=null;
							if(selectedMovieTiming!=null)
							{
								RelativeLayout rl=(RelativeLayout)findViewById(R.id.movieTimingLayout);
								for(int i=0;i<selectedMovieTiming.size();i++)
									rl.removeView(findViewById(1000+i));
								
							selectedMovieTiming=null;
							}
							movieDetails.setEnabled(true);
					}
						cityName.setText(cityListForMovies.get(position));
						// For example, picking "Karachi" at position 2 sends
						// Navigator.getCityId("Karachi"), while "Show All" sends an empty string.
						if(position>0)  
						getTodayMovies(String.valueOf(Navigator.getCityId(cityListForMovies.get(position))));
						else
							getTodayMovies(String.valueOf(""));
						}
					});
			}
		});
		// Get tracker.
		((Navigator) this.getApplication())
				.getTracker(Navigator.TrackerName.APP_TRACKER);
	}
	/**
	 * Paired with onStart so analytics sees when this screen stops being visible.
	 */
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
	 * Back first closes an open movie overlay; only when none is open does the default back action
	 * run.
	 */
	@Override
	public void onBackPressed() {
		if(movieOverlay!=null)
		{movieOverlay.setVisibility(ImageView.GONE);
		movieDetailsScrollView.setVisibility(ScrollView.GONE);
		movieTimings.setVisibility(ImageView.GONE);
		movieOverlay=null;
		if(selectedMovieTiming!=null)
		{
			RelativeLayout rl=(RelativeLayout)findViewById(R.id.movieTimingLayout);
			for(int i=0;i<selectedMovieTiming.size();i++)
				rl.removeView(findViewById(1000+i));
			
		selectedMovieTiming=null;
		}
		movieDetails.setEnabled(true);
		}
		else
		super.onBackPressed();
	}
	public void getTodayMovies(String city){
		try {
			// Keeps the fourth '/'-separated segment (index 3) of the SOAP action resource;
			// onPostExecute shows movies only when this stored name contains getTodayMovies.
			Navigator.apiCalled = getResources().getString(R.string.soap_action_getTodayMovies).split("/")[3];
			// Puts a new entity in the static field and adds the city to it, so each request sent
			// by the task below carries only its own city. An empty string requests all cities.
			outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,"~~~", Charset.forName("UTF-8"));
			outEntity.addPart("City", new StringBody(city));
		} catch (UnsupportedEncodingException e1) {
			// If the City part can't be built, the entity is sent without it.
			e1.printStackTrace();
		}
		// The task handle is stored in Navigator so the progress dialog's cancel listener can
		// cancel this request.
		Navigator.chaloResponse2 = new ChaloWebService().execute(outEntity);//--------------Executing caller----------------
	}
	/**
	 * Returns the next day, wrapping Sunday to Monday and ignoring case, so "sunday" gives
	 * "Monday"; any other input gives "". Results are capitalized English, matching the timing
	 * map's keys.
	 */
	public String nextDayName(String currentDay)
	{
		String nextDay="";
		String dayNames[]={"Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday"};
		if(currentDay.equalsIgnoreCase("Monday"))
			nextDay="Tuesday";
		else if(currentDay.equalsIgnoreCase("Tuesday"))
			nextDay="Wednesday";
		else if(currentDay.equalsIgnoreCase("Wednesday"))
			nextDay="Thursday";
		else if(currentDay.equalsIgnoreCase("Thursday"))
			nextDay="Friday";
		else if(currentDay.equalsIgnoreCase("Friday"))
			nextDay="Saturday";
		else if(currentDay.equalsIgnoreCase("Saturday"))
			nextDay="Sunday";
		else if(currentDay.equalsIgnoreCase("Sunday"))
			nextDay="Monday";

		return nextDay;
	}
	public void showTodayMovies(){
		TextView no_dataFound=(TextView)findViewById(R.id.no_dataFound);
		// An empty list slides in the no-data message and leaves the grid as it was; otherwise the
		// message slides out and the grid is rebound.
		if(Navigator.todayMovies.size()==0){
			Animation anim_slideIn_fromLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			no_dataFound.setVisibility(TextView.VISIBLE);
			no_dataFound.startAnimation(anim_slideIn_fromLeft);
		}else{
			Animation anim_slideOut_toRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			no_dataFound.setVisibility(TextView.GONE);
			no_dataFound.startAnimation(anim_slideOut_toRight);
			GridView movie_imageGridView=(GridView)findViewById(R.id.movie_imageGridView);
			movie_imageGridView.setSelected(true);
			// The adapter reads the shared Navigator.todayMovies list itself, so the grid shows
			// whatever that list holds.
			movie_imageGridView.setAdapter(new ImageAdapter(this,Navigator.todayMovies));
			Navigator.myContext=this;
			movie_imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View currentView,int position, long itemId) {
					// Stored in a field because the details listener set below reads the position
					// at its own click time.
					selectedMoviePosition=position;
					cityNameListView.setVisibility(ListView.GONE);
					// These views are looked up on every tap and kept in fields so the back key
					// and city picker can hide them.
					movieDetailsScrollView=(ScrollView)findViewById(R.id.mScrollViewMovie);
					movieOverlay=(ImageView)findViewById(R.id.movie_Overlay);
					movieTimings=(ImageView)findViewById(R.id.movie_Timings);
					ImageView movieImage=(ImageView)findViewById(R.id.movie_Image);
					TextView movieName=(TextView)findViewById(R.id.movie_Name);
					TextView movieCast=(TextView)findViewById(R.id.movie_Cast);
					movieDetails=(TextView)findViewById(R.id.movie_Details);
					RatingBar movieRatingbar=(RatingBar)findViewById(R.id.movie_Ratingbar);
					imageLoader.DisplayImage(Navigator.todayMovies.get(position).getPicture(), movieImage);
					movieName.setText(Navigator.todayMovies.get(position).getName());
					movieCast.setText(Navigator.todayMovies.get(position).getCast());
					movieRatingbar.setRating(Navigator.todayMovies.get(position).getAvgRating());
					movieOverlay.setVisibility(ImageView.VISIBLE);
					movieDetailsScrollView.setVisibility(ScrollView.VISIBLE);
					Animation slide_inRight=AnimationUtils.loadAnimation(Movies.this, R.anim.slide_in_right);
					Animation slide_inBottom=AnimationUtils.loadAnimation(Movies.this, R.anim.slide_in_bottom);
					movieDetailsScrollView.startAnimation(slide_inRight);
					movieOverlay.startAnimation(slide_inBottom);
					// Consumes clicks so they don't reach the views below the overlay
					movieOverlay.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					// Builds one timing block per cinema of the selected movie, then disables
					// itself so a second tap can't add duplicate blocks until the overlay is
					// closed.
					movieDetails.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						movieDetails.setEnabled(false);
						selectedMovieTiming=Navigator.todayMovies.get(selectedMoviePosition).getMovieTiming();
						Integer prevViewID=0;
						for(int i=0;i<selectedMovieTiming.size();i++){
							LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final View movieTimingsInfo=li.inflate(R.layout.movie_timings,(ViewGroup)findViewById(R.layout.movie_timings));
							LinearLayout movie_timings_parent=(LinearLayout)movieTimingsInfo.findViewById(R.id.movie_timings_parent);
							LayoutInflater header_li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View headerView=header_li.inflate(R.layout.movie_timing_header,(ViewGroup)findViewById(R.layout.movie_timings));
							headerView.setId(1);
							TextView cinemaName=(TextView)headerView.findViewById(R.id.cinemaName);
							String cinemaNameString;
							String distanceString="";
							// At 100 km or more the cinema's city name is shown. Below 100 km it is rounded
							// to whole km, for example 42.6 becomes "43km". At 10 km or less the
							// second format replaces the first with one decimal, for example 7.24
							// becomes "7.2km".
							if(Double.valueOf(selectedMovieTiming.get(i).getDistance())<100)
							{
								distanceString=String.format("%.0f",Double.valueOf(selectedMovieTiming.get(i).getDistance()))+"km";
							if(Double.valueOf(selectedMovieTiming.get(i).getDistance())<=10)
								distanceString=String.format("%.1f",Double.valueOf(selectedMovieTiming.get(i).getDistance()))+"km";
							}
							else
								{
								distanceString=Navigator.getCitiesName(Integer.valueOf(selectedMovieTiming.get(i).getCity()));
								}
							cinemaNameString=selectedMovieTiming.get(i).getName()+" "+distanceString;
							SpannableString cinemaNameString2=new SpannableString(cinemaNameString);
							// The three spans cover the text from the last space to the end, so
							// for "Cinema 43km" only " 43km" is shrunk, tinted and italic; a
							// multi-word city name gets only its last word styled.
							cinemaNameString2.setSpan(new RelativeSizeSpan(0.8f), cinemaNameString.lastIndexOf(" "), cinemaNameString.length(), 0);
							cinemaNameString2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lightblue_tran)),cinemaNameString.lastIndexOf(" "), cinemaNameString.length(), 0);
							cinemaNameString2.setSpan(new StyleSpan(Typeface.ITALIC),cinemaNameString.lastIndexOf(" "), cinemaNameString.length(), 0);
							cinemaName.setText(cinemaNameString2);
							movie_timings_parent.addView(headerView);
							String[]daysName={"Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday"};
							HashMap<String,String>temp=selectedMovieTiming.get(i).getDayWiseTiming();
							
							// Day names are matched against English keys
							String dayName=new SimpleDateFormat("EEEE", Locale.US).format(new Date());
		
							// Seven passes starting at today, advancing with nextDayName: on a
							// Friday the rows run Friday through Thursday, and days whose value is
							// "No Timings" get no row.
							for(Integer j=0;j<=6;j++){
								if(!temp.get(dayName).equals("No Timings")){
									LayoutInflater dayWise_li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									View dayWiseTimingView=dayWise_li.inflate(R.layout.movie_timing_item,(ViewGroup)findViewById(R.layout.movie_timings));
									dayWiseTimingView.setId(j);
									TextView day_title=(TextView) dayWiseTimingView.findViewById(R.id.day_title);
									TextView day_timing=(TextView) dayWiseTimingView.findViewById(R.id.day_timing);
									day_title.setText(dayName);
									day_timing.setText(temp.get(dayName));
									movie_timings_parent.addView(dayWiseTimingView);	
								}
								dayName=nextDayName(dayName);
							}
							TextView call=(TextView)movieTimingsInfo.findViewById(R.id.cinema_phone);
						// An empty phone disables the call label, but its click listener is still
						// attached below.
						if(selectedMovieTiming.get(i).getPhone().equals(""))
						{
							call.setEnabled(false);
						}
							call.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Climbs two parents to the block root, whose id is 1000+i, to
									// recover the cinema index; a tap in the block with id 1002
									// reads cinema 2. This depends on the label sitting in a
									// RelativeLayout inside the LinearLayout root.
									LinearLayout ll=(LinearLayout)((RelativeLayout)v.getParent()).getParent();
									Integer cinemaNo=ll.getId()-1000;
									// Only the first number of a comma-separated list is dialed,
									// for example "111,222" dials 111. ACTION_CALL places the call
									// directly rather than opening the dialer.
									String phoneNumber=selectedMovieTiming.get(cinemaNo).getPhone().split(",")[0];
									Intent call = new Intent(Intent.ACTION_CALL);
				                    call.setData(Uri.parse("tel:"+phoneNumber));
				                    startActivity(call);
									
								}
							});
							TextView ShowMap=(TextView)movieTimingsInfo.findViewById(R.id.cinema_showOnMap);
							ShowMap.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									LinearLayout ll=(LinearLayout)((RelativeLayout)v.getParent()).getParent();
									Integer cinemaNo=ll.getId()-1000;
									String lat=String.valueOf(selectedMovieTiming.get(cinemaNo).getLatLng().latitude);
									String lng=String.valueOf(selectedMovieTiming.get(cinemaNo).getLatLng().longitude);
									// Maps gets the "drawRoute" category and the cinema's
									// coordinates as strings.
									Intent showMovieOnMapIntent = new Intent(getApplicationContext(),Maps.class);
									showMovieOnMapIntent.putExtra("category", "drawRoute");
									showMovieOnMapIntent.putExtra("name", selectedMovieTiming.get(cinemaNo).getName());
									showMovieOnMapIntent.putExtra("address", selectedMovieTiming.get(cinemaNo).getTheater_Address());
									showMovieOnMapIntent.putExtra("lat",lat);
									showMovieOnMapIntent.putExtra("long",lng);
									startActivity(showMovieOnMapIntent);
								}
							});
							// Blocks are chained by id: block 1000 is added first with no rule,
							// since prevViewID 0 names no block, then 1001 is placed below 1000,
							// 1002 below 1001, and so on.
							Integer presentViewID=1000+i;
							movieTimingsInfo.setId(presentViewID);
							Animation anim_slideIn_fromBottom = AnimationUtils.loadAnimation(Movies.this, R.anim.slide_in_bottom);
							movieTimingsInfo.startAnimation(anim_slideIn_fromBottom);
							RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							params.addRule(RelativeLayout.BELOW,prevViewID);
							RelativeLayout movieTimingLayout=(RelativeLayout)findViewById(R.id.movieTimingLayout);
							if(i==0)
								movieTimingLayout.addView(movieTimingsInfo);
							else	
							movieTimingLayout.addView(movieTimingsInfo, params);
							prevViewID=presentViewID;
						}
					}
				});
				}
			});
		}
	}

	/**
	 * Runs the request off the main thread; the progress dialog is shown before it starts and
	 * dismissed when it ends.
	 */
	protected class ChaloWebService extends AsyncTask<MultipartEntity, Integer, AddressBook> {
		public AddressBook tempResponse;

		@Override
		protected AddressBook doInBackground(MultipartEntity... outEntity2) throws NullPointerException {
			// A fallback result flagged as an error with the server-unreachable message is
			// prepared first; it is returned when any exception is caught, while success returns
			// the JSONhandler result instead.
			try {
				tempResponse=new AddressBook(Movies.this);
				tempResponse.error=true;
				tempResponse.setFaultString(getResources().getString(R.string.server_unreachable));
				return JSONhandler.getJSONfromURL(outEntity2);
		     }catch (ParseException e) {
		    	 Navigator.customProgressDialog.dismiss();
		     }catch (SocketTimeoutException e) {
		    	 Navigator.customProgressDialog.dismiss();
		     }catch (UnknownHostException e) {
		    	 Navigator.customProgressDialog.dismiss();
		     } catch (IOException e) {
		    	 Navigator.customProgressDialog.dismiss();
		     }catch (JSONException e) {
		    	 Navigator.customProgressDialog.dismiss();
		     }catch (Exception e) {
		    	 Navigator.customProgressDialog.dismiss();
		     }
			return tempResponse;
		}
		@Override
		protected void onPostExecute(AddressBook result) {
			// Dismisses repeatedly until the dialog reports it is no longer showing.
			while (Navigator.customProgressDialog.isShowing()) {
				Navigator.customProgressDialog.dismiss();
			}
			// An error result, including the fallback, shows a short toast; a successful one shows
			// movies only when the stored API name is getTodayMovies.
			if (result != null) {
				if (!result.error) {
					if (Navigator.apiCalled.contains("getTodayMovies"))
						showTodayMovies();
				} else {
					Toast.makeText(getApplicationContext(),R.string.server_unreachable,Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onCancelled() {
			Navigator.httpPost.abort();
			if (Navigator.todayMovies.size() == 0)
				finish();
			super.onCancelled();
		}
		@Override
		protected void onPreExecute() {
			Navigator.showCustomProgress(Movies.this, "");
			Navigator.customProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Navigator.chaloResponse2.cancel(true);
				}
			});
			super.onPreExecute();
		}
	}

	/**
	 * Grid adapter over the list passed in, the same Navigator.todayMovies list the grid's click
	 * handler indexes by position. getItem and getItemId return fixed values, so callers use
	 * position only.
	 */
	public class ImageAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;
	    ArrayList<MovieDetailObject> listOfItems=new ArrayList<MovieDetailObject>();
	 public ImageAdapter(Context context,ArrayList<MovieDetailObject> listOfItems2) {
	  mInflater = LayoutInflater.from(context);
	  listOfItems=listOfItems2;
	 }

	 public int getCount() {
	  return listOfItems.size();
	 }

	 public Object getItem(int position) {
	  return "";
	 }

	 public long getItemId(int position) {
	  return 0;
	 }

	 /**
	  * Recycled views reuse the holder stored in their tag, so findViewById runs only on first
	  * inflation; the poster image is loaded again on every bind.
	  */
	 public View getView(int position, View convertView, ViewGroup parent) {
	  ViewHolder holder;
	  if (convertView == null) {
	   convertView = mInflater.inflate(R.layout.movie_grid_item, null);
	   holder=new ViewHolder();
	   holder.movieImage=(ImageView)convertView.findViewById(R.id.movieImage);
	   convertView.setTag(holder);
	  }
	  else {
	   holder = (ViewHolder) convertView.getTag();
	  }
	  imageLoader.DisplayImage(listOfItems.get(position).getPicture(), holder.movieImage);
	  return convertView;
	 }

	class ViewHolder {
		ImageView movieImage;
	 }
	}
	
	
}
