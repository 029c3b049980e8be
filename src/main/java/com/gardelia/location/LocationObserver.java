/*
 * Gets one best-effort device location and hands it to a callback, with a 30-second fallback. init
 * connects a Play Services LocationClient and schedules run() on the handler. onConnected then
 * tries the client's last location, then the last known fixes of the GPS and network providers,
 * and otherwise asks the network provider for a single update. Every fix reported there or in
 * onLocationChanged first cancels the pending timeout; if none comes in time, run() reports null.
 * dispose disconnects, cancels the timeout and removes any outstanding update request.
 */
package com.gardelia.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.model.LatLng;

public class LocationObserver implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener, Runnable {

    private ILocationCallback callback;
    private LocationManager locationManager;
    private Handler handler;
    /**
     * 30 * 1000 = 30000 ms, how long after init the callback gets null if no fix has been
     * reported.
     */
    public final static long DELAY_MILLIS = 30 * 1000;

    private LocationClient locationClient;

    public LocationObserver(Context context, ILocationCallback callback) {
        this.locationClient = new LocationClient(context, this, this);
        this.callback = callback;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A Handler built without a Looper binds to the constructing thread's Looper, so the
        // constructor must run on a thread that has one, and run() is delivered back on that
        // thread.
        this.handler = new Handler();
    }

    public void init() {
        this.locationClient.connect();
        // The timeout starts together with connect, so it covers both connecting and waiting for
        // the single update.
        handler.postDelayed(this, DELAY_MILLIS);
    }

    public void dispose() {
        this.locationClient.disconnect();
        handler.removeCallbacks(this);
        locationManager.removeUpdates(this);
    }

    /**
     * Left empty, so a failed connection reaches the callback only as the null from run() after
     * DELAY_MILLIS.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Location loc = locationClient.getLastLocation();
        if (loc != null) {
            handler.removeCallbacks(this);
            reportLocation(loc);
        } else {
            loc = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc != null) {
                handler.removeCallbacks(this);
                reportLocation(loc);
            } else {
                loc = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (loc != null){
                    handler.removeCallbacks(this);
                    reportLocation(loc);
                } else {
                    // The update is delivered on the looper of the thread running onConnected; the
                    // timeout stays pending until onLocationChanged cancels it.
                    this.locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, Looper.myLooper());
                }
            }
        }
    }

    /**
     * Null locations are dropped here; only the timeout in run() reports a missing location.
     */
    private void reportLocation(Location loc){
        if (loc != null){
            callback.onLocationRetrieved(new LatLng(loc.getLatitude(), loc.getLongitude()));
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onLocationChanged(Location location){
        handler.removeCallbacks(this);
        reportLocation(location);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void run() {
        handler.removeCallbacks(this);
        callback.onLocationRetrieved(null);
    }

    public interface ILocationCallback {
        public void onLocationRetrieved(LatLng location);
    }

    /**
     * True if either the GPS or the network provider is enabled. If isProviderEnabled throws, any
     * flag not yet set stays false, so a failure on the GPS check makes the result false.
     */
    public static boolean isLocationEnabled(Context context){
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch (Exception ex){}

        return gps_enabled || network_enabled;
    }

}
