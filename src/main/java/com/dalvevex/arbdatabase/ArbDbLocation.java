package com.dalvevex.arbdatabase;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.dalvevex.arbstandard.ArbClass;

/**
 * The device's last known position, for the coordinates of a card.
 */
public class ArbDbLocation {

    /**
     * Null while the location permission is not granted (it is asked for then) or no position is
     * known; GPS is preferred over the network position.
     */
    public ArbClass.ArbTLocation getLocation(Activity activity) {
        try {
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 15);
                return null;
            }
            LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                ArbDbGlobal.showMes(R.string.none_found);
                return null;
            }
            ArbClass.ArbTLocation result = new ArbClass.ArbTLocation();
            result.lat = location.getLatitude();
            result.lon = location.getLongitude();
            return result;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB369", e);
            return null;
        }
    }
}
