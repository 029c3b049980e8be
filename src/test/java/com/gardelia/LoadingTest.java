/*
 * Checks photo loading against the stub server: a refresh replacing earlier content, a refused
 * token, and paging that appends older photos until the next max timestamp stops being valid. The
 * helpers read the search requests, the visibility of views and the ids of the loaded photos.
 */
package com.gardelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;

import com.gardelia.application.StareMapApplication;
import com.gardelia.instagram.InstagramUtils;
import com.gardelia.model.GeoPhoto;
import com.gardelia.model.LoadingParams;
import com.gardelia.service.ServiceHelper;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoadingTest extends AppHost {

	@Test
	public void refreshReplacesContentSortedOldestFirst() throws Exception {
		launch();
		// A Munich fix first, so the refresh must replace muc1 rather than add to it.
		handLocation(48.1374, 11.5755);
		runServices();
		assertTrue(ids().contains("muc1"));
		LoadingParams p = params();
		// Set in the loading params directly, not through a fix.
		p.setLocation(new LatLng(BERLIN_LAT, BERLIN_LNG));
		server.clearRequests();
		activity.findViewById(R.id.top_bar_refresh_btn).performClick();
		// The spinner shows at once, before any service runs.
		assertEquals(View.VISIBLE, visibility(R.id.top_bar_progress));
		runServices();
		// No token is saved, so the request carries client_id; 500 is a radius that no test code
		// set.
		assertEquals("GET /v1/media/search?lat=52.5219&lng=13.4132&distance=500&min_timestamp=" + p.getMinTimestamp()
				+ "&max_timestamp=" + p.getMaxTimestamp() + "&client_id=" + InstagramUtils.CLIENT_ID, searches().get(0));
		assertEquals(Arrays.asList("ber3", "ber2", "ber1"), ids());
		// Expected 900 minutes before the stub server's start time.
		assertEquals(server.startSeconds() - 900 * 60, p.getNextMaxTimeStamp());
		assertEquals(View.GONE, visibility(R.id.top_bar_progress));
		assertEquals(View.VISIBLE, visibility(R.id.top_bar_refresh_btn));
		GridView grid = showGrid();
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("ber3", ((GeoPhoto) grid.getAdapter().getItem(0)).getId());
	}

	/** The server refuses a bad token: error toast, spinner off. */
	@Test
	public void serverErrorShowsToast() throws Exception {
		launch();
		params().setLocation(new LatLng(BERLIN_LAT, BERLIN_LNG));
		// The saved token makes the search use access_token, which the server refuses.
		InstagramUtils.saveInstagramToken(app, "bogus");
		activity.findViewById(R.id.top_bar_refresh_btn).performClick();
		runServices();
		assertTrue(searches().get(0).contains("access_token=bogus"));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.loading_error_hint)));
		assertEquals(View.GONE, visibility(R.id.top_bar_progress));
		assertTrue(ids().isEmpty());
	}

	/** Grid end reached: older photos appended once each; an invalid next max timestamp ends paging. */
	@Test
	public void nextPageAppendsOlderPhotosThenEnds() throws Exception {
		launch();
		LoadingParams p = params();
		p.setRadius(100);
		// A 100 m radius and a one-week window keep the first load to ber1 through ber3.
		p.setMinTimestamp(p.getMaxTimestamp() - 7 * 86400);
		handLocation(BERLIN_LAT, BERLIN_LNG);
		runServices();
		assertEquals(Arrays.asList("ber3", "ber2", "ber1"), ids());
		// The wider radius applies to the next page, which brings ber4 and ber5.
		p.setRadius(3000);
		server.clearRequests();
		showGrid();
		// Showing the grid reaches its end, which shows the footer spinner and queues a next-part
		// request.
		assertEquals(View.VISIBLE, visibility(R.id.gridview_footer_progress));
		assertEquals(ServiceHelper.GET_NEXT_PART_DATA_REQUEST_CODE, runService());
		assertTrue(searches().get(0).contains("&max_timestamp=" + (server.startSeconds() - 900 * 60) + "&"));
		assertEquals(Arrays.asList("ber3", "ber2", "ber1", "ber5", "ber4"), ids());
		assertEquals(server.startSeconds() - 7200 * 60, p.getNextMaxTimeStamp());
		assertEquals(5, showGrid().getAdapter().getCount());

		// A min timestamp equal to the next max leaves no valid window, so the request sends no
		// search and queues no further page.
		p.setMinTimestamp(p.getNextMaxTimeStamp());
		server.clearRequests();
		assertEquals(ServiceHelper.GET_NEXT_PART_DATA_REQUEST_CODE, runService());
		assertTrue(searches().isEmpty());
		assertEquals(5, ids().size());
		assertNull("paging goes on after its end", shadowOf(app).peekNextStartedService());
		assertEquals(View.GONE, visibility(R.id.gridview_footer_progress));
		assertEquals(View.GONE, visibility(R.id.top_bar_progress));
	}

	private GridView showGrid() {
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		idle();
		return activity.findViewById(R.id.images_grid);
	}

	private List<String> searches() {
		List<String> s = server.requests();
		// Keeps only photo searches.
		s.removeIf(r -> !r.startsWith("GET /v1/media/search"));
		return s;
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private List<String> ids() {
		List<String> ids = new ArrayList<>();
		for (GeoPhoto p : ((StareMapApplication) app).getContent()) {
			ids.add(p.getId());
		}
		return ids;
	}
}
