/*
 * Talks to one HTTP endpoint for the app. Each request is a multipart POST that carries identity,
 * timestamp and device fields plus parts for the specific call, and the JSON reply is parsed into
 * state held on Navigator, mainly the Navigator.response object that both getJSONfromURL overloads
 * return. One overload takes a MultipartEntity built by the caller; the other builds the entity
 * from positional string arguments, choosing its extra parts by Navigator.apiCalled. Both
 * overloads then branch on the reply's responseType to fill lists, preferences or the database
 * behind Navigator.db, and branches that succeed set response.error to false. getImage and
 * rotatePic orient and shrink a photo for upload, and syncStatement screens SQL received from the
 * server before it is run.
 */
package pk.talvarex;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONhandler {
	/**
	 * Holds the Friends entry being filled while a getAllFriendsOnChalo reply is read. A new
	 * instance is created for every entry before it is passed to insertFriends.
	 */
	private static Friends chaloFriends;
	/**
	 * The reply stream and the parse scratch below are static and shared by both overloads. Every
	 * call reassigns them, so their values only mean something during the call that set them.
	 */
	private static InputStream is;
	/**
	 * Raw text of the most recent reply, kept as read, including the newline appended to each
	 * line.
	 */
	private static String result = "";
	/**
	 * Several branches point this at a nested object, such as "locations" or "houses", so once a
	 * branch has run it may no longer hold the whole reply.
	 */
	private static JSONObject JSONResp;
	private static  NearPlaces currentPlace;
	private static JSONArray items, timings;
	private static JSONObject tempObj, timingObject;
	/**
	 * Aspect ratio of the 640x480 target box, about 1.333. getImage compares a photo's
	 * width/height against it to decide whether the width or the height is pinned.
	 */
	private static double ratio640x480 = (double) 4 / 3;
	/**
	 * Endpoint that both overloads post to. Each call builds a new HttpPost for it and stores that
	 * in Navigator.httpPost.
	 */
	private static  String url = "http://www.placesapi.example/api/post.php";

	/**
	 * Decodes the image at FilePath, optionally EXIF-rotated through rotatePic, and scales it so
	 * one side meets the 640x480 box and the other fits inside it. Both Boolean flags are unboxed,
	 * so passing null throws NullPointerException. With compress set, the scaled bitmap replaces
	 * the file's contents. Without it, the scaled bitmap is discarded and the returned File still
	 * names the untouched original.
	 */
	public static File getImage(String FilePath, Boolean forceRotate,
			Boolean compress) throws IOException {
		Bitmap sourceImage;
		
		if (forceRotate) {
			sourceImage = rotatePic(FilePath);
		} else {
			sourceImage = BitmapFactory.decodeFile(FilePath);
		}

		// sourceImage is null when decoding fails or rotatePic gave up. The message keeps only the
		// part after the last slash, so "/sdcard/DCIM/a.jpg" gives "a.jpg" and then "Not Found" on
		// a new line; a path with no slash keeps its full text because lastIndexOf returns -1.
		if (sourceImage == null) {
			throw new FileNotFoundException(FilePath.substring(FilePath
					.lastIndexOf('/') + 1) + "\nNot Found");
		}

		// Worked example: 1920x1080 has ratio 1.778, which is above 1.333, so it becomes 640 by
		// (int)(640/1.778) = 360. A portrait 1080x1920 has ratio 0.5625, so it becomes
		// (int)(0.5625*480) = 270 by 480. Scaling always runs, so images smaller than the box are
		// enlarged, and the int cast truncates rather than rounds.
		double actualRatio = (double) sourceImage.getWidth()
				/ (double) sourceImage.getHeight();
		if (actualRatio > ratio640x480) {
			sourceImage = Bitmap.createScaledBitmap(sourceImage, 640,
					(int) ((double) 640 / actualRatio), true);
		} else {
			sourceImage = Bitmap.createScaledBitmap(sourceImage,
					(int) (actualRatio * (double) 480), 480, true);
		}

		
		if (compress) {
			// Writes over the source file itself at JPEG quality 80, so any later read of FilePath
			// sees the scaled image rather than the camera original.
			FileOutputStream out = new FileOutputStream(FilePath);
			sourceImage.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
		}

		return new File(FilePath);
	}

	/**
	 * A sync reply deletes and inserts rows of the tables the server keeps; any other statement is
	 * refused and counts as a failed item.
	 */
	static String syncStatement(String sql, String verb) {
		// The pattern is case-insensitive and dot-all. It allows leading whitespace, then the verb
		// exactly as passed, one or more whitespace characters, and one of the listed table names
		// ending at a word boundary. "delete from cities where id=3" passes for "DELETE FROM".
		// "DELETE  FROM cities" fails because the verb's inner space must be a single space.
		// "INSERT INTO PLACES_X" fails because '_' is a word character, so no boundary follows
		// PLACES.
		if (!sql.matches("(?is)\\s*" + verb + "\\s+(CITIES|SCHEMES|PHASES|BLOCKS|STREETS|PLOTS|BANKS|PETROLPUMPS|RESTAURANTS|PLACES)\\b.*")) {
			throw new IllegalArgumentException("Refused sync statement: " + sql);
		}
		return sql;
	}

	/**
	 * Returns the bitmap at filePath turned upright according to its EXIF orientation tag. Returns
	 * null when the file cannot be decoded or its EXIF data cannot be read.
	 */
	public static Bitmap rotatePic(String filePath) {
		BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
		Bitmap bm;

		// A bounds-only decode fills outWidth and outHeight without allocating pixels. No sampling
		// option is set, so these match the full decode on the next line.
		bitmapFatoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, bitmapFatoryOptions);
		bm = BitmapFactory.decodeFile(filePath);
		if (bm == null) {
			return null;
		}

		try {
			ExifInterface exif = new ExifInterface(filePath);
			String rotation = exif
					.getAttribute(ExifInterface.TAG_ORIENTATION);
			int rotationAngle = 0;
			// A missing tag is treated as 1, the normal orientation, which leads to a rotation of
			// 0. A non-numeric tag makes parseInt throw NumberFormatException, which the
			// IOException handler below does not catch.
			int orientation = rotation != null ? Integer.parseInt(rotation) : 1;

			// Only the three plain rotations map to an angle. Mirrored orientations and unknown
			// values keep 0, but still pass through createBitmap below.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotationAngle = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotationAngle = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotationAngle = 270;
			}

			Matrix matrix = new Matrix();
			// Rotates about the bitmap's centre. createBitmap sizes its output to the rotated
			// bounds, so a 90 or 270 degree turn swaps the sides; for example, 4000x3000 becomes
			// 3000x4000.
			matrix.setRotate(rotationAngle, (float) bm.getWidth() / 2,
					(float) bm.getHeight() / 2);

			bm = Bitmap.createBitmap(bm, 0, 0, bitmapFatoryOptions.outWidth,
					bitmapFatoryOptions.outHeight, matrix, true);
		} catch (IOException e) {
			e.printStackTrace();
			bm = null;
		}
		return bm;
	}
	
	
	
	
	/**
	 * Sends a caller-built multipart entity after adding the common identity parts to it, then
	 * parses the reply into Navigator.response. The entity passed in is modified in place.
	 */
	public static AddressBook getJSONfromURL(MultipartEntity... entities)
			throws ClientProtocolException, IOException, JSONException {
		
		
		// Only the first entity is used. Calling with no arguments throws
		// ArrayIndexOutOfBoundsException.
		MultipartEntity entity = entities[0];
		HttpParams HttpParameters = new BasicHttpParams();
		String apiCalled = Navigator.apiCalled;
		HttpClient httpclient = new DefaultHttpClient(HttpParameters);
		Navigator.httpPost = new HttpPost(url);
		entity.addPart(
				"ApplicationKey",
				new StringBody("12345", Charset.forName(HTTP.UTF_8)));
		// The same millisecond timestamp feeds both TimeStamp and Value, so the two stay
		// consistent. For example, a timestamp of 1000 sends Value 9002.
		long timeStamp = System.currentTimeMillis();
		entity.addPart("TimeStamp", new StringBody(String.valueOf(timeStamp),
				Charset.forName(HTTP.UTF_8)));
		// check value the server derives from the timestamp
		entity.addPart("Value", new StringBody(
				String.valueOf((timeStamp * 9) + 2),
				Charset.forName(HTTP.UTF_8)));
		entity.addPart(
				"ApplicationVersion",
				new StringBody(String.valueOf(Navigator.appVersionCode), Charset
						.forName(HTTP.UTF_8)));
		entity.addPart("DeviceId", new StringBody(Navigator.deviceID,
				Charset.forName(HTTP.UTF_8)));
		// Email is only sent when one is stored. The string-argument overload always sends it,
		// even when empty.
		if (!Navigator.userInfoPrefs.getString("email", "").equals("")) {
			entity.addPart("Email", new StringBody(Navigator.userInfoPrefs
					.getString("email", ""), Charset.forName(HTTP.UTF_8)));
		}
		entity.addPart("Type", new StringBody(Navigator.apiCalled,
				Charset.forName(HTTP.UTF_8)));
		
		// GetInfo is matched with contains, so any call type that contains it skips Lat/Lng.
		// AddPlace and EditPlace must match exactly. Every other type reads fromLat and fromLong
		// from the shared response.
		if (!Navigator.apiCalled.contains("GetInfo")
				&& !Navigator.apiCalled.equals("AddPlace")
				&& !Navigator.apiCalled.equals("EditPlace")) {
			entity.addPart("Lat", new StringBody(Navigator.response.fromLat,
					Charset.forName(HTTP.UTF_8)));
			
			entity.addPart("Lng", new StringBody(Navigator.response.fromLong,
					Charset.forName(HTTP.UTF_8)));
		}
		
		Navigator.httpPost.setEntity(entity);
		is = httpclient.execute(Navigator.httpPost).getEntity().getContent();
		// Reads the whole body line by line and appends "\n" after each line, so the text gains a
		// trailing newline and CRLF endings become LF. The 8-character buffer only affects how
		// often the underlying stream is read.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				"UTF-8"), 8);
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}

		is.close();
		result = sb.toString();
		// The raw text is copied into faultString before parsing, so if the JSONObject constructor
		// throws, the caller still has what the server sent.
		Navigator.response.faultString = result;
		
		JSONResp = new JSONObject(result);
		
		// Page info is recorded before responseType is read, so it is kept even when responseType
		// is missing and the next line throws.
		if (JSONResp.has("page")) {
			Navigator.response.setPagesInfo(JSONResp.getString("page"));
		}

		// Branches are chosen by the type the server names, ignoring case, not by the type that
		// was requested. An unknown type runs no branch, and the response is returned with only
		// its type, page info and faultString updated.
		Navigator.response.setResponseType(JSONResp.getString("responseType"));
		if (Navigator.response.responseType.equalsIgnoreCase("Fault")) {
			// The Fault branch records code and text only and leaves response.error as it was.
			tempObj = JSONResp.getJSONObject("Fault");
			if (tempObj.has("FaultMethod")) {
				Navigator.response
						.setFaultCode(tempObj.getString("FaultMethod"));
			}
			if (tempObj.has("FaultString")) {
				Navigator.response.setFaultString(tempObj
						.getString("FaultString"));
			}
		} else if (Navigator.response.responseType.equalsIgnoreCase("getTodayMovies")) {

			// The list is cleared before getJSONArray runs, and getJSONArray throws when
			// "todayMovies" is absent. Such a reply therefore leaves an empty list and ends in
			// JSONException.
			Navigator.todayMovies.clear();
			items = JSONResp.getJSONArray("todayMovies");
			if (items != null) {
				for (int i = 0; i < items.length(); i++) {

					tempObj = items.getJSONObject(i);
					String id = tempObj.getString("id");
					// name and movie_cast arrive as Base64 of UTF-8 text. Android's Base64.decode
					// throws IllegalArgumentException on malformed input, and nothing here catches
					// it.
					String name = new String(Base64.decode(tempObj.getString("name"), Base64.DEFAULT), "UTF-8");
					String vote_average = tempObj.getString("vote_average");
					String movie_cast = new String(Base64.decode(tempObj.getString("movie_cast"), Base64.DEFAULT), "UTF-8");
					String path = tempObj.getString("path");
					
					timings = tempObj.getJSONArray("movie_timings");
					ArrayList<MovieTimingDetails> timingsDetail = new ArrayList<MovieTimingDetails>();
					if (timings != null) {
						for (int k = 0; k < timings.length(); k++) {
							HashMap<String,String> timingsMap = new HashMap<String, String>();

							timingObject = timings.getJSONObject(k);
							String theater_id = timingObject.getString("theater_id");
							
							String theater_name = timingObject.getString("theater_name");
							Double theater_lat = Double.valueOf(timingObject.getString("theater_lat"));
							Double theater_lng = Double.valueOf(timingObject.getString("theater_lng"));
							
							
							// Double.valueOf throws NumberFormatException when theater_lat or
							// theater_lng is not numeric, which ends the whole parse.
							Double Latitude = Double.valueOf(timingObject.getString("theater_lat")); 
							Double Longitude = Double.valueOf(timingObject.getString("theater_lng"));
							LatLng theaterLatlng = new LatLng(Latitude, Longitude);
							
							String theater_number = timingObject.getString("theater_phone");
							String distance = timingObject.getString("distance");
							String city = timingObject.getString("city");
							String theater_add = timingObject.getString("theater_address");
							
							String Monday = timingObject.getString("Monday");
							// An empty timing string for a day is shown as "No Timings"; any other
							// text is kept as sent. Every one of the seven day keys must be
							// present, or getString throws.
							timingsMap.put("Monday", (timingObject.getString("Monday").equals("") ? "No Timings":timingObject.getString("Monday")));
							timingsMap.put("Tuesday", (timingObject.getString("Tuesday").equals("") ? "No Timings":timingObject.getString("Tuesday")));
							timingsMap.put("Wednesday", (timingObject.getString("Wednesday").equals("") ? "No Timings":timingObject.getString("Wednesday")));
							timingsMap.put("Thursday", (timingObject.getString("Thursday").equals("") ? "No Timings":timingObject.getString("Thursday")));
							timingsMap.put("Friday", (timingObject.getString("Friday").equals("") ? "No Timings":timingObject.getString("Friday")));
							timingsMap.put("Saturday", (timingObject.getString("Saturday").equals("") ? "No Timings":timingObject.getString("Saturday")));
							timingsMap.put("Sunday", (timingObject.getString("Sunday").equals("") ? "No Timings":timingObject.getString("Sunday")));
							
							MovieTimingDetails mTD = new MovieTimingDetails(theater_id, 
									theater_name,
									theaterLatlng,
									theater_number,
									distance,
									city,
									timingsMap,
									theater_add);
							
							timingsDetail.add(mTD);
						
						}}
					
					MovieDetailObject movieObj = new MovieDetailObject(id, name, vote_average, movie_cast, path, timingsDetail);
					Navigator.todayMovies.add(movieObj);
				}
					
				}					
			
			Navigator.response.error = false;
		}
		else if (Navigator.response.responseType
				.equalsIgnoreCase("getAllFriendsOnChalo")) {
			// A pageNumber below 2 is treated as the first page and starts the list afresh. Later
			// pages append to it.
			if (Navigator.response.pageNumber < 2) {
				Navigator.chaloFriends.clear();
			}
			JSONResp = JSONResp.getJSONObject("chalo_friends");
			items = JSONResp.names();
			for (int i = 0; items != null && i < items.length(); i++) {
				// Entries are looked up by the keys "0" to n-1, where n is the number of names.
				// For example, {"0":…,"2":…} fails at key "1" with JSONException. An empty object
				// makes names() return null, so the loop does not run.
				tempObj = JSONResp.getJSONObject(Integer.toString(i));
				chaloFriends = new Friends();
				chaloFriends.setID(Long.toString(tempObj.getLong("friend_id")));
				chaloFriends.setName(tempObj.getString("friend_name"));
				chaloFriends.setPhone(tempObj.getString("friend_phone"));
				if (tempObj.has("friend_email")) {
					chaloFriends.setEmail(tempObj.getString("friend_email"));
				}
				if (tempObj.has("logo_url")) {
					chaloFriends.setLogoUrl(tempObj.getString("logo_url"));
				}
				if (tempObj.has("user_type")) {
					chaloFriends.setFriendType(tempObj.getString("user_type"));
				}
				Navigator.response.insertFriends(chaloFriends);
			}
			Navigator.response.error = false;
		}

		else if (Navigator.response.responseType
				.equalsIgnoreCase("UserRegistration")) {
			// userId is parsed as a double. "17" is stored as ChaloUserId and counts as success.
			// "0", "-3" or "abc" all produce the same login-failed message.
			if (JSONResp.has("userId")) {
				String userId = JSONResp.getString("userId");
				try {
					if (Double.parseDouble(userId) > 0) {
						Navigator.userInfoPrefs.edit()
								.putString("ChaloUserId", userId).commit();
						Navigator.response.error = false;
					} else {
						Navigator.response
								.setFaultString("Server Login failed.\nPlease try later");
					}
				} catch (NumberFormatException e) {
					Navigator.response
							.setFaultString("Server Login failed.\nPlease try later");
				}
			} else if (JSONResp.has("Msg")) {
				// A reply without userId but with Msg counts as success. A reply with neither
				// leaves the response untouched.
				Navigator.response.error = false;
				Navigator.response.successString = JSONResp.getString("Msg");

			}
		} 
		else if (Navigator.response.responseType
				.equalsIgnoreCase("AddFeedback")) {

			// getString throws if Msg is absent. This branch does not change response.error.
			Navigator.response.successString = JSONResp.getString("Msg");

		}
		else if (Navigator.response.responseType
				.equalsIgnoreCase("GetPOIs")) {
			// Each POI is given its position in the array as its id, starting at "0", so ids are
			// only unique within this reply.
			Navigator.nearByPois.clear();
			items = JSONResp.getJSONArray("pois");
			if (items != null) {
				for (int i = 0; i < items.length(); i++) {
					tempObj = items.getJSONObject(i);
					POI objPOI = new POI(Navigator.myContext, String.valueOf(i),
							tempObj.get("name").toString(), tempObj.get("lat").toString(), tempObj.get("lng").toString(),
							tempObj.get("category_id").toString(), tempObj.get("sub_category_id").toString(),
							tempObj.get("sub_category_name").toString(), tempObj.get("group_id").toString(), tempObj.get("group_name").toString());
				Navigator.nearByPois.add(objPOI);
				}
			
			}
			Navigator.response.error = false;
		}
		
		
		else if (Navigator.response.responseType.equalsIgnoreCase("syncData")) {
			// getJSONArray throws when "resp" is absent, so the null check below never skips the
			// loop.
			items = JSONResp.getJSONArray("resp");
			boolean error = false;
			
			if (items != null) {
				for (int i = 0; i < items.length(); i++) {
					// Only items whose message is "success" in any case are applied. Other items
					// are skipped without marking an error.
					if (items.getJSONObject(i).getString("message").equalsIgnoreCase("success")){
						// Deletes run before inserts within each item, so an insert can restore a
						// row that the same item deleted.
						JSONArray delete = items.getJSONObject(i).getJSONArray("delete");
						if (delete != null) {
							for (int j = 0; j < delete.length(); j++) {
								try{
									tempObj = delete.getJSONObject(j);
									String q = tempObj.get("delete_item").toString();
									// A JSON null converts to the text "null" through toString, so
									// null entries are skipped here rather than executed.
									if(!q.equals("null")){
										// Any exception from the statement check or from execSQL
										// is caught for that statement alone, and the loop goes on
										// with the remaining statements.
										Navigator.db.execSQL(syncStatement(q, "DELETE FROM"));
									}
								} 
								catch (Exception e) {
								error=true;
								Navigator.response.error = true;}
							}
						}
						JSONArray insert = items.getJSONObject(i).getJSONArray("insert");
						if (insert != null) {
							for (int j = 0; j < insert.length(); j++) {
								try{
								tempObj = insert.getJSONObject(j);
								String q = tempObj.get("insert_item").toString();
								if(!q.equals("null")){
									Navigator.db.execSQL(syncStatement(q, "INSERT INTO"));
								}
								} catch (Exception e) {
								error=true;
								Navigator.response.error = true;}
								}
							}
					}
				}
			}
		
			// The local flag keeps a single failed statement from being overwritten.
			// response.error is cleared only when every statement ran.
			if (error == false) {
				Navigator.response.error = false;
			}
		
		}
		else if (Navigator.response.responseType
				.equalsIgnoreCase("AddPlaceRating")) {

			if (JSONResp.has("Msg")) {
				String Msg = JSONResp.getString("Msg");
				// Msg must be exactly "Success", with case. Anything else reads the "Error" field,
				// which must then exist, or getString throws.
				if(Msg.equals("Success")){
					Navigator.avgRatingReturned = JSONResp.getString("placeRating");
					Navigator.userCommentReturned = JSONResp.getString("userComment");
					Navigator.response.error = false;
					Navigator.response.successString= JSONResp.getString("isRating");
				}
				else{
				Navigator.response
						.setFaultString("Server Login failed.\nPlease try later");
				Navigator.response.successString= JSONResp.getString("Error");
			}
		} }
		else if (Navigator.response.responseType
				.equalsIgnoreCase("UserLogin")) {
			// Starts pessimistic, so only a positive userId clears the error. userName and
			// profilePic are required and are read before userId is checked, so a reply missing
			// either one throws.
			Navigator.response.error = true;
			String name = JSONResp.getString("userName");
			String image = JSONResp.getString("profilePic");
			
			if (JSONResp.has("userId")) {
				String userId = JSONResp.getString("userId");
				try {
					if (Double.parseDouble(userId) > 0) {
						// Stores id, name and picture in one commit, so either all three values
						// are saved together or none are.
						Navigator.userInfoPrefs.edit()
								.putString("ChaloUserId", userId).putString("name", name).putString("ChaloProfilePic", image).commit();
						Navigator.response.error = false;
					} else {
						Navigator.response
								.setFaultString("Server Login failed.\nPlease try later");
					}
				} catch (NumberFormatException e) {
					Navigator.response
							.setFaultString("Server Login failed.\nPlease try later");
				}
			} else if (JSONResp.has("Msg")) {
				Navigator.response.successString = JSONResp.getString("Msg");

			}
		}
		else if (Navigator.response.responseType
				.equalsIgnoreCase("GetRestaurantDetails")) {

			// Each yes/no field below is false when its text contains "No", case-sensitive, and
			// true otherwise. "No" and "Not available" give false. "Yes", "no" and "" give true.
			Navigator.restaurant.facitlities = "";
			Navigator.restaurant.Name = JSONResp.getString("name");
			Navigator.restaurant.Couisine = JSONResp.getString("couisine");
			Navigator.restaurant.Website = JSONResp.getString("website");
			Navigator.restaurant.costPerHead = JSONResp.getString("aproxperhead");
			Navigator.restaurant.PaymentMethods = JSONResp.getString("paymentmethods");
			// Splits on commas without trimming, so "111, 222" yields "111" and " 222".
			Navigator.restaurant.Phones = JSONResp.getString("phone").split(",");
			Navigator.restaurant.Timings = JSONResp.getString("timings");
			Navigator.restaurant
					.setWifi(JSONResp.getString("wifi").contains("No") ? false
							: true);
			Navigator.restaurant
					.setOutDoorSeating(JSONResp.getString("outdoorseating")
							.contains("No") ? false : true);
			Navigator.restaurant
					.setSmokingArea(JSONResp.getString("smokingarea").contains(
							"No") ? false : true);

			Navigator.restaurant.HomeDel = JSONResp.getString("homedel")

					.contains("No") ? false : true;
			Navigator.restaurant.DineIn = JSONResp.getString("dinein").contains(
					"No") ? false : true;
			Navigator.restaurant
					.setLiveMusic(JSONResp.getString("livemusic").contains("No") ? false
							: true);
			Navigator.restaurant
			.setKidsPlayArea(JSONResp.getString("kidsplayarea").contains("No") ? false
					: true);
			Navigator.restaurant
			.setAirCond(JSONResp.getString("aircond").contains("No") ? false
					: true);
			// Photo and menu lists are replaced only when their key is present. Otherwise they
			// keep the URLs from the previously loaded restaurant.
			if(JSONResp.has("photos")){
			JSONArray photos_array = JSONResp.getJSONArray("photos");
			Navigator.restaurant.photosUrl.clear();
			for(int i=0; i<photos_array.length();i++){
				Navigator.restaurant.photosUrl.add(photos_array.get(i).toString());
			}
			}
			if(JSONResp.has("menus")){
			JSONArray menus_array =  JSONResp.getJSONArray("menus");
			Navigator.restaurant.menusUrl.clear();
			for(int i=0; i<menus_array.length();i++){
				Navigator.restaurant.menusUrl.add(menus_array.get(i).toString());
			}
			}
			Navigator.response.error = false;
		}
		else if (Navigator.response.responseType
				.equalsIgnoreCase("AddPlace")) {

			Navigator.response.successString = JSONResp.getString("Msg");
			// place_id must be an integer, or getInt throws. url and address default to "" so that
			// stale values from an earlier add do not remain.
			Navigator.addedPlaceId = JSONResp.getInt("place_id");
			if(JSONResp.has("place_url")){
			Navigator.addedPlaceUrl =  JSONResp.getString("place_url");
			}
			else{
				Navigator.addedPlaceUrl = "";
			}
			if(JSONResp.has("place_address")){
				Navigator.addedPlaceAddress =  JSONResp.getString("place_address");
			}
			else{
				Navigator.addedPlaceAddress = "";
			}
			Navigator.response.error = false;
		}
		else if (Navigator.response.responseType
				.equalsIgnoreCase("EditPlace")) {
			Navigator.response.error = false;
		}
		else if (Navigator.response.responseType
				.equalsIgnoreCase("AddHouse")) {

			Navigator.response.successString = JSONResp.getString("Msg");
			Navigator.response.error = false;
		}
		
		else if (Navigator.response.responseType
				.equalsIgnoreCase("AddFlat")) {

			Navigator.response.successString = JSONResp.getString("Msg");
			Navigator.response.error = false;
		}
		
		
		else if (Navigator.response.responseType
				.equalsIgnoreCase("GetInfo")) {

			// Writes and notify happen while the monitor of locationPrefs is held. notify requires
			// that monitor, and holding it lets a thread waiting on the same object read the new
			// values once it wakes.
			synchronized (Navigator.locationPrefs) {
				// CurrentCity is only overwritten by a real name. The text "null" in any case, or
				// an empty string, keeps the previous city.
				if (!JSONResp.getString("City").equalsIgnoreCase("null")
						&& !JSONResp.getString("City").equalsIgnoreCase("")) {
					Navigator.locationPrefs
							.edit()
							.putString("CurrentCity",JSONResp.getString("City")).commit();
				}
				// The five location levels are always rewritten in one commit, with "null" turned
				// into "". Each key must be present, or getString throws before anything is
				// stored.
				Navigator.locationPrefs
				.edit()
				.putString("Scheme",JSONResp.getString("Scheme").equalsIgnoreCase("null")?"":JSONResp.getString("Scheme"))
				.putString("Phase",JSONResp.getString("Phase").equalsIgnoreCase("null")?"":JSONResp.getString("Phase"))
				.putString("Block",JSONResp.getString("Block").equalsIgnoreCase("null")?"":JSONResp.getString("Block"))
				.putString("Street",JSONResp.getString("Street").equalsIgnoreCase("null")?"":JSONResp.getString("Street"))
				.putString("Plot",JSONResp.getString("Plot").equalsIgnoreCase("null")?"":JSONResp.getString("Plot"))
				.commit();
				// Wakes one thread blocked in wait on locationPrefs, if there is one.
				Navigator.locationPrefs.notify();
				}
			Navigator.response.error = false;
		}
		

		else if (Navigator.response.responseType
				.equalsIgnoreCase("syncHouses")) {
			// Each house is staged into the response's current number and street, and insertHouse
			// then stores it. The setters must run before insertHouse, and a missing street is
			// staged as "" so the previous street is not reused.
			JSONResp = JSONResp.getJSONObject("houses");
			Navigator.response.plotNames.clear();
			items = JSONResp.names();
			if (items != null) {
				for (int i = 0; i < items.length(); i++) {
					tempObj = JSONResp.getJSONObject(Integer.toString(i));
					Navigator.response.setHouseNumber(tempObj
							.getString("number"));
					if (tempObj.has("street")) {
						Navigator.response.setStreetName(tempObj
								.getString("street"));
					} else {
						Navigator.response.setStreetName("");
					}
					Navigator.response.insertHouse();
				}
			}
			Navigator.response.error = false;
		} 
		
		
		else if (Navigator.response.responseType
				.equalsIgnoreCase("FetchFavorites")) {

			// The first page clears the list and resets lastItemCount; later pages append.
			if (Navigator.response.pageNumber < 2){
				Navigator.myPlaces.clear();
				Navigator.lastItemCount=0;
			}

			if (JSONResp.has("locations")) {
				JSONResp = JSONResp.getJSONObject("locations");
				items = JSONResp.names();
				// Entries use the index keys "0" to n-1, as in the other keyed lists. Every place
				// built from this reply is marked as a favourite.
				for (int i = 0; items != null && i < items.length(); i++) {
					tempObj = JSONResp.getJSONObject(Integer.toString(i));
					currentPlace = new NearPlaces();
					currentPlace.setID(Long.toString(tempObj.getLong("id")));
					currentPlace.setIsFavorite(1);
					currentPlace.setLatLng(tempObj.getString("latlng"));
					currentPlace.setName(tempObj.getString("name"));
					currentPlace.setAddress(tempObj.getString("address"));
					currentPlace.setDistance(tempObj.getString("distance")
							+ " km");
					currentPlace.setPhone(tempObj.getString("phone"));
					currentPlace.setCatId(tempObj.getString("category_id"));
					currentPlace.setCatName(tempObj.getString("category_name"));
					currentPlace.setGroupName(tempObj.getString("group_name"));
					currentPlace.setSubCatId(tempObj
							.getString("sub_category_id"));
					currentPlace.setSubCatName(tempObj
							.getString("sub_category_name"));
					if (tempObj.has("hasAtm")) {
						currentPlace.setHasATM(Boolean.parseBoolean(tempObj
								.getString("hasAtm")));
					}
					Navigator.response.insertNearPlace(currentPlace);

				}
				// Success is recorded only when "locations" exists. A reply without it leaves
				// response.error unchanged.
				Navigator.response.error = false;
			}
		}
		
		return Navigator.response;
	}


	/**
	 * Builds the whole multipart request from positional strings. params[0] is the call type and
	 * params[1] a name or id, so at least two arguments are required, and the shape of the
	 * remaining arguments depends on the branch. The reply is parsed into Navigator.response.
	 */
	public static AddressBook getJSONfromURL(String... params)
			throws IOException, JSONException {

		HttpParams HttpParameters = new BasicHttpParams();
		HttpClient httpclient = new DefaultHttpClient(HttpParameters);
		Navigator.httpPost = new HttpPost(url);
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset
						.forName("UTF-8"));
		// Copied into Navigator before the request is sent, so these values remain even if the
		// request later fails.
		Navigator.searchType = params[0];
		Navigator.searchName = params[1];
		if(params.length>2){
			Navigator.searchCity = params[2];
		}
		
		
		entity.addPart("ApplicationKey", new StringBody("12345", Charset.forName(HTTP.UTF_8)));
		entity.addPart("ApplicationVersion", new StringBody(String.valueOf(Navigator.appVersionCode), Charset.forName(HTTP.UTF_8)));
		long timeStamp = System.currentTimeMillis();
		entity.addPart("TimeStamp", new StringBody(String.valueOf(timeStamp), Charset.forName(HTTP.UTF_8)));
		// check value the server derives from the timestamp
		entity.addPart("Value", new StringBody(String.valueOf((timeStamp * 9) + 2), Charset.forName(HTTP.UTF_8)));
		entity.addPart("DeviceId", new StringBody(Navigator.deviceID, Charset.forName(HTTP.UTF_8)));
		// Email is always sent, as an empty string when none is stored.
		entity.addPart("Email", new StringBody(Navigator.userInfoPrefs.getString("email", ""), Charset.forName(HTTP.UTF_8)));
		// Type comes from params[0], but the extra parts below are chosen from
		// Navigator.apiCalled, so the two must agree.
		entity.addPart("Type", new StringBody(params[0], Charset.forName(HTTP.UTF_8)));
		entity.addPart("Lat", new StringBody(Navigator.response.fromLat, Charset.forName(HTTP.UTF_8)));
		entity.addPart("Lng", new StringBody(Navigator.response.fromLong, Charset.forName(HTTP.UTF_8)));
		// Matching uses contains, and the first match in this order wins.
		if (Navigator.apiCalled.contains("syncSchemes")) {
			entity.addPart("SchemesAgainst", new StringBody(params[1], Charset.forName(HTTP.UTF_8)));
		} else if (Navigator.apiCalled.contains("syncPhases")) {
			entity.addPart("PhasesAgainst", new StringBody(params[1], Charset.forName(HTTP.UTF_8)));
		} else if (Navigator.apiCalled.contains("syncBlocks")) {
			entity.addPart("BlocksAgainst", new StringBody(params[1], Charset.forName(HTTP.UTF_8)));	
		} else if (Navigator.apiCalled.contains("syncStreets")) {

			entity.addPart("StreetsAgainst", new StringBody(params[1], Charset.forName(HTTP.UTF_8)));
		} else if (Navigator.apiCalled.contains("searchNearest")) {
			
			entity.addPart("Name", new StringBody(params[1], Charset.forName(HTTP.UTF_8)));
			// Requests the page after the one last recorded. For example, pageNumber 0 sends "1".
			// params[2], the city, is required here.
			entity.addPart("Page", new StringBody(Integer.toString(Navigator.response.pageNumber + 1), Charset.forName(HTTP.UTF_8)));
			entity.addPart("City", new StringBody(params[2], Charset.forName(HTTP.UTF_8)));
			// Four arguments add Radius; six add isInCurrentCity and city_id; five, or more than
			// six, add neither.
			if (params.length== 4){
				entity.addPart("Radius", new StringBody(params[3], Charset.forName(HTTP.UTF_8)));
			}
			else if(params.length == 6){
					entity.addPart("isInCurrentCity", new StringBody(params[4], Charset.forName(HTTP.UTF_8)));
					entity.addPart("city_id", new StringBody(params[5], Charset.forName(HTTP.UTF_8)));
			}
			entity.addPart("CurrentUser", new StringBody(Navigator.userInfoPrefs.getString("ChaloUserId", ""), Charset.forName(HTTP.UTF_8)));
		} 
		
		else if (Navigator.apiCalled.contains("MyFavorite")) {
			
			// Pairs in Navigator.plcs are packed into one JSON object. put replaces an earlier
			// value for the same name, so with duplicate names the last one wins. The list is
			// cleared afterwards, so each batch is sent once.
			JSONObject jObject = new JSONObject();
			for(ListIterator<NameValuePair> it = Navigator.plcs.listIterator(); it.hasNext();) {
				NameValuePair plc = it.next();
				jObject.put(plc.getName(), plc.getValue());	
				}
			String plcString = jObject.toString();
			entity.addPart("Places", new StringBody(plcString, Charset.forName(HTTP.UTF_8)));
			entity.addPart("Page", new StringBody(Integer.toString(Navigator.response.pageNumber + 1), Charset.forName(HTTP.UTF_8)));
			Navigator.plcs.clear();
			}
		
		
		
		
		else if (Navigator.apiCalled.contains("syncHouses")) {

			entity.addPart("HousesAgainst", new StringBody(params[1], Charset.forName(HTTP.UTF_8)));
			entity.addPart("StreetName", new StringBody(params[2], Charset.forName(HTTP.UTF_8)));
		} else if (Navigator.apiCalled.contains("GetLatLong")) {
			// A user id is sent only for loginType 1, 2 or 3. Any other type, including the
			// default 0, sends an empty UserId.
			if(Navigator.userInfoPrefs.getInt("loginType", 0)==1 || Navigator.userInfoPrefs.getInt("loginType", 0)==2 || Navigator.userInfoPrefs.getInt("loginType", 0)==3 ){
				entity.addPart("UserId", new StringBody(Navigator.userInfoPrefs.getString("ChaloUserId", ""), Charset.forName(HTTP.UTF_8)));}
			else{
				entity.addPart("UserId", new StringBody("", Charset.forName(HTTP.UTF_8)));
			}
			// Thirteen arguments describe both ends by id; nine give the start as lat/lng and the
			// destination by id. Any other count sends no location parts. In both cases the
			// destination values are also copied into the response.
			if (params.length == 13) {
				entity.addPart("FromCityId", new StringBody(params[1], Charset.forName(HTTP.UTF_8)));
				entity.addPart("FromSchemeId", new StringBody(params[2], Charset.forName(HTTP.UTF_8)));
				entity.addPart("FromPhaseId", new StringBody(params[3], Charset.forName(HTTP.UTF_8)));
				entity.addPart("FromBlockId", new StringBody(params[4], Charset.forName(HTTP.UTF_8)));
				entity.addPart("FromStreetId", new StringBody(params[5], Charset.forName(HTTP.UTF_8)));
				entity.addPart("FromHouseId", new StringBody(params[6], Charset.forName(HTTP.UTF_8)));
				entity.addPart("ToCityId", new StringBody(params[7], Charset.forName(HTTP.UTF_8)));
				entity.addPart("ToSchemeId", new StringBody(params[8], Charset.forName(HTTP.UTF_8)));
				entity.addPart("ToPhaseId", new StringBody(params[9], Charset.forName(HTTP.UTF_8)));
				entity.addPart("ToBlockId", new StringBody(params[10], Charset.forName(HTTP.UTF_8)));
				// The "Don't Know Street" placeholder is removed from the value sent to the
				// server, while the response keeps the original text through setStreetName.
				entity.addPart("ToStreetId", new StringBody(params[11].replace("Don't Know Street", ""), Charset.forName(HTTP.UTF_8)));
				entity.addPart("ToHouseId", new StringBody(params[12], Charset.forName(HTTP.UTF_8)));
				Navigator.response.setCityId(params[7]);
				Navigator.response.setSchemeId(params[8]);
				Navigator.response.setPhaseId(params[9]);
				Navigator.response.setBlockId(params[10]);
				Navigator.response.setStreetName(params[11]);
				Navigator.response.setHouseNumber(params[12]);
			} else if (params.length == 9) {
				entity.addPart("FromLat", new StringBody(params[1], Charset.forName(HTTP.UTF_8)));
				entity.addPart("FromLng", new StringBody(params[2], Charset.forName(HTTP.UTF_8)));
				entity.addPart("ToCityId", new StringBody(params[3], Charset.forName(HTTP.UTF_8)));
				entity.addPart("ToSchemeId", new StringBody(params[4], Charset.forName(HTTP.UTF_8)));
				entity.addPart("ToPhaseId", new StringBody(params[5], Charset.forName(HTTP.UTF_8)));
				entity.addPart("ToBlockId", new StringBody(params[6], Charset.forName(HTTP.UTF_8)));
				entity.addPart("ToStreetId", new StringBody(params[7].replace("Don't Know Street", ""), Charset.forName(HTTP.UTF_8)));
				entity.addPart("ToHouseId", new StringBody(params[8], Charset.forName(HTTP.UTF_8)));
				Navigator.response.setCityId(params[3]);
				Navigator.response.setSchemeId(params[4]);
				Navigator.response.setPhaseId(params[5]);
				Navigator.response.setBlockId(params[6]);
				Navigator.response.setStreetName(params[7]);
				Navigator.response.setHouseNumber(params[8]);
			}
		} else if (Navigator.apiCalled.contains("ImgTest")) {
			// Loads a fixed camera image from external storage, shrinks it to fit 640x480, and
			// rewrites it in place as JPEG before attaching it with type image/jpeg.
			File file = getImage(Environment.getExternalStorageDirectory()
					.getPath() + "/DCIM/Camera/Eiffel-Tower.jpg", false, true);
			entity.addPart("Image", new FileBody(file, "image/jpeg"));
		}

		
		Log.d("ChaloWebService","Calling " + params[0]);
		Navigator.httpPost.setEntity(entity);

		is = httpclient.execute(Navigator.httpPost).getEntity().getContent();

		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				"UTF-8"), 8);
		StringBuilder sb = new StringBuilder();
		String line = null;

		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}

		is.close();

		result = sb.toString();
		Navigator.response.faultString = result;
		JSONResp = new JSONObject(result);

		
		// responseType is read before page here, so a reply without it throws before any page info
		// is recorded.
		Navigator.response.setResponseType(JSONResp.getString("responseType"));
		if (JSONResp.has("page")) {
			Navigator.response.setPagesInfo(JSONResp.getString("page"));
		}

		if (Navigator.response.responseType.equalsIgnoreCase("Fault")) {
			tempObj = JSONResp.getJSONObject("Fault");
			if (tempObj.has("FaultMethod")) {
				Navigator.response
						.setFaultCode(tempObj.getString("FaultMethod"));
			}
			if (tempObj.has("FaultString")) {
				Navigator.response.setFaultString(tempObj
						.getString("FaultString"));
			}
			// optString returns "" for a missing FaultMethod, so this check never throws. A
			// heartbeatLog fault can carry the server's feature switches.
			if (tempObj.optString("FaultMethod").equals("heartbeatLog")) {
				if(JSONResp.has("features")){
				items = JSONResp.getJSONArray("features");
				SharedPreferences.Editor fpref = Navigator.featuresPrefs.edit();
				// The features preferences are wiped and then rebuilt from the array, one commit
				// per entry, so features the server no longer lists are removed.
				fpref.clear();
				fpref.commit();
				if (items != null) {
					for (int i = 0; i < items.length(); i++) {
						tempObj = items.getJSONObject(i);
						String fname = tempObj.getString("name");
						String fstatus = tempObj.getString("status");
						Navigator.featuresPrefs.edit()
								.putString(fname, fstatus).commit();
					}
					// msg is stored only inside the features handling, after the array has been
					// read.
					if(JSONResp.has("msg")){
					String msg = JSONResp.getString("msg");
					Navigator.featuresPrefs.edit().putString("msg", msg)
							.commit();}
				}
			}}

		} else if (Navigator.response.responseType
				.equalsIgnoreCase("Handshake")) {

			// The flag is true only when "city" is "1"; any other value gives false.
			Navigator.response
					.setCityFlag(Boolean.parseBoolean(JSONResp.getString(
							"city").equalsIgnoreCase("1") ? "true" : "false"));
			Navigator.response.setSchemesAgainst(JSONResp
					.getString("schemesAgainst"));
			Navigator.response
					.setPhasesAgainst(JSONResp.getString("phasesAgainst"));
			Navigator.response
					.setBlocksAgainst(JSONResp.getString("blocksAgainst"));
			Navigator.response
					.setStreetAgainst(JSONResp.getString("streetsAgainst"));
			Navigator.response
					.setHouseAgainst(JSONResp.getString("housesAgainst"));
			Navigator.response.error = false;
		} else if (Navigator.response.responseType
				.equalsIgnoreCase("syncCities")) {
			// Cities, schemes, phases and blocks all use index keys "0" to n-1 and the same
			// staging pattern: the id, name and parent id are set on the response, then the insert
			// call stores them.
			JSONResp = JSONResp.getJSONObject("cities");
			items = JSONResp.names();
			if (items != null) {
				for (int i = 0; i < items.length(); i++) {
					tempObj = JSONResp.getJSONObject(Integer.toString(i));
					Navigator.response.setCityId(tempObj.getString("id"));
					Navigator.response.setCityName(tempObj.getString("name"));
					Navigator.response.insertCity();
				}
			}
			Navigator.response.error = false;
		} else if (Navigator.response.responseType
				.equalsIgnoreCase("syncSchemes")) {
			JSONResp = JSONResp.getJSONObject("schemes");
			items = JSONResp.names();
			if (items != null) {
				for (int i = 0; i < items.length(); i++) {
					tempObj = JSONResp.getJSONObject(Integer.toString(i));
					Navigator.response.setSchemeId(tempObj.getString("id"));
					Navigator.response.setSchemeName(tempObj.getString("name"));
					Navigator.response.setCityId(tempObj.getString("city_id"));
					Navigator.response.insertScheme();
				}
			}
			Navigator.response.error = false;
		} else if (Navigator.response.responseType
				.equalsIgnoreCase("syncPhases")) {
			JSONResp = JSONResp.getJSONObject("phases");
			items = JSONResp.names();
			if (items != null) {
				for (int i = 0; i < items.length(); i++) {
					tempObj = JSONResp.getJSONObject(Integer.toString(i));
					Navigator.response.setPhaseId(tempObj.getString("id"));
					Navigator.response.setPhaseName(tempObj.getString("name"));
					Navigator.response
							.setSchemeId(tempObj.getString("scheme_id"));
					Navigator.response.insertPhase();
				}
			}
			Navigator.response.error = false;
		} else if (Navigator.response.responseType
				.equalsIgnoreCase("syncBlocks")) {
			JSONResp = JSONResp.getJSONObject("blocks");
			items = JSONResp.names();
			if (items != null) {
				for (int i = 0; i < items.length(); i++) {
					tempObj = JSONResp.getJSONObject(Integer.toString(i));
					Navigator.response.setBlockId(tempObj.getString("id"));
					Navigator.response.setBlockName(tempObj.getString("name"));
					Navigator.response.setPhaseId(tempObj.getString("phase_id"));
					Navigator.response.insertBlock();
				}
			}
			Navigator.response.error = false;
		} else if (Navigator.response.responseType
				.equalsIgnoreCase("syncHouses")) {
			JSONResp = JSONResp.getJSONObject("houses");
			Navigator.response.plotNames.clear();
			items = JSONResp.names();
			if (items != null) {
				for (int i = 0; i < items.length(); i++) {
					tempObj = JSONResp.getJSONObject(Integer.toString(i));
					Navigator.response.setHouseNumber(tempObj
							.getString("number"));
					if (tempObj.has("street")) {
						Navigator.response.setStreetName(tempObj
								.getString("street"));
					} else {
						Navigator.response.setStreetName("");
					}
					Navigator.response.insertHouse();
				}
			}
			Navigator.response.error = false;
		} else if (Navigator.response.responseType
				.equalsIgnoreCase("GetLatLong")) {

			// fromResult is optional and sets the start point only when present. toResult is
			// required, and a reply without it throws JSONException.
			if (JSONResp.has("fromResult")) {
				Navigator.response.setFromLat(JSONResp.getJSONObject(
						"fromResult").getString("fromLat"));
				Navigator.response.setfromLong(JSONResp.getJSONObject(
						"fromResult").getString("fromLng"));
			}

			Navigator.response.setToLat(JSONResp.getJSONObject("toResult")
					.getString("toLat"));
			Navigator.response.setToLong(JSONResp.getJSONObject("toResult")
					.getString("toLng"));
			tempObj = JSONResp.getJSONObject("toResult");

			// The place list is cleared even when no place is added, so after a reply without an
			// id the list is empty.
			Navigator.myPlaces.clear();
			if (tempObj.has("id")) {

				currentPlace = new NearPlaces();
				currentPlace.setID(Long.toString(tempObj.getLong("id")));
				// Once id is present, isFavorite must also be present as an integer, or getInt
				// throws.
				currentPlace.setIsFavorite(tempObj.getInt("isFavorite"));
				if(tempObj.has("type")){
					currentPlace.setPlaceType(tempObj.getString("type"));
				}
				else{
					currentPlace.setPlaceType("");
				}
				if(tempObj.has("url")){
					currentPlace.setChalo_url(tempObj.getString("url"));
				}
				else{
					currentPlace.setChalo_url("");
				}
				if(tempObj.has("address")){
					currentPlace.setAddress(tempObj.getString("address"));
				}
				else{currentPlace.setAddress("");
				}
				
				if(tempObj.has("place_name")){
					currentPlace.setName(tempObj.getString("place_name"));
				}
				else{
					currentPlace.setName("");
				}
				
				Navigator.response.insertNearPlace(currentPlace);
			}
			Navigator.response.error = false;
		}

		else if (Navigator.response.responseType
				.equalsIgnoreCase("searchNearest")) {
			// The first page clears the list and resets lastItemCount; later pages append.
			if (Navigator.response.pageNumber < 2){
				Navigator.myPlaces.clear();
				Navigator.lastItemCount=0;
			}

			if (JSONResp.has("locations")) {
				JSONResp = JSONResp.getJSONObject("locations");
				items = JSONResp.names();
				for (int i = 0; items != null && i < items.length(); i++) {
					tempObj = JSONResp.getJSONObject(Integer.toString(i));
					currentPlace = new NearPlaces();
					currentPlace.setID(Long.toString(tempObj.getLong("id")));
					currentPlace.setIsFavorite(tempObj.getInt("isFavorite"));
					currentPlace.setUserRating(String.valueOf(tempObj
							.getString("user_rating")));
					currentPlace.setAverageRating(String.valueOf(tempObj
							.getString("avg_rating")));
					currentPlace.setLatLng(tempObj.getString("latlng"));
					currentPlace.setName(tempObj.getString("name"));
					currentPlace.setAddress(tempObj.getString("address"));
					currentPlace.setDistance(tempObj.getString("distance")
							+ " km");
					currentPlace.setPhone(tempObj.getString("phone"));
					currentPlace.setCatId(tempObj.getString("category_id"));
					currentPlace.setCatName(tempObj.getString("category_name"));
					currentPlace.setGroupName(tempObj.getString("group_name"));
					currentPlace.setSubCatId(tempObj
							.getString("sub_category_id"));
					currentPlace.setSubCatName(tempObj
							.getString("sub_category_name"));
					if(tempObj.has("type")){
						currentPlace.setPlaceType(tempObj
								.getString("type"));
					}
					if (tempObj.has("hasAtm")) {
						currentPlace.setHasATM(Boolean.parseBoolean(tempObj
								.getString("hasAtm")));
					}
					if(tempObj.has("url")){
					currentPlace.setChalo_url(tempObj
							.getString("url"));
					}if(tempObj.has("logo")){
						// The logo arrives as Base64 image bytes. BitmapFactory.decodeByteArray
						// returns null for bytes it cannot decode, so the place may be given a
						// null logo.
						byte[] imageAsBytes = Base64.decode(
					    		tempObj.getString("logo"), Base64.DEFAULT
								);
								Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
								
								currentPlace.setLogo(bmp);
					}if(tempObj.has("logo_url")){
					currentPlace.setLogoUrl(tempObj.getString("logo_url"));
					}
					if(tempObj.has("place_email")){
						currentPlace.setPlaceEmail(tempObj.getString("place_email"));
						}
						if(tempObj.has("creator_email")){
						currentPlace.setCreatorEmail(tempObj.getString("creator_email"));
						}
					if(tempObj.has("logo_detail")){
						currentPlace.setLogoDetail(tempObj.getString("logo_detail"));
					}
					Navigator.response.insertNearPlace(currentPlace);

				}
				Navigator.response.error = false;
			}
		}
		
		else if (Navigator.response.responseType
				.equalsIgnoreCase("FetchFavorites")) {
			// The first page resets the server favourite list and the collected id string. Later
			// pages keep adding to both.
			if (Navigator.response.pageNumber < 2){
				Navigator.serverFavourties.clear();
				Navigator.lastItemCount=0;
				Navigator.ServerPlaceIds="";
			}

			if (JSONResp.has("locations")) {
				JSONResp = JSONResp.getJSONObject("locations");
				items = JSONResp.names();
				for (int i = 0; items != null && i < items.length(); i++) {
					tempObj = JSONResp.getJSONObject(Integer.toString(i));
					currentPlace = new NearPlaces();
					currentPlace.setID(Long.toString(tempObj.getLong("id")));
					// Builds a comma-separated id list without a leading comma. For example, ids 5
					// then 9 give "5,9", and a second page with id 12 extends it to "5,9,12".
					if(!Navigator.ServerPlaceIds.equals("") ){
						Navigator.ServerPlaceIds+=",";
					}
					Navigator.ServerPlaceIds+=Long.toString(tempObj.getLong("id"));
					currentPlace.setIsFavorite(1);
					currentPlace.setUserRating(String.valueOf(tempObj
							.getString("user_rating")));
					currentPlace.setAverageRating(String.valueOf(tempObj
							.getString("avg_rating")));
					currentPlace.setLatLng(tempObj.getString("latlng"));
					// An empty name falls back to the address, but only when place_type is
					// "house". place_type is read only in that case, so it is only required when
					// the name is empty.
					if(!tempObj.getString("name").equals("")){
					currentPlace.setName(tempObj.getString("name"));
					}
					else if(tempObj.getString("place_type").equals("house")){
						currentPlace.setName(tempObj.getString("address"));
					}
					currentPlace.setAddress(tempObj.getString("address"));
					currentPlace.setDistance(tempObj.getString("distance")
							+ " km");
					currentPlace.setPhone(tempObj.getString("phone"));
					currentPlace.setCatId(tempObj.getString("category_id"));
					currentPlace.setCatName(tempObj.getString("category_name"));
					currentPlace.setGroupName(tempObj.getString("group_name"));
					currentPlace.setSubCatId(tempObj
							.getString("sub_category_id"));
					currentPlace.setSubCatName(tempObj
							.getString("sub_category_name"));
					if(tempObj.has("type")){
						currentPlace.setPlaceType(tempObj
								.getString("type"));
					}
					if (tempObj.has("hasAtm")) {
						currentPlace.setHasATM(Boolean.parseBoolean(tempObj
								.getString("hasAtm")));
					}
					if(tempObj.has("url")){
					currentPlace.setChalo_url(tempObj
							.getString("url"));
					}if(tempObj.has("logo")){
					byte[] imageAsBytes = Base64.decode(
				    		tempObj.getString("logo"), Base64.DEFAULT
							);
							Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
							
							currentPlace.setLogo(bmp);
				}if(tempObj.has("logo_url")){
					currentPlace.setLogoUrl(tempObj.getString("logo_url"));
				}if(tempObj.has("place_email")){
				currentPlace.setPlaceEmail(tempObj.getString("place_email"));
				}
				if(tempObj.has("creator_email")){
				currentPlace.setCreatorEmail(tempObj.getString("creator_email"));
				}
				if(tempObj.has("logo_detail")){
				currentPlace.setLogoDetail(tempObj.getString("logo_detail"));
			}
					// These places go to Navigator.serverFavourties, not into the response's
					// near-place list.
					Navigator.serverFavourties.add(currentPlace);

				}
			}
			// Runs on every page with all ids collected so far, and also when the reply had no
			// "locations". In that case it receives whatever the id string held before.
			Navigator.getLocalFavourties(Navigator.ServerPlaceIds);
			Navigator.response.error = false;
		}

		return Navigator.response;
	}
}
