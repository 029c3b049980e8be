/*
 * Likes a media item: POSTs the token parameters to the like URL built from the item id, logs the
 * raw response and returns null when it completes. Token and id travel through an Intent under the
 * same key names the delete-like request uses.
 */
package com.gardelia.network.requests;

import android.content.Intent;
import android.util.Log;

import com.gardelia.instagram.InstagramUtils;
import com.gardelia.network.NetworkWorker;

import java.io.Serializable;

public class LikeInstagramPhotoRequest extends BaseRequest {

    private String itemId;
    private String accessToken;
    private static final String ITEM_ID_KEY = "ITEM_ID_KEY";
    private static final String ACCESS_TOKEN_KEY = "ACCESS_TOKEN_KEY";

    /**
     * Empty constructor for rebuilding through fromIntent before execute.
     */
    public LikeInstagramPhotoRequest(){}

    public LikeInstagramPhotoRequest(String accessToken, String itemId){
        this.accessToken = accessToken;
        this.itemId = itemId;
    }

    @Override
    public Serializable execute() throws Exception {

        String resultJson = NetworkWorker.executePost(InstagramUtils.makeMediaLikeRequest(itemId), InstagramUtils.makeMediaLikeRequestParams(accessToken));
        Log.v("SM", resultJson);
        return null;
    }

    @Override
    public Intent toIntent(Intent intent) {
        return intent.putExtra(ACCESS_TOKEN_KEY,accessToken).putExtra(ITEM_ID_KEY, itemId);
    }

    @Override
    public void fromIntent(Intent intent) {
        this.itemId = intent.getStringExtra(ITEM_ID_KEY);
        this.accessToken = intent.getStringExtra(ACCESS_TOKEN_KEY);
    }
}
