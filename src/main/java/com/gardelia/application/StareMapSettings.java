/*
 * Loads five display and source flags from the default shared preferences once, in the
 * constructor, and keeps them in fields. The setters change only those fields, so nothing reaches
 * storage until saveUpdatedState writes all five in one edit. A separate first-map-shown flag uses
 * two static methods that read and write preferences directly, without an instance. Missing keys
 * fall back to defaults: Instagram, hashtags, people and comments on, and VK off.
 */
package com.gardelia.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The flags the settings screen shows, kept in the default shared preferences. Setters change only
 * this object; saveUpdatedState writes them all.
 */
public class StareMapSettings {

	private static final String INSTAGRAM_ALLOWED_KEY = "INSTAGRAM_ALLOWED_KEY";
	private static final String VK_ACTIVE_KEY = "VK_ACTIVE_KEY";
	private static final String HASHTAG_VISIBLE_KEY = "HASHTAG_VISIBLE_KEY";
	private static final String PEOPLE_VISIBLE_KEY = "PEOPLE_VISIBLE_KEY";
	private static final String COMMENTS_VISIBLE_KEY = "COMMENTS_VISIBLE_KEY";
	private static final String MAP_SHOWING_COMPLETED_KEY = "MAP_SHOWING_COMPLETED_KEY";

	private SharedPreferences preferences;
	private boolean instagramAllowed;
	private boolean vkActive;
	private boolean hashTagVisible;
	private boolean peopleVisible;
	private boolean commentsVisible;

	public StareMapSettings(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		instagramAllowed = preferences.getBoolean(INSTAGRAM_ALLOWED_KEY, true);
		vkActive = preferences.getBoolean(VK_ACTIVE_KEY, false);
		hashTagVisible = preferences.getBoolean(HASHTAG_VISIBLE_KEY, true);
		peopleVisible = preferences.getBoolean(PEOPLE_VISIBLE_KEY, true);
		commentsVisible = preferences.getBoolean(COMMENTS_VISIBLE_KEY, true);
	}

	/**
	 * Writes every flag, changed or not, through a single editor. apply() updates the in-memory
	 * preferences at once and writes to disk in the background, so a later read in this process
	 * already sees the new values.
	 */
	public void saveUpdatedState() {
		preferences.edit().putBoolean(INSTAGRAM_ALLOWED_KEY, instagramAllowed)
				.putBoolean(VK_ACTIVE_KEY, vkActive)
				.putBoolean(HASHTAG_VISIBLE_KEY, hashTagVisible)
				.putBoolean(PEOPLE_VISIBLE_KEY, peopleVisible)
				.putBoolean(COMMENTS_VISIBLE_KEY, commentsVisible).apply();
	}

	/**
	 * Returns true until setMapShowingCompleted has run once, because the key defaults to false
	 * and the result is negated.
	 */
	public static boolean isFirstMapShowing(Context context) {
		return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MAP_SHOWING_COMPLETED_KEY, false);
	}

	public static void setMapShowingCompleted(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(MAP_SHOWING_COMPLETED_KEY, true).apply();
	}

	public boolean isInstagramAllowed() {
		return instagramAllowed;
	}

	public void setInstagramAllowed(boolean instagramAllowed) {
		this.instagramAllowed = instagramAllowed;
	}

	public boolean isVkActive() {
		return vkActive;
	}

	public void setVkActive(boolean vkActive) {
		this.vkActive = vkActive;
	}

	public boolean isHashTagVisible() {
		return hashTagVisible;
	}

	public void setHashTagVisible(boolean hashTagVisible) {
		this.hashTagVisible = hashTagVisible;
	}

	/**
	 * The getter name differs from setPeopleVisible, but both use the peopleVisible field and
	 * PEOPLE_VISIBLE_KEY.
	 */
	public boolean isUserVisible() {
		return peopleVisible;
	}

	public void setPeopleVisible(boolean peopleVisible) {
		this.peopleVisible = peopleVisible;
	}

	public boolean isCommentsVisible() {
		return commentsVisible;
	}

	public void setCommentsVisible(boolean commentsVisible) {
		this.commentsVisible = commentsVisible;
	}
}
