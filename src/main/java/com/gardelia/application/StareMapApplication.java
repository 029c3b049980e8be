/*
 * Creates the shared holders when the application starts. Settings and loading parameters both
 * read the default shared preferences in their constructors, so their getters return null until
 * onCreate has run. The photo list exists from construction and is copy-on-write: a reader
 * iterating it keeps a fixed snapshot while another thread adds or removes photos. The image
 * loader options set here become the default for every display call that passes none of its own.
 */
package com.gardelia.application;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.gardelia.instagram.model.InstagramDataResponse;
import com.gardelia.model.AccessTokenResult;
import com.gardelia.model.GeoPhoto;
import com.gardelia.model.LoadingParams;
import com.gardelia.model.ResolvedAddress;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the state shared by the screens and RestService: settings, loading parameters, the loaded
 * photos and the Instagram credentials. It also sets up the image loader with both caches.
 */
public class StareMapApplication extends Application {

	private StareMapSettings settings;
	private LoadingParams loadingParams;
	/**
	 * getContent hands out this same list by reference, so callers change the shared list rather
	 * than a copy.
	 */
	private CopyOnWriteArrayList<GeoPhoto> content = new CopyOnWriteArrayList<GeoPhoto>();
	private InstagramDataResponse instagramData;
	private AccessTokenResult instagramCredentials;
	private ResolvedAddress resolvedAddress;

	@Override
	public void onCreate() {
		super.onCreate();
		// These objects are built here rather than at field declaration because they need a ready
		// Context to reach shared preferences.
		settings = new StareMapSettings(this);
		loadingParams = new LoadingParams(this);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		// ImageLoader is a singleton that must be initialized before any display call, and doing
		// it in onCreate runs it before any screen starts.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
	}

	public StareMapSettings getSettings() {
		return settings;
	}

	public LoadingParams getLoadingParams() {
		return loadingParams;
	}

	public CopyOnWriteArrayList<GeoPhoto> getContent() {
		return content;
	}

	public void setInstagramData(InstagramDataResponse instagramData) {
		this.instagramData = instagramData;
	}

	public AccessTokenResult getInstagramCredentials() {
		return instagramCredentials;
	}

	public void setInstagramCredentials(AccessTokenResult instagramCredentials) {
		this.instagramCredentials = instagramCredentials;
	}

	public void setResolvedAddress(ResolvedAddress resolvedAddress) {
		this.resolvedAddress = resolvedAddress;
	}
}
