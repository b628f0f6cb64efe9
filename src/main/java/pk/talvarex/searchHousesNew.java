/*
 * Walks the user down an address hierarchy (city, scheme, phase, block, street, house), one level
 * at a time, each picked from a filterable list dialog. The first five levels are read from the
 * local database through Navigator.db into parallel name lists and name-to-id maps, while house
 * numbers come from a web call run by ChaloWebService. The string currentPage names the level
 * whose list opens next: showListofValues reads it to choose the list, and its item handler
 * advances it and hides deeper levels when an earlier choice changes. Once a final level is
 * reached, the go button looks up coordinates in a local cache or asks the server, and
 * startMapActivity opens Maps with an address built from the visible labels.
 */
package pk.talvarex;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class searchHousesNew extends AppCompatActivity {

	static ArrayAdapter<String> fromCityAdapter;
	ArrayAdapter<String> toPlotAdapter;
	static ArrayAdapter<String> fromSchemeAdapter;
	static ArrayAdapter<String> toSchemeAdapter;
	static ArrayAdapter<String> fromPhaseAdapter;
	static ArrayAdapter<String> toPhaseAdapter;
	static ArrayAdapter<String> fromBlockAdapter;
	static ArrayAdapter<String> toBlockAdapter;
	static ArrayAdapter<String> fromStreetAdapter;
	static ArrayAdapter<String> toStreetAdapter;
	static ArrayAdapter<String> fromPlotAdapter;
	static ArrayAdapter<String> toCityAdapter;
	/**
	 * myHandler compares this field's text with each location message and sets it when they
	 * differ.
	 */
	static AutoCompleteTextView toCity;
	/**
	 * Pick-list dialog currently open; showListofValues creates a new one on each call and the
	 * item handler cancels it.
	 */
	public static Dialog  listOfValues;
	SQLiteDatabase db;

	TextView city,scheme,phase,block,street,house;
	TextView info;
	TextView listAddNew;
	EditText listFilter;
	SlidingMenu menu;
	/**
	 * Set by the go button: false when the local lookup returned a cursor, true when the
	 * coordinates were requested from the server instead.
	 */
	public static boolean LatLngNotInCache;
	/**
	 * True from onServiceConnected until onServiceDisconnected or onDestroy; onStart binds only
	 * while it is false.
	 */
	protected Boolean mBound = false;
	protected LocationService.LocalBinder binder;
	/**
	 * Cursor shared by every query method and the go button; each query method closes it before
	 * returning, so no caller can keep it across another query.
	 */
	Cursor result;
	public ProgressDialog progress;
	protected int cityIndex;
	protected int schemeIndex;
	protected int phaseIndex;
	protected boolean performServerFetch = true;

	static String[] locArray = { "", "" };


	Spinner fromCity, fromScheme, fromPhase, fromBlock, fromStreet, fromPlot,
			toBlock, toPhase, toStreet;
	AutoCompleteTextView toPlot, toScheme;
	
	/**
	 * Level whose list the info line and the next dialog show: city, scheme, phase, block, street
	 * or house. showListofValues and the item handler match it with contains, the filter watcher
	 * with equals.
	 */
	String currentPage = "city";
	/**
	 * Name-to-id maps per level, added to by the query methods and not cleared, so a name keeps
	 * the id of the row that stored it last.
	 */
	HashMap<String, Long> cityMap = new HashMap<String, Long>();
	HashMap<String, Integer> schemeMap = new HashMap<String, Integer>();
	HashMap<String, Integer> phaseMap = new HashMap<String, Integer>();
	HashMap<String, Integer> blockMap = new HashMap<String, Integer>();
	HashMap<String, Long> streetMap = new HashMap<String, Long>();
	HashMap<String, Integer> houseMap = new HashMap<String, Integer>();
	/**
	 * Filter text last typed per level, put back into the dialog's filter box; choosing a
	 * different item at a level blanks the entries of every deeper level.
	 */
	HashMap<String, String> filterMap = new HashMap<String, String>();
	/**
	 * Display lists, one per level; the query methods clear and refill these same objects, so an
	 * adapter bound to one sees new rows after notifyDataSetChanged.
	 */
	ArrayList<String> cityNames = new ArrayList<String>();
	ArrayList<String> schemeNames = new ArrayList<String>();
	ArrayList<String> phaseNames = new ArrayList<String>();
	ArrayList<String> blockNames = new ArrayList<String>();
	ArrayList<String> streetNames = new ArrayList<String>();
	ArrayList<String> houseNames = new ArrayList<String>();
	/**
	 * The house list actually shown: houseNames keeps the full server result and this list is
	 * rebuilt from it by substring match, since houses are not in the database.
	 */
	ArrayList<String> houseNamesFiltered = new ArrayList<String>();
	ScrollView fromScrollView, toScrollView;
	/**
	 * Go button, made visible once a final choice exists; chaloListner attaches its click handler.
	 */
	Button chalo;
	Button goBtn;
	String blkName = "";
	/**
	 * Adapter of the open dialog; the filter watcher notifies it after refilling the list it
	 * holds.
	 */
	ImageAdapter adapt;
	ListView lv;
	ScrollView mScrollViewPlace;

	/**
	 * Builds a fresh dialog for currentPage and binds the adapter to that level's live list, so
	 * the filter watcher can refill it in place. heading is the title and selection the row
	 * scrolled to; onClick passes indexOf, which is -1 when the label is not in the list.
	 */
	public void showListofValues(String heading, Integer selection) {
		// Used unchanged when currentPage matches no level below.
		ArrayList<String> names = cityNames;

		listOfValues = new Dialog(this);
		listOfValues.requestWindowFeature(Window.FEATURE_NO_TITLE);
		listOfValues.setContentView(R.layout.selectionlist);
		listOfValues.setCancelable(true);
		listFilter = (EditText) listOfValues.findViewById(R.id.listFilter);
		// Restores this level's last filter before the watcher is attached, so it triggers no
		// query; a missing entry shows an empty box.
		listFilter.setText(filterMap.get(currentPage));
		listFilter.addTextChangedListener(new TextWatcher() {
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

				if (currentPage.equals("city")) {
					getCitiesFromDB(s.toString());
				} else if (currentPage.equals("scheme")) {
					getSchemesFromDB(cityMap.get(city.getText()),s.toString());
				} else if (currentPage.equals("phase")) {
					getPhasesFromDB(schemeMap.get(scheme.getText()),s.toString());
				} else if (currentPage.equals("block")) {
					getBlocksFromDB(phaseMap.get(phase.getText()),s.toString());
				} else if (currentPage.equals("street")) {
					getStreetsFromDB(blockMap.get(block.getText()),s.toString());
				} else if (currentPage.equals("house")) {
					// Case-sensitive substring match, unlike the database levels, which lowercase
					// both the column and the filter.
					houseNamesFiltered.clear();
					for (Integer i = 0; i < houseNames.size(); i++) {
						if (houseNames.get(i).contains(s.toString())) {
							houseNamesFiltered.add(houseNames.get(i));
						}

					}

				}
				// The query methods refill the very list the adapter holds, so this redraw shows
				// the new rows.
				adapt.notifyDataSetChanged();
			}
		});

		TextView tv = (TextView) listOfValues.findViewById(R.id.listHeading);
		tv.setText(heading);
		lv = (ListView) listOfValues.findViewById(R.id.listValues);
		lv.clearChoices();

		if (currentPage.contains("city")) {
			names = cityNames;
			listFilter.setHint("Filter City");
		} else if (currentPage.contains("scheme")) {
			names = schemeNames;
			listFilter.setHint("Filter Scheme");
		} else if (currentPage.contains("phase")) {
			names = phaseNames;
			listFilter.setHint("Filter Phase");
		} else if (currentPage.contains("block")) {
			names = blockNames;
			listFilter.setHint("Filter Block");
		} else if (currentPage.contains("street")) {
			names = streetNames;
			listFilter.setHint("Filter Street");
		} else if (currentPage.contains("house")) {
			// Reopening the house list reapplies a saved filter to the full server list; with no
			// filter the whole list is copied in.
			if(!listFilter.getText().toString().equals("")) {
				houseNamesFiltered.clear();
				for (Integer i = 0; i < houseNames.size(); i++) {
					if (houseNames.get(i).contains(listFilter.getText().toString())) {
						houseNamesFiltered.add(houseNames.get(i));
					}

				}
			}
			else{
				copyList(houseNames,houseNamesFiltered);
			}
			
			names = houseNamesFiltered;

			listFilter.setHint("Filter House");
		}
		
		mScrollViewPlace = (ScrollView) findViewById(R.id.mScrollViewPlace);
		adapt = new ImageAdapter(this,names);
			
		lv.setAdapter(adapt);
		
		lv.setSelection(selection);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long l) {

				Animation animslideinup = AnimationUtils.loadAnimation(
						searchHousesNew.this, R.anim.slide_in_top);
				View nowAnimatingView = city;
				// Stores the filter typed at this level before currentPage moves on.
				filterMap.put(currentPage,
						listFilter.getText().toString());
				info.setVisibility(View.VISIBLE);
				info.requestFocus();
				if (currentPage.contains("city")) {
					if (city.isShown()) {
						info.setVisibility(View.VISIBLE);
						// A different city invalidates every deeper choice, so those labels hide
						// and their filters reset; picking the same city again keeps them.
						if (!city.getText().equals(cityNames.get(i))) {
							scheme.setVisibility(View.GONE);
							phase.setVisibility(View.GONE);
							block.setVisibility(View.GONE);
							street.setVisibility(View.GONE);
							house.setVisibility(View.GONE);
							filterMap.put("scheme", "");
							filterMap.put("phase", "");
							filterMap.put("block", "");
							filterMap.put("street", "");
							filterMap.put("house", "");
							chalo.setVisibility(View.GONE);
						}

					} else {
						city.setVisibility(View.VISIBLE);
					}
					// Set before the scheme query so lookups by this label find the new city.
					city.setText(cityNames.get(i));
					Boolean hasSchemes = getSchemesFromDB(
							cityMap.get(cityNames.get(i)),"");
					nowAnimatingView = city;
					// With no schemes the city itself is the final choice and currentPage stays
					// city.
					if (hasSchemes) {
						currentPage = "scheme";
						info.setText("Select Scheme");
					} else {
						info.setText(cityNames.get(i));
					}
				} else if (currentPage.contains("scheme")) {
					if (scheme.isShown()) {

						info.setVisibility(View.VISIBLE);
						// Same reset as for a city, one level lower.
						if (!scheme.getText().equals(schemeNames.get(i))) {
							phase.setVisibility(View.GONE);
							block.setVisibility(View.GONE);
							street.setVisibility(View.GONE);
							house.setVisibility(View.GONE);
							filterMap.put("phase", "");
							filterMap.put("block", "");
							filterMap.put("street", "");
							filterMap.put("house", "");
							chalo.setVisibility(View.GONE);
						}
					} else {
						scheme.setVisibility(View.VISIBLE);
					}
					scheme.setText(schemeNames.get(i));
					Boolean hasPhase = getPhasesFromDB(
							schemeMap.get(schemeNames.get(i)),"");

					if (hasPhase) {
						//to handle the phase names as "Phase 0"
						if(phaseNames.contains("Phase 0") && phaseNames.size() == 2)
						{
							phase.setVisibility(View.GONE);
							phase.setText("Phase 0");
							currentPage = "block";
							Boolean hasBlock = getBlocksFromDB(
									phaseMap.get(phase.getText()),"");
							if(hasBlock)
							{
								//to handle the block names as "Block 0"
								if(blockNames.contains("Block 0") && blockNames.size() == 1)
								{
									block.setVisibility(View.GONE);
									block.setText("Block 0");
									currentPage = "street";
									Integer blkId = blockMap.get(block.getText());
									Boolean hasStreets = getStreetsFromDB(blkId,"");

									if (hasStreets) {
										currentPage = "street";
										info.setText("Select Street");

									} else {
										// Nothing below the skipped levels, so currentPage goes
										// back to scheme and the info line shows the scheme name.
										currentPage = "scheme";
										info.setText(schemeNames.get(i));
									}
								}
								else
								{
									currentPage = "block";
									info.setText("Select Block");
								}
							}

							else
							{
								currentPage = "scheme";
								info.setText(schemeNames.get(i));
							}
						}
						else
						{
							currentPage = "phase";
							info.setText("Select Phase");
						}

					} else {
						info.setText(schemeNames.get(i));
					}
					nowAnimatingView = scheme;
				} else if (currentPage.contains("phase")) {
					currentPage = "block";
					if (phase.isShown()) {

						info.setVisibility(View.VISIBLE);
						if (!phase.getText().equals(phaseNames.get(i))) {

							block.setVisibility(View.GONE);
							street.setVisibility(View.GONE);
							house.setVisibility(View.GONE);
							filterMap.put("block", "");
							filterMap.put("street", "");
							filterMap.put("house", "");
							chalo.setVisibility(View.GONE);
						}
					} else {
						phase.setVisibility(View.VISIBLE);
					}
					phase.setText(phaseNames.get(i));
					Boolean hasBlock = true;
					// Row 0 is the "Don't Know Phase" entry, so -1 loads the blocks of every phase
					// in the scheme, each labelled with its phase.
					if (i == 0) {
						hasBlock = getBlocksFromDB(-1,"");

					} else {
						hasBlock = getBlocksFromDB(
								phaseMap.get(phaseNames.get(i)),"");
					}

					if (hasBlock) {
						currentPage = "block";
						info.setText("Select Block");
					} else {
						info.setText(phaseNames.get(i));
					}
					nowAnimatingView = phase;
				} else if (currentPage.contains("block")) {
					currentPage = "street";
					if (block.isShown()) {

						info.setVisibility(View.VISIBLE);
						if (!block.getText().equals(blockNames.get(i))) {
							street.setVisibility(View.GONE);
							house.setVisibility(View.GONE);
							filterMap.put("street", "");
							filterMap.put("house", "");
							chalo.setVisibility(View.GONE);
						}
					} else {
						block.setVisibility(View.VISIBLE);
					}

					// This undoes the "(Phase)" label added in getBlocksFromDB. For example,
					// "Block A (Phase 2)" gives b = "Block A" and p = "Phase 2". The -1 drops the
					// space before the parenthesis. The labelled row's block id is put under b,
					// and b is written back into blockNames, so the lookups below and later by the
					// block's text hit the chosen block.
					if (blockNames.get(i).contains("(")) {
						String b = blockNames.get(i).substring(0,
								blockNames.get(i).indexOf('(') - 1);
						String p = blockNames
								.get(i)
								.substring(
										(blockNames.get(i).indexOf('(') + 1),
										(blockNames.get(i).indexOf(')')));
						Integer key = blockMap.get(blockNames.get(i));
						blockMap.put(b, key);
						blockNames.set(i, b);

						block.setText(b);
						phase.setText(p);
					} else {
						block.setText(blockNames.get(i));
					}
					Boolean hasStreets = getStreetsFromDB(
							blockMap.get(blockNames.get(i)),"");

					if (hasStreets) {
						currentPage = "street";
						info.setText("Select Street");

					} else {
						info.setText(blockNames.get(i));
					}

					nowAnimatingView = block;
				} else if (currentPage.contains("street")) {

					currentPage = "house";
					if (street.isShown()) {
						if (!street.getText().equals(streetNames.get(i))) {
							house.setVisibility(View.GONE);
							filterMap.put("house", "");
							chalo.setVisibility(View.GONE);
						}
					} else {
						street.setVisibility(View.VISIBLE);
					}
					street.setText(streetNames.get(i));
					try {
						// The block id comes from the block label, which the block branch above
						// set to the plain block name.
						getPlotsFromServer(
								blockMap.get(block.getText()),
								streetNames.get(i),"");
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					nowAnimatingView = street;
				} else if (currentPage.contains("house")) {
					currentPage = "house";
					// A house row containing "(" is split like a block row: for "House 12 (Street
					// 4)", h = "House 12" goes to the house label and s = "Street 4" to the street
					// label.
					if (houseNamesFiltered.get(i).contains("(")) {
						String h = houseNamesFiltered.get(i).substring(
								0,
								houseNamesFiltered.get(i).indexOf('(') - 1);
						String s = houseNamesFiltered.get(i).substring(
								(houseNamesFiltered.get(i).indexOf('(') + 1),
								(houseNamesFiltered.get(i).indexOf(')')));
						houseNamesFiltered.set(i, h);

						street.setText(s);

						house.setText(h);
					} else {
						house.setText(houseNamesFiltered.get(i));
					}
					house.setVisibility(View.VISIBLE);
					info.setText(houseNamesFiltered.get(i));
					info.setVisibility(View.GONE);
					// House is the last level, so the go button is shown and wired here.
					chaloListner();
					nowAnimatingView = house;
				}

				// The focus change is posted so it runs after the visibility changes above have
				// been handled.
				listOfValues.cancel();
				nowAnimatingView.startAnimation(animslideinup);

				mScrollViewPlace.post(new Runnable() {
                    @Override
                    public void run() {
                    	
						// Focus goes to the info line while a further choice is pending, otherwise
						// to the go button.
						if (info.isShown()) {
							info.requestFocus();
						} else {
							chalo.requestFocus();
						}
                    }
                });
				
				
			}
		});

		listOfValues.show();
	}

	/**
	 * Replaces destination's contents with source's while keeping the same list object, so an
	 * adapter bound to destination stays valid.
	 */
	void copyList(ArrayList<String> source,ArrayList<String> destination)
	{
		destination.clear();
		for (Integer i = 0; i < source.size(); i++) {
			destination.add(source.get(i));

		}
	}
	
	/**
	 * Shows the go button and sets its handler; each call replaces the previous listener.
	 */
	void chaloListner() {
		chalo.setVisibility(View.VISIBLE);
		chalo.requestFocus();

		chalo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both street placeholders become "Other" for the lookup and on the label, and
				// startMapActivity leaves an "Other" street out of the address.
				String streetNoSelected = street.getText().toString().replace(
						"Don't Know Street", "Other");
				streetNoSelected = streetNoSelected.replace(
						AddressBook.NoStreetString, "Other");
				street.setText(streetNoSelected);
				
				String houseNoSelected = house.getText().toString();

				// Looks up cached coordinates by the id of each level's label plus the street and
				// house text. Only a null cursor sends the request to the server.
				result = Navigator.response.getLatLng(
						cityMap.get(city.getText()), schemeMap.get(scheme.getText()), phaseMap.get(phase.getText()), blockMap.get(block.getText()), streetNoSelected, houseNoSelected);
				if (result != null) {
					LatLngNotInCache = false;
					Navigator.myPlaces.clear();
					int numRows = result.getCount();
					if (numRows > 0) {

						result.moveToFirst();
						// Every row overwrites the destination coordinates, so the last row wins.
						for (int i = 0; i < numRows; i++) {
							Navigator.response.setToLat(result.getString(0));
							Navigator.response
									.setToLong(result.getString(1));
							result.moveToNext();
						}
					}
					result.close();

					startMapActivity();

				} else {
					LatLngNotInCache = true;
					// The API name is the fourth slash-separated part of the resource string;
					// onPostExecute tells replies apart by this name.
					Navigator.apiCalled = getResources().getString(
							R.string.soap_action_getLatLong).split("/")[3];
					// Sends the start coordinates plus every level's id and text; String.valueOf
					// turns a missing id into the text "null". On success onPostExecute opens the
					// map.
					Navigator.chaloResponse = new ChaloWebService().execute(
							Navigator.apiCalled, Navigator.response.fromLat,
							Navigator.response.fromLong,
							String.valueOf(cityMap.get(city.getText())), String.valueOf(schemeMap.get(scheme.getText())),
							String.valueOf(phaseMap.get(phase.getText())),String.valueOf(blockMap.get(block.getText())),
							streetNoSelected, houseNoSelected);
				}
			}
		});
	}

	/**
	 * The deepest visible level's label becomes houseNo and the visible levels above it, joined by
	 * commas, become address; levels hidden as skipped placeholders are left out. For house "12"
	 * on street "4" in Block A, Phase 2, all shown, houseNo is "House No 12" and address is
	 * "Street No 4, Block A, Phase 2, scheme, city". With only the city shown both extras stay
	 * empty.
	 */
	void startMapActivity() {
		Intent callMapShowLoc = new Intent(this, Maps.class);
		callMapShowLoc.putExtra("category", "house");
			callMapShowLoc.putExtra("placeId", Navigator.response.getPlaceId());
			String houseNo = "", address = "";

			if (house.isShown()) {
				houseNo = house.getText().toString();
				if (Navigator.isNumeric(house.getText().toString())) {
					houseNo = "House No " + house.getText().toString();
				}

				// An "Other" street is left out of the address; a numeric street gets the "Street
				// No" prefix.
				if (street.isShown() && !street.getText().toString().equals("Other")) {
					if (Navigator.isNumeric(street.getText().toString())) {
						address = "Street No " + street.getText().toString() + ", ";
					} else {
						address = street.getText().toString() + ", ";
					}

				}

				if (block.isShown()) {
					address += block.getText().toString();
					if (phase.isShown()) {
						address += ", " + phase.getText().toString()
								+ ", " + scheme.getText().toString()
								+ ", " + city.getText().toString();
					} else {
						address += ", " + scheme.getText().toString()
								+ ", " + city.getText().toString();
					}
				} else {
					address += scheme.getText().toString()
							+ ", " + city.getText().toString();
				}

			} else if (street.isShown()) {
				houseNo = street.getText().toString();
				if (block.isShown()) {
					address = block.getText().toString();
					if (phase.isShown()) {
						address += ", " + phase.getText().toString()
								+ ", " + scheme.getText().toString()
								+ ", " + city.getText().toString();
					} else {
						address += ", " + scheme.getText().toString()
								+ ", " + city.getText().toString();
					}
				} else {
					address = scheme.getText().toString() + ", "
							+ city.getText().toString();
				}
			} else if (block.isShown()) {
				houseNo = block.getText().toString();
				if (phase.isShown()) {
					address = phase.getText().toString() + ", "
							+ scheme.getText().toString() + ", "
							+ city.getText().toString();
				} else {
					address = scheme.getText().toString() + ", "
							+ city.getText().toString();
				}
			} else if (phase.isShown()) {
				houseNo = phase.getText().toString();
				address = scheme.getText().toString() + ", "
						+ city.getText().toString();
			} else if (scheme.isShown()) {
				houseNo = scheme.getText().toString();
				address = city.getText().toString();
			}

			callMapShowLoc.putExtra("houseNo", houseNo);

			callMapShowLoc.putExtra("address", address);

		
		startActivity(callMapShowLoc);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Starts the house request for a block and street and returns at once; houses arrive in
	 * ChaloWebService.onPostExecute. The custom placeholder is sent as "Other" and "Don't Know
	 * Street" as empty, and any exception is printed here rather than thrown.
	 */
	protected void getPlotsFromServer(int blkId, String street,String type)
			throws ClientProtocolException, Resources.NotFoundException, IOException {
		try {

			street = street.replace(AddressBook.NoStreetString, "Other");
			street = street.replace("Don't Know Street", "");
			Navigator.apiCalled = getResources().getString(
					R.string.soap_action_syncHouses).split("/")[3];

			Navigator.chaloResponse = new ChaloWebService().execute(
					Navigator.apiCalled, String.valueOf(blkId), street);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Click handler for the six level labels: a tapped level becomes the current one and its list
	 * reopens with the current choice highlighted, while the tapped label's text is copied into
	 * the info line.
	 */
	public void onClick(View v) {
		TextView view = (TextView) v;
		String page = view.getText().toString();
		Integer selection = 0;
		if (view.getId() == R.id.searchHouse_City) {
			currentPage = "city";
			selection = (cityNames.indexOf(city.getText().toString()));
		} else if (view.getId() == R.id.searchHouse_Scheme) {
			currentPage = "scheme";
			selection = (schemeNames.indexOf(scheme.getText().toString()));
		} else if (view.getId() == R.id.searchHouse_Phase) {
			currentPage = "phase";
			selection = (phaseNames.indexOf(phase.getText().toString()));
		} else if (view.getId() == R.id.searchHouse_Block) {
			currentPage = "block";
			selection = (blockNames.indexOf(block.getText().toString()));
		} else if (view.getId() == R.id.searchHouse_Street) {
			currentPage = "street";
			selection = (streetNames.indexOf(street.getText().toString()));
		} else if (view.getId() == R.id.searchHouse_House) {
			currentPage = "house";
			// Houses are indexed in the filtered list, since that is the list the dialog shows.
			selection = (houseNamesFiltered.indexOf(house.getText().toString()));
		}

		info.setText(page);
		showListofValues(currentPage, selection);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items have no ids, so onOptionsItemSelected tells them apart by title; a renamed title
		// must change in both places.
		MenuItem item1 = menu.add("Add Place");
		item1.setIcon(R.drawable.addplace).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_WITH_TEXT
						| MenuItem.SHOW_AS_ACTION_IF_ROOM);

		MenuItem item2 = menu.add("Show Map");
		item2.setIcon(R.drawable.showmap).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_WITH_TEXT
						| MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// The home icon opens or closes the sliding menu built in setupActionBar.
			menu.toggle();

		} else if (item.getTitle().equals("Add Place")) {
			// Only loginType 1, 2 or 3 opens the add-place map; any other value, the default 0
			// included, shows the login toast.
			if (Navigator.userInfoPrefs.getInt("loginType", 0) == 1 || Navigator.userInfoPrefs.getInt("loginType", 0) == 2||Navigator.userInfoPrefs.getInt("loginType", 0) == 3) {
				Intent callAddPlace = new Intent(getApplicationContext(),
						Maps.class);
				callAddPlace.putExtra("category", "addplace");
				startActivity(callAddPlace);
			}else{
				Toast.makeText(getApplicationContext(), "Please login to add places.", Toast.LENGTH_LONG).show();
			}
		}
		else if (item.getTitle().equals("Show Map")) {
			Intent intentShowMap = new Intent(getApplicationContext(),Maps.class);
            intentShowMap.putExtra("category", "showmap");
            startActivity(intentShowMap);
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Click handler for the sliding menu's options; each Navigator helper receives the menu.
	 */
	public void leftMenuClick(View view) {

		switch (view.getId()) {

		case R.id.Login_LogoutMenuOption:

			Navigator.showLoginScreen(this, menu);
			break;

		case R.id.rateusMenuOption:

			Navigator.openRateUs(this, menu);
			break;

		case R.id.feedbackMenuOption:

			Navigator.openFeedback(this, menu);
			break;

		case R.id.aboutMenuOption:

			Navigator.openAbout(this, menu);
			break;

		case R.id.shareMenuOption:

			Navigator.ShareApp(this, menu);
			break;
		
		}
	}

	/**
	 * Puts a custom view in the action bar whose title image returns to MainActivity, clearing the
	 * activities above it, and attaches a left sliding menu over the whole window.
	 */
	public void setupActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		Drawable actionBackground = getResources().getDrawable(R.drawable.actionbar_bg);
		actionBar.setBackgroundDrawable(actionBackground);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.menuicon);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mCustomView = mInflater.inflate(R.layout.actionbar_custom_view_home, null);
		actionBar.setCustomView(mCustomView);
		
		ImageView titleImage = (ImageView)mCustomView.findViewById(R.id.title);
		titleImage.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent intent = new Intent(searchHousesNew.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(intent);
			    searchHousesNew.this.finish();
				
			}});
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(
	            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.searchhouses);
		
		setupActionBar();
		
		chalo = (Button) findViewById(R.id.searchHouse_Chalo);

		info = (TextView) findViewById(R.id.searchHouse_Info);

		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The info line opens the current level's list scrolled to the top.
				showListofValues(currentPage, 0);

			}
		});

		house = (TextView) findViewById(R.id.searchHouse_House);

		street = (TextView) findViewById(R.id.searchHouse_Street);

		block = (TextView) findViewById(R.id.searchHouse_Block);

		phase = (TextView) findViewById(R.id.searchHouse_Phase);

		scheme = (TextView) findViewById(R.id.searchHouse_Scheme);

		city = (TextView) findViewById(R.id.searchHouse_City);

		// Cities must be loaded before the saved current city is matched against cityNames.
		getCitiesFromDB("");
		
		String currentCityString = Navigator.locationPrefs
				.getString("CurrentCity", "");

		if (!currentCityString.equals("")
				&& cityNames.indexOf(currentCityString) != -1) {
			city.setText(cityNames.get(cityNames
					.indexOf(currentCityString)));
			city.setVisibility(View.VISIBLE);

			Boolean hasScheme = getSchemesFromDB(
					cityMap.get(cityNames.get(cityNames
							.indexOf(currentCityString))),"");

			if (hasScheme) {
				currentPage = "scheme";
				info.setText("Select Scheme");
			} else {
				info.setText(cityNames.get(cityNames
						.indexOf(currentCityString)));
				
			}
		}

		((Navigator) this.getApplication())
				.getTracker(Navigator.TrackerName.APP_TRACKER);
	}

	
	
	
	@Override
	protected void onStop()
	{
		super.onStop();
	    // Pairs with reportActivityStart in onStart.
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	protected void onStart()
	{
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		try {

			// Each instance binds its own connection. Binding is skipped while this one holds it.
			if (!mBound) {
				Intent intent = new Intent(this,
						LocationService.class);
				bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			}

		} catch (Exception e) {

			Toast.makeText(this, "Failed to bind Service",
					Toast.LENGTH_LONG).show();
			// Without the service the activity closes.
			finish();
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the handler before unbinding. Binding is undone only here, so it lasts from
		// the first onStart until the activity is destroyed.
		if (mBound) {
			binder.unregisterMe(searchHandler);
			unbindService(mConnection);
			mBound = false;
		}
		super.onDestroy();
	}

	/**
	 * Holds the activity weakly so a queued message does not keep a finished activity alive;
	 * messages arriving after it is collected are dropped.
	 */
	protected static class myHandler extends Handler {
		private final WeakReference<searchHousesNew> mTarget;

		myHandler(searchHousesNew activity) {
			this.mTarget = new WeakReference<searchHousesNew>(activity);

		}

		public void handleMessage(Message msg) {
			final searchHousesNew currentActivity = mTarget.get();
			if (currentActivity != null) {
				// 222 is the code this activity registers with the service in onServiceConnected,
				// and the payload is a String. Any string naming either twin city maps to the
				// combined entry, and the text is set only when it differs, ignoring case.
				if (msg.what == 222)
				{
					String result = (String)msg.obj;
					if(result.contains("Islamabad") || result.contains("Rawalpindi"))
						result ="Islamabad/Rawalpindi";
					if(!toCity.getText().toString().equalsIgnoreCase(result))
						toCity.setText(result);
				}
			}
		}
	}

	/**
	 * Bound in onStart; on connect it keeps the binder and registers searchHandler under code 222,
	 * which onDestroy unregisters.
	 */
	protected ServiceConnection mConnection = new ServiceConnection() {

		// Called when the connection with the service is established
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			binder = (LocationService.LocalBinder) service;
			// Pass our Handler to the LocationService so it can send messages back
			binder.registerMe(searchHandler, 222);
			mBound = true;
		}

		// Called when the connection with the service disconnects
		// unexpectedly
		public void onServiceDisconnected(ComponentName className) {
			mBound = false;
		}
	};
	private myHandler searchHandler;

	// Blocks of a phase, or of every phase of the selected scheme when phaseId is -1 (each keyed by its "Block (Phase)" label)
	boolean getBlocksFromDB(Integer phaseId,String filter) {
		blockNames.clear();
		// With -1 the parent is the scheme named by the scheme label, so that label must be set
		// first; the filter is a substring match here but a prefix match for a single phase.
		if(phaseId == -1)
			result = Navigator.db.rawQuery(
					"SELECT BLOCKS.BlockId, BLOCKS.BlockName, PHASES.PhaseName FROM BLOCKS INNER JOIN PHASES ON BLOCKS.PhaseId = PHASES.PhaseId WHERE BLOCKS.PhaseId IN (SELECT PhaseId FROM PHASES WHERE SchemeId = "+String.valueOf(schemeMap.get(scheme.getText())) +") AND  lower(BlockName) LIKE ? ORDER BY BLOCKS.BlockName",
					new String[] { "%" + filter.toLowerCase() + "%" });
		else
		result = Navigator.db.rawQuery(
				"SELECT BlockId,BlockName FROM BLOCKS WHERE PhaseId = "
						+ phaseId + " AND  lower(BlockName) LIKE ? ORDER BY BlockName",
				new String[] { filter.toLowerCase() + "%" });

		// Returns true when any block matched. The label, with its phase suffix when phaseId is
		// -1, is the map key, so two rows with the same label keep the id of the later one.
		int numRows = result.getCount();
		if (numRows > 0) {
			result.moveToFirst();
			for (int i = 0; i < numRows; i++) {
				if(phaseId == -1)
					blockNames.add( result.getString(1) + " ("+ result.getString(2)+")");
					else
				blockNames.add( result.getString(1));
				blockMap.put( blockNames.get(blockNames.size() - 1), result.getInt(0));
				result.moveToNext();
			}
			result.close();
			return true;

		}
		result.close();
		return false;
	}

	// Cities matching the filter, with the main cities moved to the front
	boolean getCitiesFromDB(String filter) {
		cityNames.clear();
		result = Navigator.db.rawQuery(
				"SELECT * FROM CITIES WHERE lower(CityName) LIKE ? ORDER BY CityName",
				new String[] { "%" + filter.toLowerCase() + "%" });

		int numRows = result.getCount();
		if (numRows > 0) {
			result.moveToFirst();
			for (int i = 0; i < numRows; i++) {
				cityNames.add(result.getString(1));
				cityMap.put(result.getString(1),
						result.getLong(0));
				result.moveToNext();
			}
			// Each listed main city found is swapped to the index Navigator.getAvaiableIndex
			// returns for it; both Islamabad and Rawalpindi use the Islamabad slot. cityMap is
			// keyed by name, so the reorder needs no map change.
			for(Integer i=0;i<cityNames.size();i++){
				if(cityNames.get(i).contains("Lahore"))
				  Collections.swap(cityNames,i,Navigator.getAvaiableIndex(cityNames, "Lahore"));
				else if(cityNames.get(i).contains("Islamabad") || cityNames.get(i).contains("Rawalpindi"))
					Collections.swap(cityNames,i,Navigator.getAvaiableIndex(cityNames, "Islamabad"));
			   	else if(cityNames.get(i).contains("Karachi"))
				 Collections.swap(cityNames,i,Navigator.getAvaiableIndex(cityNames, "Karachi"));
			    else if(cityNames.get(i).contains("Faisalabad"))
					 Collections.swap(cityNames,i,Navigator.getAvaiableIndex(cityNames, "Faisalabad"));
			    else if(cityNames.get(i).contains("Multan"))
					 Collections.swap(cityNames,i,Navigator.getAvaiableIndex(cityNames, "Multan"));
			}
			result.close();
			return true;

		}
		result.close();
		return false;
	}


	// Phase from Scheme ID
	boolean getPhasesFromDB(Integer schemeId,String filter) {
		phaseNames.clear();
		result = Navigator.db.rawQuery(
				"SELECT DISTINCT PhaseId,PhaseName FROM PHASES WHERE SchemeId = "
						+ schemeId + " AND  lower(PhaseName) LIKE ? ORDER BY PhaseName",
				new String[] { "%" + filter.toLowerCase() + "%" });

		int numRows = result.getCount();

		if (numRows > 0) {
			result.moveToFirst();
			phaseNames.add("Don't Know Phase");
			phaseMap.put("Don't Know Phase", -1);
			// Runs numRows times; i starts at 1 only because index 0 holds the placeholder.
			for (int i = 1; i <= numRows; i++) {
				phaseNames.add(result.getString(1));
				phaseMap.put(result.getString(1), result.getInt(0));
				result.moveToNext();
			}
			result.close();
			return true;
		}
		result.close();

		return false;
	}

	// Schemes from City ID
	boolean getSchemesFromDB(long cityId,String filter) {
		schemeNames.clear();
		result = Navigator.db
				.rawQuery(
						"SELECT SchemeId,SchemeName FROM SCHEMES WHERE CityId = "
								+ cityId + " AND  lower(SchemeName) LIKE ? ORDER BY SchemeName",
						new String[] { "%" + filter.toLowerCase() + "%" });

		int numRows = result.getCount();
		if (numRows > 0) {
			result.moveToFirst();
			for (int i = 0; i < numRows; i++) {
				schemeNames.add(result.getString(1)); 
				schemeMap.put(result.getString(1),result.getInt(0));
				result.moveToNext();
			}
			result.close();
			return true;
		}
		result.close();

		return false;
	}

	
	/**
	 * Streets named "0", empty or "Other Streets" come back as AddressBook.NoStreetString and are
	 * listed as "Other". Rows sort by integer value, so numbered streets come out in numeric order
	 * and names that SQLite casts to 0 sort first.
	 */
	boolean getStreetsFromDB(int blockId,String filter) {

		try {
			streetNames.clear();
			result = Navigator.db
					.rawQuery(
							"SELECT DISTINCT CASE StreetName WHEN '0' THEN '"
									+ AddressBook.NoStreetString
									+ "' WHEN '' THEN '"
									+ AddressBook.NoStreetString
									+ "' WHEN 'Other Streets' THEN '"
									+ AddressBook.NoStreetString
									+ "' ELSE StreetName END AS StreetName FROM STREETS WHERE BlockId = "
									+ blockId + " AND  lower(StreetName) LIKE ?  ORDER BY  CAST(StreetName AS INTEGER)",
									new String[] { "%" + filter.toLowerCase() + "%" });

			int noOfStreets = result.getCount();
			if (noOfStreets > 0) {
				streetNames.add("Don't Know Street");
				result.moveToFirst();

				// An "Other" row is inserted at index 0, ahead of "Don't Know Street"; DISTINCT
				// leaves at most one such row since all three source values become the same text.
				for (int i = 1; i <= noOfStreets; i++) {
					if (result.getString(0).equalsIgnoreCase(
							AddressBook.NoStreetString)) {
						streetNames.add(0, "Other");

					} else if (!result.getString(0).equalsIgnoreCase(
							AddressBook.NoStreetString))
						streetNames.add(result.getString(0));

					result.moveToNext();
				}
				result.close();
				// Size 2 means only "Other" and "Don't Know Street": the block has no named
				// street, so the street level is skipped with its label set to "Other" and houses
				// are requested at once.
				if (streetNames.contains("Other") && streetNames.size() == 2) {
					currentPage = "house";
					info.setText("Select House");
					street.setText("Other");
					street.setVisibility(View.GONE);
					getPlotsFromServer(blockId, "Other", "position 1 in getStreetsFromDB");
				}
				return true;

			} else {
				// No streets at all: a lone "Other" is listed, houses are requested for it, and
				// the method returns false.
				result.close();
				streetNames.add("Other");
				getPlotsFromServer(blockId, "Other", "position 2 in getStreetsFromDB");
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Runs one web call off the main thread, params[0] being the API name and the rest its
	 * arguments, behind a progress dialog. The running task is kept in Navigator.chaloResponse,
	 * and cancelling the dialog cancels that task.
	 */
	protected class ChaloWebService extends
			AsyncTask<String, Integer, AddressBook> {
		public AddressBook tempResponse;

		@Override
		protected void onPreExecute() {
			Navigator.showCustomProgress(searchHousesNew.this, "");
			Navigator.customProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// cancel(true) leads to onCancelled, which aborts the HTTP request.
							Navigator.chaloResponse.cancel(true);
						}
					});

			super.onPreExecute();
		}

		@Override
		protected AddressBook doInBackground(String... params)
				throws NullPointerException {

			try {
				// Default reply: an error carrying the unreachable-server message, returned only
				// when the request throws; each catch dismisses the dialog first.
				tempResponse = new AddressBook(searchHousesNew.this);
				tempResponse.error = true;
				tempResponse.setFaultString(getResources().getString(
						R.string.server_unreachable));
				return JSONhandler.getJSONfromURL(params);

			} catch (ParseException e) {
				Navigator.customProgressDialog.dismiss();
			} catch (SocketTimeoutException e) {
				Navigator.customProgressDialog.dismiss();
			} catch (UnknownHostException e) {
				Navigator.customProgressDialog.dismiss();
			} catch (IOException e) {
				Navigator.customProgressDialog.dismiss();
			} catch (JSONException e) {
				Navigator.customProgressDialog.dismiss();
			} catch (Exception e) {
				Navigator.customProgressDialog.dismiss();

			}

			return tempResponse;
		}

		@Override
		protected void onPostExecute(AddressBook result) {

			// dismiss is repeated until the dialog reports it is hidden.
			while (Navigator.customProgressDialog.isShowing()) {
				Navigator.customProgressDialog.dismiss();
			}

			if (result != null) {
				if (!result.error) {
					// Replies are routed by the shared Navigator.apiCalled, set when the call was
					// started.
					if (Navigator.apiCalled.contains("syncHouses")) {

						houseNames.clear();
						// An empty house list makes the street or block the final choice: the info
						// line hides, the house label and a hidden street label are blanked, and
						// the go button appears.
						if(result.plotNames.size() > 0) {
							info.setText("Select House");
							currentPage = "house";
						}
						else
						{
							info.setVisibility(View.GONE);
							if(!street.isShown())
								street.setText("");
							house.setText("");
							currentPage = "house";
							chaloListner();
						}
						// houseNames is filled after the branch; the filtered list is rebuilt from
						// it when the house dialog opens.
						for (String myPlot : result.plotNames)
							houseNames.add(myPlot);

					} else if (Navigator.apiCalled.contains("GetLatLong")) {

						try {
							startMapActivity();

						} catch (ActivityNotFoundException e) {
							Toast.makeText(searchHousesNew.this,
									"Navigation Not Supported on this device",
									Toast.LENGTH_SHORT).show();
						}

					}

				} else {
					// Error replies, including the default from doInBackground, show the
					// unreachable-server toast.
					Toast.makeText(searchHousesNew.this,
							R.string.server_unreachable, Toast.LENGTH_SHORT)
							.show();
				}

			}

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			Navigator.httpPost.abort();
			super.onCancelled();
		}

	}

	/**
	 * Shows a list of strings held by reference and read on each call, so the owner refilling it
	 * and calling notifyDataSetChanged updates the view. getItem and getItemId are constant; the
	 * click handler works from position alone.
	 */
	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		ArrayList<String> listOfItems = new ArrayList<String>();

		public ImageAdapter(Context c, ArrayList<String> mylist) {

			mInflater = LayoutInflater.from(c);
			listOfItems = mylist;

		}
		
		@Override
		public int getCount() {
			return listOfItems.size();
		}

		@Override
		public Object getItem(int position) {
			return "";
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			TextView placeTypeText;
			ImageView placeTypeImage;
			TextView placeTypeSeperator;
		}

		/**
		 * Rows reuse convertView with its ViewHolder, so text, separator colour and image
		 * visibility are all set on every call, not only when a row is first inflated.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.addplace_type_list_item,
						null);
				holder = new ViewHolder();
				holder.placeTypeImage = (ImageView) convertView
						.findViewById(R.id.placeTypeImage);
				holder.placeTypeText = (TextView) convertView
						.findViewById(R.id.placeTypeText);
				holder.placeTypeSeperator = (TextView) convertView.findViewById(R.id.placeTypeSeperator);
				convertView.setTag(holder);
			} else {
				// the getTag returns the viewHolder object set as a tag to the
				// view
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.placeTypeText.setText(listOfItems.get(position));
			// Only a row whose text equals "Multan" gets a white separator; every other row gets
			// light blue.
			if(listOfItems.get(position).equals("Multan"))
			{
				holder.placeTypeSeperator.setBackgroundColor((getResources().getColor(R.color.white)));
			}
			else
			{
				holder.placeTypeSeperator.setBackgroundColor((getResources().getColor(R.color.lightblue)));
			}
			
			holder.placeTypeImage.setVisibility(View.GONE);
			return convertView;
		}

	}

}
