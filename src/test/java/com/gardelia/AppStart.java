/*
 * Launches the app, feeds it a Berlin fix, runs the queued service requests and prints what each
 * screen shows. It prints the photo count, then the grid's thumbnail URLs and the list's details
 * per photo, then the live map markers, the camera target and the final tab and title.
 */
package com.gardelia;

import android.support.v4.app.FragmentTabHost;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gardelia.application.StareMapApplication;
import com.gardelia.model.GeoPhoto;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

/**
 * The start command (see README), not a test: launches the app as Android does, hands it a
 * location fix, runs its service requests against the stand-in server and prints the screen.
 */
public class AppStart extends AppHost {

	@Test
	public void start() throws Exception {
		launch();
		handLocation(BERLIN_LAT, BERLIN_LNG);
		runServices();
		FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		System.out.println("Photos loaded: " + ((StareMapApplication) app).getContent().size());
		// Tabs 0 and 1 hold the grid and the list; tab 2 only prints its tag and title.
		for (int tab = 0; tab < 3; tab++) {
			tabs.setCurrentTab(tab);
			idle();
			System.out.println("\n[" + tabs.getCurrentTabTag() + "] " + title());
			if (tab < 2) {
				Adapter adapter = ((AdapterView<?>) activity.findViewById(
						tab == 0 ? R.id.images_grid : R.id.images_list_view)).getAdapter();
				for (int i = 0; i < adapter.getCount(); i++) {
					GeoPhoto photo = (GeoPhoto) adapter.getItem(i);
					System.out.println("  " + (tab == 0 ? photo.getThumbImageUrl() : photo.getPostedUserName()
							+ " at " + photo.getLocationName() + ", " + photo.getLikesCount() + " likes, "
							+ photo.getTags() + ", " + photo.getComments()));
				}
			}
		}
		// The map fragment sits inside the map tab's child fragment manager under the tag map.
		SupportMapFragment map = (SupportMapFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("map_tab").getChildFragmentManager().findFragmentByTag("map");
		for (Marker marker : map.getMap().getMarkers()) {
			// Markers already removed are skipped.
			if (!marker.isRemoved()) {
				System.out.println("  marker at " + marker.getPosition());
			}
		}
		System.out.println("  camera at " + map.getMap().getCameraPosition().target);
		// The loop ends on tab 2, so this reports that tab.
		System.out.println("\nSelected tab: " + tabs.getCurrentTabTag() + ", title: " + title());
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.top_bar_refresh_title)).getText().toString();
	}
}
