/*
 * Covers Instagram sign-in, a refused code, liking and sign-out against the stub server. openLogin
 * clicks a trigger, takes the activity started for result and builds the login activity with its
 * WebView. signIn follows the login URL's redirect itself, hands the redirect URI to the WebView
 * client, returns the result to the main activity and runs the one service request that follows.
 */
package com.gardelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gardelia.instagram.InstagramUtils;
import com.gardelia.instagram.InstragramLoginActivity;
import com.gardelia.model.GeoPhoto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

public class InstagramTest extends AppHost {

	private Intent loginIntent;
	private Activity login;

	private TabHost tabs() {
		return (TabHost) activity.findViewById(android.R.id.tabhost);
	}

	private View settings(int id) {
		tabs().setCurrentTab(3);
		idle();
		return activity.getSupportFragmentManager().findFragmentByTag("settings_tab").getView().findViewById(id);
	}

	private WebView openLogin(View trigger) {
		trigger.performClick();
		idle();
		// Kept so the same intent can carry the login result back to the main activity.
		loginIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		login = Robolectric.buildActivity(InstragramLoginActivity.class, loginIntent).setup().get();
		// The login screen's WebView is the first child of the content view.
		return (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void redirect(WebView web, String url) {
		// True means the app handled the redirect itself instead of loading it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
	}

	private void signIn(View trigger) throws Exception {
		WebView web = openLogin(trigger);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are off so the 302's Location header, the app's redirect URI with its code,
		// can be passed to the WebView client as the browser would.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		redirect(web, c.getHeaderField("Location"));
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Robolectric does not return results on its own; this calls the main activity's result
		// handling.
		shadowOf(activity).receiveResult(loginIntent, Activity.RESULT_OK, null);
		assertEquals(1, runServices());
	}

	@Test
	public void signInSavesUserAndShowsItInSettings() throws Exception {
		launch();
		signIn(settings(R.id.settings_instagram_account_panel));
		assertTrue(InstagramUtils.getInstagramToken(app).length() > 0);
		assertEquals("lena.k", InstagramUtils.getInstagramUsername(app));
		assertNotNull(InstagramUtils.getInstagramUserImage(app));
		assertEquals(3, tabs().getCurrentTab());
		assertEquals("lena.k", ((TextView) settings(R.id.settings_instagram_panel_name)).getText().toString());
		assertEquals(View.VISIBLE, settings(R.id.settings_instagram_logout_btn).getVisibility());
	}

	@Test
	public void refusedCodeShowsErrorAndSavesNoToken() throws Exception {
		launch();
		WebView web = openLogin(settings(R.id.settings_instagram_account_panel));
		// A code the stub server is expected to refuse.
		redirect(web, InstagramUtils.REDIRECT_URI + "?code=made-up");
		runServices();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.loading_error_hint)));
		assertFalse(InstagramUtils.isInstagramLoggedIn(app));
	}

	@Test
	public void likeAndUnlikeReachTheServer() throws Exception {
		launch();
		handLocation(BERLIN_LAT, BERLIN_LNG);
		runServices();
		ListView list = list();
		GeoPhoto photo = (GeoPhoto) list.getAdapter().getItem(0);
		String id = photo.getId();
		// The server-side count before liking, to compare after each request.
		int likes = server.likeCount(id);
		server.clearRequests();
		like(list);
		// Signed out, a like changes nothing and starts no request; the login dialog it opens is
		// then used to sign in.
		assertFalse(photo.isLiked());
		assertEquals(0, runServices());
		signIn(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_btn));
		String token = InstagramUtils.getInstagramToken(app);
		list = list();
		server.clearRequests();
		like(list);
		// The liked state and icon change before the request runs.
		assertTrue(photo.isLiked());
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list)
				.findViewById(R.id.list_photo_panel_like_icon).getVisibility());
		runServices();
		assertEquals(likes + 1, server.likeCount(id));
		assertTrue(server.isLikedBy(id, token));
		assertTrue(server.requests().contains("POST /v1/media/" + id + "/likes"));
		like(list);
		assertFalse(photo.isLiked());
		runServices();
		// The unlike request carries the token in the query string.
		assertTrue(server.requests().contains("DELETE /v1/media/" + id + "/likes?access_token=" + token));
		assertEquals(likes, server.likeCount(id));
	}

	private ListView list() {
		tabs().setCurrentTab(1);
		idle();
		return (ListView) activity.getSupportFragmentManager().findFragmentByTag("list_tab").getView()
				.findViewById(R.id.images_list_view);
	}

	private void like(ListView list) {
		// A fresh row for position 0 each time.
		list.getAdapter().getView(0, null, list).findViewById(R.id.list_image_like_btn).performClick();
		idle();
	}

	@Test
	public void signOutClearsUser() throws Exception {
		launch();
		signIn(settings(R.id.settings_instagram_account_panel));
		server.clearRequests();
		settings(R.id.settings_instagram_logout_btn).performClick();
		runServices();
		// Sign-out is expected to call the logout page and clear the stored token, name and image.
		assertTrue(server.requests().contains("GET /accounts/logout/"));
		assertNull(InstagramUtils.getInstagramToken(app));
		assertNull(InstagramUtils.getInstagramUsername(app));
		assertNull(InstagramUtils.getInstagramUserImage(app));
		assertEquals(app.getString(R.string.settings_instagram),
				((TextView) settings(R.id.settings_instagram_panel_name)).getText().toString());
		assertEquals(View.GONE, settings(R.id.settings_instagram_logout_btn).getVisibility());
	}
}
