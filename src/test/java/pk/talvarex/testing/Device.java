package pk.talvarex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import pk.talvarex.LocationService;
import stubserver.StubServer;

/** The host's part of a run: the stand-in server, a device location, and time for background work. */
public final class Device {
	public static final double LAHORE_LAT = 31.5204, LAHORE_LNG = 74.3587;

	private Device() {
	}

	/** Starts the stand-in server and gives the device a GPS and a network fix at the given point. */
	public static void setUp(double lat, double lng) throws Exception {
		StubServer.start();
		// an installed app is signed; MainActivity logs its key hash
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("pk.talvarex").signatures = new Signature[] { new Signature("00") };
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).simulateLocation(fix(provider, lat, lng));
		}
		Application app = RuntimeEnvironment.getApplication();
		// a device on Wi-Fi
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// the host runs the app's location service for the activities that bind it
		LocationService service = Robolectric.buildService(LocationService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class), service.onBind(new Intent()));
		// Native graphics looks up its java.nio classes on the first file decode; a first decode on
		// several ImageLoader threads at once can abort the JVM ("Class not found: java/nio/...").
		// One decode here, on the main thread, comes first.
		File png = new File(app.getCacheDir(), "host.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		BitmapFactory.decodeFile(png.getPath());
	}

	public static Location fix(String provider, double lat, double lng) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** Runs the main looper while background tasks finish, for about the given time. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown TextViews (buttons included) under a view. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
