/*
 * Shows a list of places fetched from the server, either a nearby search or the user's favourites,
 * beside a map with numbered markers for the same places. onCreate resets the shared myPlaces
 * list, sets apiCalled and starts ChaloWebService. That task's onPostExecute calls
 * findandShowPOIs, which builds the adapter and listeners on page 1 or refreshes them on later
 * pages, then redraws markers through drawNearByPois. Scrolling to the last row requests the next
 * page. A long press opens an options dialog whose remove action runs toggleFavorite, and
 * ChaloWebService_Multipart applies the server's answer to the row at currentItemPosition.
 */
package pk.talvarex;

import static pk.talvarex.Navigator.*;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.ListIterator;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowListOfPOIs extends AppCompatActivity {
	/**
	 * Passes its string arguments unchanged to JSONhandler.getJSONfromURL off the UI thread.
	 * onPostExecute then judges the outcome by response.error and by how many places myPlaces now
	 * holds.
	 */
	protected class ChaloWebService extends
			AsyncTask<String, Integer, AddressBook> {
		public String		listTitle;
		public AddressBook	tempResponse;

		@Override
		protected AddressBook doInBackground(String... params)
				throws NullPointerException {
			// The title is the second argument when it is non-empty, otherwise the first. For
			// example ("restaurants", "") gives "restaurants" and ("restaurants", "cafe") gives
			// "cafe". With a single argument, params[1] throws and the catch falls back to
			// params[0].
			try {
				listTitle = params[1].equalsIgnoreCase("") ? params[0]
						: params[1];
			} catch (ArrayIndexOutOfBoundsException e) {
				listTitle = params[0];
			}
			// A fallback result already marked as failed, returned whenever the fetch throws. A
			// JSONException keeps the generic fault text.
			tempResponse = new AddressBook(ShowListOfPOIs.this);
			tempResponse.error = true;
			tempResponse.setFaultString("invalid response from server");
			try {
				return JSONhandler.getJSONfromURL(params);
			} catch (IOException e) {
				customProgressDialog.dismiss();
				// Keeps only the text after the first colon of the exception string.
				// "java.net.UnknownHostException: host" becomes " host", leading space included. A
				// string with no colon gets the fixed connect message.
				tempResponse
						.setFaultString(e.toString().contains(":") ? e
								.toString().split(":", 2)[1]
								: "Failed to Connect to Server");
			} catch (JSONException e) {
				customProgressDialog.dismiss();
			}
			return tempResponse;
		}

		/**
		 * Runs when chaloResponse is cancelled, for instance from the progress dialog's cancel
		 * listener. Cancelling the first load leaves the activity because there is nothing to
		 * show. Cancelling a later page keeps the rows already listed.
		 */
		@Override
		protected void onCancelled() {
			httpPost.abort();
			if (myPlaces.size() == 0) {
				ShowListOfPOIs.this.finish();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(AddressBook response) {
			// A null result only reaches super. A successful result of any other response type
			// does nothing except close the dialog below.
			if (response != null) {
				if (!response.error) {
					if (response.responseType
							.equalsIgnoreCase("searchNearest")
							|| response.responseType
									.equalsIgnoreCase("FetchFavorites")) {
						// An empty myPlaces after a successful search means the server found
						// nothing, so the user is told and the screen closes instead of showing an
						// empty list.
						if (myPlaces.size() > 0) {
							findandShowPOIs();
						} else {
							// Loops until the dialog reports it is no longer showing, rather than
							// dismissing once.
							while (customProgressDialog.isShowing()) {
								customProgressDialog.dismiss();
							}
							Toast.makeText(getApplicationContext(),
									"Sorry! No results found.", Toast.LENGTH_LONG).show();
							ShowListOfPOIs.this.finish();
						}
					}
				} else {
					while (customProgressDialog.isShowing()) {
						customProgressDialog.dismiss();
					}
					Toast.makeText(getApplicationContext(),
							R.string.server_unreachable, Toast.LENGTH_SHORT).show();
					// Clears the error flag on the returned object once the failure has been
					// reported.
					response.error = false;
					if (myPlaces.size() == 0) {
						ShowListOfPOIs.this.finish();
					}
					// Clears loading and hides the footer so that a later scroll to the end can
					// request the failed page again.
					if (loading) {
						loading = false;
						loadingData.setVisibility(View.GONE);
					}
				}
				while (customProgressDialog.isShowing()) {
					customProgressDialog.dismiss();
				}

			}
			super.onPostExecute(response);
		}

		@Override
		protected void onPreExecute() {
			// The full-screen progress dialog appears only while response.pageNumber is 0, which
			// is the first request. Later pages show only the loadingData footer at the bottom of
			// the list.
			progress = new ProgressDialog(ShowListOfPOIs.this);
			if (response.pageNumber == 0)
				showCustomProgress(ShowListOfPOIs.this, "");

			// Cancelling the shared dialog cancels chaloResponse, which leads to onCancelled
			// above.
			customProgressDialog
					.setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							chaloResponse.cancel(true);
						}
					});
			super.onPreExecute();
		}
	}

	/**
	 * Sends a favourite update built as a multipart entity. It reports every failure as the
	 * server_unreachable message, because any exception in doInBackground returns the prepared
	 * error result.
	 */
	protected class ChaloWebService_Multipart extends
			AsyncTask<MultipartEntity, Integer, AddressBook> {
		public AddressBook	response;
		public AddressBook	tempResponse;

		@Override
		protected AddressBook doInBackground(MultipartEntity... params)
				throws NullPointerException {
			try {
				tempResponse = new AddressBook(ShowListOfPOIs.this);
				tempResponse.error = true;
				tempResponse
						.setFaultString(getResources().getString(
								R.string.server_unreachable));
				return JSONhandler.getJSONfromURL(params);
			} catch (ParseException e) {
				return tempResponse;
			} catch (Exception e) {
				return tempResponse;
			}
		}

		@Override
		protected void onCancelled() {
			httpPost.abort();
			if (myPlaces.size() == 0) {
				ShowListOfPOIs.this.finish();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(AddressBook response) {
			// The dialog is closed first, so every path below runs without it.
			while (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			if (response != null) {
				if (!response.error) {
					// apiCalled is a shared static value, so this redraw follows whichever call
					// last set it, not this task's response type.
					if (apiCalled.contains("GetPOIs")) {
						drawNearByPois();
					}
					// Reads currentItemPosition, which was set by the long press that led to
					// toggleFavorite. That position must still point at the same row when the
					// reply arrives. A place that was a favourite is unflagged and dropped from
					// the list, and the screen closes if no rows remain. Otherwise the place is
					// flagged as favourite and stays in the list.
					if (response.responseType.equalsIgnoreCase("MyFavorite")) {
						if (myPlaces.get(currentItemPosition).isFavorite()) {
							myPlaces.get(currentItemPosition).setIsFavorite(0);
							myPlaces.remove(currentItemPosition);
							if (myPlaces.size() == 0) {
								ShowListOfPOIs.this.finish();
							} else {
								adapt.notifyDataSetChanged();
								drawNearByPois();
							}
						} else
							myPlaces.get(currentItemPosition).setIsFavorite(1);
					}
				} else {
					if (response.responseType.equalsIgnoreCase("MyFavorite"))
						Toast.makeText(
								pk.talvarex.Navigator.myContext,
								"Favorites could not be updated.",
								Toast.LENGTH_SHORT).show();
					response.error = false;
				}
			}
			super.onPostExecute(response);
		}

		@Override
		protected void onPreExecute() {
			// Only a MyFavorite call shows the progress dialog. The cancel listener is attached
			// either way and cancels chaloResponse2.
			if (apiCalled.contains("MyFavorite")) {
				showCustomProgress(ShowListOfPOIs.this, "");
			}
			customProgressDialog
					.setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							chaloResponse2.cancel(true);
						}
					});
			super.onPreExecute();
		}
	}

	/**
	 * Downloads params[0] into a file named params[1] plus ".jpg" through
	 * Navigator.downloadImageFromUrl_logo. An error prints its stack trace and yields "".
	 * onPostExecute opens Maps for the current category whatever the download returned.
	 */
	protected class fetchImage extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				return Navigator.downloadImageFromUrl_logo(
						getApplicationContext(), params[0], params[1] + ".jpg");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			Intent intent = new Intent(ShowListOfPOIs.this, Maps.class);
			intent.putExtra("category", category);
			startActivity(intent);
		}
	}

	/**
	 * Turns myPlaces into list rows, one per place, in list order. getItemId returns 0 for every
	 * position.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Integer[]	mThumbIds	= {
												R.drawable.ic_launcher,
									};

		private LayoutInflater	mInflater;

		public ImageAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		// The rows the list was last told of: a next page is added to myPlaces in the background
		// and shown when onPostExecute notifies.
		private int count = myPlaces.size();

		public int getCount() {
			return count;
		}

		/**
		 * In this class, each removal from myPlaces is followed by this call or by finishing the
		 * activity. That keeps count from exceeding the list that getItem and getView index into.
		 */
		@Override
		public void notifyDataSetChanged() {
			count = myPlaces.size();
			super.notifyDataSetChanged();
		}

		public Object getItem(int position) {
			return myPlaces.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a row only when no recycled view is offered. The ViewHolder kept in the view's
		 * tag saves repeating the findViewById lookups on reuse.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.showlistofpois_list_item, null);
				holder = new ViewHolder();

				holder.POIImage = (ImageView) convertView
						.findViewById(R.id.POIItem_Image);
				holder.POICount = (TextView) convertView
						.findViewById(R.id.POIItem_TextViewCount);
				holder.POIName = (TextView) convertView
						.findViewById(R.id.POIItem_POIName);
				holder.POIAddress = (TextView) convertView
						.findViewById(R.id.POIItem_POIAddress);
				holder.POIDistance = (TextView) convertView
						.findViewById(R.id.POIItem_Distance);
				holder.RL = (RelativeLayout) convertView
						.findViewById(R.id.POIItem_PhoneContainer);
				holder.POIPhone = (ImageView) convertView
						.findViewById(R.id.POIItem_Phone);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final NearPlaces currentPlace = myPlaces.get(position);
			holder.POIName.setText(currentPlace.getName());
			holder.POIAddress.setText(currentPlace.getAddress());
			holder.POIDistance.setText(currentPlace.getDistance());

			// If logo is provided on server, then downloaded icon will be used.
			// Otherwise category icon will be used.
			if (!currentPlace.getLogoUrl().equals("")) {
				// The group icon is set first, so the row shows it instead of a recycled row's old
				// picture until the imageLoader replaces it with the logo.
				holder.POIImage
						.setImageResource(Navigator.findGroupResource(
								currentPlace.getCattId(),
								currentPlace.getSubCatName(),
								currentPlace.getGroupName(),
								R.drawable.main_icon_9));
				imageLoader.DisplayImage(currentPlace.getLogoUrl(),
						holder.POIImage);
			} else
				holder.POIImage.setImageResource(Navigator.findGroupResource(
						currentPlace.getCattId(),
						currentPlace.getSubCatName(),
						currentPlace.getGroupName(),
						R.drawable.main_icon_9));

			// Numbers rows from 1, so position 0 shows "1". This matches the marker_1 drawable
			// that drawNearByPois gives to the same place on the map.
			holder.POICount.setText(String.valueOf(position + 1));
			// With no phone number the button is greyed and its container disabled. With a number,
			// a touch listener dials it.
			if (currentPlace.getPhone().equals("")) {
				holder.POIPhone.setBackgroundResource(R.drawable.phone_icon_g);
				holder.RL.setEnabled(false);
			} else {
				holder.RL.setEnabled(true);
				holder.POIPhone.setBackgroundResource(R.drawable.phone_icon);
				// Returning true claims the gesture from ACTION_DOWN onward, so the later UP and
				// CANCEL events reach this listener. The press highlight set on DOWN is undone on
				// either of them.
				holder.RL.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// Highlight the phone button while it is pressed
							holder.POIPhone.setImageDrawable(getResources()
									.getDrawable(R.drawable.phone_icon_w));
							holder.RL.setBackgroundColor(getResources()
									.getColor(R.color.lightblue));

						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							holder.POIPhone.setImageDrawable(getResources()
									.getDrawable(R.drawable.phone_icon));
							holder.RL.setBackgroundColor(getResources()
									.getColor(R.color.gray));
							// Dials only the first of a comma-separated list. "111,222" becomes
							// "tel:111".
							Intent ddial = new Intent(Intent.ACTION_CALL);
							ddial.setData(Uri.parse("tel:"
									+ currentPlace.getPhone().split(",")[0]));
							startActivity(ddial);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							holder.POIPhone.setImageDrawable(getResources()
									.getDrawable(R.drawable.phone_icon));
							holder.RL.setBackgroundColor(getResources()
									.getColor(R.color.gray));
						}
						return true;
					}
				});

			}

			return convertView;
		}

		/**
		 * Holds the child views of one inflated row so that recycled rows can be refilled
		 * directly.
		 */
		class ViewHolder {
			TextView	POIAddress;
			TextView	POICount;
			TextView	POIDistance;
			ImageView	POIImage;
			ImageView	POIPhone;

			RelativeLayout RL;
			TextView	POIName;

		}

	}
	/**
	 * A footer at the bottom of the list, shown while the next page loads and hidden when it
	 * arrives or fails.
	 */
	public static LinearLayout			loadingData;
	public static Dialog	poiDialogOptions;
	static final CharSequence[]	poiDialogOptionitems	= {
														"Show Details",
														"Get Directions",
														};

	/**
	 * The entity of the latest favourite update; toggleFavorite puts a new one here and adds its
	 * parts to it before each send.
	 */
	public static MultipartEntity	outEntity				= new MultipartEntity(
																	HttpMultipartMode.BROWSER_COMPATIBLE,
																	"~~~",
																	Charset.forName("UTF-8"));

	/**
	 * The list panel that openCloseMap hides when the map is opened and shows again when it is
	 * closed.
	 */
	LinearLayout ListOfPOIs_Container;
	private ImageAdapter			adapt;
	/**
	 * Rebuilt by drawNearByPois around every marker, and read by openCloseMap to fit the camera to
	 * the places.
	 */
	LatLngBounds.Builder			bounds;

	String							category;
	LatLng							currentLocation;
	Dialog							longClickDialog;
	/**
	 * Stays null when the map fragment provides no map. drawNearByPois then draws nothing, and
	 * onCreate skips the map listeners.
	 */
	private GoogleMap				map;

	SlidingMenu						menu;

	private ProgressDialog progress;
	private ListView				searchList;
	String							subCategory;
	ImageLoader imageLoader = new ImageLoader(ShowListOfPOIs.this);
	String							searchCity		= "";
	String							isInCurrentCity	= "";

	String							city_id			= "";
	Boolean	isMapOpened	= false;
	EditText MarkerNumber = null;

	Bitmap markerNumberBmp = null;

	/**
	 * Maps each drawn marker to its index in myPlaces, so that a tap on an info window can select
	 * the matching place. Entries are added on every redraw.
	 */
	HashMap<Marker, Integer>	MarkerDetails	= new HashMap<Marker, Integer>();

	Marker lastOpened = null;

	/**
	 * Draws bottom stretched to 32×32 and then top at its own size, offset 4 pixels right and 2
	 * down, onto a new 32×32 bitmap. Any part of top past the edge is clipped.
	 */
	public Bitmap combineImages(Bitmap bottom, Bitmap top) {
		Bitmap result = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		int widthBack = 32;
		int heightBack = 32;

		Bitmap scaledBottom = Bitmap.createScaledBitmap(bottom, widthBack,
				heightBack, true);

		canvas.drawBitmap(scaledBottom, 0f, 0f, null);
		getBaseContext().getResources().getDisplayMetrics();
		canvas.drawBitmap(top, 4f, 2f, null);
		return result;
	}

	public void drawNearByPois() {
		Integer i = 0;
		// Without a map (onCreate found none) there is nothing to draw.
		if (map == null)
			return;
		// Removes the previous markers, since this method redraws every place, including earlier
		// pages, each time it runs.
		map.clear();
		bounds = new LatLngBounds.Builder();
		for (i = 0; i < myPlaces.size(); i++) {
			NearPlaces currentPlace = myPlaces.get(i);

			// Expects the place's LatLng text as "lat,lng". "31.5,74.3" becomes LatLng(31.5,
			// 74.3), and that position is used both for the marker and for the bounds.
			String[] latlong = currentPlace.getLatLng().toString().split(",");

			MarkerOptions mapMarkerOptions = new MarkerOptions()
					.position(
							new LatLng(Double.valueOf(latlong[0]), Double
									.valueOf(latlong[1])))
					.title(currentPlace.getName())
					.snippet(currentPlace.getAddress());
			// A place's own logo bitmap wins. Otherwise the first 100 places get numbered
			// drawables, with i = 0 giving marker_1 and i = 99 giving marker_100. From the 101st
			// place on, the plain marker is used.
			if (currentPlace.getLogo() != null)
				mapMarkerOptions.icon(BitmapDescriptorFactory
						.fromBitmap(currentPlace.getLogo()));
			else
				mapMarkerOptions
						.icon(BitmapDescriptorFactory
								.fromResource((i < 100) ? this.getResources()
										.getIdentifier(
												"marker_" + (i + 1),
												"drawable", this.getPackageName())
										: R.drawable.marker));

			Marker m = map.addMarker(mapMarkerOptions);
			bounds.include(new LatLng(Double.valueOf(latlong[0]), Double
					.valueOf(latlong[1])));
			MarkerDetails.put(m, i);
		}
		// LatLngBounds.Builder.build throws when no point was included, so the camera is fitted
		// only when there is at least one place. The 5 is the padding in pixels.
		if (myPlaces.size() > 0) {
			map.animateCamera(
					CameraUpdateFactory.newLatLngBounds(bounds.build(), 5));
		}
		
	}

	/**
	 * The first page sets up the adapter and the click, long-press and scroll listeners. Later
	 * pages only notify the existing adapter of the rows added to myPlaces. Both paths then redraw
	 * the map and close the progress dialog.
	 */
	public void findandShowPOIs() {

		if (response.pageNumber == 1) {
			loadingData = (LinearLayout) findViewById(R.id.ListOfPOIs_progress);
			searchList = (ListView) findViewById(R.id.ListOfPOIs);
			searchList.clearChoices();
			searchList.setSelected(true);
			adapt = new ImageAdapter(ShowListOfPOIs.this);
			searchList.setAdapter(adapt);

			myContext = this;
			searchList
					.setOnItemLongClickListener(new OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> adapter,
								View view, int position, long arg3) {
							// currentItemPosition is shared state. itemLongClickListener,
							// toggleFavorite and the multipart task's onPostExecute all act on the
							// row stored here.
							currentItemPosition = position;
							itemLongClickListener(ShowListOfPOIs.this);
							return true;
						}
					});
			searchList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					currentItemPosition = position;
					NearPlaces currentPlace = myPlaces.get(position);
					// A place is treated as a restaurant if the list category is "restaurants",
					// its category id is "6", or its sub-category name contains "restaurant". The
					// contains check is case-sensitive. Such places open RestaurantDetails after
					// the shared restaurant fields are filled in. Every other place opens Maps
					// with the list category.
					if (category.equalsIgnoreCase("restaurants")
							|| currentPlace.getCattId().equalsIgnoreCase("6")
							|| currentPlace.getSubCatName().contains(
									"restaurant")) {
						try {
							restaurant.Id = myPlaces
									.get(currentItemPosition).getID();
							restaurant.Name = myPlaces.get(currentItemPosition)
									.getName();
							restaurant.addressEntire = myPlaces.get(
									currentItemPosition).getAddress();
							restaurant.Phones = myPlaces.get(
									currentItemPosition).getPhone()
									.split(",");
							restaurant.url = myPlaces.get(
									currentItemPosition).getChalo_url();
							try {
								// Keeps the last two comma-separated parts of the address. "House
								// 5, Street 9, City" becomes " Street 9,  City", spaces kept. An
								// address with no comma makes index -1 throw, and the whole
								// address is used instead.
								String[] address = myPlaces.get(
										currentItemPosition).getAddress()
										.split(",");
								restaurant.addressSmall = address[address.length - 2]
										+ ", "
										+ address[address.length - 1];
							} catch (ArrayIndexOutOfBoundsException e) {
								restaurant.addressSmall = myPlaces.get(
												currentItemPosition)
												.getAddress();
							}
							Intent intent = new Intent(ShowListOfPOIs.this,
									RestaurantDetails.class);
							intent.putExtra("category",
									"restaurants");
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(ShowListOfPOIs.this, "Failed to start Restaurant Search", Toast.LENGTH_SHORT).show();
						}
					
						
					} else {
						Intent intent = new Intent(ShowListOfPOIs.this,
								Maps.class);
						intent.putExtra("category", category);
						startActivity(intent);
					}
				}
			});

			searchList.setOnScrollListener(new OnScrollListener() {

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Only nearest-place searches page. Growth of the adapter's count beyond
					// lastItemCount means a new page has arrived, so the loading guard is released
					// and the footer hidden.
					if ((apiCalled.equalsIgnoreCase("searchNearest"))) {
						if (totalItemCount > lastItemCount) {
							loading = false;
							lastItemCount = totalItemCount;
							loadingData.setVisibility(View.GONE);

						}
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Requests the next page once scrolling stops on the last row. It does so only
					// when no load is already running and response.pageNumber is below
					// response.totalPages.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& !loading && response.pageNumber < response.totalPages) {
						loadingData.setVisibility(View.VISIBLE);
						// Takes the fourth '/'-separated segment of the SOAP action string, so
						// "x/y/z/name" gives "name". The same pattern sets apiCalled elsewhere in
						// this class.
						apiCalled = getResources().getString(
								R.string.soap_action_searchNearest).split("/")[3];

						if (isInCurrentCity != null) {
							// Uses the same arguments as the first request in onCreate, so each
							// page belongs to the same search.
							chaloResponse = new ChaloWebService()
									.execute(category, subCategory, searchCity,
											"", isInCurrentCity, city_id);

						} else {
							chaloResponse = new ChaloWebService().execute(
									category, subCategory, searchCity);

						}
						// Set after the request starts. It blocks duplicate requests until
						// onScroll sees the list grow or the error path clears it.
						loading = true;

					}
				}
			});

		} else {
			if (adapt != null)
				adapt.notifyDataSetChanged();
		}
		drawNearByPois();
		// Runs after the list has laid out its new rows, re-selecting the first visible row so the
		// list stays where the user left it.
		searchList.post(new Runnable() {
			@Override
			public void run() {
				searchList.setSelection(searchList
						.getFirstVisiblePosition());
			}
		});

		while (pk.talvarex.Navigator.customProgressDialog.isShowing()) {
			pk.talvarex.Navigator.customProgressDialog.dismiss();
		}

	}

	/**
	 * Lays the view out at its layout-parameter width and height, then draws it into a 32×32
	 * bitmap. Anything larger is clipped.
	 */
	public Bitmap loadBitmapFromView(View v) {
		Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
		v.draw(c);
		return b;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Empties the shared list before loading, so results from an earlier screen never show
		// here and the adapter's count starts at zero.
		myPlaces.clear();
		category = intent.getStringExtra("category");
		isInCurrentCity = intent.getStringExtra("isInCurrentCity");
		city_id = intent.getStringExtra("city_id");
		subCategory = intent.getStringExtra("sub_category");
		if (intent.hasExtra("city")) {
			searchCity = intent.getStringExtra("city");
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.showlistofpois_layout);
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
				R.id.map)).getMap();
		ListOfPOIs_Container = (LinearLayout) findViewById(R.id.ListOfPOIs_Container);

		if (map != null) {
			// Until the results arrive, the camera centres on response.fromLat and
			// response.fromLong at zoom 10.
			currentLocation = new LatLng(Double.valueOf(response.fromLat),
					Double.valueOf(response.fromLong));
			map.animateCamera(
					CameraUpdateFactory.newLatLngZoom(currentLocation, 10));
		
			map.setInfoWindowAdapter(new BalloonAdapter(getLayoutInflater(),
					getApplicationContext()));
			map.setMyLocationEnabled(true);
			

		// A tap on the map switches between the map and the list through openCloseMap.
		map.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				TextView v = new TextView(getApplicationContext());
				openCloseMap(v);
			}

		});
		map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				Intent intent = new Intent(ShowListOfPOIs.this, Maps.class);
				intent.putExtra("category", category);

				// Maps the tapped marker back to its myPlaces index before Maps starts.
				currentItemPosition = MarkerDetails.get(marker);
				startActivity(intent);

			}

		});

		// The overlay is hidden on the first camera move, and the listener then removes itself so
		// it runs only once.
		map.setOnCameraChangeListener(new OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition position) {
				
				TextView t = (TextView) findViewById(R.id.mapOverlay);
				t.setVisibility(View.GONE);
			
				map.setOnCameraChangeListener(null);
			}
		});
		}

		MarkerNumber = (EditText) findViewById(R.id.ListOfPOIs_markerNumber);
		MarkerNumber.setDrawingCacheEnabled(true);

		// Both branches reset the paging info before the first request, which onPreExecute relies
		// on to decide whether to show the progress dialog. Favourites are fetched with
		// ("FetchFavorites", "").
		if (category.equals("FetchFavorites")) {
			response.setPagesInfo("0:0");
			// calling webservice for getting favorites
			apiCalled = getResources()
					.getString(R.string.soap_action_FetchFavorites)
					.split("/")[3];
			chaloResponse = new ChaloWebService().execute("FetchFavorites", "");

		} else {

			response.setPagesInfo("0:0");
			apiCalled = getResources().getString(
					R.string.soap_action_searchNearest).split("/")[3];

			// The six-argument form is used only when the caller passed the isInCurrentCity extra.
			// Otherwise only category, sub-category and city are sent.
			if (isInCurrentCity != null) {
				chaloResponse = new ChaloWebService().execute(category,
						subCategory, searchCity, "", isInCurrentCity, city_id);

			} else {
				chaloResponse = new ChaloWebService().execute(category,
						subCategory, searchCity);

			}
		}

		// Creates the sliding menu, which onOptionsItemSelected and leftMenuClick use, so it must
		// run before either of them.
		setupActionBar();
		((Navigator) getApplication())
				.getTracker(
						Navigator.TrackerName.APP_TRACKER);
	}

	/**
	 * A locally stored favourite is deleted from the local database and its row dropped at once,
	 * with no network call. Any other place sends the opposite of its current flag to the server.
	 * A place 42 that is not a favourite sends {"42":"1"}, and the multipart task applies the
	 * reply.
	 */
	public void toggleFavorite() {
		Boolean isLocalFavorite = IsLocalFavourties(""
				+ myPlaces.get(currentItemPosition).getID());
		if (isLocalFavorite) {
			removeFavourtiesFromLocalDb(""
					+ myPlaces.get(currentItemPosition).getID());
			myPlaces.remove(currentItemPosition);
			adapt.notifyDataSetChanged();
			drawNearByPois();
		} else if (!isLocalFavorite) {
			BasicNameValuePair isFavTrue = new BasicNameValuePair(myPlaces
					.get(currentItemPosition).getID(), "1");
			BasicNameValuePair isFavFalse = new BasicNameValuePair(myPlaces
					.get(currentItemPosition).getID(), "0");
			if (myPlaces.get(currentItemPosition).isFavorite()) {
				plcs.add(isFavFalse);
			} else {
				plcs.add(isFavTrue);
			}
			if (plcs.size() > 0) {
				try {
					apiCalled = getResources()
							.getString(R.string.soap_action_MyFavorite)
							.split("/")[3];
					JSONObject jBody = new JSONObject();
					ListIterator<NameValuePair> it = plcs.listIterator();
					while (it.hasNext()) {
						NameValuePair place = it.next();
						jBody.put(place.getName(), place.getValue());
					}
					// A fresh entity is built for every send. It carries the queued places as JSON
					// and a 1-based page number, so a pageNumber of 2 is sent as "3".
					outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
					outEntity.addPart("Places", new StringBody(jBody.toString()));
					outEntity.addPart("Page", new StringBody(Integer
							.toString(response.pageNumber + 1), Charset
							.forName("UTF-8")));
					// The queue is emptied after each send, and also on failure, so a failed
					// update is never sent again with the next one.
					plcs.clear();
					chaloResponse2 = new ChaloWebService_Multipart()
							.execute(outEntity);
				} catch (Exception e) {
					Toast.makeText(this, "Favourties could not be updated",
							Toast.LENGTH_SHORT).show();
					plcs.clear();
				}
			}
		}
	}

	/**
	 * Builds the long-press options for the place at currentItemPosition. Remove appears only on
	 * the favourites list, and edit is hidden for places whose type contains "building". Each
	 * action cancels the dialog before it runs.
	 */
	public void itemLongClickListener(Activity activity) {
		longClickDialog = new Dialog(activity, R.style.customDialogTheme);
		longClickDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		longClickDialog.setContentView(R.layout.showlistofpois_optiondialog);
		if (category.equals("FetchFavorites")) {
			TextView t = (TextView) longClickDialog
					.findViewById(R.id.item_remove);
			t.setVisibility(View.VISIBLE);
		}
		if (myPlaces.get(currentItemPosition).getPlaceType()
				.contains("building")) {
			TextView t = (TextView) longClickDialog
					.findViewById(R.id.item_editPlace);
			t.setVisibility(View.GONE);
		}
		longClickDialog.setCanceledOnTouchOutside(true);
		longClickDialog.findViewById(R.id.item_remove).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						longClickDialog.cancel();
						ShowListOfPOIs.this.toggleFavorite();
					}
				});
		longClickDialog.findViewById(R.id.item_reportBug).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						longClickDialog.cancel();
						Intent intent = new Intent(getApplicationContext(),
								feedback_screen.class);
						intent.putExtra("feedbackType", "place");
						// Passes the id and name of the long-pressed place so the feedback screen
						// can refer to it.
						intent.putExtra("placeId",
								myPlaces.get(currentItemPosition).getID());
						intent.putExtra("placeName",
								myPlaces.get(currentItemPosition).getName());
						startActivity(intent);
					}
				});

		longClickDialog.findViewById(R.id.item_editPlace).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						longClickDialog.cancel();

						Intent intent = new Intent(getApplicationContext(),
								EditPlace.class);
						startActivity(intent);
					}
				});
		longClickDialog.show();
	}

	/**
	 * Switches between the list and the map, with isMapOpened recording which one is showing.
	 * Opening fits the camera to the bounds built by drawNearByPois. Closing centres on the first
	 * place at zoom 10, which needs at least one place in myPlaces.
	 */
	public void openCloseMap(View view) {

		ImageView mapButton = (ImageView) this.findViewById(R.id.map_OpenClose);

		if (!isMapOpened) {
			if (myPlaces.size() > 0) {

				map.animateCamera(
						CameraUpdateFactory.newLatLngBounds(bounds.build(), 5));
			}
			ListOfPOIs_Container.setVisibility(View.GONE);
			Animation slideOutBottom = AnimationUtils.loadAnimation(this,
					R.anim.slide_out_bottom);
			ListOfPOIs_Container.startAnimation(slideOutBottom);

			LinearLayout map_Container = (LinearLayout) findViewById(R.id.showlistofpois_fragmentLayout);
			Animation slideInTop = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_top);
			map_Container.startAnimation(slideInTop);
			mapButton.setVisibility(View.VISIBLE);
			isMapOpened = true;
		} else {
			String[] latlong = myPlaces.get(0).getLatLng().toString()
					.split(",");
			LatLng firstPlace = new LatLng(Double.valueOf(latlong[0]),
					Double.valueOf(latlong[1]));
			map.animateCamera(
					CameraUpdateFactory.newLatLngZoom(firstPlace, 10));
			ListOfPOIs_Container.setVisibility(View.VISIBLE);
			Animation slideInBottom = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_bottom);
			ListOfPOIs_Container.startAnimation(slideInBottom);

			LinearLayout map_Container = (LinearLayout) findViewById(R.id.showlistofpois_fragmentLayout);
			Animation slideOutTop = AnimationUtils.loadAnimation(this,
					R.anim.slide_out_top);
			map_Container.startAnimation(slideOutTop);
			mapButton.setVisibility(View.GONE);
			isMapOpened = false;
		}
	}

	/**
	 * Sends a sliding-menu item to the matching Navigator helper according to the view's id,
	 * passing the menu along. Any other id is ignored.
	 */
	public void leftMenuClick(View v) {
		switch (v.getId()) {
		case R.id.Login_LogoutMenuOption:
			pk.talvarex.Navigator.showLoginScreen(ShowListOfPOIs.this, menu);
			break;
		case R.id.aboutMenuOption:
			pk.talvarex.Navigator.openAbout(ShowListOfPOIs.this, menu);
			break;
		case R.id.feedbackMenuOption:
			pk.talvarex.Navigator.openFeedback(ShowListOfPOIs.this, menu);
			break;
		case R.id.goHomeMenuOption:
			pk.talvarex.Navigator.openGoHome(ShowListOfPOIs.this, menu);
			break;
		case R.id.rateusMenuOption:
			pk.talvarex.Navigator.openRateUs(ShowListOfPOIs.this, menu);
			break;
		case R.id.setHomeAddressMenuOption:
			pk.talvarex.Navigator.openSetHome(ShowListOfPOIs.this, menu);
			break;
		case R.id.shareMenuOption:
			pk.talvarex.Navigator.ShareApp(ShowListOfPOIs.this, menu);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onOptionsItemSelected tells these items apart by their titles, so a title changed here
		// must also be changed there.
		menu.add("Add Place").setIcon(R.drawable.addplace)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add("Show Map").setIcon(R.drawable.showmap)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button opens or closes the sliding menu created in setupActionBar. Every
		// selection still goes on to super.
		if (item.getItemId() == android.R.id.home) {
			menu.toggle();
		} else if (item.getTitle().equals("Add Place")) {
			addPlace(this);
		} else if (item.getTitle().equals("Show Map")) {
			showMap(this);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Replaces the title with a custom view whose logo returns to MainActivity. CLEAR_TOP removes
	 * the screens above it, and this activity also finishes. It then attaches a left sliding menu
	 * that opens from the screen margin.
	 */
	public void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_bg));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.menuicon);

		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int customViewLayout = R.layout.actionbar_custom_view_home;

		View customView = inflator.inflate(customViewLayout, null);
		actionBar.setCustomView(customView);

		ImageView LogoClick = (ImageView) customView.findViewById(R.id.title);
		LogoClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowListOfPOIs.this,
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				ShowListOfPOIs.this.finish();
			}
		});

		actionBar.setHomeButtonEnabled(true);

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
	protected void onResume() {
		super.onResume();

		// On first start, myPlaces was just cleared in onCreate, so this only re-renders when the
		// user returns to a favourites list that is already loaded.
		if (category.equals("FetchFavorites") && myPlaces.size() > 0) {
			findandShowPOIs();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Reports the stop of this activity to Google Analytics, the counterpart of the start
		// reported in onStart.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
}
