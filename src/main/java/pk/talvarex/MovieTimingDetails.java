/*
 * Holds one theater's details for a movie: id, name, location, phone, distance, city id, address
 * and a map of timings keyed by day. The setters store references without copying, so the timing
 * map is shared with whoever supplied it.
 */
package pk.talvarex;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

public class MovieTimingDetails {
	private String id;
	private LatLng LatLng;
	private String name;
	private String distance;
	private String cityId;
	private String phone;
	private String theater_address;
	private HashMap<String, String> dayWiseTimingMap;

	/**
	 * The map created first is replaced by the caller's map, which is kept by reference even if
	 * null.
	 */
	public MovieTimingDetails(String mId, String nameOfCinema, LatLng theaterLatLng, String theaterPhone,
				  String distance, String cityId, HashMap<String, String> dayWiseTiming_Hashmap, String theater_address) {
		dayWiseTimingMap = new HashMap<String, String>();
		setId(mId);
		setName(nameOfCinema);
		setLatLng(theaterLatLng);
		setPhone(theaterPhone);
		setDistance(distance);
		setCityId(cityId);
		setDayWiseTiming(dayWiseTiming_Hashmap);
		setTheaterAddress(theater_address);
	}

	
		// Getters

		public String getId() {
			return id;
		}


		public String getName() {
			return name;
		}
		
		public LatLng getLatLng() {
			return LatLng;
		}
		
		public String getDistance() {
			return distance;
		}
		
		/**
		 * Returns the city id, not a city name.
		 */
		public String getCity() {
			return cityId;
		}
		
		public String getPhone() {
			return phone;
		}	
		
		public String getTheater_Address() {
			return theater_address;
		}
	
		public HashMap<String, String> getDayWiseTiming() {
			return dayWiseTimingMap;
		}
//Initialize Function
	
	public void initialize() {
		// Resets name, location, distance and phone and blanks the seven day keys Mon to Sun; id,
		// city id and address keep their values.
		name = "";
		LatLng = new LatLng(0.0,0.0);
		distance = "";
		phone="";
		// Writes into the map last given to setDayWiseTiming, so its supplier sees these entries,
		// and a null map throws NullPointerException.
		dayWiseTimingMap.put("Mon", "");
		dayWiseTimingMap.put("Tue", "");
		dayWiseTimingMap.put("Wed", "");
		dayWiseTimingMap.put("Thu", "");
		dayWiseTimingMap.put("Fri", "");
		dayWiseTimingMap.put("Sat", "");
		dayWiseTimingMap.put("Sun", "");
		
}
	
	// Setters
	
	// LatLng of Theater
	
	public void setLatLng(LatLng latlng) {
		this.LatLng = latlng;
	}
	
	//Id of Theater
	 public void setId(String id) {
		 this.id =id;
	 }

	// Name of Theater

	public void setName(String Cinema) {
		this.name = Cinema;
	}

	// Phone of THeater

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	// Distance of user to theater

	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	
	// City Id
	
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}	
	
	// Day Wise Timing
	
	public void setDayWiseTiming(HashMap<String, String> dayWiseTiming_Hashmap) {
		// Replaces the reference; entries of the previous map are not carried over.
		this.dayWiseTimingMap = dayWiseTiming_Hashmap;
	}
	
	// THeater Address
	
	public void setTheaterAddress(String theater_address) {
		this.theater_address = theater_address;
	}
}
