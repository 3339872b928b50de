package com.quanotra.cell.system;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.quanotra.cell.must.McMustObject;
import com.quanotra.cell.util.McConvert;

import java.util.List;

/**
 * Accesses the location services of the android system: GPS, network and
 * Google location services can be queried and enabled or disabled.
 */
public class McLocation extends McMustObject implements LocationListener{
    private final static String TAG = "McLocation";
    private static final TYPE   mType = TYPE.system;
    private static final String mName = "Location";
    private static final int USE_LOCATION_FOR_SERVICES_ON = 1;
    private static final int USE_LOCATION_FOR_SERVICES_NOT_SET = 2;

    /**************** Use for get/set Google Use Your Location Service*****************/
    private static final String GOOGLE_SETTINGS_AUTHORITY = "com.google.settings";
    private static final Uri GOOGLE_SETTINGS_CONTENT_URI =
            Uri.parse("content://" + GOOGLE_SETTINGS_AUTHORITY + "/partner");
    private static final String USE_LOCATION_FOR_SERVICES = "use_location_for_services";
    private static final String NAME = "name";
    private static final String VALUE = "value";

    public McLocation(Context context) {
        super(context, mType, mName);
    }

	enum KEY {
	    google_location_service,
        gps_satellite, unknown;
		public static KEY get(String key) {
			try {
				// Lower-cases before lookup so "GPS_Satellite" and "gps_satellite" both match; any
				// other name becomes unknown and set() ignores it.
				return KEY.valueOf(key.toLowerCase());
			} catch (IllegalArgumentException e) {
				return KEY.unknown;
			}
		}
	}

    /**
     * Set value for specific config to the system
     * @param key key define in McMust.car, mdm, ... object
     * @param value String format value define in McMust.car, mdm, ... object
     */
    @Override
    public void set(String key, String value) {
        set(KEY.get(key), value);
    }

    /**
     * Set value for specific config to the system
     * @param key key define in McMust.car, mdm, ... object
     * @param value String format value define in McMust.car, mdm, ... object
     */
    private void set(KEY key, String value) {
        // A key that is unknown falls to default and changes nothing, so callers get no signal
        // that the value was dropped.
        switch (key) {
        case google_location_service:
            setUseGoogleLocationServices(McConvert.toBoolean(value));
            break;
        case gps_satellite:
            setUseGpsLocationservice(McConvert.toBoolean(value));
            break;
        default:
            break;
        }
    }

    @Override
    public String get(String key) {
        // Only the GPS switch can be read back; other keys give null.
        if (KEY.get(key) == KEY.gps_satellite) {
            return McConvert.toString(useGpslocationService());
        }
        return null;
    }

    @Override
    public void build(String key, String value) {

    }

    /************** Use for get gps current location ***************/
    public Location getLocation() {
        LocationManager lm = (LocationManager)
        		mContext.getSystemService(Context.LOCATION_SERVICE);
        // Registers this object as the GPS listener at most every 1000 ms or 10 m of movement; the
        // request only keeps the provider active until the first fix arrives, and onLocationChanged
        // then removes it.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this);
        Log.d("GPS Enabled", "GPS Enabled");
        // Returns the cached fix, which is null when GPS has not yet produced one; the update
        // request above does not wait for a fresh fix.
        return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public Address getAddress(Location location){
        Geocoder geocoder = new Geocoder(mContext);
        List<Address> addresses = null;
        try {
            // Asks for at most one result; I/O or service errors are swallowed and the method then
            // returns null.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(),1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Address address = null;
        // Null or empty results both yield null, so callers must null-check the address.
        if( addresses!= null && addresses.size() > 0 ){
            address = addresses.get(0);
        }

        return address;
    }

    @Override
    public void onLocationChanged(Location location) {
        ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /******************* Use for GPS operator *******************/
    /**
     * Enable or disable GPS location service.
     * @param use boolean
     */
    public void setUseGpsLocationservice(boolean use){
        Settings.Secure.setLocationProviderEnabled(mContext.getContentResolver(),
                LocationManager.GPS_PROVIDER, use);
    }

    /**
     * Determine location service is enabled or disabled.
     * @return boolean - true is enabled, false is disabled.
     */
    public boolean useGpslocationService(){
        return Settings.Secure.isLocationProviderEnabled(mContext.getContentResolver(),
                LocationManager.GPS_PROVIDER);
    }

    /**
     * Enable or disable Network location service.
     * @param use - true to enable, false to disable
     */
    public void setUseNetworkLocationService(boolean use){
    	Settings.Secure.setLocationProviderEnabled(mContext.getContentResolver(),
    			LocationManager.NETWORK_PROVIDER, use);
    }

    /**
     * Determine location service is enabled or disabled.
     * @return boolean - true is enabled, false is disabled.
     */
    public boolean useNetworklocationService(){
    	return Settings.Secure.isLocationProviderEnabled(mContext.getContentResolver(),
    			LocationManager.NETWORK_PROVIDER);
    }
   /**
    * Start Google Location Service Activity to enable or disable location services.
    * @param use - true to enable, false to disable
    */
    private static final String ACTION_SET_USE_LOCATION_FOR_SERVICES =
              "com.google.android.gsf.action.SET_USE_LOCATION_FOR_SERVICES";
    public static final String EXTRA_DISABLE_USE_LOCATION_FOR_SERVICES = "disable";
    /**
     * Hands the change to a Google activity instead of writing a setting; the extra is inverted
     * because the activity takes a "disable" flag.
     */
    public void setUseGoogleLocationServices(boolean use){
        final Intent i = new Intent(ACTION_SET_USE_LOCATION_FOR_SERVICES);
        // NEW_TASK is required because mContext may not be an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(EXTRA_DISABLE_USE_LOCATION_FOR_SERVICES, !use);
        try {
            mContext.startActivity(i);
        } catch (ActivityNotFoundException e) {
            // When no activity handles the action the request is only logged and the setting stays
            // as it was.
            Log.e(TAG, "Problem while starting GSF location activity");
        }
    }

    /**
     * Determine Google use your location service is enabled or disabled.
     * @return boolean - true is enabled, false is disabled.
     */
    public boolean useGoogleLocationServices(){
        // Reads the value from the Google settings provider row named use_location_for_services.
        String stringValue = null;
        Cursor c = null;
        final ContentResolver resolver = mContext.getContentResolver();
        try {
            final String [] SETTING_VALUE_PROJECTION = new String[] { VALUE };
            final String whereClause = NAME + "=?";

            c = resolver.query(GOOGLE_SETTINGS_CONTENT_URI,
                    SETTING_VALUE_PROJECTION,
                    whereClause,
                    new String[] { USE_LOCATION_FOR_SERVICES }, null);

            // Only the first matching row is used.
            if (c != null && c.moveToNext()) {
                stringValue = c.getString(0);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Failed to get 'Use My Location' setting", e);
        } finally {
            // Closing in finally releases the cursor even after a query failure.
            if (c != null) c.close();
        }
        // A missing row, a null value or a failed query all count as disabled.
        if (stringValue == null) {
            return false;
        } else {
            int value;
            try {
                value = Integer.parseInt(stringValue);
            } catch (NumberFormatException nfe) {
                // A non-numeric value is treated as not set, which reports disabled.
                value = USE_LOCATION_FOR_SERVICES_NOT_SET;
            }
            // Only exactly 1 counts as enabled; 0, 2 or any other number give false.
            if (value == USE_LOCATION_FOR_SERVICES_ON) {
                return true;
            } else {
                return false;
            }
        }
    }

	@Override
	protected boolean isKey(String key) {
		// No key is recognised through this check.
		return false;
	}

}
