package com.gardelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.gardelia.application.StareMapApplication;
import com.gardelia.model.GeoPhoto;
import com.gardelia.model.LoadingParams;
import com.gardelia.service.RestService;
import com.gardelia.service.ServiceHelper;
import com.gardelia.ui.activity.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * Plays the host's part for the app under Robolectric: starts the stand-in server, launches
 * BaseActivity, hands location fixes and runs RestService for each started service intent.
 * Tests and the start command extend it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	public static final double BERLIN_LAT = 52.5219, BERLIN_LNG = 13.4132;

	protected StubServer server;
	protected Application app;
	protected ActivityController<BaseActivity> controller;
	protected BaseActivity activity;

	@Before
	public void startHost() {
		server = StubServer.start();
		server.clearRequests();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void leave() {
		// Support-library singletons outlive each test's application: an activity left alive
		// would still receive the next test's broadcasts, and the image loader keeps its config.
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		ImageLoader.getInstance().destroy();
	}

	/** Launches the app from its launcher intent, as Android does. */
	protected BaseActivity launch() {
		controller = Robolectric.buildActivity(BaseActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected LocationManager locationManager() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** A fix from the network provider, delivered to whoever waits for one. */
	protected void handLocation(double lat, double lng) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(location);
		idle();
	}

	/** Runs RestService for each started service intent until none is left; returns how many. */
	protected int runServices() throws Exception {
		int count = 0;
		for (; shadowOf(app).peekNextStartedService() != null; count++) {
			runService();
		}
		return count;
	}

	/** Runs RestService for the next started service intent; returns its request code. */
	protected int runService() throws Exception {
		Intent intent = shadowOf(app).getNextStartedService();
		Method handle = RestService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(Robolectric.buildService(RestService.class, intent).create().get(), intent);
		idle();
		return intent.getIntExtra(ServiceHelper.REQUEST_CODE, ServiceHelper.UNKNOWN_REQUEST_CODE);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run until the condition holds, for work done on other threads. */
	protected void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(25);
			idle();
		}
	}

	protected void start() throws Exception {
		launch();
		handLocation(BERLIN_LAT, BERLIN_LNG);
		runServices();
	}

	protected void tab(int i) {
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(i);
		idle();
	}

	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T frag(String tag) {
		return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	protected List<GeoPhoto> photos() {
		return ((StareMapApplication) app).getContent();
	}

	protected int at(String id) {
		for (int i = 0; i < photos().size(); i++)
			if (photos().get(i).getId().equals(id)) return i;
		return -1;
	}

	protected boolean sent(String s) {
		for (String r : server.requests())
			if (r.contains(s)) return true;
		return false;
	}

	protected boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected View info() {
		return frag("ImageInfoFragment").getView();
	}

	protected LoadingParams params() {
		return ((StareMapApplication) app).getLoadingParams();
	}
}
