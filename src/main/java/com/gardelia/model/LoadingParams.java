package com.gardelia.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.TimeUnit;

/**
 * What the next photo search asks for: location, radius in metres and a time window in seconds,
 * plus the max timestamp of the next page. Location and radius survive restarts through saveState.
 */
public class LoadingParams {

	private static final String LATITUDE_KEY = "LOADING_LATITUDE_KEY";
	private static final String LONGITUDE_KEY = "LOADING_LONGITUDE_KEY";
	private static final String RADIUS_KEY = "LOADING_RADIUS_KEY";
	private static final int DEFAULT_RADIUS = 500;

	private Context context;
	private LatLng location;
	private int radius;
	private long minTimestamp;
	private long maxTimestamp;
	private long nextMaxTimeStamp;

	/**
	 * Restores location and radius; the time window starts as the three days up to now.
	 */
	public LoadingParams(Context context) {
		this.context = context;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (sp.contains(LATITUDE_KEY) && sp.contains(LONGITUDE_KEY)) {
			location = new LatLng(Double.longBitsToDouble(sp.getLong(LATITUDE_KEY, 0)),
					Double.longBitsToDouble(sp.getLong(LONGITUDE_KEY, 0)));
		}
		radius = sp.getInt(RADIUS_KEY, DEFAULT_RADIUS);
		maxTimestamp = System.currentTimeMillis() / 1000;
		minTimestamp = maxTimestamp - TimeUnit.SECONDS.convert(3, TimeUnit.DAYS);
	}

	public void saveState() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		if (location != null) {
			editor.putLong(LATITUDE_KEY, Double.doubleToLongBits(location.latitude));
			editor.putLong(LONGITUDE_KEY, Double.doubleToLongBits(location.longitude));
		}
		editor.putInt(RADIUS_KEY, radius);
		editor.commit();
	}

	/**
	 * A next page exists only below the last page's oldest photo and inside the time window.
	 */
	public boolean isNextMaxTimestampValid() {
		return location != null && nextMaxTimeStamp > minTimestamp;
	}

	public LatLng getLocation() {
		return location;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public long getMinTimestamp() {
		return minTimestamp;
	}

	public void setMinTimestamp(long minTimestamp) {
		this.minTimestamp = minTimestamp;
	}

	public long getMaxTimestamp() {
		return maxTimestamp;
	}

	public void setMaxTimestamp(long maxTimestamp) {
		this.maxTimestamp = maxTimestamp;
	}

	public long getNextMaxTimeStamp() {
		return nextMaxTimeStamp;
	}

	public void setNextMaxTimeStamp(long nextMaxTimeStamp) {
		this.nextMaxTimeStamp = nextMaxTimeStamp;
	}
}
