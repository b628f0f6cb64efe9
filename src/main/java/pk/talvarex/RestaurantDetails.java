/*
 * Shows one restaurant's detail screen: an info tab, paged menu and photo image tabs, and actions
 * to call, share, open the map, rate, comment and mark a favourite. Every server request follows
 * the same steps: a method builds a fresh multipart entity in outEntity, sets the static
 * Navigator.apiCalled to name the call, then creates and executes the inner AsyncTask. The task
 * saves that name when it is built, and its onPostExecute uses it to choose which views to update.
 * State is shared through Navigator's static fields (restaurant data, login prefs, the favourite
 * queue, the response) and through currentPlace, which is taken from Navigator's place list.
 * onCreate must run first to bind the views and the sliding menu, and it starts the details load;
 * a rating reply can open the comment dialog, whose submit button posts the rating again.
 */
package pk.talvarex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.ListIterator;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Only one of the three tab views is visible at a time; currentView holds it, and the show*Tab
 * methods hide it and show the requested one.
 */
public class RestaurantDetails extends AppCompatActivity {

    /**
     * The menu and photo adapters stay null until their tab is first opened, and are built only
     * once.
     */
    LazyPagerAdapter menu_adapter;
    ViewPager menu_Pager;
    LazyPagerAdapter photo_adapter;
    ViewPager photo_Pager;

    /**
     * Comment dialog, null until showCommentsDialog runs; postRating reads its text only while it
     * is showing.
     */
    private Dialog custom;
    private TextView restName, restAddrSmall, restAddrEntire, cuisines, timings, costPerHead, paymentMethods, facilities;
    private ImageButton leftArrowMenu, rightArrowMenu, leftArrowPhoto, rightArrowPhoto;
    private ScrollView tab_info;
    private RelativeLayout tab_menu, tab_photos;
    private TextView noPhotos, noMenus;
    private LinearLayout restaurantPageNoDataContainer;
    private TextView restaurantNoDataText;
    private Button showMenusBtn, showPhotosBtn;
    /**
     * Starts as tab_info in onCreate and is compared by identity in the show*Tab methods.
     */
    private View currentView;
    private String searchCategory;
    /**
     * Entry of Navigator.myPlaces for this screen; its rating, comment and favourite flag are
     * updated after successful replies.
     */
    NearPlaces currentPlace;
    private ImageButton restaurant_fav_icon;
    private LinearLayout favProgressContainer;
    private LinearLayout progressContainer;
    private RatingBar reviewRatingbar;
    private ProgressBar progressRating;
    /**
     * The multipart entity, UTF-8 with boundary "~~~", of the latest request this screen sends.
     * Each call puts a new one here and adds its parts to it before executing.
     */
    protected MultipartEntity outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
    private ImageView phone_icon;
    /**
     * Stays null until setupActionBar runs, and the home button and left-menu handlers use it.
     */
    SlidingMenu menu;


    //Calls the restaurant's first phone number after confirmation
    public void callRestaurant(View v){
        try{
            // Phones must hold at least one entry; an empty first number shows no dialog, and the
            // details reply greys out the phone icon in that case.
            if(!Navigator.restaurant.Phones[0].equalsIgnoreCase("")) {
                new AlertDialog.Builder(this)
                        .setMessage("Call " + Navigator.restaurant.Phones[0] + " ?")
                        .setPositiveButton("Call", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_CALL places the call directly instead of opening the
                                // dialer, so it needs the call permission; a SecurityException
                                // when the permission is missing is caught below and shows a
                                // toast.
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + Navigator.restaurant.Phones[0]));
                                try {
                                    startActivity(callIntent);
                                } catch (ActivityNotFoundException | SecurityException e) {
                                    Toast.makeText(RestaurantDetails.this, "Unable to complete action. Please try later.",  Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }catch(ActivityNotFoundException e){
            Toast.makeText(this, "Unable to complete action. Please try later.",  Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Passes on the category extra the screen was opened with; it is null if the launching intent
     * had none.
     */
    public void navigate(View v){
        Intent i = new Intent(this, Maps.class);
        i.putExtra("category", searchCategory);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onOptionsItemSelected finds these items by title text, so any change to a title must
        // also be made there.
        menu.add("Add Place").setIcon(R.drawable.addplace).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add("Show Map").setIcon(R.drawable.showmap).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id only arrives because setupActionBar enables the home button; every branch
        // still falls through to the superclass call.
        if (item.getItemId() == android.R.id.home)
            menu.toggle();
        else if(item.getTitle().equals("Add Place"))
            Navigator.addPlace(this);
        else if(item.getTitle().equals("Show Map"))
            Navigator.showMap(this);
        return super.onOptionsItemSelected(item);
    }

    //Handles Left Options Menu Clicks
    public void leftMenuClick(View v) {
        // Each option gives the sliding menu to its Navigator helper along with this activity;
        // unknown ids are ignored.
        switch (v.getId()) {
            case R.id.Login_LogoutMenuOption:
                Navigator.showLoginScreen(this, menu);
                break;

            case R.id.aboutMenuOption:
                Navigator.openAbout(this, menu);
                break;

            case R.id.feedbackMenuOption:
                Navigator.openFeedback(this, menu);
                break;

            case R.id.goHomeMenuOption:
                Navigator.openGoHome(this, menu);
                break;

            case R.id.rateusMenuOption:
                Navigator.openRateUs(this, menu);
                break;

            case R.id.setHomeAddressMenuOption:
                Navigator.openSetHome(this, menu);
                break;

            case R.id.shareMenuOption:
                Navigator.ShareApp(this, menu);
                break;

            default:
                break;
        }
    }

    public void rateRestaurant(View v) {

    }

    //Posts Rating to Web Service
    public void postRating(View v, String isRating){
        try {
            // Only loginType 1, 2 or 3 counts as logged in, and a missing key reads as 0 and is
            // refused. The setRating(0) reset is a programmatic change, so the rating listener
            // sees fromUser false and does not post again.
            if(Navigator.userInfoPrefs.getInt("loginType", 0) != 1 && Navigator.userInfoPrefs.getInt("loginType", 0) != 2 && Navigator.userInfoPrefs.getInt("loginType", 0) != 3){
                Toast.makeText(getApplicationContext(), "Please login to submit rating.",  Toast.LENGTH_SHORT).show();
                reviewRatingbar.setRating(0);
            }
            else {
                // Stores the raw bar value before sending; after a successful reply onPostExecute
                // replaces it with the rounded value.
                currentPlace.setUserRating(Float.toString(reviewRatingbar.getRating()));
                progressRating.setVisibility(View.VISIBLE);
                // Takes the fourth '/'-separated piece of the action string. It must be set before
                // the task is created, because ChaloWebService copies it when it is built.
                Navigator.apiCalled = getResources().getString(R.string.soap_action_AddPlaceRating).split("/")[3];

                // A fresh entity for each request keeps parts added by an earlier call out of this
                // one.
                outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
                //Retrieves comments if any have been added.
                if (custom != null && custom.isShowing()) {
                    // The comment part is added only when this call comes from the open comment
                    // dialog, which is closed once its text has been read.
                    EditText comment_message = (EditText) custom.findViewById(R.id.comment_message);
                    outEntity.addPart("Comment", new StringBody(comment_message.getText().toString(), Charset.forName("UTF-8")));
                    custom.dismiss();
                }

                // The rating bar listener sends "no" and the dialog's submit button sends "yes".
                outEntity.addPart("IsRating", new StringBody(isRating, Charset.forName("UTF-8")));
                outEntity.addPart("UserId", new StringBody(Navigator.userInfoPrefs.getString("ChaloUserId", ""), Charset.forName("UTF-8")));
                outEntity.addPart("PlaceId", new StringBody(Navigator.restaurant.Id, Charset.forName("UTF-8")));

                //Rounds off the rating before posting.
                Double score = roundToNearest(reviewRatingbar.getRating());
                // Rounded up to a half step before sending: a bar value of 3.2 goes out as "3.5"
                // and 4.0 as "4.0".
                outEntity.addPart("Score", new StringBody(String.valueOf(score), Charset.forName("UTF-8")));
                outEntity.addPart("IP", new StringBody("192.168.0.1", Charset.forName("UTF-8")));

                // The result is handled in ChaloWebService.onPostExecute; the returned task object
                // is stored in Navigator.
                Navigator.chaloResponse2 = new ChaloWebService().execute(outEntity);
            }
        }
        catch (Exception e) {
            // Any failure while building the request shows a toast and hides the rating spinner
            // that was shown above.
            Toast.makeText(this, "Unable to complete action. Please try later.", Toast.LENGTH_SHORT).show();
            progressRating.setVisibility(View.GONE);
        }
    }

    public void retryLoading(View v){
        // Repeats the details request that onCreate makes, for use after a failed load has shown
        // the no-data panel.
        Navigator.apiCalled = getResources().getString(R.string.soap_action_GetRestaurantDetails).split("/")[3];
        //Retrieves restaurant details from Web Service
        try
        {
            outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
            // Navigator.restaurant.Id must already be set for the place being shown.
            outEntity.addPart("Id", new StringBody(Navigator.restaurant.Id, Charset.forName("UTF-8")));
            Navigator.chaloResponse2 = new ChaloWebService().execute(outEntity);
        }
        catch (Exception e) {
            Toast.makeText(this, "Unable to complete action. Please try later.", Toast.LENGTH_SHORT).show();
        }
    }

    //Sets up Action Bar and Sliding Menu
    public void setupActionBar(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));

        // Used to enable customization of action bar
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // The logo serves as the menu icon, and enabling the home button below sends its taps to
        // onOptionsItemSelected as android.R.id.home.
        actionBar.setLogo(R.drawable.custom_menu_icon);

        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View ab_Custom = inflator.inflate(R.layout.actionbar_custom_view_home, null);
        actionBar.setCustomView(ab_Custom);
        actionBar.setHomeButtonEnabled(true);

        // configure the SlidingMenu
        menu = new SlidingMenu(this);
        // A left-side sliding menu that opens by dragging from the screen edge, with a shadow, an
        // offset and a partial fade taken from resources.
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(R.layout.menu);
    }

    //Share Options
    public void ShareActions(View v){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Shares only the restaurant's url as plain text, using a bare ACTION_SEND without a
        // chooser.
        sendIntent.putExtra(Intent.EXTRA_TEXT, Navigator.restaurant.url);
        sendIntent.setType("text/plain");            // Set the MIME type
        startActivity(sendIntent);                   // Start the Activity
    }

    //Shows The Info Tab of the Restaurant Details
    public void showInfoTab(View v){
        // View equality here is identity, so tapping the tab that is already shown does nothing.
        if(!currentView.equals(tab_info)){
            currentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
            tab_info.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
            currentView.setVisibility(View.GONE);
            tab_info.setVisibility(View.VISIBLE);
            currentView = tab_info;
        }
    }
    //Shows The Menu Tab of the Restaurant Details
    public void showMenusTab(View v){
        // The "no menus" label is checked again on every open, even after the adapter exists.
        if(Navigator.restaurant.menusUrl.size() > 0)
            noMenus.setVisibility(View.GONE);
        else
            noMenus.setVisibility(View.VISIBLE);
        // Built on the first open only, so the pager and its listener are not set up twice.
        if(menu_adapter == null){
            menu_adapter = new LazyPagerAdapter(this, Navigator.restaurant.menusUrl);
            menu_Pager.setAdapter(menu_adapter);
            menu_adapter.addPagePositionListener(new LazyPagerAdapter.pagePositionListener() {
                @Override
                public void pageSelected(int pos) {
                    // The last page hides the right arrow and the first hides the left. With a
                    // single menu page, position 0 equals size - 1, so the first branch runs and
                    // only the left arrow shows.
                    if (pos == Navigator.restaurant.menusUrl.size() - 1) {
                        rightArrowMenu.setVisibility(View.GONE);
                        leftArrowMenu.setVisibility(View.VISIBLE);
                    } else if (pos == 0) {
                        leftArrowMenu.setVisibility(View.GONE);
                        rightArrowMenu.setVisibility(View.VISIBLE);
                    } else {
                        leftArrowMenu.setVisibility(View.VISIBLE);
                        rightArrowMenu.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // If the info tab is showing, the views slide left toward menus; otherwise the photos tab
        // is showing and they slide right.
        if(!currentView.equals(tab_menu)){
            if(tab_info.isShown()){
                currentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
                tab_menu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));}
            else{
                currentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
                tab_menu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));}
            currentView.setVisibility(View.GONE);
            tab_menu.setVisibility(View.VISIBLE);
            currentView = tab_menu;
        }
    }

    //Shows Photos Tab of the Restaurant Details
    public void showPhotosTab(View v){
        // Same lazy setup as showMenusTab, using the photo list, pager and arrows.
        if(Navigator.restaurant.photosUrl.size() > 0)
            noPhotos.setVisibility(View.GONE);
        else
            noPhotos.setVisibility(View.VISIBLE);
        if(photo_adapter == null){
            photo_adapter = new LazyPagerAdapter(this, Navigator.restaurant.photosUrl);
            photo_Pager.setAdapter(photo_adapter);
            photo_adapter.addPagePositionListener(new LazyPagerAdapter.pagePositionListener() {
                @Override
                public void pageSelected(int pos) {
                    // With three photos, position 2 hides the right arrow, position 0 hides the
                    // left, and position 1 shows both.
                    if (pos == Navigator.restaurant.photosUrl.size() - 1) {
                        rightArrowPhoto.setVisibility(View.GONE);
                        leftArrowPhoto.setVisibility(View.VISIBLE);
                    } else if (pos == 0) {
                        leftArrowPhoto.setVisibility(View.GONE);
                        rightArrowPhoto.setVisibility(View.VISIBLE);
                    } else {
                        leftArrowPhoto.setVisibility(View.VISIBLE);
                        rightArrowPhoto.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Photos is the last tab, so the views always slide left. There is no check for the
        // current tab here: if photos is already shown, the same view gets both animations and
        // ends up visible.
        currentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
        tab_photos.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
        currentView.setVisibility(View.GONE);
        tab_photos.setVisibility(View.VISIBLE);
        currentView = tab_photos;
    }

    //Toggles Favorite on the Restaurant Screen

    public void toggleFavorite(View v) {
        // Same login rule as postRating: only loginType 1, 2 or 3 may change favourites.
        if(Navigator.userInfoPrefs.getInt("loginType", 0) != 1 && Navigator.userInfoPrefs.getInt("loginType", 0) != 2 && Navigator.userInfoPrefs.getInt("loginType", 0) != 3){
            Toast.makeText(getApplicationContext(), "Please login to add favorite places.",  Toast.LENGTH_LONG).show();
        }
        else {
            // Works only when the place is not a local favourite; otherwise the tap does nothing
            // and gives no feedback.
            Boolean isFavLocally = Navigator.IsLocalFavourties(currentPlace.getID());
            if(!isFavLocally){
                restaurant_fav_icon.setVisibility(View.GONE);
                favProgressContainer.setVisibility(View.VISIBLE);

                // Pairs are keyed by place id. The value asks for the opposite of the current
                // state: "0" if it is a favourite now, "1" if not.
                BasicNameValuePair fav = new BasicNameValuePair(currentPlace.getID(), "1");
                BasicNameValuePair unfav = new BasicNameValuePair(currentPlace.getID(), "0");
                if (currentPlace.isFavorite())
                    ((ArrayList<NameValuePair>) Navigator.plcs).add(unfav);
                else ((ArrayList<NameValuePair>) Navigator.plcs).add(fav);
                // Always true right after the add; the queue is shared through Navigator and could
                // already hold earlier pairs.
                if (Navigator.plcs.size() > 0) {
                    try {

                        Navigator.apiCalled = getResources().getString(R.string.soap_action_MyFavorite).split("/")[3];
                        JSONObject json = new JSONObject();
                        // Builds one JSON object from the queue; if the same place id appears
                        // twice, put keeps the last value.
                        ListIterator<NameValuePair> i = Navigator.plcs.listIterator();
                        while (i.hasNext()) {
                            NameValuePair nvp = i.next();
                            json.put(nvp.getName(), nvp.getValue());
                        }
                        String myPlaceType = currentPlace.getPlaceType();
                        outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
                        outEntity.addPart("PlaceType", new StringBody(myPlaceType));
                        outEntity.addPart("Places", new StringBody(json.toString()));
                        // Sends the page after the last loaded one: a pageNumber of 0 goes out as
                        // "1".
                        outEntity.addPart("Page", new StringBody(Integer.toString(Navigator.response.pageNumber + 1), Charset.forName("UTF-8")));
                        // The queue is cleared before sending, so the next toggle starts empty
                        // whether or not this request succeeds.
                        Navigator.plcs.clear();
                        Navigator.chaloResponse2 = new ChaloWebService().execute(outEntity);

                    } catch (Exception e) {
                        // On a build failure the queue is cleared and the heart icon returns in
                        // place of its spinner, which is otherwise done in onPostExecute.
                        Toast.makeText(getApplicationContext(), "Favorites could not be updated.", Toast.LENGTH_SHORT).show();
                        Navigator.plcs.clear();
                        restaurant_fav_icon.setVisibility(View.VISIBLE);
                        favProgressContainer.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchCategory = getIntent().getStringExtra("category");
        // Locked to portrait, so the activity is not recreated on rotation and no request is sent
        // twice.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.restaurant_details);

        menu_Pager = (ViewPager) findViewById(R.id.view_pager_menus);
        photo_Pager = (ViewPager) findViewById(R.id.view_pager_photos);


        tab_info = (ScrollView) findViewById(R.id.tab_info);
        tab_menu = (RelativeLayout) findViewById(R.id.tab_menu);
        tab_photos = (RelativeLayout) findViewById(R.id.tab_photos);
        // The info tab is visible first; the show*Tab methods depend on currentView never being
        // null.
        currentView = tab_info;

        // Runs after setContentView so the sliding menu attaches to a window that already has
        // content.
        setupActionBar();


        // Navigator.currentItemPosition must point inside myPlaces, or this throws before any view
        // is set up.
        currentPlace = Navigator.myPlaces.get(Navigator.currentItemPosition);
        noPhotos = (TextView) findViewById(R.id.restaurant_photos_no_photos);
        noMenus = (TextView) findViewById(R.id.restaurant_menu_no_menus);

        restName = (TextView)findViewById(R.id.rest_name);
        restAddrSmall = (TextView)findViewById(R.id.rest_addr_small);
        restAddrEntire = (TextView)findViewById(R.id.rest_addr_entire);
        cuisines = (TextView)findViewById(R.id.cuisines);
        timings = (TextView)findViewById(R.id.timings);
        costPerHead = (TextView)findViewById(R.id.cost_per_head);
        paymentMethods = (TextView)findViewById(R.id.payments);
        facilities = (TextView)findViewById(R.id.facilities);
        restaurantPageNoDataContainer = (LinearLayout) findViewById(R.id.restaurant_page_no_data_container);
        restaurantNoDataText = (TextView) findViewById(R.id.restaurant_no_data_text);
        showMenusBtn = (Button) findViewById(R.id.showMenusBtn);
        showPhotosBtn = (Button) findViewById(R.id.showPhotosBtn);

        //Pager arrows
        leftArrowMenu = (ImageButton) findViewById(R.id.left_arrow_menu);
        // Each arrow moves its pager one page with smooth scrolling; ViewPager keeps the index
        // within its page range.
        leftArrowMenu.setOnClickListener(new ImageButton.OnClickListener(){
            public void onClick(View v) {
                menu_Pager.setCurrentItem(menu_Pager.getCurrentItem() - 1, true);
            }
        });
        rightArrowMenu = (ImageButton) findViewById(R.id.right_arrow_menu);
        rightArrowMenu.setOnClickListener(new ImageButton.OnClickListener(){
            public void onClick(View v) {
                menu_Pager.setCurrentItem(menu_Pager.getCurrentItem() + 1, true);
            }
        });
        leftArrowPhoto = (ImageButton) findViewById(R.id.left_arrow_photo);
        leftArrowPhoto.setOnClickListener(new ImageButton.OnClickListener(){
            public void onClick(View v) {
                photo_Pager.setCurrentItem(photo_Pager.getCurrentItem() - 1, true);
            }
        });
        rightArrowPhoto = (ImageButton) findViewById(R.id.right_arrow_photo);
        rightArrowPhoto.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                photo_Pager.setCurrentItem(photo_Pager.getCurrentItem() + 1, true);
            }
        });

        //Fav active/inactive
        restaurant_fav_icon = (ImageButton) findViewById(R.id.restaurant_fav_icon);
        // A favourite gets the purple background; otherwise the layout's default stays until a
        // favourite reply changes it.
        if (currentPlace.isFavorite())
            restaurant_fav_icon.setBackgroundResource(R.color.chalo_purple);

        favProgressContainer = (LinearLayout) findViewById(R.id.fav_progress_bar);
        progressRating = (ProgressBar) findViewById(R.id.progressBarRating);

        progressContainer = (LinearLayout) findViewById(R.id.progress_container);
        // Shown until the details reply arrives; onPostExecute hides it on success and on failure.
        progressContainer.setVisibility(View.VISIBLE);

        phone_icon = (ImageView) findViewById(R.id.PhoneIcon);
        //Rating
        reviewRatingbar = (RatingBar) findViewById(R.id.ReviewRatingbar);
        // getUserRating must return text that Float.valueOf can parse, or onCreate throws here.
        // The listener is added afterwards, and this programmatic set would not post in any case.
        reviewRatingbar.setRating(Float.valueOf(currentPlace.getUserRating()));
        reviewRatingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if(fromUser) {
                    // Only a drag or tap by the user sends a rating; setRating calls made in code
                    // are ignored.
                    postRating(ratingBar, "no");
                }
            }
        });

        //Retrieves restaurant details from Web Service
        Navigator.apiCalled = getResources().getString(R.string.soap_action_GetRestaurantDetails).split("/")[3];
        try
        {
            // Starts the details load; its reply fills the info tab or shows the no-data panel
            // with the server message.
            outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
            outEntity.addPart("Id", new StringBody(Navigator.restaurant.Id, Charset.forName("UTF-8")));
            Navigator.chaloResponse2 = new ChaloWebService().execute(outEntity);
        }
        catch (Exception e) {
            Toast.makeText(this, "Unable to complete action. Please try later.",  Toast.LENGTH_SHORT).show();
        }
    }
    // Rounds the rating up to the nearest half
    Double roundToNearest(float rating){
        // Doubles, rounds up, then halves: 3.2 gives 6.4, then 7.0, then 3.5; 4.5 gives 9.0 and
        // stays 4.5.
        double mid = rating*2d;
        // Writes the doubled value to standard output each time it is called.
        System.out.println("mid "+mid);
        return Math.ceil(mid)/2f;
    }
    void showCommentsDialog(){
        // Builds a new dialog on each call and replaces the one held in custom, which postRating
        // checks.
        custom = new Dialog(RestaurantDetails.this);
        custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custom.setContentView(R.layout.comment_box);

        RelativeLayout submit_btn = (RelativeLayout) custom.findViewById(R.id.comment_submitBtn);
        RelativeLayout cancel_btn = (RelativeLayout) custom.findViewById(R.id.comment_cancelBtn);
        EditText comment_message = (EditText) custom.findViewById(R.id.comment_message);
        // Filled with the comment saved from the last rating reply, so the user edits it rather
        // than starting blank.
        comment_message.setText(currentPlace.getUserComment());
        View.OnClickListener custom_button_listener = new View.OnClickListener() {
            public void onClick(View v) {
                // Submit posts the rating again with "yes"; postRating reads this dialog's text
                // while it is still showing and then closes it.
                postRating(reviewRatingbar, "yes");
            }
        };
        submit_btn.setOnClickListener(custom_button_listener);

        View.OnClickListener custom_cancel_button_listener = new View.OnClickListener() {
            public void onClick(View v) {
                custom.dismiss();
            }
        };
        cancel_btn.setOnClickListener(custom_cancel_button_listener);
        custom.show();
    }

    /**
     * Runs one request off the main thread; the result comes back on the main thread in
     * onPostExecute, which may change any view of this screen.
     */
    protected class ChaloWebService extends AsyncTask<MultipartEntity, Integer, AddressBook>
    {
        /**
         * Fallback result, marked as an error with the "server unreachable" text, that is returned
         * if the request throws.
         */
        public AddressBook tempResponse;
        // The call this task sends. Navigator.apiCalled may name a later request by the time this
        // one answers.
        String apiCalled = Navigator.apiCalled;

        /**
         * Every exception is swallowed and becomes the fallback response, so the UI always sees an
         * error object, unless the request returns null.
         */
        protected AddressBook doInBackground(MultipartEntity... params) throws NullPointerException
        {
            try {
                tempResponse = new AddressBook(RestaurantDetails.this);
                tempResponse.error = true;
                tempResponse.setFaultString(getResources().getString(R.string.server_unreachable));
                return JSONhandler.getJSONfromURL(params);
            }
            catch(ParseException pe) {}
            catch(Exception e) {}
            return tempResponse;
        }

        @Override
        protected void onPostExecute(AddressBook result) {
            // A null result skips all UI updates, so any spinner shown for the request stays
            // visible.
            if(result != null){
                if(!result.error){
                    progressContainer.setVisibility(View.GONE);
                    // Branches on the name saved when the task was built, not on the current
                    // Navigator.apiCalled, so a reply is handled as the request that was actually
                    // sent.
                    if(apiCalled.contains("AddPlaceRating")) {

                        //Sets Average Rating for Restaurants
                        currentPlace.setAverageRating(Navigator.avgRatingReturned);
                        // Stores the rounded value that was sent (e.g. 3.5 for 3.2), together with
                        // the average and comment that Navigator holds from the reply.
                        currentPlace.setUserRating(String.valueOf(roundToNearest(reviewRatingbar.getRating())));
                        currentPlace.setUserComment(Navigator.userCommentReturned);
                        currentPlace.getAvgRating();

                        progressRating.setVisibility(View.GONE);
                        // A success string of "no" opens the comment dialog, whose submit sends
                        // the rating again with a comment.
                        if(Navigator.response.successString.equals("no"))
                            showCommentsDialog();
                    }

                    else if(apiCalled.contains("GetRestaurantDetails")) {
                        // A successful details reply hides the no-data panel and copies the text
                        // fields from Navigator.restaurant into the info tab.
                        restaurantPageNoDataContainer.setVisibility(View.GONE);
                        restName.setText(Navigator.restaurant.Name);
                        restAddrSmall.setText(Navigator.restaurant.addressSmall);
                        restAddrEntire.setText(Navigator.restaurant.addressEntire);
                        cuisines.setText(Navigator.restaurant.Couisine);
                        timings.setText(Navigator.restaurant.Timings);
                        costPerHead.setText(Navigator.restaurant.costPerHead);
                        paymentMethods.setText(Navigator.restaurant.PaymentMethods);
                        facilities.setText(Navigator.restaurant.facitlities);

                        // With no first phone number the icon is greyed, and empty photo or menu
                        // lists disable their tab buttons.
                        if(Navigator.restaurant.Phones[0].equalsIgnoreCase(""))
                            phone_icon.setImageResource(R.drawable.phone_icon_g);
                        if(Navigator.restaurant.photosUrl.size() <= 0)
                            showPhotosBtn.setEnabled(false);
                        if(Navigator.restaurant.menusUrl.size() <= 0)
                            showMenusBtn.setEnabled(false);
                    }
                    else if(result.responseType.equalsIgnoreCase("MyFavorite")) {
                        // This branch checks the reply's responseType rather than the saved name.
                        // It flips the local favourite flag and icon colour, then brings back the
                        // icon in place of its spinner.
                        if (currentPlace.isFavorite()) {
                            restaurant_fav_icon.setBackgroundResource(R.color.lightblue_tran);
                            currentPlace.setIsFavorite(0);
                        }
                        else {
                            restaurant_fav_icon.setBackgroundResource(R.color.chalo_purple);
                            currentPlace.setIsFavorite(1);
                        }
                        restaurant_fav_icon.setVisibility(View.VISIBLE);
                        favProgressContainer.setVisibility(View.GONE);
                    }
                }
                else{
                    // Every failure hides the rating and favourite spinners and brings back the
                    // heart icon, whichever request failed.
                    progressRating.setVisibility(View.GONE);
                    favProgressContainer.setVisibility(View.GONE);
                    restaurant_fav_icon.setVisibility(View.VISIBLE);
                    // The error flag is cleared on the response object after its failure has been
                    // read here.
                    result.error = false;
                    // A failed details load replaces the page with the no-data panel and the
                    // server message. Any other failed call only shows a toast after its spinners
                    // are hidden and the favourite icon is back.
                    if(!apiCalled.contains("GetRestaurantDetails"))
                            Toast.makeText(getApplicationContext(), result.faultString,  Toast.LENGTH_SHORT).show();
                    else{
                        progressContainer.setVisibility(View.GONE);
                        restaurantPageNoDataContainer.setVisibility(View.VISIBLE);
                        restaurantNoDataText.setText(result.faultString);
                    }
                }
            }
            super.onPostExecute(result);
        }
        @Override
        protected void onPreExecute() {
            // Reads Navigator.apiCalled instead of the saved name; they match because each caller
            // sets it just before creating and executing the task.
            restaurantPageNoDataContainer.setVisibility(View.GONE);
            if(Navigator.apiCalled.contains("GetRestaurantDetails"))
                progressContainer.setVisibility(View.VISIBLE);

        }
    }
}
