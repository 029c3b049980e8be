// Stand-in for Google Play services LocationClient: connects asynchronously on the caller's
// looper and reads the last location from the platform "fused" provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private Handler handler;
    private Runnable pendingConnect;

    public LocationClient(Context context, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    /** Posts onConnected(null) to the calling thread's looper; it never runs inline. */
    public void connect() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        if (pendingConnect != null && handler != null) {
            handler.removeCallbacks(pendingConnect);
        }
        handler = new Handler(looper);
        pendingConnect = new Runnable() {
            @Override
            public void run() {
                pendingConnect = null;
                callbacks.onConnected(null);
            }
        };
        handler.post(pendingConnect);
    }

    /** Drops a connect callback that has not run yet. */
    public void disconnect() {
        if (pendingConnect != null && handler != null) {
            handler.removeCallbacks(pendingConnect);
        }
        pendingConnect = null;
    }

    /** The last known "fused" provider location, or null when there is none or it is not readable. */
    public Location getLastLocation() {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return null;
            }
            return lm.getLastKnownLocation("fused");
        } catch (SecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
