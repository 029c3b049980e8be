/*
 * Builds the text of Instagram v1 requests: the authorize page, the token exchange form, the media
 * search and the like endpoint. It also stores the signed-in user's token, name and picture
 * address as strings in the default shared preferences. Login state depends only on the token: a
 * missing or empty token means logged out, whatever the name and picture keys hold. Writes use
 * apply, so they reach disk in the background while later reads in this process already see them.
 */
package com.gardelia.instagram;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Instagram's v1 API addresses and parameters, and the signed-in user's token, name and picture
 * kept in the default shared preferences.
 */
public class InstagramUtils {

	public static final String CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
	public static final String CLIENT_SECRET = "YOUR_INSTAGRAM_CLIENT_SECRET";
	/**
	 * The login screen checks each URL it loads against this prefix, so the authorize request, the
	 * token form and that check all share this one value.
	 */
	public static final String REDIRECT_URI = "YOUR_INSTAGRAM_REDIRECT_URI";

	private static final String API_URL = "https://api.instagram.com/v1";
	private static final String TOKEN_KEY = "INSTAGRAM_TOKEN_KEY";
	private static final String USERNAME_KEY = "INSTAGRAM_USERNAME_KEY";
	private static final String USER_IMAGE_KEY = "INSTAGRAM_USER_IMAGE_KEY";

	/**
	 * Uri.encode percent-encodes the redirect address so its colon and slashes stay one query
	 * value. The client id is inserted as is. response_type=code asks for a code that the token
	 * exchange then trades.
	 */
	public static String makeAuthorizeUrl() {
		return "https://api.instagram.com/oauth/authorize/?client_id=" + CLIENT_ID + "&redirect_uri="
				+ Uri.encode(REDIRECT_URI) + "&response_type=code";
	}

	/**
	 * Each value is form-encoded as UTF-8 so the string can be posted as a url-encoded body. UTF-8
	 * is always supported, so the declared exception does not occur in practice.
	 */
	public static String makeAccessTokenRequestParam(String code) throws UnsupportedEncodingException {
		return "client_id=" + URLEncoder.encode(CLIENT_ID, "UTF-8")
				+ "&client_secret=" + URLEncoder.encode(CLIENT_SECRET, "UTF-8")
				+ "&grant_type=authorization_code"
				+ "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI, "UTF-8")
				+ "&code=" + URLEncoder.encode(code, "UTF-8");
	}

	/**
	 * Signs the search with the user's token when there is one, else with the client id.
	 */
	public static String makeSearchRequestUrl(String minTimestamp, double lat, double lng, String maxTimestamp,
			String accessToken, int radius) {
		// Coordinates use Double's default text, so 55.75 and 37.62 give lat=55.75&lng=37.62. The
		// timestamps are inserted unencoded. A null token also selects client_id, because
		// TextUtils.isEmpty treats null as empty.
		return API_URL + "/media/search?lat=" + lat + "&lng=" + lng + "&distance=" + radius
				+ "&min_timestamp=" + minTimestamp + "&max_timestamp=" + maxTimestamp
				+ (TextUtils.isEmpty(accessToken) ? "&client_id=" + CLIENT_ID : "&access_token=" + accessToken);
	}

	public static String makeMediaLikeRequest(String itemId) {
		return API_URL + "/media/" + itemId + "/likes";
	}

	public static String makeMediaLikeRequestParams(String accessToken) {
		return "access_token=" + accessToken;
	}

	public static boolean isInstagramLoggedIn(Context context) {
		// A token that was never saved, was removed or is empty all count as logged out.
		return !TextUtils.isEmpty(getInstagramToken(context));
	}

	public static void saveInstagramToken(Context context, String token) {
		save(context, TOKEN_KEY, token);
	}

	public static String getInstagramToken(Context context) {
		return prefs(context).getString(TOKEN_KEY, null);
	}

	public static void removeInstagramToken(Context context) {
		prefs(context).edit().remove(TOKEN_KEY).apply();
	}

	public static void saveInstagramUsername(Context context, String username) {
		save(context, USERNAME_KEY, username);
	}

	public static String getInstagramUsername(Context context) {
		return prefs(context).getString(USERNAME_KEY, null);
	}

	public static void saveInstagramUserImage(Context context, String imageUrl) {
		save(context, USER_IMAGE_KEY, imageUrl);
	}

	public static String getInstagramUserImage(Context context) {
		return prefs(context).getString(USER_IMAGE_KEY, null);
	}

	public static void clearInstagramUserInfo(Context context) {
		// Removes only the name and picture. The token, and so the logged-in state, stays until
		// removeInstagramToken is called.
		prefs(context).edit().remove(USERNAME_KEY).remove(USER_IMAGE_KEY).apply();
	}

	public static void openInstagramUser(Context context, String userName) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/" + userName)));
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static void save(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}
}
