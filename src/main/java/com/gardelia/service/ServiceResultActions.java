/*
 * Each value equals its constant's name, so the strings only need to stay unique for receivers to
 * tell the outcomes apart.
 */
package com.gardelia.service;

/**
 * Action strings for RestService's local broadcasts; BaseActivity's receiver filters on them.
 */
public class ServiceResultActions {

	public static final String ACTION_OAUTH_END = "ACTION_OAUTH_END";
	public static final String ACTION_INSTAGRAM_DATA_LOADED = "ACTION_INSTAGRAM_DATA_LOADED";
	public static final String ACTION_ADDRESS_RESOLVED = "ACTION_ADDRESS_RESOLVED";
	public static final String ACTION_INSTAGRAM_LOGGED_OUT = "ACTION_INSTAGRAM_LOGGED_OUT";
	public static final String ACTION_INSTAGRAM_PHOTO_LIKED = "ACTION_INSTAGRAM_PHOTO_LIKED";
	public static final String ACTION_INSTAGRAM_PHOTO_DISLIKED = "ACTION_INSTAGRAM_PHOTO_DISLIKED";
    /**
     * Both partial actions belong to next-page loading: the first after a page was handled, the
     * second when no valid timestamp remains or the page request returned nothing.
     */
    public static final String ACTION_INSTAGRAM_DATA_PARTIALLY_LOADED = "ACTION_INSTAGRAM_DATA_PARTIALLY_LOADED";
	public static final String ACTION_INSTAGRAM_DATA_PARTIALLY_END = "ACTION_INSTAGRAM_DATA_PARTIALLY_END";
	public static final String ACTION_NET_LOCATION_RETRIEVED = "ACTION_NET_LOCATION_RETRIEVED";
    public static final String ACTION_INSTAGRAM_LOADING_ERROR = "ACTION_INSTAGRAM_LOADING_ERROR";
    /**
     * An extra key rather than an action, and only the location error path sets it.
     */
    public static final String ERROR_REASON = "ERROR_REASON";

}
