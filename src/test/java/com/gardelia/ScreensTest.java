/*
 * Walks the grid, list, details and settings screens and the open-at-row path in a launched
 * activity, using photos from the test server. Each test reaches its screen through tab switches
 * and item clicks. It then reads views through an adapter or a fragment's view, and checks
 * launched screens through Robolectric's record of started activities. Image loads are waited for
 * with await before their results are checked.
 */
package com.gardelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.*;

import com.gardelia.application.*;
import com.gardelia.model.GeoPhoto;
import com.gardelia.ui.fragments.*;

import org.junit.*;

import java.util.*;

public class ScreensTest extends AppHost {

	/**
	 * Builds a fresh list adapter view at the position of the photo with this id, so row fields
	 * can be read without scrolling.
	 */
	private View row(String id) {
		ListView l = activity.findViewById(R.id.images_list_view);
		return l.getAdapter().getView(at(id), null, l);
	}

	/**
	 * Takes the next started activity intent from Robolectric's queue, so each call consumes one.
	 */
	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** J6: hints, cells, thumbnails, pull-to-refresh, tap → details. */
	@Test
	public void grid() throws Exception {
		launch();
		tab(0);
		View v = frag("grid_tab").getView();
		// Before a location arrives the grid shows its no-photo text. The fix turns on the loading
		// hint, and running the services hides both.
		assertTrue(shown(v, R.id.grid_no_photo_found_text));
		handLocation(BERLIN_LAT, BERLIN_LNG);
		assertTrue(shown(v, R.id.list_loading_hint));
		runServices();
		assertFalse(shown(v, R.id.list_loading_hint));
		assertFalse(shown(v, R.id.grid_no_photo_found_text));
		GridView g = v.findViewById(R.id.images_grid);
		assertEquals(3, g.getAdapter().getCount());
		int i = at("ber2");
		ImageView c = g.getAdapter().getView(i, null, g).findViewById(R.id.grid_images_item_image);
		Point p = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(p);
		// Cells are half the screen wide and a third of it high, using integer division: on 480 by
		// 800 that is 240 by 266.
		assertEquals(p.x / 2, c.getLayoutParams().width);
		assertEquals(p.y / 3, c.getLayoutParams().height);
		// The thumbnail is fetched from the low resolution URL and set only after the request
		// returns, so it is awaited.
		await(() -> c.getDrawable() != null);
		assertTrue(sent("GET /images/ber2_low.png"));
		assertNotNull(c.getDrawable());
		server.clearRequests();
		((GridImagesFragment) frag("grid_tab")).onRefresh();
		runServices();
		assertTrue(sent("/media/search?lat=52.5219"));
		// Tapping a cell opens the details for that photo.
		g.performItemClick(null, i, i);
		idle();
		assertEquals("Mia Schulz", text(info(), R.id.list_item_username));
		// Tabs left before a restart come back without views until shown; the load that the
		// restart's last-known fix starts passes them by.
		tab(1);
		tab(2);
		controller.recreate();
		// recreate builds a new activity, so the field must point at it before views are read.
		activity = controller.get();
		runServices();
		tab(0);
		assertEquals(3, ((GridView) activity.findViewById(R.id.images_grid)).getAdapter().getCount());
	}

	/** J7, J19: row fields, panel toggle, profile, share, on-map, pull-to-refresh. */
	@Test
	public void list() throws Exception {
		start();
		tab(1);
		View r = row("ber1");
		// Likes carry the word "likes". Tags each get a # and are joined by spaces; people and
		// comments are joined by a comma and a space.
		assertEquals("Tobias Brandt", text(r, R.id.list_item_username));
		assertEquals("14 likes", text(r, R.id.list_item_likes_count));
		assertEquals("Alexanderplatz", text(r, R.id.list_item_user_location));
		assertTrue(text(r, R.id.list_item_time_posted).endsWith(" min ago"));
		assertEquals("#berlin #alexanderplatz #weltzeituhr", text(r, R.id.list_item_tags));
		assertEquals("mia.photo", text(r, R.id.list_item_users));
		assertEquals("Love the clock!, Was there yesterday", text(r, R.id.list_item_comments));
		View ph = r.findViewById(R.id.list_photo);
		// Each tap on the photo toggles its button panel.
		ph.performClick();
		assertTrue(shown(r, R.id.list_photo_btn_container));
		ph.performClick();
		assertFalse(shown(r, R.id.list_photo_btn_container));
		// Tapping the user name opens the profile page as an ACTION_VIEW intent.
		r.findViewById(R.id.list_item_username).performClick();
		Intent n = next();
		assertEquals(Intent.ACTION_VIEW, n.getAction());
		assertEquals("https://instagram.com/tobi_b", n.getDataString());
		// Share starts a chooser whose wrapped ACTION_SEND intent carries the standard resolution
		// URL as its text.
		r.findViewById(R.id.list_image_share_btn).performClick();
		n = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, n.getAction());
		assertEquals("https://api.instagram.com/images/ber1_std.png", n.getStringExtra(Intent.EXTRA_TEXT));
		// The on-map button adds the SinglePhotoMap fragment once pending work has run.
		r.findViewById(R.id.list_image_onmap_btn).performClick();
		idle();
		assertNotNull(frag("SinglePhotoMap"));
		server.clearRequests();
		((ListImagesFragment) frag("list_tab")).onRefresh();
		runServices();
		assertTrue(sent("/media/search?lat=52.5219"));
	}

	/** J8: fields by id, progress while loading, panel toggle, profile. */
	@Test
	public void details() throws Exception {
		start();
		tab(0);
		int i = at("ber3");
		((GridView) activity.findViewById(R.id.images_grid)).performItemClick(null, i, i);
		// Running pending transactions now lets info() find the details view straight away.
		activity.getSupportFragmentManager().executePendingTransactions();
		View v = info();
		assertEquals("Jonas Weber", text(v, R.id.list_item_username));
		assertEquals("27 likes", text(v, R.id.list_item_likes_count));
		assertEquals("Alexanderplatz", text(v, R.id.list_item_user_location));
		assertEquals("#alexanderplatz #night #tvtower", text(v, R.id.list_item_tags));
		assertEquals("tobi_b, sofia.r", text(v, R.id.list_item_users));
		// The details for ber3 hide the comments field, and the progress indicator stays visible
		// until the image has loaded.
		assertFalse(shown(v, R.id.list_item_comments));
		assertTrue(shown(v, R.id.list_progress));
		await(() -> !shown(v, R.id.list_progress));
		assertFalse(shown(v, R.id.list_progress));
		v.findViewById(R.id.list_photo).performClick();
		assertTrue(shown(v, R.id.list_photo_btn_container));
		v.findViewById(R.id.list_photo).performClick();
		assertFalse(shown(v, R.id.list_photo_btn_container));
		v.findViewById(R.id.list_item_username).performClick();
		assertEquals("https://instagram.com/jonas_w", next().getDataString());
	}

	/** J15: checkboxes restored, saved on stop, rows and details follow them. */
	@Test
	public void settings() throws Exception {
		start();
		// Indices follow the checkbox order: Instagram, VK, hashtags, people, comments.
		int[] ids = {R.id.settings_instagram_checkbox, R.id.settings_vk_checkbox,
				R.id.settings_hashtag_visibility_checkbox, R.id.settings_people_visibility_checkbox,
				R.id.settings_comments_visibility_checkbox};
		tab(3);
		View v = frag("settings_tab").getView();
		for (int i = 0; i < 5; i++) {
			CheckBox b = v.findViewById(ids[i]);
			// Every box but VK starts checked, and the last three are clicked off.
			assertEquals(i != 1, b.isChecked());
			if (i > 1) b.performClick();
		}
		// Leaving the tab must already have saved the boxes, as the new StareMapSettings read
		// shows.
		tab(1);
		StareMapSettings s = new StareMapSettings(app);
		assertTrue(s.isInstagramAllowed());
		assertFalse(s.isVkActive() || s.isHashTagVisible() || s.isUserVisible() || s.isCommentsVisible());
		View r = row("ber1");
		assertFalse(shown(r, R.id.list_item_tags) || shown(r, R.id.list_item_users)
				|| shown(r, R.id.list_item_comments));
		// Coming back rebuilds the boxes from the saved values, so only Instagram is checked.
		tab(3);
		v = frag("settings_tab").getView();
		for (int i = 0; i < 5; i++)
			assertEquals(i == 0, ((CheckBox) v.findViewById(ids[i])).isChecked());
		tab(0);
		int i = at("ber1");
		((GridView) activity.findViewById(R.id.images_grid)).performItemClick(null, i, i);
		idle();
		// The details view follows the same visibility settings as the rows.
		assertFalse(shown(info(), R.id.list_item_tags) || shown(info(), R.id.list_item_users)
				|| shown(info(), R.id.list_item_comments));
	}

	/** J20: only once the list exists, list tab selected at the row. */
	@Test
	public void openAtRow() throws Exception {
		start();
		TabHost t = activity.findViewById(android.R.id.tabhost);
		// Before the list tab has been shown, the call leaves the map tab (index 2) current.
		activity.openImageWithPosition(2);
		idle();
		assertEquals(2, t.getCurrentTab());
		tab(1);
		tab(2);
		// Once the list exists, the call selects the list tab (index 1) and chooses row 2.
		activity.openImageWithPosition(2);
		idle();
		assertEquals(1, t.getCurrentTab());
		ListView l = activity.findViewById(R.id.images_list_view);
		assertEquals(2, l.getSelectedItemPosition());
	}
}
