/*
 * Shows one place category (banks, restaurants or petrol pumps) as a grid and as a list of brand
 * names, and sends the user to ShowListOfPOIs with category extras chosen by tapping a brand, the
 * nearest-search button or a free-text search form. onCreate fills placesNames from a fixed brand
 * array plus names read from Navigator.db, and both ThumbnailAdapter instances render from that
 * list. A slide-in form takes a city, suggested from the CITIES table through cityNames and
 * cityMap, and a place name. Fields such as searchCategory, searchFilter, placeFilter and
 * drawableID_parent are shared state: the category switch rewrites them, and the launch methods
 * read them.
 */
package pk.talvarex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class MainCategoryAbstract extends AppCompatActivity {

	/**
	 * The adapter over this instance's cityNames, created in onCreate.
	 */
	private ChaloListAdaptor toCityAdapter;
	/**
	 * openSearchDialog is the slide-in search form inside openSearchLayout. Every place that hides
	 * it also resets the layout's padding to 4 on each side.
	 */
	private RelativeLayout openSearchLayout,openSearchDialog;
	private TextView selectCategory;
	private EditText searchCity,searchPlace;
	private GridView main_grid;
	private ListView main_list;
	private ListView cityList;
	private LinearLayout cat_switch_list;
	private BaseAdapter main_grid_adaptor,main_list_adaptor;
	/**
	 * Set while searchPlace is empty, so that only the first typed letter is upper-cased.
	 */
	Boolean isOpenSearchFirstLetter = true;
	SlidingMenu menu;
	protected int mfirstVisibleItem = 0;
	protected int mLastScrollState = 0;
	/**
	 * Backs both ThumbnailAdapter instances. Positions 0 up to the brand array's length hold that
	 * array in order, and database names that are not already present follow.
	 */
	ArrayList<String> placesNames = new ArrayList<String>();
	ArrayList<String> cityNames = new ArrayList<String>();
	/**
	 * Maps a city name to the numeric id read from column 0 of CITIES. performOpenSearch uses it
	 * to send city_id.
	 */
	HashMap<String, Long> cityMap = new HashMap<String, Long>();
	private ToggleButton grid_list;
	private ToggleButton atms;
	private CheckBox searchCheckBox;
	/**
	 * Set by a city-list tap so that the setText it causes does not reopen the suggestion list.
	 */
	private boolean cityListClicked = false;
	private TextView textview_banks,textview_rest,textview_pumps;
	private String[] bankIcons = {
            "Allied Bank Limited",
            "Habib Bank",
            "MCB",
            "Standard Chartered Bank",         
            "United Bank",
            "Soneri Bank",
            "Burj Bank",
            "Meezan Bank",            
            "Barclays Bank",
            "National Bank of Pakistan",
            "Bank of Punjab",
            "JS Bank",            
            "Askari Bank", 
            "Al Baraka Bank",
            "Silk Bank",
            "Bank Alfalah",
            "Dubai Islamic Bank",
            "Citi Bank",
            "Faysal Bank",
            "HSBC"
    };
	private String[] restaurantIcons = {
			"Subway",
			"McDonalds",
    		"Hardees",
        	"KFC",
            "Yasir Broast",
            "Yum",
            "Fri Chiks",
       		"Cafe Zouk",
       		"Bundu Khan",
       		"Ziafat",
       		"Xiwang",
       		"Pizza Hut"
	};
    private String[] pumpsIcons = {
    		"Total",
			"PSO",
    		"Shell",
        	"Caltex"
    };
	
	private String searchCategory;
	private Cursor result;
	private int drawableID_parent;
	/**
	 * searchFilter is the category's sub-filter ("atms", "TakeAway" or "CNG"), used when the atms
	 * toggle is checked.
	 */
	private String searchFilter = "";
	private String placeFilter = "";
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Applies a left-to-right slide whenever a started activity returns a result.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
    @Override
    public void onBackPressed() {
		// Back first closes an open search form and its city list, and only leaves the activity
		// when the form is already hidden.
		if(openSearchDialog.isShown()){
			openSearchDialog.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_top));
			openSearchLayout.setPadding(4, 4, 4, 4);
			openSearchDialog.setVisibility(View.GONE);
			cityList.setVisibility(View.GONE);
		}else{
			super.onBackPressed();	
		}
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Expects a "category" extra containing "banks", "restaurants" or "pumps". With any other
    	// value, no list is loaded and the toggle keeps its layout text.
    	searchCategory = getIntent().getStringExtra("category");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	setContentView(R.layout.main_category_absract);
    	// setupActionBar runs after setContentView, and it also builds the SlidingMenu stored in
    	// menu.
    	setupActionBar();
    	    	
        openSearchLayout = (RelativeLayout)findViewById(R.id.openSearchLayout);
        openSearchDialog = (RelativeLayout)findViewById(R.id.openSearchDialog);
        searchCheckBox = (CheckBox)findViewById(R.id.search_checkBox);
        selectCategory = (TextView)findViewById(R.id.edittext_list);
		
		searchCity = (EditText)openSearchDialog.findViewById(R.id.search_city);
		// Prefills the city with the stored current city, so a search in that city sends
		// isInCurrentCity "Yes".
		searchCity.setText(Navigator.locationPrefs.getString("CurrentCity", ""));
		searchCity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty query becomes the pattern "%%", so tapping the field lists every city.
				getCitiesFromDB("");
				toCityAdapter.notifyDataSetChanged();
	            cityList.setVisibility(View.VISIBLE);
			}
		});
		
        searchCity.addTextChangedListener(new TextWatcher() {
	        public void onTextChanged(CharSequence s, int start, int before,
	            int count) {
	        }
	
	        public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {
	        }		
	        
	        public void afterTextChanged(Editable s) {		        	
	
	        	// A selected city reaches here with cityListClicked true. For example, tapping
	        	// "Multan" sets the text, and this branch is skipped, so the list is hidden and
	        	// the flag is cleared for the next edit. Deleting all text also hides the list.
	        	if(!cityListClicked && s.length()>0){
	    			getCitiesFromDB(s.toString());
	            	cityList.setVisibility(View.VISIBLE);
	        	}else if(cityListClicked || s.length()<1){
	        		cityListClicked = false;
	        		cityList.setVisibility(View.GONE);
	        	}
	        	
	        	toCityAdapter.notifyDataSetChanged();
	        }	        	
		});
		        
        searchPlace = (EditText)openSearchDialog.findViewById(R.id.search_place);
        searchPlace.setOnEditorActionListener(new TextView.OnEditorActionListener() {     
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search. Any other action returns
                // false, so the default handling still runs.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	performOpenSearch(null);
                    handled = true;
                }
                return handled;
            }
        });
        
        searchPlace.addTextChangedListener(new TextWatcher() {
	        public void onTextChanged(CharSequence s, int start, int before,
	            int count) {
	        	// setText re-enters this method with length 1, but the flag is already false by
	        	// then, so the upper-casing happens once instead of looping.
	        	if(s.toString().length()==1  && isOpenSearchFirstLetter){
	        		isOpenSearchFirstLetter = false;
	        		searchPlace.setText(s.toString().toUpperCase());
	        		searchPlace.setSelection(1);
	        	}
	        	// placeFilter holds the typed place text, sent as sub_category by performOpenSearch.
	        	// searchFilter keeps the category default, such as "atms", for searchNearest.
	        	placeFilter = s.toString();
	        }
	
	        public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {
	        }		
	        
	        public void afterTextChanged(Editable s) {
	        	// Clearing the field re-arms the first-letter capitalisation.
	        	if(s.toString().length()==0){
	        		isOpenSearchFirstLetter = true;
	        	}
	        }	        	
		});
        
        grid_list = (ToggleButton)findViewById(R.id.toggleButtonList);
        atms = (ToggleButton)findViewById(R.id.toggleButtonAtm);
        cat_switch_list = (LinearLayout) findViewById(R.id.catSwitchList);
        textview_banks = (TextView) findViewById(R.id.textview_banks);
        textview_rest = (TextView) findViewById(R.id.textview_rest);
        textview_pumps = (TextView) findViewById(R.id.textview_pumps);
        
        // Each category switch refills placesNames in the same order onCreate uses, brands first,
        // which the icon arithmetic in getView depends on. It then notifies both adapters, which
        // onCreate creates further down.
        textview_banks.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				cat_switch_list.setVisibility(View.INVISIBLE);	
				selectCategory.setText("Banks");
                placesNames.clear();
                placesNames.addAll(Arrays.asList(bankIcons));
        		getBanksFromDB();	                    
                drawableID_parent = R.drawable.main_icon_3;
				atms.setText("ATMs");
				atms.setTextOff("ATMs");
				atms.setTextOn("ATMs Only");
                searchCategory = "banks";
				searchFilter = "atms";
                main_grid_adaptor.notifyDataSetChanged();
        		main_list_adaptor.notifyDataSetChanged();
			}
		});
        
        textview_rest.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cat_switch_list.setVisibility(View.INVISIBLE);
				selectCategory.setText("Restaurants");
                placesNames.clear();
                placesNames.addAll(Arrays.asList(restaurantIcons));
        		getRestaurantsFromDB();	                    
                drawableID_parent = R.drawable.main_icon_1;
				atms.setText("TakeAway");
				atms.setTextOff("TakeAway");
				atms.setTextOn("TakeAway");
                searchCategory = "restaurants";
				searchFilter = "TakeAway";
                main_grid_adaptor.notifyDataSetChanged();
        		main_list_adaptor.notifyDataSetChanged();
			}
		});
        
        textview_pumps.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cat_switch_list.setVisibility(View.INVISIBLE);	
				selectCategory.setText("Pumps");
                placesNames.clear();
                placesNames.addAll(Arrays.asList(pumpsIcons));
        		getPumpsFromDB();	                    
                drawableID_parent = R.drawable.main_icon_5;
				atms.setText("CNG");
				atms.setTextOff("CNG");
				atms.setTextOn("CNG Only");
                searchCategory = "petrol pumps";
				searchFilter = "CNG";
                main_grid_adaptor.notifyDataSetChanged();
        		main_list_adaptor.notifyDataSetChanged();
			}
		});
                
        // contains is used rather than equals, so for example "petrol pumps" also matches the
        // pumps branch.
        if (searchCategory.contains("banks")){            	
            placesNames.clear();
            placesNames.addAll(Arrays.asList(bankIcons));
    		getBanksFromDB();	                    
            drawableID_parent = R.drawable.main_icon_3;
			atms.setText("ATMs");
			atms.setTextOff("ATMs");
			atms.setTextOn("ATMs Only");
			selectCategory.setText("Banks");
			searchFilter = "atms";
    	}else if (searchCategory.contains("restaurants")){
            placesNames.clear();
            placesNames.addAll(Arrays.asList(restaurantIcons));
    		getRestaurantsFromDB();	                    
            drawableID_parent = R.drawable.main_icon_1;
			atms.setText("TakeAway");
			atms.setTextOff("TakeAway");
			atms.setTextOn("TakeAway");
			selectCategory.setText("Restaurants");
			searchFilter = "TakeAway";
    	}else if (searchCategory.contains("pumps")){
            placesNames.clear();
            placesNames.addAll(Arrays.asList(pumpsIcons));
    		getPumpsFromDB();	                    
            drawableID_parent = R.drawable.main_icon_5;
			atms.setText("CNG");
			atms.setTextOff("CNG");
			atms.setTextOn("CNG Only");
			selectCategory.setText("Petrol Pumps");
			searchFilter = "CNG";
        }
            		    
    	// Adapters are created after placesNames is filled. They read the list on every getCount
    	// and getView call, so later refills only need notifyDataSetChanged.
    	if(main_grid==null){ 
	    	main_grid = (GridView) findViewById(R.id.categoryGridView);	    	
            main_grid_adaptor = new ThumbnailAdapter("Grid");	            	
	    	main_grid.setAdapter(main_grid_adaptor);
    	}
    	
    	if(main_list==null){ 
	    	main_list = (ListView) findViewById(R.id.categoryListView);	    	
            main_list_adaptor = new ThumbnailAdapter("List");	            	
	    	main_list.setAdapter(main_list_adaptor);
    	}
    	
		if(cityList==null){
		    cityList = (ListView) findViewById(R.id.cityList);	    	
		    toCityAdapter = new ChaloListAdaptor(this,cityNames);
		    cityList.setAdapter(toCityAdapter);
		    // A tap copies the chosen name into searchCity and moves focus to the place field. The
		    // flag set first stops the resulting text change from reopening the list.
		    cityList.setOnItemClickListener(new OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	
	            	cityListClicked = true;
	            	searchCity.setText(cityNames.get(position));
	            	searchPlace.requestFocus();
            	}
			});
		}
    	
		String currentCity = "";
        Log.e("synchronized", "locationPrefs - onCreate MainActivity");
        // Reads CurrentCity while holding the lock of the shared preferences object, then wakes
        // any thread waiting on that same object.
        synchronized(Navigator.locationPrefs){
        	currentCity = Navigator.locationPrefs.getString("CurrentCity", "");
        	Navigator.locationPrefs.notifyAll();
        }
    	
        // check if Pindi/Islamabad
        boolean pindiIslamabad = (currentCity.contains("Islamabad")|currentCity.contains("Rawalpindi"))?true:false;
    	
    	// Activity Tracking - GA
        ((Navigator) getApplication()).getTracker(Navigator.TrackerName.APP_TRACKER);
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

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();	
	}
	
	/**
	 * Checks run in order: a place name is required first, then a non-empty city, and each failure
	 * shows its own toast. With the checkbox ticked the search stays in searchCategory; otherwise
	 * the category sent is "openSearch". A city typed by hand that is not in cityMap sends city_id
	 * "0".
	 */
	public void performOpenSearch( View view ) {
		
		if(searchPlace.getText().length()>0){
			if(!searchCity.getText().toString().equalsIgnoreCase("")){
				try {
						Intent openSearch = new Intent(getApplicationContext(), ShowListOfPOIs.class);
	        			if(searchCheckBox.isChecked()==true){
	        				openSearch.putExtra("category", searchCategory);
	        			}else{
	        				openSearch.putExtra("category", "openSearch");
	        			}
	        			
	        			// Exact, case-sensitive comparison with the stored current city. "lahore"
	        			// against a stored "Lahore" gives "No".
	        			if(Navigator.locationPrefs.getString("CurrentCity", "").equals(searchCity.getText().toString())){
	        				openSearch.putExtra("isInCurrentCity", "Yes");
	        			}else{
	        				openSearch.putExtra("isInCurrentCity", "No");
	        			}
	        			// Both fields' keyboards are hidden before the next activity starts.
	        			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        			mgr.hideSoftInputFromWindow(searchCity.getWindowToken(), 0);
	        			mgr.hideSoftInputFromWindow(searchPlace.getWindowToken(), 0);
	        			openSearch.putExtra("sub_category", placeFilter);
	        			openSearch.putExtra("city", searchCity.getText().toString());
	        			Long valueCityID = cityMap.get(searchCity.getText().toString());
	        			
	        			if(valueCityID!=null){
	        				openSearch.putExtra("city_id", String.valueOf(valueCityID));
	        			}else{
	        				openSearch.putExtra("city_id", "0");
	        			}
	        			
			        	startActivity(openSearch);
				}
				 catch (ActivityNotFoundException e) {
					Toast.makeText(this, "Maps not installed on this device",Toast.LENGTH_SHORT).show();										
					return;					
				}		
			}else{
				Toast.makeText(this, "Please select city.",Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, "Place name is required.",Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * With the toggle checked, a bank search becomes category "atms" with no sub_category, while
	 * restaurants send sub_category "TakeAway" and pumps send "CNG". With it unchecked, only the
	 * category is sent.
	 */
	public void searchNearest( View view ) {
        	Intent showCategoryList = new Intent(getApplicationContext(), ShowListOfPOIs.class);
        	if(atms.isChecked()==true ){
        		if(searchFilter.equals("atms")){
        			showCategoryList.putExtra("category", "atms");
        			showCategoryList.putExtra("sub_category", "");
        		}else{
        			showCategoryList.putExtra("category", searchCategory);
        			showCategoryList.putExtra("sub_category", searchFilter);
        		}
        	}else{
        		showCategoryList.putExtra("category", searchCategory);
        		showCategoryList.putExtra("sub_category", "");
        	}
        	showCategoryList.putExtra("drawable_id", drawableID_parent);	  
        	startActivity(showCategoryList);
	}
	
	public void selectCategory( View view ) {
		// Toggles the category switch list. INVISIBLE keeps its layout space while hidden.
		if(cat_switch_list.isShown()){		
			cat_switch_list.setVisibility(View.INVISIBLE);
		}else{
			cat_switch_list.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Handles clicks from the sliding menu layout. Each option hands the activity and the menu to
	 * a Navigator helper.
	 */
	public void leftMenuClick(View view){
		switch (view.getId()) {
		case R.id.Login_LogoutMenuOption:
			Navigator.showLoginScreen(this, menu);
			break;
			
		case R.id.rateusMenuOption:
			Navigator.openRateUs(this, menu);
			break;
			
		case R.id.shareMenuOption:
			Navigator.ShareApp(this, menu);
			break;
			
		case R.id.feedbackMenuOption:
			Navigator.openFeedback(this, menu);
			break;
			
		case R.id.setHomeAddressMenuOption:
			Navigator.openSetHome(this, menu);
			break;
			
		case R.id.goHomeMenuOption:
			Navigator.openGoHome(this, menu);
			break;
			
		case R.id.aboutMenuOption:
			Navigator.openAbout(this, menu);
			break;
			
		default:
			break;
		}
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both items are added without ids, so onOptionsItemSelected tells them apart by title.
		// Renaming a title here requires changing the match there too.
		menu.add("Add Place")
		.setIcon(R.drawable.addplace)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);		
		
		menu.add("Show Map")
		.setIcon(R.drawable.showmap)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		
		// The home button toggles the sliding menu. Every path still falls through to the
		// superclass call.
		if (item.getItemId() == android.R.id.home) {
			menu.toggle();
		}else if(item.getTitle().equals("Add Place")){
			Navigator.addPlace(this);
		}else if(item.getTitle().equals("Show Map")){
			Navigator.showMap(this);
		}			
		return super.onOptionsItemSelected(item);
	}
	
	public void setupActionBar() {    	
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);	        
        actionBar.setIcon(R.drawable.menuicon);
        
        LayoutInflater inflater = (LayoutInflater) getSystemService
                                        (LAYOUT_INFLATER_SERVICE);        
        // The inflated custom view is cast to RelativeLayout, so the root of
        // actionbar_custom_view_home must be a RelativeLayout.
        View customActionBarView = inflater.inflate(R.layout.actionbar_custom_view_home, null);
        RelativeLayout actionBarLayout = (RelativeLayout)customActionBarView;        
        actionBarLayout.setGravity(Gravity.LEFT);
        actionBar.setCustomView(customActionBarView);
        
        final ImageView titleIcon = (ImageView) actionBarLayout.findViewById(R.id.title);
        
        titleIcon.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
				// With the search form open, the title icon only closes it. Otherwise it returns
				// to MainActivity, clearing activities above it, and finishes this one.
				if(openSearchDialog.isShown()){
					openSearchDialog.startAnimation(AnimationUtils.loadAnimation(MainCategoryAbstract.this, R.anim.slide_out_top));
					openSearchLayout.setPadding(4, 4, 4, 4);
					openSearchDialog.setVisibility(View.GONE);
				}else{
					Intent intent = new Intent(MainCategoryAbstract.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				    finish();
				}
		    }
		});                      	        
        
        actionBar.setHomeButtonEnabled(true);	        
        menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		// SLIDING_WINDOW attaches the menu to the whole window, so it slides over the action bar
		// as well. The menu field is later used by leftMenuClick and the home button.
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);		
		menu.setMenu(R.layout.menu);
    }
	
    public void showOpenSearch( View view ) {		
		// The form opens only when the "OpenSearch" feature preference equals "allowed", ignoring
		// case. Otherwise the toast shows the preference's "msg", or the featureNotAvailable
		// string when none is stored.
		if (Navigator.featuresPrefs.getString("OpenSearch", "").equalsIgnoreCase("allowed")){
			
			// Focus goes to the first empty step: the city if it is blank, or else the place name.
			if(searchCity.getText().toString().equals("")){
				searchCity.requestFocus();
			}else{
				searchPlace.requestFocus();
			}
			
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    // toggleSoftInput flips the keyboard each call, so the same call shows it when the
		    // form opens and hides it when the form closes.
		    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		    
			if(openSearchDialog.isShown()){
				openSearchDialog.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_top));
				openSearchDialog.setVisibility(View.GONE);
				openSearchLayout.setPadding(4, 4, 4, 4);
			}else{
				openSearchLayout.setPadding(4, 4, 4, 4);
				openSearchDialog.setVisibility(View.VISIBLE);
				openSearchDialog.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_top));
			
				// The checkbox label names the current category, telling the user what a ticked
				// box restricts the search to.
				if (searchCategory.contains("restaurants")){			
					searchCheckBox.setText("Restaurants");
		    	}else if (searchCategory.contains("banks")){
		    		searchCheckBox.setText("Banks");
		    	}else if (searchCategory.contains("pumps")){
		    		searchCheckBox.setText("Pumps");
		        }
			}
			
		}else{
			Toast.makeText(getApplicationContext(), Navigator.featuresPrefs.getString("msg", getResources().getString(R.string.featureNotAvailable)), Toast.LENGTH_SHORT).show();			
		}
	}

	public void toggle_grid_list(View view){
	    // The flip is built from the grid to the list, pivoting on the list's centre. When the
	    // toggle is unchecked it is reversed, so the same call flips back.
	    final FlipAnimator flipAnimator = new FlipAnimator(
	            main_grid, main_list, main_list.getWidth() / 2, main_list.getHeight() / 2);
	    RelativeLayout card = (RelativeLayout) findViewById(R.id.grid_list_layout);
	    if (grid_list.isChecked() == false) {
	        flipAnimator.reverse();
	    }            
	    card.startAnimation(flipAnimator);
	}
	
    protected boolean isNetworkConnected(){		
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    // Only checks that an active network is reported, not whether it is connected.
	    return (ni != null);
    }
    
	/**
	 * Renders placesNames as icon tiles. The "Grid" type hides labels on brand tiles, and any
	 * other type lays each row out horizontally with the label beside the icon.
	 */
	public class ThumbnailAdapter extends BaseAdapter 
	{		
		/**
		 * Holds the icon chosen for the row being bound. It is copied into rowDrawable because
		 * this field changes with every getView call.
		 */
		private int drawable;
		private LayoutInflater inflater = null;
		private String type;
		
	    public ThumbnailAdapter(String type)
	    {
	    	this.type = type;
	    	inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    }
	    
	    public final int getCount()
	    {
	        return placesNames.size();
	    }
	    
	    public final String getItem(int i)
	    {
	    	return placesNames.get(i);	       
	    }
	    
	    public final long getItemId(int i)
	    {
	        return i;
	    }
	    
	    public View getView(final int position, View convertView, ViewGroup parent)
	    {
	   		LinearLayout linearLayout;
	   		
	   		// Rows are reused when available. Each adapter is bound to one view type, so a
	   		// recycled row already has that type's layout settings.
	   		if (convertView == null) {
	   			linearLayout  = (LinearLayout) inflater.inflate( R.layout.main_thumbnail_view, null);  				
	   		}
	   		else {
	   			linearLayout = (LinearLayout)convertView;  				
	   		}
	   		
			final ImageView main_button_icon = (ImageView) linearLayout.findViewById(R.id.main_button_image);
    		TextView main_button_text = (TextView) linearLayout.findViewById(R.id.main_button_text);            		
    		
    		main_button_text.setText(placesNames.get(position));
    		
    		if(type.equalsIgnoreCase("Grid")){
        		main_button_text.setVisibility(View.GONE);
	    		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);    			
    		}else{
    			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    			linearLayout.setPadding(20, 0, 0, 0);
    			linearLayout.setGravity(Gravity.CENTER_VERTICAL);                		
        		
    			main_button_text.setPadding(40, 0, 0, 0);
    			main_button_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    		}
    		
    		// the known brand icons are consecutive drawable resource ids
            if (searchCategory.contains("banks")){            	
            	if(position<bankIcons.length){
            		// Icon for a brand is the first resource id plus its position, e.g. the bank
            		// at position 2 uses bank_allied + 2, that is bank_mcb. This holds only while
            		// positions 0 to bankIcons.length - 1 still hold bankIcons in array order.
            		drawable = R.drawable.bank_allied + position;
            		main_button_icon.setImageResource(drawable);
            		main_button_icon.setPadding(0, 5, 0, 5);
            	}else{
            		// Names past the brand array come only from the database. They get the
            		// category's generic icon and always show their label, even in the grid.
            		drawable = drawableID_parent;
            		main_button_icon.setImageResource(drawable);
            		main_button_icon.setPadding(0, 5, 0, 5);
            		main_button_text.setVisibility(View.VISIBLE);
            	}            	       			
			
        	}else if (searchCategory.contains("restaurants")){
        		if(position<restaurantIcons.length){
            		drawable = R.drawable.rest_subway + position;
            		main_button_icon.setImageResource(drawable);
            		main_button_icon.setPadding(0, 5, 0, 5);
            	}else{
            		drawable = drawableID_parent;
            		main_button_icon.setImageResource(drawable);
            		main_button_icon.setPadding(0, 5, 0, 5);            		
            		main_button_text.setVisibility(View.VISIBLE);
            	}
        				
            }else if (searchCategory.contains("pumps")){
            	if(position<pumpsIcons.length){
            		drawable = R.drawable.pump_total + position;
            		main_button_icon.setImageResource(drawable);
            		main_button_icon.setPadding(0, 5, 0, 5);
            	}else{
            		drawable = drawableID_parent;
            		main_button_icon.setImageResource(drawable);
            		main_button_icon.setPadding(0, 5, 0, 5);            		
            		main_button_text.setVisibility(View.VISIBLE);
            	}        
            }          
                     
            // For a category matching none of the branches, drawable keeps whatever the previous
            // getView call left in it.
            final int rowDrawable = drawable;
            linearLayout.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			Intent showPOIslist = new Intent(getApplicationContext(), ShowListOfPOIs.class);

	    			showPOIslist.putExtra("category", searchCategory);
	    			// The tapped name becomes sub_category, so each brand tile opens a list
	    			// filtered to that name.
	    			showPOIslist.putExtra("sub_category", placesNames.get(position));
	    			showPOIslist.putExtra("drawable_id", Integer.valueOf(rowDrawable));
		        	startActivity(showPOIslist);
	    		}
        	});
            
            return linearLayout;
	    }

		@Override
		public void notifyDataSetChanged() {
			
			super.notifyDataSetChanged();
		}
	}	

	/**
	 * Returns the target index for a major city in cityNames, counting only the higher-priority
	 * cities (Lahore, Islamabad, Karachi, Faisalabad, Multan in that order) found in the list by
	 * exact name. For example, with "Lahore" and "Karachi" present but not "Islamabad", Karachi
	 * gets index 1 and Faisalabad gets 2. Any other name gets 0.
	 */
	int getAvaiableIndex(String string){
		boolean isLhr = (cityNames.contains("Lahore"))?true:false;
		boolean isIsl = (cityNames.contains("Islamabad"))?true:false;
		boolean isKhi = (cityNames.contains("Karachi"))?true:false;
		boolean isFsd = (cityNames.contains("Faisalabad"))?true:false;
		
		// Matching is by substring here, so a name such as "Lahore Cantt" is placed like Lahore.
		if(string.contains("Lahore")){
			return 0;			
		}else if(string.contains("Islamabad")){		
			if(isLhr){
				return 1;
			}else{
				return 0;
			}			
		}else if(string.contains("Karachi")){
			if(isLhr && isIsl){
				return 2;
			}else if(isLhr || isIsl){
				return 1;
			}else{
				return 0;
			}			
		}else if(string.contains("Faisalabad")){
			if(isLhr && isIsl && isKhi){
				return 3;
			}else if((isLhr && isIsl) || (isLhr && isKhi) || (isIsl && isKhi)){
				return 2;
			}else if(isLhr || isIsl || isKhi){
				return 1;
			}else{
				return 0;
			}			
		}else if(string.contains("Multan")){
			if(isLhr && isIsl && isKhi && isFsd){
				return 4;
			}else if((isLhr && isIsl && isFsd) || (isLhr && isKhi && isFsd) || (isIsl && isKhi && isFsd)||(isIsl && isKhi && isLhr)){
				return 3;
			}else if((isLhr && isIsl) || (isLhr && isKhi) || (isIsl && isKhi) || (isIsl && isFsd) || (isLhr && isFsd)){
				return 2;
			}else if(isLhr || isIsl || isKhi || isFsd){
				return 1;
			}else{
				return 0;
			}	
		}else{
			return 0;
		}		
	}
	
	/**
	 * Appends each distinct bank name not already in placesNames, so names that repeat a fixed
	 * brand keep their brand position. Returns true only if the query returned rows.
	 */
	boolean getBanksFromDB(){
	          
		result = Navigator.db.rawQuery("SELECT DISTINCT Name FROM BANKS ORDER BY Name", null);
		
		// The activity takes over the cursor's lifecycle. result is overwritten by each query, and
		// earlier cursors stay managed unless getCitiesFromDB closes the one it replaces.
		startManagingCursor(result);
	
		int x = result.getCount();
		String name = "";
		
		if (x > 0) {
			result.moveToFirst();	
			for(int i=0; i<x; ++i){	
				name = result.getString(0);					
				if(!placesNames.contains(name))
					placesNames.add(name);
					
				result.moveToNext();
			}
			return true;
		}
		return false;
	}
	
	boolean getCitiesFromDB(String query){
        
		// The list and map are rebuilt from scratch on each call, so suggestions reflect only the
		// latest query.
		cityNames.clear();
		cityMap.clear();
		// The earlier cursor has been read in full, so it is closed instead of left managed.
		if(result != null){
			stopManagingCursor(result);
			result.close();
		}
		// The query is bound as a parameter and wrapped in % for a substring match, lower-cased on
		// both sides, so "kar" matches "Karachi". Column 0 is read as the id and column 1 as the
		// name.
		result = Navigator.db.rawQuery("SELECT * FROM CITIES WHERE lower(CityName) LIKE ? ORDER BY CityName",
				new String[]{"%"+query.toLowerCase(Locale.US)+"%"});
		
		startManagingCursor(result);
	
		int x = result.getCount();
		
		if (x > 0) {
			result.moveToFirst();	
			for(int i=0; i<x; ++i){	
				cityNames.add(result.getString(1));
				cityMap.put(result.getString(1), result.getLong(0));				
				result.moveToNext();
			}
			
			int position = 0;
			
			// move the major cities to the top of the list
			for(int i=1; i<cityNames.size();i++){
				if(cityNames.get(i).contains("Lahore")){
					position = getAvaiableIndex("Lahore");
					Collections.swap(cityNames, i, position);
				}else if(cityNames.get(i).contains("Islamabad") || cityNames.get(i).contains("Rawalpindi")){
					position = getAvaiableIndex("Islamabad");
					Collections.swap(cityNames, i, position);
					
				}else if(cityNames.get(i).contains("Karachi")){
					position = getAvaiableIndex("Karachi");
					Collections.swap(cityNames, i, position);			
				}else if(cityNames.get(i).contains("Faisalabad")){
					position = getAvaiableIndex("Faisalabad");
					Collections.swap(cityNames, i, position);
				}else if(cityNames.get(i).contains("Multan")){
					position = getAvaiableIndex("Multan");
					Collections.swap(cityNames, i, position);
				}								
			}													
				
			return true;
		}
		return false;
	}
	
	/**
	 * Same as getBanksFromDB, but reads names from the PETROLPUMPS table.
	 */
	boolean getPumpsFromDB(){
	          
		result = Navigator.db.rawQuery("SELECT DISTINCT Name FROM PETROLPUMPS ORDER BY Name", null);
		
		startManagingCursor(result);
	
		int x = result.getCount();
		String name = "";
		
		if (x > 0) {
			result.moveToFirst();	
			for(int i=0; i<x; ++i){	
				name = result.getString(0);					
				if(!placesNames.contains(name))
					placesNames.add(name);
					
				result.moveToNext();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Same as getBanksFromDB, but reads the RestName column from the RESTAURANTS table.
	 */
	boolean getRestaurantsFromDB(){
	          
		result = Navigator.db.rawQuery("SELECT DISTINCT RestName FROM RESTAURANTS ORDER BY RestName", null);
		
		startManagingCursor(result);
	
		int x = result.getCount();
		String name = "";
		
		if (x > 0) {
			result.moveToFirst();	
			for(int i=0; i<x; ++i){	
				name = result.getString(0);					
				if(!placesNames.contains(name))
					placesNames.add(name);
					
				result.moveToNext();
			}
			return true;
		}
		return false;
	}
}
