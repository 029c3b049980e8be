/*
 * Checks rules that work without the full screen flow. It covers when the rating and sharing
 * prompts fire, how the map filter panel sets the loading window and radius, how Instagram items
 * convert when lists are missing, and how the request service handles bad or empty requests. The
 * prompt tests set stored preference values and build a new controller for each check. They count
 * callback runs in the shared fired field, so postpone, finish and dismiss only show their effect
 * through the state they leave for the next check.
 */
package com.gardelia;

import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.SeekBar;

import com.gardelia.application.StareMapApplication;
import com.gardelia.instagram.InstagramUtils;
import com.gardelia.instagram.model.ImageData;
import com.gardelia.model.GeoPhoto;
import com.gardelia.model.LoadingParams;
import com.gardelia.rating.RateController;
import com.gardelia.service.RestService;
import com.gardelia.service.ServiceHelper;
import com.gardelia.ui.fragments.PhotoMapFragment;
import com.gardelia.utils.ModelConverter;
import com.gardelia.utils.ShareController;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RulesTest extends AppHost {

	/**
	 * One day in milliseconds. installedDaysAgo * DAY widens the int to long, so 100 days
	 * (8,640,000,000 ms) does not overflow.
	 */
	private static final long DAY = 86400000L;
	private static final String ERROR = "ACTION_INSTAGRAM_LOADING_ERROR";
	private int fired;

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Stores the launch count and an install time that many days back, then runs one check on a
	 * new controller. Returns true when its callback ran; for example, rates(0, 11) sets the
	 * install time to now minus 950,400,000 ms.
	 */
	private boolean rates(int launches, int installedDaysAgo) {
		prefs().edit().putInt("LAUNCH_ONES_KEY", launches)
				.putLong("INSTALLATION_TIME_KEY", System.currentTimeMillis() - installedDaysAgo * DAY).commit();
		fired = 0;
		new RateController(app, () -> fired++).check();
		return fired > 0;
	}

	/**
	 * Works like rates for the share prompt. Null keeps the last share time already stored, so a
	 * postponed or dismissed state is checked as it was left.
	 */
	private boolean shares(Integer lastDaysAgo) {
		if (lastDaysAgo != null)
			prefs().edit().putLong("LAST_TIME_SHARE_KEY", System.currentTimeMillis() - lastDaysAgo * DAY).commit();
		fired = 0;
		new ShareController(app, () -> fired++).check();
		return fired > 0;
	}

	@Test
	public void rateThresholdsPostponeAndFinish() {
		// The first three checks pin the first bar: 8 launches at 9 days stays quiet, while 9
		// launches or 11 days fire.
		assertFalse(rates(8, 9));
		assertTrue(rates(9, 0));
		assertTrue(rates(0, 11));
		// After postpone the bar moves up: 9 launches at 11 days stay quiet, and 19 launches or 21
		// days fire again.
		RateController.getInstance().postpone();
		assertFalse(rates(9, 11));
		assertTrue(rates(19, 0));
		assertTrue(rates(0, 21));
		// After finish nothing fires, even at 50 launches and 100 days, and the check leaves the
		// stored launch count at 50.
		RateController.getInstance().finish();
		assertFalse(rates(50, 100));
		assertEquals(50, prefs().getInt("LAUNCH_ONES_KEY", 0));
	}

	@Test
	public void shareWeekPostponeAndDismiss() {
		// A share 6 days back stays quiet and one 8 days back fires, so the prompt waits about a
		// week.
		assertFalse(shares(6));
		assertTrue(shares(8));
		// After postpone, the 8-day-old share time kept by shares(null) no longer fires. After
		// dismiss, even 30 days stays quiet.
		ShareController.postpone(app);
		assertFalse(shares(null));
		ShareController.dismiss(app);
		assertFalse(shares(30));
	}

	@Test
	public void filterPanelTimeWindowsAndRadius() {
		launch();
		LoadingParams params = ((StareMapApplication) app).getLoadingParams();
		PhotoMapFragment map = (PhotoMapFragment) activity.getSupportFragmentManager().findFragmentByTag("map_tab");
		View view = map.getView();
		int[] buttons = {R.id.maps_filter_time_30min_btn, R.id.maps_filter_time_1hour_btn,
				R.id.maps_filter_time_1day_btn, R.id.maps_filter_time_3day_btn, R.id.maps_filter_time_week_btn};
		// Expected window widths, which show the timestamps are in seconds: 3 days is 259200 and a
		// week is 604800.
		long[] seconds = {1800, 3600, 86400, 3 * 86400, 7 * 86400};
		for (int i = 0; i < buttons.length; i++) {
			view.findViewById(buttons[i]).performClick();
			assertEquals(seconds[i], params.getMaxTimestamp() - params.getMinTimestamp());
		}
		// An index past the five buttons leaves the window with a lower bound of 0.
		map.onTimeSelected(99);
		assertEquals(0, params.getMinTimestamp());
		((SeekBar) view.findViewById(R.id.map_filter_radius_seekbar)).setProgress(250);
		// Bar progress 250 loads at radius 350, which is 100 above the bar value.
		assertEquals(350, params.getRadius());
		// Tearing the activity down saves the radius twice: the raw bar value under RADIUS_KEY and
		// the loading radius under LOADING_RADIUS_KEY.
		controller.pause().stop().destroy();
		assertEquals(250, prefs().getInt("RADIUS_KEY", 0));
		assertEquals(350, prefs().getInt("LOADING_RADIUS_KEY", 0));
	}

	@Test
	public void converterFillsMissingLists() {
		// The JSON has no comments, tags or users in photo. The converter must turn these into
		// empty lists and take the standard resolution URL as the full image. A null input list
		// must give an empty result.
		ImageData data = new Gson().fromJson("{id:'a',images:{low_resolution:{url:'l'},standard_resolution:{url:'s'}},"
				+ "user:{username:'u'}}", ImageData.class);
		GeoPhoto photo = ModelConverter.convertInstagramToGridModel(List.of(data)).get(0);
		assertEquals("s", photo.getFullImageUrl());
		assertTrue(photo.getComments().isEmpty());
		assertTrue(photo.getTags().isEmpty());
		assertTrue(photo.getUsersOnPhoto().isEmpty());
		assertTrue(ModelConverter.convertInstagramToGridModel(null).isEmpty());
	}

	@Test
	public void serviceReportsBadAnswersAndIgnoresUnknownRequests() throws Exception {
		List<String> got = new ArrayList<>();
		// Collects every local broadcast of the loading error action, so each request below can be
		// checked for it.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getAction());
			}
		}, new IntentFilter(ERROR));
		// A search built with a made-up token must end in the error broadcast. remove also takes
		// that entry out before the list is cleared for the next case.
		ServiceHelper.requestForGetData(app,
				InstagramUtils.makeSearchRequestUrl("0", BERLIN_LAT, BERLIN_LNG, "9999999999", "forged", 500));
		runServices();
		assertTrue(got.remove(ERROR));
		got.clear();
		ServiceHelper.requestForGetData(app,
				"https://api.instagram.com/oauth/authorize/?client_id=a&redirect_uri=http://x/&response_type=code");
		runServices();
		assertTrue(got.remove(ERROR));
		got.clear();
		server.clearRequests();
		// Starting the service with no request runs it once, with no broadcast and no server
		// request.
		app.startService(new Intent(app, RestService.class));
		assertEquals(1, runServices());
		assertTrue(got.isEmpty() && server.requests().isEmpty());
		launch();
		server.clearRequests();
		// Called right after launch, loadData starts no service and sends nothing.
		activity.loadData();
		assertEquals(0, runServices());
		assertTrue(server.requests().isEmpty());
	}
}
