/*
 * Hosts a four-tab photo screen (grid, list, map, settings) and drives Instagram photo loading
 * around a location. A location from LocationObserver, or from a broadcast, is stored in the
 * application's shared LoadingParams. loadData reads those params, builds a search URL and hands
 * it to ServiceHelper. Results come back as local broadcasts to ServiceResultReceiver, which hides
 * the progress bar and refreshes the tab fragments through IFragmentInvalidater. The receiver is
 * registered in onResume and removed in onPause, so broadcasts sent while paused are not handled.
 * Fragments call back through IImageProcessing to show a photo on the map, share it or like it.
 */
package com.gardelia.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardelia.R;
import com.gardelia.application.StareMapApplication;
import com.gardelia.instagram.InstagramUtils;
import com.gardelia.instagram.InstragramLoginActivity;
import com.gardelia.location.LocationObserver;
import com.gardelia.model.AccessTokenResult;
import com.gardelia.model.GeoPhoto;
import com.gardelia.model.LoadingParams;
import com.gardelia.rating.RateController;
import com.gardelia.rating.RateDialog;
import com.gardelia.service.ServiceHelper;
import com.gardelia.service.ServiceResultActions;
import com.gardelia.ui.ShareDialog;
import com.gardelia.ui.fragments.GridImagesFragment;
import com.gardelia.ui.fragments.ListImagesFragment;
import com.gardelia.ui.fragments.PhotoMapFragment;
import com.gardelia.ui.fragments.SettingsFragment;
import com.gardelia.ui.fragments.SinglePhotoMapFragment;
import com.gardelia.ui.utils.IFragmentInvalidater;
import com.gardelia.utils.ShareController;
import com.gardelia.utils.Utils;

import java.io.File;

public class BaseActivity extends FragmentActivity implements View.OnClickListener,
		IImageProcessing, TabHost.OnTabChangeListener,
		RateController.IRateShotListener,
		ShareController.IShareShotListener, LocationObserver.ILocationCallback {

	/**
	 * onActivityResult checks only resultCode, so any child activity that returns RESULT_OK runs
	 * its branch.
	 */
	private static final int INSTAGRAM_ACTIVITY_REQ = 100;

	/**
	 * FragmentTabHost adds each tab's fragment under its tab tag, so the findFragmentByTag lookups
	 * below use these same strings.
	 */
	private static final String GRID_TAB_TAG = "grid_tab";
	private static final String LIST_TAB_TAG = "list_tab";
	private static final String MAP_TAB_TAG = "map_tab";
	private static final String SETTINGS_TAB_TAG = "settings_tab";

	private ProgressBar progressBar;
	private ImageView refreshBtn;
	private TextView title;
	private FragmentTabHost mTabHost;

	/**
	 * One instance is kept so that onPause unregisters the same object that onResume registered.
	 */
	private BroadcastReceiver resultReceiver;
	/**
	 * Held in a field so the dialog's own button listeners can dismiss it.
	 */
	private Dialog loginDialog;
	private LocationObserver locationObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

		setContentView(R.layout.base_activity_layout);

		refreshBtn = (ImageView) findViewById(R.id.top_bar_refresh_btn);
		title = (TextView) findViewById(R.id.top_bar_refresh_title);
		refreshBtn.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.top_bar_progress);
		resultReceiver = new ServiceResultReceiver();
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call; the order of the addTab calls fixes the indices 1
		// (list), 2 (map) and 3 (settings) used elsewhere.
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		mTabHost.addTab(mTabHost.newTabSpec(GRID_TAB_TAG).setIndicator(prepareTabView(R.layout.grid_tab_bg)),
				GridImagesFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(LIST_TAB_TAG).setIndicator(prepareTabView(R.layout.list_tab_bg)),
				ListImagesFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(MAP_TAB_TAG).setIndicator(prepareTabView(R.layout.map_tab_bg)),
				PhotoMapFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(SETTINGS_TAB_TAG).setIndicator(prepareTabView(R.layout.settings_tab_bg)),
				SettingsFragment.class, null);
		mTabHost.getTabWidget().setStripEnabled(false);
		mTabHost.setOnTabChangedListener(this);

		// This activity is passed as the listener; its onShareShot and onRate methods show the
		// share and rate dialogs.
		new ShareController(this, this).check();
		new RateController(this, this).check();
		
		// Created here, but init runs only in onPostResume once location is enabled; dispose runs
		// in onDestroy.
		locationObserver = new LocationObserver(this, this);
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}

	  @Override
	  protected void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	  }
	

	private View prepareTabView(int id) {
		return LayoutInflater.from(this).inflate(id, null);
	}

	/**
	 * When not logged in, opens the login screen for a result. Otherwise it refreshes the settings
	 * fragment with false and reloads photos.
	 */
	public void checkAuth() {
		if (!InstagramUtils.isInstagramLoggedIn(this)) {
			startActivityForResult(new Intent(this, InstragramLoginActivity.class), INSTAGRAM_ACTIVITY_REQ);
		} else {
			Fragment frag = getSupportFragmentManager().findFragmentByTag(SETTINGS_TAB_TAG);
			if (frag != null && frag instanceof IFragmentInvalidater) {
				((IFragmentInvalidater) frag).invalidate(false);
			}
			loadData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Toast.makeText(this, R.string.base_activity_logged_in,
					Toast.LENGTH_SHORT).show();
			// The progress bar stays visible until a receiver branch, such as ACTION_OAUTH_END,
			// hides it.
			setProgressVisibility(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lists every action ServiceResultReceiver handles; a new receiver branch only fires once
		// its action is added here.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ServiceResultActions.ACTION_OAUTH_END);
		filter.addAction(ServiceResultActions.ACTION_INSTAGRAM_DATA_LOADED);
		filter.addAction(ServiceResultActions.ACTION_INSTAGRAM_LOADING_ERROR);
		filter.addAction(ServiceResultActions.ACTION_ADDRESS_RESOLVED);
		filter.addAction(ServiceResultActions.ACTION_INSTAGRAM_LOGGED_OUT);
		filter.addAction(ServiceResultActions.ACTION_INSTAGRAM_DATA_PARTIALLY_LOADED);
		filter.addAction(ServiceResultActions.ACTION_INSTAGRAM_DATA_PARTIALLY_END);
		filter.addAction(ServiceResultActions.ACTION_NET_LOCATION_RETRIEVED);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				resultReceiver, filter);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs on every resume, so returning from the location settings screen repeats this check.
		if (LocationObserver.isLocationEnabled(this)) {
			locationObserver.init();
		} else {
			 AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	         dialog.setMessage(getResources().getString(R.string.warning_gps_not_enabled));
	         dialog.setPositiveButton(getResources().getString(R.string.warning_gps_positive_btn), new DialogInterface.OnClickListener() {
	            
	                     @Override
	                     public void onClick(DialogInterface dialogInterface, int i) {
	                             // Opens the system location settings; coming back triggers
	                             // onPostResume again.
	                             startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	                        
	                     }
	         });
	         dialog.setNegativeButton(getString(R.string.dialog_cancel_btn), new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int which) {
	            	 // Cancel asks ServiceHelper for a location instead of using the observer.
	            	 ServiceHelper.requestForLocation(BaseActivity.this);
	             }
	         });
	         dialog.show();
		}
		// Every resume switches to the map tab, index 2.
		mTabHost.setCurrentTab(2);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
	}

	@Override
	public void onLocationRetrieved(LatLng location) {
        // The location is stored in LoadingParams first because loadData reads it from there. If
        // either value is null, the user gets a toast and ServiceHelper is asked for a location
        // again.
        LoadingParams loadingParams = ((StareMapApplication) getApplication()).getLoadingParams();
       if (loadingParams != null &&  location != null) {
    	   loadingParams.setLocation(location);
    	   loadData();
    	   goToLocation(location);
       } else {
    	   Toast.makeText(BaseActivity.this, getString(R.string.warning_cannot_get_location), Toast.LENGTH_SHORT).show();
    	   ServiceHelper.requestForLocation(this);
       }
	}
	
	/**
	 * Does nothing when no PhotoMapFragment exists under the map tag.
	 */
	private void goToLocation(LatLng location) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(MAP_TAB_TAG);
		   if (fragment != null && fragment instanceof PhotoMapFragment) {
			   ((PhotoMapFragment) fragment).openLocationOnMap(location);
		   }
	}

	@Override
	public void onRate() {
		RateDialog.newInstance().show(getSupportFragmentManager(),
				"dialog");
	}

	@Override
	public void onShareShot() {
		ShareDialog.newInstance().show(getSupportFragmentManager(),
				"dialog");
	}

	/**
	 * Does nothing while LoadingParams has no location. Otherwise it passes minimum timestamp,
	 * latitude, longitude, maximum timestamp, token and radius, in that order, to build the URL.
	 * It then shows progress and tells the fragments with true that loading has started.
	 */
	public void loadData() {
		LoadingParams loadingParams = ((StareMapApplication) getApplication()).getLoadingParams();
		if (loadingParams.getLocation() != null) {
			String requestUrl = InstagramUtils.makeSearchRequestUrl(
					String.valueOf(loadingParams.getMinTimestamp()), loadingParams
							.getLocation().latitude, loadingParams
							.getLocation().longitude,
					String.valueOf(loadingParams.getMaxTimestamp())
					, InstagramUtils.getInstagramToken(this), loadingParams
					.getRadius());
			ServiceHelper.requestForGetData(this, requestUrl);
			setProgressVisibility(true);
			invalidateFragments(true);
		}
	}

	/**
	 * Refreshes the grid, list and map fragments but not settings. The flag is true when a load
	 * starts and false when results or an error arrive.
	 */
	private void invalidateFragments(boolean isStartLoading) {
		Fragment frag = getSupportFragmentManager().findFragmentByTag(GRID_TAB_TAG);
		if (frag != null && frag instanceof IFragmentInvalidater) {
			((IFragmentInvalidater) frag).invalidate(isStartLoading);
		}
		Fragment listFrag = getSupportFragmentManager().findFragmentByTag(LIST_TAB_TAG);
		if (listFrag != null && listFrag instanceof IFragmentInvalidater) {
			((IFragmentInvalidater) listFrag).invalidate(isStartLoading);
		}
		Fragment mapFrag = getSupportFragmentManager().findFragmentByTag(MAP_TAB_TAG);
		if (mapFrag != null && mapFrag instanceof IFragmentInvalidater) {
			((IFragmentInvalidater) mapFrag).invalidate(isStartLoading);
		}
	}
	
	/**
	 * Switches to the list tab (index 1) and scrolls it to the given item.
	 */
	public void openImageWithPosition(int position) {
		Fragment frag = getSupportFragmentManager().findFragmentByTag(LIST_TAB_TAG);
		if (frag != null && frag instanceof ListImagesFragment) {
			mTabHost.setCurrentTab(1);
			// The tab change attaches the list's view; scroll the new view, not the detached one.
			getSupportFragmentManager().executePendingTransactions();
			((ListImagesFragment) frag).scrollToPosition(position);
		}
	}
	
	@Override
	public void setTitle(int stringId) {
		title.setText(stringId);
	}
	
	public void setUpdateBtnVisibility(int visibility) {
		// setProgressVisibility also sets this button's visibility, so whichever call runs last
		// wins.
		findViewById(R.id.top_bar_refresh_btn).setVisibility(visibility);
	}

	@Override
	public void onClick(View view) {
		// Only the refresh button registers this listener, so any click reloads photos.
		loadData();
	}

	@Override
	public void onMapShow(GeoPhoto image) {
		SinglePhotoMapFragment singlePhotoFragment = new SinglePhotoMapFragment();
		singlePhotoFragment.showImageOnMap(image);
		// The single-photo map is placed over the tab content and pushed on the back stack; Back
		// or any tab change (see onTabChanged) removes it.
		getSupportFragmentManager().beginTransaction().add(
				android.R.id.tabcontent, singlePhotoFragment,
				"SinglePhotoMap").addToBackStack(null).commit();
	}

	@Override
	public void onShare(GeoPhoto img) {
		Utils.shareItem(this, img);
	}

	public void setProgressVisibility(boolean isVisible) {
		// Progress bar and refresh button are shown one at a time: while loading, the button is
		// hidden.
		progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		refreshBtn.setVisibility(isVisible ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onLikePressed(GeoPhoto img) {
		// If logged in but the token is empty, nothing is sent and no dialog appears.
		if (InstagramUtils.isInstagramLoggedIn(this)) {
			String accessToken = InstagramUtils.getInstagramToken(this);
			if (!TextUtils.isEmpty(accessToken)) {
				// The caller has already flipped the flag: a photo now liked sends the like.
				if (img.isLiked()) {
					ServiceHelper.requestForLikeInstagramPhoto(this,
							img.getId(), accessToken);
				} else {
					ServiceHelper.requestForDeleteLikeInstagramPhoto(this,
							img.getId(), accessToken);
				}
			}
		} else {
			showLoginDialog();
		}
	}

	/**
	 * Builds a new dialog on each call and replaces the one held in loginDialog.
	 */
	private void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(
				R.layout.instagram_login_dialog, null);
		view.findViewById(R.id.dialog_login_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						checkAuth();
						loginDialog.dismiss();
					}
				});
		view.findViewById(R.id.dialog_cancel_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loginDialog.dismiss();
					}
				});
		builder.setView(view);
		loginDialog = builder.create();
		// Window.requestFeature has to run before the dialog's content is installed, which show()
		// triggers.
		loginDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		loginDialog.show();
	}

	@Override
	public void onTabChanged(String tabId) {
		// Pops every back-stack entry, such as single-photo map overlays, so the newly chosen tab
		// is not covered.
		while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStackImmediate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((StareMapApplication) getApplication()).getLoadingParams().saveState();
		locationObserver.dispose();
		// Clears the image loader's disk and memory caches, so images are fetched again on the
		// next launch.
		ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.getDiskCache().clear();
        imageLoader.getMemoryCache().clear();
        
        // Deletes only direct children of the cache directory; File.delete fails on a non-empty
        // subdirectory, which is left in place.
        File cache = getCacheDir();
        if (cache.exists() && cache.isDirectory()) {
        	File[] files = cache.listFiles();
        	for (File file : files) {
        		file.delete();
        	}
        }
		BugSenseHandler.closeSession(this);
	}

	/**
	 * Handles each result action from the service on the main thread. Most branches hide the
	 * progress bar and refresh the fragments.
	 */
	private class ServiceResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("SM", "onreceive");
			String action = intent.getAction();
			if (action.equals(ServiceResultActions.ACTION_OAUTH_END)) {
				setProgressVisibility(false);
				AccessTokenResult accessToken = ((StareMapApplication) getApplication())
						.getInstagramCredentials();
				// On login success, switches to the settings tab (index 3) and refreshes it with
				// true.
				if (accessToken != null) {
					mTabHost.setCurrentTab(3);
					Fragment frag = getSupportFragmentManager().findFragmentByTag(SETTINGS_TAB_TAG);
					if (frag != null && frag instanceof IFragmentInvalidater) {
						((IFragmentInvalidater) frag).invalidate(true);
					}
				}
			} else if (action
					.equals(ServiceResultActions.ACTION_INSTAGRAM_DATA_LOADED)) {
				setProgressVisibility(false);
				invalidateFragments(false);
			} else if (action.equals(ServiceResultActions.ACTION_INSTAGRAM_LOADING_ERROR)) {
				setProgressVisibility(false);
				// Shows the service's error text when the intent carries one, otherwise a generic
				// message.
				if (intent.hasExtra(ServiceResultActions.ERROR_REASON)) {
					Toast.makeText(context, intent.getStringExtra(ServiceResultActions.ERROR_REASON),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, R.string.loading_error_hint,
							Toast.LENGTH_SHORT).show();
				}
				invalidateFragments(false);
			} else if (action.equals(ServiceResultActions.ACTION_ADDRESS_RESOLVED)) {
				// A resolved address leads straight to a new search.
				setProgressVisibility(false);
				loadData();
			} else if (action
					.equals(ServiceResultActions.ACTION_INSTAGRAM_LOGGED_OUT)) {
				Fragment frag = getSupportFragmentManager().findFragmentByTag(SETTINGS_TAB_TAG);
				if (frag != null && frag instanceof IFragmentInvalidater) {
					((IFragmentInvalidater) frag).invalidate(true);
				}
				setProgressVisibility(false);
			} else if (action
					.equals(ServiceResultActions.ACTION_INSTAGRAM_DATA_PARTIALLY_LOADED)) {
				setProgressVisibility(false);
				invalidateFragments(false);
			} else if (action
					.equals(ServiceResultActions.ACTION_INSTAGRAM_DATA_PARTIALLY_END)) {
				setProgressVisibility(false);
				invalidateFragments(false);
			} else if (action.equals(ServiceResultActions.ACTION_NET_LOCATION_RETRIEVED)) {
				// Takes the location from LoadingParams rather than from the intent.
				LatLng location = ((StareMapApplication) getApplication()).getLoadingParams().getLocation();
				if (location != null) {
					goToLocation(location);
					loadData();
				}
			}
		}
	}

}
