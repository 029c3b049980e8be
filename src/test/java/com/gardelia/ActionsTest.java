/*
 * Drives the share, rate, mail and photo-share actions through the real UI and checks the intents
 * they start and the preferences they leave. The helpers chain together: tab switches the tab host
 * and reads a view from the tagged fragment, started clears the shadow's queue of started
 * activities, clicks and returns the next one, and chooser unwraps the chooser around it. prompt
 * relaunches the app and returns the fragment tagged dialog, and rate seeds the launch counters
 * before answering a RateDialog.
 */
package com.gardelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.gardelia.model.GeoPhoto;
import com.gardelia.rating.RateDialog;
import com.gardelia.ui.ShareDialog;

import org.junit.Test;

public class ActionsTest extends AppHost {

	/**
	 * One day in milliseconds, matching System.currentTimeMillis for the share times.
	 */
	private static final long DAY = 86400000L;
	private static final String STORE = "http://play.google.com/store/apps/details?id=com.gardelia";

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private View tab(int index, String tag, int id) {
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		idle();
		return activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
	}

	private Intent started(View button) {
		// Clearing first makes the returned intent come from this click rather than one left over
		// from launch.
		shadowOf(app).clearNextStartedActivities();
		button.performClick();
		idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private Intent chooser(View button, String action) {
		Intent chooser = started(button);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, inner.getAction());
		return inner;
	}

	private DialogFragment prompt() {
		launch();
		// Null when this launch shows no prompt, which the tests use to check that answers stop
		// it.
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	private View button(DialogFragment dialog, Class<?> type, int id) {
		// A null dialog also fails here, since isInstance(null) is false.
		assertTrue(type.isInstance(dialog));
		return dialog.getView().findViewById(id);
	}

	private void rate(int launches, int id) {
		prefs().edit().putInt("LAUNCH_ONES_KEY", launches).putBoolean("FINISHED_KEY", false).commit();
		button(prompt(), RateDialog.class, id).performClick();
		idle();
	}

	@Test
	public void rateOpensStoreAndPromptFollowsAnswers() {
		long now = System.currentTimeMillis();
		// A share time of now, against eight days in the share test, keeps the prompt found by
		// rate a RateDialog, which button asserts.
		prefs().edit().putLong("INSTALLATION_TIME_KEY", now).putLong("LAST_TIME_SHARE_KEY", now).commit();
		shadowOf(app).clearNextStartedActivities();
		rate(9, R.id.rate_dialog_yes);
		assertEquals("market://details?id=com.gardelia", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(prefs().getBoolean("FINISHED_KEY", false));
		assertNull(prompt());
		rate(9, R.id.rate_dialog_later);
		// After later at nine launches, both counters are expected to read 20.
		assertEquals(20, prefs().getInt("LAUNCH_KEY", 0));
		assertEquals(20, prefs().getInt("DAYS_KEY", 0));
		assertNull(prompt());
		rate(19, R.id.rate_dialog_no);
		assertTrue(prefs().getBoolean("FINISHED_KEY", false));
		assertNull(prompt());
		View rate = tab(3, "settings_tab", R.id.settings_rate_btn);
		assertEquals("market://details?id=com.gardelia", started(rate).getDataString());
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "browser";
		info.activityInfo.name = "browser.Main";
		// The browser resolves only the web store URL; with activity checking on, the market
		// intent cannot start, and the rate button is expected to fall back to the web link.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, info);
		shadowOf(app).checkActivities(true);
		assertEquals(STORE, started(rate).getDataString());
	}

	@Test
	public void shareAppSendsStoreLinkAndPromptFollowsAnswers() {
		long now = System.currentTimeMillis();
		// Reset before each prompt: installation now, last share eight days back and sharing not
		// finalized.
		Runnable weekAgo = () -> prefs().edit().putLong("INSTALLATION_TIME_KEY", now)
				.putLong("LAST_TIME_SHARE_KEY", now - 8 * DAY).putBoolean("FINALIZE_SHARING_KEY", false).commit();
		weekAgo.run();
		shadowOf(app).clearNextStartedActivities();
		button(prompt(), ShareDialog.class, R.id.share_dialog_share).performClick();
		idle();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
		assertTrue(prefs().getBoolean("FINALIZE_SHARING_KEY", false));
		weekAgo.run();
		button(prompt(), ShareDialog.class, R.id.share_dialog_later).performClick();
		assertTrue(prefs().getLong("LAST_TIME_SHARE_KEY", 0) >= now);
		assertFalse(prefs().getBoolean("FINALIZE_SHARING_KEY", false));
		weekAgo.run();
		button(prompt(), ShareDialog.class, R.id.share_dialog_never).performClick();
		assertTrue(prefs().getBoolean("FINALIZE_SHARING_KEY", false));
		// The settings button still shares after never was chosen.
		send = chooser(tab(3, "settings_tab", R.id.settings_share_btn), Intent.ACTION_SEND);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
	}

	@Test
	public void writeToDevelopersSendsMail() {
		launch();
		Intent mail = chooser(tab(3, "settings_tab", R.id.settings_sent_to_devs_btn), Intent.ACTION_SENDTO);
		assertEquals("mailto", mail.getData().getScheme());
	}

	@Test
	public void sharePhotoSendsItsImage() throws Exception {
		launch();
		handLocation(BERLIN_LAT, BERLIN_LNG);
		runServices();
		ListView list = (ListView) tab(1, "list_tab", R.id.images_list_view);
		GeoPhoto photo = (GeoPhoto) list.getAdapter().getItem(0);
		// A row built with a null convert view carries its own click listeners for position 0.
		Intent send = chooser(list.getAdapter().getView(0, null, list).findViewById(R.id.list_image_share_btn),
				Intent.ACTION_SEND);
		assertEquals(photo.getFullImageUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(photo.getFullImageUrl().contains("/images/"));
	}
}
