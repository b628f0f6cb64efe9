package pk.talvarex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.model.GraphUser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * The application object. It opens the database and the preferences at start-up and holds the
 * state the screens share, plus the helpers behind the side menu and the action bar.
 */
public class Navigator extends Application
{
	public enum TrackerName
	{
		APP_TRACKER
	}

	public static String apiCalled;
	public static AddressBook response;
	public static SharedPreferences appPrefs,userInfoPrefs,locationPrefs,featuresPrefs;
	public static SQLiteDatabase db;
	public static boolean dbNotFound=false;
	public static HttpPost httpPost;
	public static Dialog customProgressDialog,customDialog;
	public static Integer showCustomDialogType=0;
	public static AsyncTask<String,Integer,AddressBook> chaloResponse;
	public static AsyncTask<MultipartEntity,Integer,AddressBook> chaloResponse2;
	public static AsyncTask<LatLng,Void,Boolean> findRouteAsyncTask;
	public static AsyncTask<String,Integer,String> fetchImage;
	public static ArrayList<NearPlaces> myPlaces,serverFavourties;
	public static ArrayList<POI> nearByPois;
	public static ArrayList<Friends> chaloFriends;
	public static ArrayList<MovieDetailObject> todayMovies;
	public static List<NameValuePair> plcs;
	public static List<String> possibleEmail,READ_PERMISSIONS,WRITE_PERMISSIONS;
	public static GraphUser graphUser;
	public static Restaurant restaurant;
	public static Context myContext;
	public static int currentItemPosition=0,lastItemCount=0;
	public static boolean loading=false,SkipLogin=false,isSDPresent=false;
	public static String deviceID;
	public static int appVersionCode=0;
	public static String phoneNumber;
	public static LatLng home_LatLng;
	public static int selectedCatagory;
	public static String searchType,searchName,searchCity;
	public static String ServerPlaceIds="";
	public static String avgRatingReturned,userCommentReturned;
	public static int addedPlaceId;
	public static String addedPlaceUrl,addedPlaceAddress;

	// brand names in the order of their fixed drawable ids (MainCategoryAbstract's icon arrays)
	private static final String[][] brandNames={
			{"Allied Bank Limited","Habib Bank","MCB","Standard Chartered Bank","United Bank","Soneri Bank",
			"Burj Bank","Meezan Bank","Barclays Bank","National Bank of Pakistan","Bank of Punjab","JS Bank",
			"Askari Bank","Al Baraka Bank","Silk Bank","Bank Alfalah","Dubai Islamic Bank","Citi Bank",
			"Faysal Bank","HSBC"},
			{"Subway","McDonalds","Hardees","KFC","Yasir Broast","Yum","Fri Chiks","Cafe Zouk","Bundu Khan",
			"Ziafat","Xiwang","Pizza Hut"},
			{"Total","PSO","Shell","Caltex"}};
	private static final int[] brandFirstIcon={R.drawable.bank_allied,R.drawable.rest_subway,R.drawable.pump_total};

	@Override
	public void onCreate()
	{
		super.onCreate();
		myContext=this;
		appPrefs=getSharedPreferences("appPrefs",MODE_PRIVATE);
		userInfoPrefs=getSharedPreferences("userInfoPrefs",MODE_PRIVATE);
		locationPrefs=getSharedPreferences("locationPrefs",MODE_PRIVATE);
		featuresPrefs=getSharedPreferences("featuresPrefs",MODE_PRIVATE);
		try
		{
			db=new DatabaseHelper(this).getWritableDatabase();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		// AddressBook reads locationPrefs
		response=new AddressBook(this);
		apiCalled="";
		deviceID=Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		if(deviceID==null)
		{
			deviceID="0";
		}
		try
		{
			appVersionCode=getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		possibleEmail=new ArrayList<String>();
		for(Account account : AccountManager.get(this).getAccounts())
		{
			if(isEmailValid(account.name) && !possibleEmail.contains(account.name))
			{
				possibleEmail.add(account.name);
			}
		}
		READ_PERMISSIONS=Arrays.asList("email");
		WRITE_PERMISSIONS=Arrays.asList("publish_actions");
		isSDPresent=Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		myPlaces=new ArrayList<NearPlaces>();
		serverFavourties=new ArrayList<NearPlaces>();
		nearByPois=new ArrayList<POI>();
		chaloFriends=new ArrayList<Friends>();
		todayMovies=new ArrayList<MovieDetailObject>();
		plcs=new ArrayList<NameValuePair>();
		restaurant=new Restaurant();
	}

	// The screens only ask for the tracker; nothing is sent with it.
	public Tracker getTracker(TrackerName trackerId)
	{
		return new Tracker();
	}

	public static boolean isEmailValid(String email)
	{
		return email!=null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isNumeric(String text)
	{
		return text.matches("-?\\d+(\\.\\d+)?");
	}

	// A cancelable progress dialog with the message, kept in customProgressDialog
	public static void showCustomProgress(Activity activity,String message)
	{
		customProgressDialog=ProgressDialog.show(activity,"",message,true,true);
	}

	/**
	 * Type 1 is a message that OK only closes; type 2 asks to quit: OK finishes the activity,
	 * Cancel (or Back) stays. The last argument is 1 at every caller and changes nothing.
	 */
	public static void showCustomDialog(final Activity activity,String title,String message,final int type,int count)
	{
		showCustomDialogType=type;
		customDialog=new Dialog(activity,R.style.customDialogTheme);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog_message);
		if(!title.equals(""))
		{
			((TextView)customDialog.findViewById(R.id.customDialog_titleText)).setText(title);
		}
		((TextView)customDialog.findViewById(R.id.customDialog_msgText)).setText(message);
		Button okBtn=(Button)customDialog.findViewById(R.id.customDialog_okBtn);
		okBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				customDialog.dismiss();
				if(type==2)
				{
					activity.finish();
				}
			}
		});
		if(type==2)
		{
			Button cancelBtn=(Button)customDialog.findViewById(R.id.customDialog_cancel);
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					customDialog.dismiss();
				}
			});
		}
		customDialog.show();
	}

	// The menu helpers close the side menu first (Maps passes null: it has none)
	private static void closeMenu(SlidingMenu menu)
	{
		if(menu!=null && menu.isMenuShowing())
		{
			menu.toggle();
		}
	}

	private static void startMaps(Activity activity,String category)
	{
		Intent intent=new Intent(activity,Maps.class);
		intent.putExtra("category",category);
		activity.startActivity(intent);
	}

	public static void showLoginScreen(Activity activity,SlidingMenu menu)
	{
		closeMenu(menu);
		activity.startActivity(new Intent(activity,LoginActivityMain.class));
	}

	public static void openAbout(Activity activity,SlidingMenu menu)
	{
		closeMenu(menu);
		new AlertDialog.Builder(activity)
				.setTitle("About")
				.setMessage("A city guide for Pakistan: find places, houses, restaurants and movies near you, "
						+"and the route to them on the map.\nVersion "+appVersionCode)
				.setPositiveButton("OK",null)
				.show();
	}

	public static void openSetHome(Activity activity,SlidingMenu menu)
	{
		closeMenu(menu);
		startMaps(activity,"sethome");
	}

	public static void openGoHome(Activity activity,SlidingMenu menu)
	{
		closeMenu(menu);
		startMaps(activity,"gohome");
	}

	public static void ShareApp(Activity activity,SlidingMenu menu)
	{
		closeMenu(menu);
		Intent share=new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT,"Find places, houses and routes in your city: https://play.google.com/store/apps/details?id=pk.talvarex");
		activity.startActivity(Intent.createChooser(share,"Share via"));
	}

	public static void openFeedback(Activity activity,SlidingMenu menu)
	{
		closeMenu(menu);
		Intent intent=new Intent(activity,feedback_screen.class);
		intent.putExtra("feedbackType","application");
		activity.startActivity(intent);
	}

	public static void openRateUs(Activity activity,SlidingMenu menu)
	{
		closeMenu(menu);
		// The market scheme opens the store listing for this package.
		activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=pk.talvarex")));
	}

	// Maps calls this just before showing its own add-place marker, so it opens nothing there.
	public static void addPlace(Activity activity)
	{
		if(activity instanceof Maps)
		{
			return;
		}
		int loginType=userInfoPrefs.getInt("loginType",0);
		if(loginType==1 || loginType==2 || loginType==3)
		{
			startMaps(activity,"addplace");
		}
		else
		{
			Toast.makeText(activity.getApplicationContext(),"Please login to add places.",Toast.LENGTH_LONG).show();
		}
	}

	public static void showMap(Activity activity)
	{
		startMaps(activity,"showmap");
	}

	// CityId of the city named cityName, or "" when none
	public static String getCityId(String cityName)
	{
		Cursor result=db.rawQuery("SELECT CityId FROM CITIES WHERE CityName=?",new String[]{cityName});
		String cityId=result.moveToFirst()?result.getString(0):"";
		result.close();
		return cityId;
	}

	public static String getCitiesName(int cityId)
	{
		Cursor result=db.rawQuery("SELECT CityName FROM CITIES WHERE CityId=?",new String[]{String.valueOf(cityId)});
		String cityName=result.moveToFirst()?result.getString(0):"";
		result.close();
		return cityName;
	}

	/**
	 * A fix is better when there is none yet, when it is more than two minutes newer, when it is
	 * more accurate, or when it is newer and not less accurate (or less accurate by at most 200 m
	 * and from the same provider). A fix more than two minutes older never is.
	 */
	public static boolean isBetterLocation(Location location,Location currentBestLocation)
	{
		if(currentBestLocation==null)
		{
			return true;
		}
		long timeDelta=location.getTime()-currentBestLocation.getTime();
		if(timeDelta>120000)
		{
			return true;
		}
		if(timeDelta<-120000)
		{
			return false;
		}
		int accuracyDelta=(int)(location.getAccuracy()-currentBestLocation.getAccuracy());
		boolean sameProvider=location.getProvider()==null?currentBestLocation.getProvider()==null
				:location.getProvider().equals(currentBestLocation.getProvider());
		if(accuracyDelta<0)
		{
			return true;
		}
		if(timeDelta>0 && accuracyDelta==0)
		{
			return true;
		}
		return timeDelta>0 && accuracyDelta<=200 && sameProvider;
	}

	/**
	 * Asks the server (GetInfo) where the location is (its reply keeps the city as CurrentCity), sends it
	 * (what 222, obj the city) to the handlers registered with LocationService for 222. Runs on
	 * the AsyncTask queue, so it does not overlap the screens' requests.
	 */
	public static void getLocalityName(Context context,final Location location)
	{
		new AsyncTask<Void,Void,String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				String previous=apiCalled;
				try
				{
					MultipartEntity entity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,"~~~",Charset.forName("UTF-8"));
					entity.addPart("Lat",new StringBody(String.valueOf(location.getLatitude()),Charset.forName("UTF-8")));
					entity.addPart("Lng",new StringBody(String.valueOf(location.getLongitude()),Charset.forName("UTF-8")));
					apiCalled="GetInfo";
					if(JSONhandler.getJSONfromURL(entity).responseType.equalsIgnoreCase("GetInfo"))
					{
						return locationPrefs.getString("CurrentCity","");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// a screen may have set its own call meanwhile
					if("GetInfo".equals(apiCalled))
					{
						apiCalled=previous;
					}
				}
				return "";
			}

			@Override
			protected void onPostExecute(String city)
			{
				if(city.equals(""))
				{
					return;
				}
				for(Handler handler : LocationService.callBackClients.keySet())
				{
					if(handler!=null && LocationService.callBackClients.get(handler)==222)
					{
						handler.sendMessage(handler.obtainMessage(222,city));
					}
				}
			}
		}.execute();
	}

	public static void toggleGPS(final Activity activity,boolean enable,String message)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(activity).setMessage(message).setNegativeButton("Cancel",null);
		if(enable)
		{
			builder.setPositiveButton("Settings",new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog,int which)
				{
					activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			});
		}
		builder.show();
	}

	/**
	 * The slot a major city swaps into, as MainCategoryAbstract's and MainActivity's own versions
	 * work it out from which of Lahore, Islamabad, Karachi and Faisalabad are in cityNames.
	 */
	public static int getAvaiableIndex(ArrayList<String> cityNames,String city)
	{
		boolean lhr=cityNames.contains("Lahore"),isl=cityNames.contains("Islamabad");
		boolean khi=cityNames.contains("Karachi"),fsd=cityNames.contains("Faisalabad");
		if(city.contains("Islamabad"))
		{
			return lhr?1:0;
		}
		if(city.contains("Karachi"))
		{
			return (lhr?1:0)+(isl?1:0);
		}
		if(city.contains("Faisalabad"))
		{
			return (lhr?1:0)+(isl?1:0)+(khi?1:0);
		}
		if(city.contains("Multan"))
		{
			if(lhr && isl && khi && fsd)
			{
				return 4;
			}
			if((lhr && isl && fsd) || (lhr && khi && fsd) || (isl && khi && fsd) || (isl && khi && lhr))
			{
				return 3;
			}
			if((lhr && isl) || (lhr && khi) || (isl && khi) || (isl && fsd) || (lhr && fsd))
			{
				return 2;
			}
			return (lhr || isl || khi || fsd)?1:0;
		}
		// Lahore and any other name
		return 0;
	}

	public static boolean IsLocalFavourties(String placeId)
	{
		Cursor result=db.rawQuery("SELECT PlaceId FROM FAVOURITES WHERE PlaceId=?",new String[]{placeId});
		boolean isLocal=result.getCount()>0;
		result.close();
		return isLocal;
	}

	public static void removeFavourtiesFromLocalDb(String placeId)
	{
		db.delete("FAVOURITES","PlaceId=?",new String[]{placeId});
	}

	// myPlaces becomes the server's favourites plus the local ones the server did not list
	public static void getLocalFavourties(String serverPlaceIds)
	{
		List<String> serverIds=Arrays.asList(serverPlaceIds.split(","));
		myPlaces.clear();
		myPlaces.addAll(serverFavourties);
		Cursor result=db.rawQuery("SELECT PlaceId,Name,Address,LatLng,Phone,CategoryId,SubCategoryName,PlaceType FROM FAVOURITES",null);
		while(result.moveToNext())
		{
			if(!serverIds.contains(result.getString(0)))
			{
				NearPlaces place=new NearPlaces();
				place.setID(result.getString(0));
				place.setName(result.getString(1));
				place.setAddress(result.getString(2));
				place.setLatLng(result.getString(3));
				place.setPhone(result.getString(4));
				place.setCatId(result.getString(5));
				place.setSubCatName(result.getString(6));
				place.setPlaceType(result.getString(7));
				place.setIsFavorite(1);
				myPlaces.add(place);
			}
		}
		result.close();
	}

	// Saves the file in the app's files folder and returns its path
	public static String downloadImageFromUrl(Context context,Integer index,String url,String fileName) throws IOException
	{
		File file=new File(context.getFilesDir(),fileName);
		InputStream in=new URL(url).openStream();
		OutputStream out=new FileOutputStream(file);
		byte[] buff=new byte[1024];
		int length;
		while((length=in.read(buff))>0)
		{
			out.write(buff,0,length);
		}
		out.close();
		in.close();
		return file.getAbsolutePath();
	}

	public static String downloadImageFromUrl_logo(Context context,String url,String fileName) throws IOException
	{
		return downloadImageFromUrl(context,0,url,fileName);
	}

	// The fixed brand icon when the sub-category (the brand the server sends) is a known brand, else the given drawable
	public static int findGroupResource(String catId,String subCatName,String groupName,int drawable)
	{
		for(int i=0;i<brandNames.length;i++)
		{
			int position=Arrays.asList(brandNames[i]).indexOf(subCatName);
			if(position>=0)
			{
				return brandFirstIcon[i]+position;
			}
		}
		return drawable;
	}

	// Arrow for a step's plain-text instruction, "white" for the heading bar, else blue
	public static int retutnDirectionImage(String instruction,String colour)
	{
		String text=instruction.toLowerCase();
		boolean white=colour.equalsIgnoreCase("white");
		if(text.contains("u-turn") || text.contains("uturn"))
		{
			return white?R.drawable.direction_uturn_white:R.drawable.direction_uturn_blue;
		}
		if(text.contains("left"))
		{
			return white?R.drawable.direction_left_white:R.drawable.direction_left_blue;
		}
		if(text.contains("right"))
		{
			return white?R.drawable.direction_right_white:R.drawable.direction_right_blue;
		}
		return white?R.drawable.direction_straight_white:R.drawable.direction_straight_blue;
	}

	// "In 200 meters, Turn left onto ..." (the distance text is e.g. "200\nmeters" or "2.3\nKM")
	public static String retutnDirectionSpeech(String instruction,String distanceText)
	{
		String distance=distanceText.replace("\n"," ").replace("KM","kilometers").trim();
		if(distance.equals(""))
		{
			return instruction;
		}
		return "In "+distance+", "+instruction;
	}
}
