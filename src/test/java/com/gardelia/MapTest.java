/*
 * Tests the map tab, the single-photo map and the filter panel. Markers start with a plain white
 * placeholder and swap to a bordered thumbnail once ImageLoader delivers it from other threads.
 * The tests therefore pause the loader to see placeholders and poll with slow to see thumbnails.
 * The user's pointer is told apart by its drawable resource, and the geocoder is shadowed by Geo,
 * so text search answers with whatever the test stored.
 */
package com.gardelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.*;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.gardelia.model.GeoPhoto;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.*;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

/**
 * Installs Geo in place of the platform Geocoder for every test here.
 */
@Config(shadows = MapTest.Geo.class)
public class MapTest extends AppHost {

	/** The platform geocoder's name lookup, answering with the test's addresses. */
	@Implements(Geocoder.class)
	public static class Geo {
		/**
		 * Static, so a value set in one test stays until another replaces it; filterPanel sets
		 * Munich, then an empty list.
		 */
		static List<Address> found = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			// Ignores the name and the limit.
			return found;
		}
	}

	private static final LatLng BERLIN = new LatLng(BERLIN_LAT, BERLIN_LNG), MUC = new LatLng(48.1374, 11.5755);

	private GoogleMap map(Fragment f) {
		return ((SupportMapFragment) f.getChildFragmentManager().findFragmentByTag("map")).getMap();
	}

	private int px(int id) {
		// getDimension returns pixels as a float; the cast truncates.
		return (int) app.getResources().getDimension(id);
	}

	/** Placeholder: plain white, marker size; thumbnail: white border around the photo. */
	private void icon(Marker m, boolean thumb) {
		Bitmap b = m.getIcon().getBitmap();
		// A thumbnail adds the border on both sides: a marker width of 40 with a border of 3 would
		// expect 46.
		int w = px(R.dimen.map_marker_width) + (thumb ? 2 * px(R.dimen.map_marker_border) : 0);
		assertEquals(w, b.getWidth());
		String d = shadowOf(b).getDescription();
		assertTrue(d.contains("draw color " + Color.WHITE));
		// Only a thumbnail draws the photo at an offset equal to the border.
		assertEquals(thumb, d.contains(" at (" + px(R.dimen.map_marker_border) + ","));
	}

	private boolean thumb(Marker m) {
		return m.getIcon().getBitmap().getWidth() > px(R.dimen.map_marker_width);
	}

	/** Thumbnails come from other threads, slowly on a busy machine. */
	private void slow(java.util.concurrent.Callable<Boolean> c) throws Exception {
		// Up to four rounds of await, each up to 200 sleeps of 25 ms, so about 20 seconds at most.
		for (int i = 0; i < 4 && !c.call(); i++) await(c);
	}

	private void pointer(GoogleMap m, LatLng at) {
		// The pointer is found by drawable resource id, not by bitmap.
		for (Marker k : m.getMarkers())
			if (k.getIcon().getResourceId() == R.drawable.my_location_pointer && at.equals(k.getPosition())) return;
		fail("no pointer at " + at);
	}

	private void opened(GeoPhoto p) {
		idle();
		assertEquals(p.getPostedUserName(), text(info(), R.id.list_item_username));
	}

	/** J10: markers, circle, pointer, long press, marker tap, first-time hint. */
	@Test
	public void mapTab() throws Exception {
		launch();
		// Paused so every marker still has its placeholder at the first check.
		ImageLoader.getInstance().pause();
		handLocation(BERLIN_LAT, BERLIN_LNG);
		runServices();
		GoogleMap m = map(frag("map_tab"));
		List<Marker> ms = new ArrayList<>();
		// Markers with a bitmap icon that are still on the map are the photo markers counted
		// against the content.
		for (Marker k : m.getMarkers())
			if (!k.isRemoved() && k.getIcon().getBitmap() != null) ms.add(k);
		assertEquals(photos().size(), ms.size());
		for (Marker k : ms) icon(k, false);
		ImageLoader.getInstance().resume();
		slow(() -> ms.stream().allMatch(this::thumb));
		for (Marker k : ms) icon(k, true);
		Circle c = m.getCircles().get(0);
		assertEquals(BERLIN, c.getCenter());
		assertEquals(500, c.getRadius(), 0);
		pointer(m, BERLIN);
		GeoPhoto p = photos().get(at("ber2"));
		for (Marker k : ms)
			if (k.getPosition().equals(p.getLocation())) m.clickMarker(k);
		opened(p);
		server.clearRequests();
		// A long press moves the search to Munich and removes the photo markers before any request
		// runs.
		m.longClick(MUC);
		for (Marker k : ms) assertTrue(k.isRemoved());
		runServices();
		assertTrue(sent("lat=48.1374&lng=11.5755"));
		assertEquals(MUC, c.getCenter());
		pointer(m, MUC);
		ShadowLooper sl = shadowOf(Looper.getMainLooper());
		// The first-time hint is expected within three seconds.
		sl.idleFor(Duration.ofSeconds(3));
		android.app.AlertDialog h = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.map_first_time_hint), shadowOf(h).getMessage().toString());
		// Pausing and resuming must not show the hint again.
		controller.pause().resume();
		sl.idleFor(Duration.ofSeconds(4));
		assertSame(h, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** J9: photo marker, pointer and circle at the photo, camera, tap, tab change. */
	@Test
	public void singlePhoto() throws Exception {
		start();
		GoogleMap t = map(frag("map_tab"));
		// Thumbnails on the tab map must finish first, so clearing the memory cache leaves the
		// single-photo marker on its placeholder.
		slow(() -> t.getMarkers().stream().allMatch(k -> k.getIcon().getBitmap() == null || thumb(k)));
		GeoPhoto p = photos().get(at("ber3"));
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().pause();
		// Opens the single-photo map for p.
		activity.onMapShow(p);
		idle();
		GoogleMap m = map(frag("SinglePhotoMap"));
		Marker k = m.getMarkers().get(0);
		assertEquals(p.getLocation(), k.getPosition());
		icon(k, false);
		pointer(m, p.getLocation());
		assertEquals(p.getLocation(), m.getCircles().get(0).getCenter());
		assertEquals(p.getLocation(), m.getCameraPosition().target);
		ImageLoader.getInstance().resume();
		slow(() -> thumb(k));
		icon(k, true);
		m.clickMarker(k);
		opened(p);
		tab(0);
		// Leaving by tab change drops the single-photo map without a back-stack entry.
		assertNull(frag("SinglePhotoMap"));
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	/** J11: radius, time, text search (found and unknown), my location, choices saved. */
	@Test
	public void filterPanel() throws Exception {
		start();
		View v = frag("map_tab").getView();
		GoogleMap m = map(frag("map_tab"));
		SeekBar sb = v.findViewById(R.id.map_filter_radius_seekbar);
		server.clearRequests();
		sb.setProgress(1000);
		// The circle follows the seek bar at once: progress 1000 shows as a 1100 m circle.
		assertEquals(1100, m.getCircles().get(0).getRadius(), 0);
		// setProgress does not end a drag, so the stop callback is called by hand before the
		// services run.
		shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
		runServices();
		assertTrue(sent("distance=1100"));
		assertTrue(at("ber4") >= 0);
		server.clearRequests();
		v.findViewById(R.id.maps_filter_time_30min_btn).performClick();
		long min = ((com.gardelia.application.StareMapApplication) app).getLoadingParams().getMinTimestamp();
		// The 30-minute button sets the min timestamp to now minus 1800 seconds, within 5 seconds.
		assertEquals(System.currentTimeMillis() / 1000 - 1800, min, 5);
		runServices();
		assertTrue(sent("min_timestamp=" + min));
		assertEquals(1, photos().size());
		assertEquals(0, at("ber1"));
		Address a = new Address(Locale.US);
		a.setLatitude(MUC.latitude);
		a.setLongitude(MUC.longitude);
		Geo.found = Arrays.asList(a);
		EditText e = v.findViewById(R.id.map_filter_textsearch_edittext);
		e.setText("Marienplatz");
		KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
		// Enter submits the text search.
		e.dispatchKeyEvent(enter);
		runServices();
		assertTrue(sent("lat=48.1374&lng=11.5755"));
		assertEquals(0, at("muc1"));
		// No address found gives the error toast.
		Geo.found = new ArrayList<>();
		e.dispatchKeyEvent(enter);
		runServices();
		assertEquals(app.getString(R.string.loading_error_hint), ShadowToast.getTextOfLatestToast());
		// A GPS fix gives the my-location button a position to use.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(BERLIN_LAT);
		l.setLongitude(BERLIN_LNG);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(l);
		runServices();
		server.clearRequests();
		v.findViewById(R.id.maps_filter_my_location_btn).performClick();
		runServices();
		assertTrue(sent("lat=52.5219&lng=13.4132"));
		assertEquals(BERLIN, m.getCameraPosition().target);
		// A fresh launch checks that the radius and time choices were saved.
		controller.pause().stop().destroy();
		launch();
		v = frag("map_tab").getView();
		assertEquals(1000, ((SeekBar) v.findViewById(R.id.map_filter_radius_seekbar)).getProgress());
		assertTrue(v.findViewById(R.id.maps_filter_time_30min_btn).isSelected());
	}
}
