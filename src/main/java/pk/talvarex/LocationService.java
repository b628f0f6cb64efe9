/*
 * Runs a bound service that tracks the device location from the GPS and network providers and
 * publishes it into Navigator's shared state. onCreate gets the location manager, builds the
 * listener and seeds Navigator.response and locationPrefs from the last known fix. onBind starts
 * updates and onUnbind stops them. Clients register a Handler with a case number through
 * LocalBinder: case 222 clients make each accepted fix trigger a locality lookup, and case 111
 * clients are messaged on accepted GPS fixes.
 */
package pk.talvarex;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LocationService extends Service {
    private LocationListener ll;
    public static LocationManager locManager;

    /**
     * Holds the last fix that Navigator.isBetterLocation accepted; it is null until the first one,
     * and that is how the first-fix branch is chosen.
     */
    private Location currentBestLocation = null;
    /* Defining a service client / server identifier and other variables for the service */
    static Map<Handler,Integer> callBackClients = new HashMap<Handler,Integer>();
    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();

    /**
     * Asks both providers for updates with zero minimum time and distance, so every fix they
     * produce reaches ll.
     */
    @Override
    public IBinder onBind(Intent argIntent) {
        locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, ll);
        locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, ll);
        return mBinder;
    }

    // Class used for the client Binder.  Because we know this service always
    // runs in the same process as its clients, we don't need to deal with IPC.
    // A client can use this Binder to directly interact with the Service.
    public class LocalBinder extends Binder {
        /**
         * The map is keyed by Handler, so registering the same handler again replaces its case
         * number instead of adding an entry. The map is static and shared by every service
         * instance.
         */
        public void registerMe(Handler argAddress, int caseNum){
            callBackClients.put(argAddress, caseNum);
        }
        public void unregisterMe(Handler argAddress){
            callBackClients.remove(argAddress);
        }
        LocationService getService() {
            // Return this instance of LocalService so clients can call public methods
            return LocationService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent arg0) {
        // Removes ll from both providers it was registered with in onBind.
        locManager.removeUpdates(ll);
        return super.onUnbind(arg0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        ll = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (Navigator.isBetterLocation(location, currentBestLocation)) {
                    if (currentBestLocation == null) {
                        // A new location is always better than no location
                        Navigator.getLocalityName(LocationService.this, location);
                    }
                    else if (location.distanceTo(currentBestLocation) > 5000){
                        // A new lookup runs only when the accepted fix is more than 5000 metres
                        // from the previous best; a move of 4000 m keeps the old locality.
                        Navigator.getLocalityName(LocationService.this, location);
                    }
                    // This assignment must come after the distance test, which compares against
                    // the previous best fix.
                    currentBestLocation = location;
                    Navigator.response.fromLat = Location.convert(currentBestLocation.getLatitude(), Location.FORMAT_DEGREES);
                    Navigator.response.fromLong = Location.convert(currentBestLocation.getLongitude(),Location.FORMAT_DEGREES);
                    float dist_precision = location.getAccuracy();
                    float tempSpeed = location.getSpeed();
                    // Each client registered with case 222 triggers its own locality lookup for
                    // this fix, so two such clients mean two lookups.
                    for (Handler argAddress : callBackClients.keySet()){
                        if (callBackClients.get(argAddress) == 222) Navigator.getLocalityName(LocationService.this, location);
                    }
                    // Only fixes from the provider named gps notify case 111 clients; each gets a
                    // message with what 111 and obj the Integer 100.
                    if (location.getProvider().equals("gps")){
                        for (Handler argAddress : callBackClients.keySet()){
                            if (callBackClients.get(argAddress) == 111){
                                argAddress.sendMessage(argAddress.obtainMessage(111, 100));
                            }
                        }
                    }
                }
            }

            @Override
            public void onProviderDisabled(String arg0) {
            }

            @Override
            public void onProviderEnabled(String arg0) {
            }

            @Override
            public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
            }
        };
        Location location = null;
        // Prefers the last known GPS fix and falls back to the network one; if both are null,
        // Navigator state and prefs are left untouched.
        if (locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) == null){
            location = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        else{
            location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location != null){
            Navigator.response.fromLat = Location.convert(location.getLatitude(),Location.FORMAT_DEGREES);
            Navigator.response.fromLong = Location.convert(location.getLongitude(), Location.FORMAT_DEGREES);
            /* WRITE IN PREFERENCES */
            Log.e("synchronized", "locationPrefs - onCreate LocationService");
            // Locking on the prefs object serialises this commit with any other code that locks on
            // the same object.
            synchronized (Navigator.locationPrefs){
                Navigator.locationPrefs.edit().putString("Lat", Navigator.response.fromLat).putString("Long", Navigator.response.fromLong).commit();
            }
            Navigator.getLocalityName(LocationService.this, location);
        }
    }
}
