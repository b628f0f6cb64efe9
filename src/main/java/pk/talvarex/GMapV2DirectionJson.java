/*
 * Downloads a route reply from the Google Directions service and turns it into Route objects. Each
 * route carries its decoded overview path and its legs, each leg its steps, and each step its end
 * points, distance, duration and own decoded path. getJsonString and parse are meant to be
 * chained, since parse passes on the null that a failed download returns. Every path is decoded by
 * decodePolyline, which walks the string with nextValue and a shared index.
 */
package pk.talvarex;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

// Fetches routes from the Google Directions service (JSON) and parses them.
public class GMapV2DirectionJson
{
	/** The directions reply body, or null when the request fails. */
	public String getJsonString(LatLng from, LatLng to, String mode)
	{
		// alternatives=true lets the reply hold several routes, which parse returns in the reply's
		// order; mode is put into the query as given.
		String url = "http://maps.googleapis.com/maps/api/directions/json?origin=" + from.latitude + "," + from.longitude
				+ "&destination=" + to.latitude + "," + to.longitude + "&mode=" + mode + "&alternatives=true";
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each wait at most 30 s; a timeout or any other failure ends in the
			// catch and yields null.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			// readLine drops line ends, so one newline is put back after each line.
			while ((line = reader.readLine()) != null)
				body.append(line).append('\n');
			reader.close();
			conn.disconnect();
			return body.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/** The routes of a directions reply; null when its status is not OK or it has no route. */
	public ArrayList<Route> parse(String json, Context context, LatLng from, LatLng to) throws JSONException
	{
		if (json == null)
			return null;
		// A body that is not JSON throws JSONException to the caller rather than returning null.
		JSONObject root = new JSONObject(json);
		JSONArray routes = root.optJSONArray("routes");
		// optString gives "" when status is absent, which also counts as not OK.
		if (!"OK".equals(root.optString("status")) || routes == null || routes.length() == 0)
			return null;
		ArrayList<Route> result = new ArrayList<Route>();
		for (int i = 0; i < routes.length(); i++)
			result.add(new Route(routes.getJSONObject(i)));
		return result;
	}

	// Encoded polyline format: per point, lat then lng deltas in 1e-5 degrees, zig-zag signed,
	// written in 5-bit chunks (low first) plus 63, bit 0x20 set on every chunk but the last.
	static ArrayList<LatLng> decodePolyline(String encoded)
	{
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		// A one-element array lets nextValue move the shared read position forward.
		int[] index = {0};
		long lat = 0, lng = 0;
		while (index[0] < encoded.length())
		{
			// Values are deltas from the previous point, added up in 1e-5 degree units: "A@" reads
			// +1 then -1 and gives one point at (0.00001, -0.00001).
			lat += nextValue(encoded, index);
			lng += nextValue(encoded, index);
			points.add(new LatLng(lat / 1e5, lng / 1e5));
		}
		return points;
	}

	private static long nextValue(String encoded, int[] index)
	{
		long result = 0;
		int shift = 0;
		int b;
		do
		{
			// A chunk below 0x20 ends the value; a string that stops inside a value makes charAt
			// throw.
			b = encoded.charAt(index[0]++) - 63;
			result |= (long) (b & 0x1f) << shift;
			shift += 5;
		}
		while (b >= 0x20);
		// The low bit marks a negative value: 2 gives 1, and 3 gives ~1 = -2.
		return (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
	}

	private static LatLng location(JSONObject o) throws JSONException
	{
		return new LatLng(o.getDouble("lat"), o.getDouble("lng"));
	}

	public static class Route
	{
		private String summary;
		private ArrayList<LatLng> points;
		private ArrayList<Leg> legs = new ArrayList<Leg>();

		Route(JSONObject o) throws JSONException
		{
			// summary is optional, but a missing polyline or legs throws and so fails the whole
			// parse.
			summary = o.optString("summary", "");
			points = decodePolyline(o.getJSONObject("overview_polyline").getString("points"));
			JSONArray array = o.getJSONArray("legs");
			for (int i = 0; i < array.length(); i++)
				legs.add(new Leg(array.getJSONObject(i)));
		}

		public String getSummary()
		{
			return summary;
		}

		public ArrayList<LatLng> getPoints()
		{
			return points;
		}

		public ArrayList<Leg> getLegs()
		{
			return legs;
		}
	}

	public static class Leg
	{
		private ValueText distance;
		private ValueText duration;
		private ArrayList<Step> steps = new ArrayList<Step>();

		Leg(JSONObject o) throws JSONException
		{
			distance = new ValueText(o.getJSONObject("distance"));
			duration = new ValueText(o.getJSONObject("duration"));
			JSONArray array = o.getJSONArray("steps");
			for (int i = 0; i < array.length(); i++)
				steps.add(new Step(array.getJSONObject(i)));
		}

		public ValueText getDistance()
		{
			return distance;
		}

		public ValueText getDuration()
		{
			return duration;
		}

		public ArrayList<Step> getSteps()
		{
			return steps;
		}
	}

	public static class Step
	{
		private String htmlInstructions;
		private LatLng startLocation;
		private LatLng endLocation;
		private ValueText distance;
		private ValueText duration;
		private ArrayList<LatLng> points;

		Step(JSONObject o) throws JSONException
		{
			// The text may contain HTML tags; it is "" when absent.
			htmlInstructions = o.optString("html_instructions", "");
			startLocation = location(o.getJSONObject("start_location"));
			endLocation = location(o.getJSONObject("end_location"));
			distance = new ValueText(o.getJSONObject("distance"));
			duration = new ValueText(o.getJSONObject("duration"));
			points = decodePolyline(o.getJSONObject("polyline").getString("points"));
		}

		public String getHtmlInstructions()
		{
			return htmlInstructions;
		}

		public LatLng getStartLocation()
		{
			return startLocation;
		}

		public LatLng getEndLocation()
		{
			return endLocation;
		}

		public ValueText getDistance()
		{
			return distance;
		}

		public ValueText getDuration()
		{
			return duration;
		}

		public ArrayList<LatLng> getPoints()
		{
			return points;
		}
	}

	/** A distance (metres) or a duration (seconds) with its display text. */
	public static class ValueText
	{
		private long value;
		private String text;

		ValueText(JSONObject o) throws JSONException
		{
			value = o.getLong("value");
			text = o.getString("text");
		}

		public long getValue()
		{
			return value;
		}

		public String getText()
		{
			return text;
		}
	}
}
