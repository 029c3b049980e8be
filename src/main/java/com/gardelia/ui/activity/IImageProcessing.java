/*
 * Callbacks for photo actions (show on map, share, like) that fragments invoke.
 */
package com.gardelia.ui.activity;

import com.gardelia.model.GeoPhoto;

public interface IImageProcessing {
	
	public void onMapShow(GeoPhoto image);
	
	public void onShare(GeoPhoto image);
	
	public void onLikePressed(GeoPhoto image);

}
