/*
 * Covers what happens from launch until photos appear: which tab opens, and how a device fix, a
 * missing fix or disabled providers each lead to a location. It also checks what leaving the app
 * saves and clears. Each path ends in assertPhotosAround, which ties the stored location to the
 * search request, the loaded content and the map camera. The location comes either from the
 * location manager through handLocation or from the test server's lookup. The lookup is used after
 * the 30 second timeout or the dialog's negative button.
 */
package com.gardelia;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.gardelia.application.StareMapApplication;
import com.gardelia.model.GeoPhoto;
import com.gardelia.model.LoadingParams;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class StartAndLocationTest extends AppHost {

	/**
	 * The place the test server's location lookup reports; photos found there have ids starting
	 * with muc.
	 */
	static final double MUC_LAT = 48.1374, MUC_LNG = 11.5755;

	@Test
	public void startSelectsMapAndFindsPhotosAroundTheDeviceFix() throws Exception {
		launch();
		FragmentTabHost tabs = activity.findViewById(android.R.id.tabhost);
		// The map tab, third of the four, is current at start.
		assertEquals(2, tabs.getCurrentTab());
		assertEquals("map_tab", tabs.getCurrentTabTag());
		for (String t : new String[] {"grid_tab", "list_tab", "map_tab", "settings_tab"}) {
			assertNotNull(t, shadowOf(tabs).getSpecByTag(t));
		}
		assertEquals(app.getString(R.string.map_title), ((TextView) activity.findViewById(R.id.top_bar_refresh_title)).getText().toString());
		assertNotNull(activity.findViewById(R.id.top_bar_refresh_btn));
		assertNotNull(activity.findViewById(R.id.top_bar_progress));
		// The network provider is asked for a single update.
		assertEquals(1, shadowOf(locationManager()).getLocationRequests(NETWORK_PROVIDER).get(0).getMaxUpdates());

		handLocation(BERLIN_LAT, BERLIN_LNG);
		assertEquals(new LatLng(BERLIN_LAT, BERLIN_LNG), params().getLocation());
		runServices();
		assertPhotosAround(BERLIN_LAT, BERLIN_LNG, "ber");
	}

	/** No fix in 30 s: warning toast, then the server's guess of the caller's place (Munich). */
	@Test
	public void noFixWithin30sFallsBackToServerLocation() throws Exception {
		launch();
		// Advancing the main looper by 30 seconds with no fix trips the timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(app.getString(R.string.warning_cannot_get_location), ShadowToast.getTextOfLatestToast());
		assertNull(params().getLocation());
		runServices();
		// The lookup is the first server request, ahead of the search.
		assertTrue(server.requests().get(0).startsWith("GET /api/getlocation"));
		assertPhotosAround(MUC_LAT, MUC_LNG, "muc");
	}

	@Test
	public void locationOffOffersSettingsOrServerLocation() throws Exception {
		AlertDialog dialog = launchLocationOff();
		// The positive button opens the system location settings.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		// After a pause and resume the dialog shows again. Its negative button falls back to the
		// server lookup.
		controller.pause().resume();
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		runServices();
		assertPhotosAround(MUC_LAT, MUC_LNG, "muc");
	}

	/** The server lookup fails (server unreachable): error toast with its reason, no location. */
	@Test
	public void locationOffLookupFailureShowsReason() throws Exception {
		AlertDialog dialog = launchLocationOff();
		// Stopping the server before the negative button makes the lookup fail. The app then shows
		// a toast, sets no location and hides the top bar progress.
		server.stop();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		runServices();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.warning_location_obtain_error)));
		assertNull(params().getLocation());
		assertEquals(View.GONE, activity.findViewById(R.id.top_bar_progress).getVisibility());
	}

	@Test
	public void leavingSavesParamsAndEmptiesCache() throws Exception {
		launch();
		handLocation(BERLIN_LAT, BERLIN_LNG);
		// A radius set before the services run, which must survive teardown.
		params().setRadius(1500);
		runServices();
		MemoryCache images = ImageLoader.getInstance().getMemoryCache();
		// Waits until a thumbnail sits in the memory cache, so that clearing it can be seen.
		await(() -> !images.keys().isEmpty());
		assertFalse(images.keys().isEmpty());
		// An extra file checks that the whole cache directory is emptied, not only image files.
		File junk = new File(app.getCacheDir(), "junk");
		assertTrue(junk.createNewFile());
		controller.pause().stop().destroy();
		// A new LoadingParams reads back what teardown saved.
		LoadingParams restored = new LoadingParams(app);
		assertEquals(new LatLng(BERLIN_LAT, BERLIN_LNG), restored.getLocation());
		assertEquals(1500, restored.getRadius());
		assertEquals(0, app.getCacheDir().listFiles().length);
		assertTrue(images.keys().isEmpty());
	}

	/**
	 * Turns off both providers before launch, so the app shows its location-disabled dialog at
	 * start. Checks the dialog's message, then returns the dialog.
	 */
	private AlertDialog launchLocationOff() {
		shadowOf(locationManager()).setProviderEnabled(GPS_PROVIDER, false);
		shadowOf(locationManager()).setProviderEnabled(NETWORK_PROVIDER, false);
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.warning_gps_not_enabled), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private void assertPhotosAround(double lat, double lng, String prefix) {
		LatLng at = new LatLng(lat, lng);
		assertEquals(at, params().getLocation());
		// The coordinates appear as Double.toString writes them, for example
		// lat=48.1374&lng=11.5755&. The request list is given as the failure message.
		assertTrue(server.requests().toString(), server.requests().stream().anyMatch(
				r -> r.startsWith("GET /v1/media/search?lat=" + lat + "&lng=" + lng + "&")));
		assertFalse(((StareMapApplication) app).getContent().isEmpty());
		// Every loaded photo must come from this place's set of ids.
		for (GeoPhoto p : ((StareMapApplication) app).getContent()) {
			assertTrue(p.getId().startsWith(prefix));
		}
		Fragment map = activity.getSupportFragmentManager().findFragmentByTag("map_tab");
		// The map camera must be centred on the location.
		SupportMapFragment inner = (SupportMapFragment) map.getChildFragmentManager().findFragmentByTag("map");
		assertEquals(at, inner.getMap().getCameraPosition().target);
	}
}
