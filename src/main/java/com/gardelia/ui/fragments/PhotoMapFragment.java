/*
 * Shows loaded geotagged photos as thumbnail markers on a Google map around a chosen search
 * center, with a circle for the search radius. onAttach reads the shared LoadingParams and marker
 * sizes, onCreateView builds the filter panel and adds the map child fragment, and onResume
 * obtains the map, wires listeners and makes the first invalidate. Long clicks, the my-location
 * button, time and radius choices all update loadingParams and call reloadContent, which clears
 * the markers and asks the activity to load data. invalidate then rebuilds markers from the
 * application's content list, and image-loader callbacks swap each white placeholder for a
 * bordered thumbnail.
 */
package com.gardelia.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.gardelia.R;
import com.gardelia.application.StareMapApplication;
import com.gardelia.application.StareMapSettings;
import com.gardelia.model.GeoPhoto;
import com.gardelia.model.LoadingParams;
import com.gardelia.service.ServiceHelper;
import com.gardelia.ui.activity.BaseActivity;
import com.gardelia.ui.utils.IFragmentInvalidater;
import com.gardelia.ui.views.LoadingParamsPanel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class PhotoMapFragment extends Fragment implements GoogleMap.OnMapLongClickListener, IFragmentInvalidater, ImageLoadingListener,
		LoadingParamsPanel.IFilterPanelCallback, GoogleMap.OnMarkerClickListener, Runnable {

	private GoogleMap mMap;
	private int markerWidth;
	private int markerHeight;
	private int markerBorder;
	/**
	 * A plain white rectangle of markerWidth by markerHeight, shown until a photo's thumbnail
	 * arrives.
	 */
	private Bitmap markerPlaceHolder;
	/**
	 * Panel that reports time, radius, text and my-location choices back through the
	 * IFilterPanelCallback methods below.
	 */
	private LoadingParamsPanel filterPanel;
	/**
	 * Search state shared with the application object; changes made here are what the activity's
	 * loadData request works from.
	 */
	private LoadingParams loadingParams;
	/**
	 * Each photo on the map mapped to its marker; cleared and refilled by invalidate, and searched
	 * by thumbnail URL and by marker in the callbacks.
	 */
	private ConcurrentHashMap<GeoPhoto, Marker> mapContent;
	/**
	 * The one marker for the current search center, created on first jumpTo and then only moved.
	 */
	private Marker clickMarker;
	/**
	 * Runs this fragment's run() after a delay to show the first-use hint.
	 */
	private Handler handler;
	/**
	 * The search-radius circle, created on first drawCircle and then only moved or resized.
	 */
	private Circle mCircle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_fragment, container, false);

		// loadingParams is set in onAttach, which runs before onCreateView.
		filterPanel = new LoadingParamsPanel(getActivity(), view, this, loadingParams.getRadius(),
				LoadingParamsPanel.TIME_3_DAY);
		
		// Add the map fragment; the map itself is obtained in onResume.
        if (mMap == null) {
        	SupportMapFragment mMapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.map_container, mMapFragment, "map").commit();
        }
        
        // Created here because onResume posts to it and onPause clears it.
        handler = new Handler();
        
		return view;
	}
	
	 private void showFirstDialog() {
		  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		  builder.setMessage(R.string.map_first_time_hint).setTitle(R.string.app_name);
		  builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int id) {
		    dialog.dismiss();
		   }
		  });

		  AlertDialog dialog = builder.create();
		  dialog.show();
		 }
	
	 /**
	  * Returns false and shows a warning dialog when Google Play services report anything other
	  * than SUCCESS, so callers can hide the filter panel instead of using the map.
	  */
	 private boolean isMapAvailable() {
		 boolean isAvailable = true;
		   if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS) {
			   isAvailable = false;
			   AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			   builder.setMessage(R.string.maps_not_available_warning);
			   builder.setCancelable(true);
			   builder.setPositiveButton("OK", null);
			   AlertDialog dialog = builder.create();
			   dialog.show();
		   }
		  return isAvailable;
	 }
	 
	 @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mapContent = new ConcurrentHashMap<GeoPhoto, Marker>();
		loadingParams = ((StareMapApplication)activity.getApplication()).getLoadingParams();
		// The marker dimensions must be set before makeMarkerPlaceholder below, which sizes its
		// bitmap from them.
		markerWidth = (int) activity.getResources().getDimension(R.dimen.map_marker_width);
		markerHeight = (int) activity.getResources().getDimension(R.dimen.map_marker_height);
		markerBorder = (int) activity.getResources().getDimension(R.dimen.map_marker_border);
		markerPlaceHolder = makeMarkerPlaceholder();
	}
	
	 /**
	 * Calculates a zoom level from the radius (in meters) of a Google Circle object.
	 * Falls back to the current camera zoom when no circle is given.
	 * @param circle
	 *            the circle you want to calculate zoom level using
	 * @return zoom level
	 */
	public float getZoomLevel(Circle circle) {
		// Each doubling of the radius lowers the zoom by one step from 15 at 500 m: a 500 m radius
		// gives scale 1, log 0, so 16 - 0 - 1 = 15; a 1000 m radius gives scale 2, so 16 - 1 - 1 =
		// 14.
		if (circle != null) {
			double radius = circle.getRadius();
			double scale = radius / 500;
			 return (float) (16 - Math.log(scale) / Math.log(2)-1);
		}
		else return mMap.getCameraPosition().zoom;
	}
	
	 @Override
	public void onResume() {
		super.onResume();
		if (!isMapAvailable()) {
			filterPanel.hidePanel();
		}
		else {
			// The first-use hint runs 3 s after resume; onPause removes it, so it appears only if
			// the fragment stays resumed that long.
			handler.postDelayed(this, 3000l);
			// Map wiring, centering and the first load happen once mMap is obtained; until then each
			// resume tries again, and later resumes skip them.
			if (mMap == null) {
				Fragment frag = getChildFragmentManager().findFragmentByTag("map");
				if (frag != null) {
					mMap = ((SupportMapFragment)frag).getMap();
				}
				if (mMap != null) {
					// The built-in location button is turned off because the filter panel's
					// my-location action calls centerMapOnMyLocation instead.
					mMap.setMyLocationEnabled(true);
		            mMap.getUiSettings().setMyLocationButtonEnabled(false);
		            mMap.setOnMapLongClickListener(this);
		            mMap.setOnMarkerClickListener(this);
					centerMapOnMyLocation();
					// isStart is true here so an empty content list at startup shows no "nothing
					// found" toast.
					invalidate(true);
				}
			}
			((BaseActivity)getActivity()).setTitle(R.string.map_title);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(this);
	}
	
	private void centerMapOnMyLocation() {
		 // getMyLocation can be null before a fix arrives; then the map centers on the location
		 // already stored in loadingParams.
		 Location location = mMap.getMyLocation();
		 if (location != null) {
			 LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
			 loadingParams.setLocation(myLocation);
			 jumpTo(myLocation);
		 }
		 else {
			 jumpTo(loadingParams.getLocation());
		 }
	}
	
	/**
	 * Moves camera view to given latLng position. Zoom level of moving will be calculated from current radius
	 * @param latLng
	 */
	private void moveToPosition(LatLng latLng) {
		// With no circle drawn yet getZoomLevel keeps the current camera zoom.
		moveToPositionWithZoom(latLng, getZoomLevel(mCircle));
	}
	
	/**
	 * Moves camera view to given latLng position, keeping the current zoom level
	 * @param latLng
	 */
	public void openLocationOnMap(LatLng latLng) {
		if (mMap != null) {
			moveToPositionWithZoom(latLng, mMap.getCameraPosition().zoom);
		}
	}
	
	private void moveToPositionWithZoom(LatLng latLng, float zoom) {
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
	}
	
	

	@Override
	public void onMapLongClick(LatLng latLng) {
		if (latLng != null) {
			jumpTo(latLng);
			reloadContent();
		}
	}

	/**
	 * Moves the center marker, draws or moves the radius circle, stores the new location and
	 * animates the camera, in that order, so the zoom is taken from the circle just placed; a null
	 * position does nothing.
	 */
	private void jumpTo(LatLng latLng) {
		if (latLng != null) {
			if (clickMarker != null) {
				clickMarker.setPosition(latLng);
			}
			else {
				clickMarker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_pointer)));
			}
	        drawCircle(latLng);
	        loadingParams.setLocation(latLng);
			moveToPosition(latLng);
		}
	}
	
	/**
	 * Markers are removed before the activity reloads, so old photos do not linger while new data
	 * is fetched.
	 */
	private void reloadContent() {
		clearData();
        ((BaseActivity)getActivity()).loadData();
	}
	
	private void clearData() {
		for (Marker m : mapContent.values()) {
			m.remove();
		}
		mapContent.clear();
	}

	@Override
	public void invalidate(boolean isStart) {
		// Returns early if called before onAttach or before onResume has obtained the map.
		if (mapContent == null || mMap == null) {
			return;
		}
		if (!isMapAvailable()) {
			filterPanel.hidePanel();
		}
		 else {
			clearData();
			CopyOnWriteArrayList<GeoPhoto> loadedContent = ((StareMapApplication)getActivity().getApplication()).getContent();
			if (loadedContent != null && !loadedContent.isEmpty()) {
				// Recentering on the stored location also recreates the circle and center marker
				// if needed.
				jumpTo(loadingParams.getLocation());
				for (GeoPhoto bm : loadedContent) {
					Marker marker = mMap.addMarker(new MarkerOptions().position(bm.getLocation()).icon(
							BitmapDescriptorFactory.fromBitmap(markerPlaceHolder)));
					mapContent.put(bm, marker);
				}
				loadMarkerImages();
			}
			else if (!isStart) {
				// Only later invalidations warn about an empty result; the one from onResume stays
				// quiet.
				Toast.makeText(getActivity(), R.string.no_photo_found_warning, Toast.LENGTH_SHORT).show();
			}
		 }
	}
	
	private void loadMarkerImages() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Each thumbnail load reports back through onLoadingComplete with the requested URL.
		for (GeoPhoto bitmapData : mapContent.keySet()) {
			imageLoader.loadImage(bitmapData.getThumbImageUrl(), PhotoMapFragment.this);
		}
	}
	
	 /**
	 * Draws the search radius circle around the given position
	 * @param location
	 */
	private void drawCircle(LatLng location) {
		if (mCircle != null) {
			mCircle.setCenter(location);
		}
		else {
			mCircle = mMap.addCircle(new CircleOptions().center(location).radius(loadingParams.getRadius())
					.fillColor(getActivity().getResources().getColor(R.color.map_circle_fill))
					.strokeColor(getActivity().getResources().getColor(R.color.map_circle_stroke)).strokeWidth(2));
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Every photo whose thumbnail URL matches the URI, ignoring case, gets the scaled,
		// bordered image; photos sharing a URL all update.
		for (GeoPhoto gMarker : mapContent.keySet()) {
			if (gMarker.getThumbImageUrl().equalsIgnoreCase(imageUri)) {
				mapContent.get(gMarker).setIcon(BitmapDescriptorFactory.fromBitmap(
						addWhiteBorder(Bitmap.createScaledBitmap(loadedImage, markerWidth, markerHeight, true))));
			}
		}
	}
	
	private Bitmap makeMarkerPlaceholder() {
		Bitmap bmpWithBorder = Bitmap.createBitmap(markerWidth, markerHeight, Bitmap.Config.ARGB_8888);
		new Canvas(bmpWithBorder).drawColor(Color.WHITE);
	    return bmpWithBorder;
	}

	private Bitmap addWhiteBorder(Bitmap bmp) {
	    // The result is markerBorder pixels larger on each side, e.g. a 40x40 thumbnail with a 2
	    // px border becomes 44x44 with a white frame.
	    Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + markerBorder * 2, bmp.getHeight() + markerBorder * 2, bmp.getConfig());
	    Canvas canvas = new Canvas(bmpWithBorder);
	    canvas.drawColor(Color.WHITE);
	    canvas.drawBitmap(bmp, markerBorder, markerBorder, null);
	    return bmpWithBorder;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}

	@Override
	public void onMyLocationPressed() {
		centerMapOnMyLocation();
		reloadContent();
	}

	@Override
	public void onTimeSelected(int timeType) {
		// Timestamps are in seconds; the window ends now and starts the chosen span earlier, e.g.
		// TIME_1_HOUR gives min = now - 3600.
		long currentTimeSec = System.currentTimeMillis()/1000;		
		loadingParams.setMaxTimestamp(currentTimeSec);
		long minTimeStamp = 0l;
		switch (timeType) {
		case LoadingParamsPanel.TIME_30_MIN:
			minTimeStamp = currentTimeSec - TimeUnit.SECONDS.convert(30, TimeUnit.MINUTES);
			break;
		case LoadingParamsPanel.TIME_1_HOUR:
			minTimeStamp = currentTimeSec - TimeUnit.SECONDS.convert(1, TimeUnit.HOURS);
			break;
		case LoadingParamsPanel.TIME_1_DAY:
			minTimeStamp = currentTimeSec - TimeUnit.SECONDS.convert(1, TimeUnit.DAYS);
			break;
		case LoadingParamsPanel.TIME_3_DAY:
			minTimeStamp = currentTimeSec - TimeUnit.SECONDS.convert(3, TimeUnit.DAYS);
			break;
		case LoadingParamsPanel.TIME_1_WEEK:
			minTimeStamp = currentTimeSec - TimeUnit.SECONDS.convert(7, TimeUnit.DAYS);
			break;
		// An unknown time type leaves the minimum timestamp at 0.
		default:
			break;
		}
		loadingParams.setMinTimestamp(minTimeStamp);
		reloadContent();	
	}

	@Override
	public void onRadiusChanged(int radius) {
		// Only the stored radius and the circle change while the slider moves; onRadiusStopChange
		// does the reload.
		loadingParams.setRadius(radius);
		if (mCircle != null) {
        	mCircle.setRadius(radius);
        }
		else if (clickMarker != null) {
			drawCircle(clickMarker.getPosition());
		}
	}

	@Override
	public void onTextEntered(String enteredText) {
		// The address lookup runs through ServiceHelper; this method does not move the map itself.
		ServiceHelper.requestForResolveAddress(getActivity(), enteredText);
		hideSoftKeyboard();
	}
	
	public void hideSoftKeyboard() {
	    // Hiding needs a focused view's window token, so nothing is done when no view has focus.
	    if(getActivity().getCurrentFocus() != null) {
	        InputMethodManager inputMethodManager = 
	        	(InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(
	        	getActivity().getCurrentFocus().getWindowToken(), 0);
	    }
	}

	@Override
	public void onRadiusStopChange() {
		reloadContent();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// A click on a photo marker opens its info fragment on the back stack; returning true
		// consumes every marker click, including the center marker, so the map's default
		// info-window and camera behavior never run.
		for (Map.Entry<GeoPhoto, Marker> entry : mapContent.entrySet()) {
			if (entry.getValue().equals(marker)) {
				getActivity().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.tabcontent, ImageInfoFragment.getInstance(entry.getKey().getId()), "ImageInfoFragment").addToBackStack(null).commit();
			}
		}
		return true;
	}
	
	@Override
	public void onDestroy() {
		// Panel state is saved before the fragment is torn down.
		filterPanel.saveState();
		super.onDestroy();
	}

	@Override
	public void run() {
		// The hint shows once: the setting is marked completed right after the dialog is shown.
		if (StareMapSettings.isFirstMapShowing(getActivity())) {
			showFirstDialog();
			StareMapSettings.setMapShowingCompleted(getActivity());
		}
	}

}
