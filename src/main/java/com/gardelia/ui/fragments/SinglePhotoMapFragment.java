/*
 * Shows one photo on a map. onCreateView adds a child SupportMapFragment. Once Google Play
 * services are present, onResume gets its GoogleMap, places a white placeholder marker at the
 * photo's location, starts an asynchronous thumbnail load and moves the camera there. The
 * ImageLoader callback onLoadingComplete replaces the placeholder icon with the thumbnail, scaled
 * and framed in white. jumpTo also draws a pointer marker and a search circle, writes the location
 * into the application's LoadingParams and zooms so the circle fits. showImageOnMap only stores
 * the photo, so it must be called before onResume for the marker to appear.
 */
package com.gardelia.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.gardelia.model.GeoPhoto;
import com.gardelia.model.LoadingParams;

public class SinglePhotoMapFragment extends Fragment implements GoogleMap.OnMarkerClickListener, ImageLoadingListener {

	/**
	 * Filled lazily in onResume from the child fragment tagged "map". While it is null, onResume
	 * skips all marker and camera work.
	 */
	private GoogleMap mMap;
	private Marker marker;
	/**
	 * Pointer marker for the search location. jumpTo creates it once and afterwards only moves it.
	 */
	private Marker clickMarker;
	private GeoPhoto image;
	/**
	 * Search-area circle. Its radius is read from loadingParams only once, when drawCircle first
	 * creates it.
	 */
	private Circle mCircle;
	private LoadingParams loadingParams;
	/**
	 * Marker size in pixels. makeMarkerPlaceholder sets it from dimension resources, and
	 * onLoadingComplete and addWhiteBorder reuse it.
	 */
	private int markerWidth;
	private int markerHeight;
	private int markerBorder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_fragment, container, false);
		
		loadingParams = ((StareMapApplication) getActivity().getApplication()).getLoadingParams();

		if (mMap == null) {
			SupportMapFragment mMapFragment = SupportMapFragment.newInstance();
			// The tag "map" is how onResume finds this child fragment again.
			getChildFragmentManager().beginTransaction().add(R.id.map_container, mMapFragment, "map").commit();
		}

		return view;
	}

	/**
	 * Zoom that fits the circle: each doubling of the radius lowers the zoom by one level from 15
	 * at 500 m. Example: radius 500 gives scale 1, log 0, zoom 16 - 0 - 1 = 15; radius 2000 gives
	 * scale 4, log2 of 2, zoom 13. Without a circle, the current camera zoom is kept.
	 */
	public float getZoomLevel(Circle circle) {
		if (circle != null) {
			double radius = circle.getRadius();
			double scale = radius / 500;
			return (float) (16 - Math.log(scale) / Math.log(2) - 1);
		} else {
			return mMap.getCameraPosition().zoom;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// isMapAvailable shows a warning dialog when Play services are missing, and then nothing
		// below runs, so each resume without them shows the dialog again.
		if (isMapAvailable()) {
			if (mMap == null) {
				Fragment frag = getChildFragmentManager().findFragmentByTag("map");
				if (frag != null) {
					// If the fragment or its map is not ready, mMap stays null and the next resume
					// tries again.
					mMap = ((SupportMapFragment) frag).getMap();
				}
				if (mMap != null) {
					mMap.setMyLocationEnabled(true);
					mMap.getUiSettings().setMyLocationButtonEnabled(false);
					mMap.setOnMarkerClickListener(this);
				}
			}

			// The placeholder marker goes up first so the photo's position shows before its
			// thumbnail arrives. makeMarkerPlaceholder also sets the marker size fields that
			// onLoadingComplete and addWhiteBorder read, so it must run before loadImage. The marker
			// of an earlier resume is removed first. Without a map yet, the next resume draws it.
			if (image != null && mMap != null) {
				if (marker != null) {
					marker.remove();
				}
				marker = mMap.addMarker(new MarkerOptions().position(image.getLocation()).icon(
					BitmapDescriptorFactory.fromBitmap(makeMarkerPlaceholder())));
				ImageLoader.getInstance().loadImage(image.getThumbImageUrl(), this);
				jumpTo(image.getLocation());
			}
		}

	}

	private void jumpTo(LatLng location) {
		// Reuses the single pointer marker, so repeated jumps don't stack up markers.
		if (clickMarker != null) {
			clickMarker.setPosition(location);
		} else {
			clickMarker = mMap.addMarker(new MarkerOptions().position(location).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.my_location_pointer)));
		}

		// The circle marks the new search location. It must be drawn before getZoomLevel, which
		// otherwise falls back to the camera zoom.
		drawCircle(location);

		// Hands the new location to every other reader of the application's LoadingParams.
		loadingParams.setLocation(location);
		moveToPositionWithZoom(location, getZoomLevel(mCircle));
	}

	public void showImageOnMap(GeoPhoto image) {
		this.image = image;
	}

	/**
	 * Reads the marker size from resources on each call and returns a plain white rectangle of
	 * that size as the placeholder icon.
	 */
	private Bitmap makeMarkerPlaceholder() {
		Activity activity = getActivity();
		markerWidth = (int) activity.getResources().getDimension(R.dimen.map_marker_width);
		markerHeight = (int) activity.getResources().getDimension(R.dimen.map_marker_height);
		markerBorder = (int) activity.getResources().getDimension(R.dimen.map_marker_border);

		Bitmap bmpWithBorder = Bitmap.createBitmap(markerWidth, markerHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpWithBorder);
		canvas.drawColor(Color.WHITE);
		return bmpWithBorder;
	}

	private boolean isMapAvailable() {
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		boolean result = true;

		if (errorCode != ConnectionResult.SUCCESS) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.maps_not_available_warning);
			builder.setCancelable(true);
			builder.setPositiveButton("OK", null);
			AlertDialog dialog = builder.create();
			dialog.show();
			result = false;
		}

		return result;
	}

	/**
	 * Creates the circle on first use. Later calls move only its center and keep the original
	 * radius and colors.
	 */
	private void drawCircle(LatLng position) {
		if (mCircle != null) {
			mCircle.setCenter(position);
		} else {
			mCircle = mMap.addCircle(new CircleOptions().center(position).radius(loadingParams.getRadius())
				.fillColor(getActivity().getResources().getColor(R.color.map_circle_fill))
				.strokeColor(getActivity().getResources().getColor(R.color.map_circle_stroke))
				.strokeWidth(2));
		}
	}

	@Override
	public boolean onMarkerClick(Marker clickedMarker) {
		getActivity().getSupportFragmentManager().beginTransaction()
			.add(android.R.id.tabcontent, ImageInfoFragment.getInstance(image.getId()), "ImageInfoFragment")
			.addToBackStack(null).commit();
		return true;
	}

	private void moveToPositionWithZoom(LatLng latLng, float zoom) {
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// marker is null if onResume never placed one. The loaded bitmap is first scaled to the
		// marker size so every thumbnail ends up the same size.
		if (marker != null) {
			marker.setIcon(BitmapDescriptorFactory
				.fromBitmap(addWhiteBorder(Bitmap.createScaledBitmap(loadedImage, markerWidth, markerHeight, true))));
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	/**
	 * Grows the bitmap by markerBorder on every side and draws it inset on white. Example: a 60x60
	 * thumbnail with a 3 px border becomes 66x66, with the photo drawn at (3,3).
	 */
	private Bitmap addWhiteBorder(Bitmap bmp) {
		Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + markerBorder * 2, bmp.getHeight() + markerBorder
			* 2, bmp.getConfig());
		Canvas canvas = new Canvas(bmpWithBorder);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bmp, markerBorder, markerBorder, null);
		return bmpWithBorder;
	}

}
