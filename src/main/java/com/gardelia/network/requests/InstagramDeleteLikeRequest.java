/*
 * Each like-removal request carries an access token and an item id across an Intent under two
 * keys. When execute completes, it logs the raw response and returns null, so callers get no
 * parsed result.
 */
package com.gardelia.network.requests;

import android.content.Intent;
import android.util.Log;

import com.gardelia.instagram.InstagramUtils;
import com.gardelia.network.NetworkWorker;

import java.io.Serializable;

/**
 * Removes a like: sends DELETE with the access token to the URL built from the item id by
 * makeMediaLikeRequest.
 */
public class InstagramDeleteLikeRequest extends BaseRequest {

    private String itemId;
    private String accessToken;
    private static final String ITEM_ID_KEY = "ITEM_ID_KEY";
    private static final String ACCESS_TOKEN_KEY = "ACCESS_TOKEN_KEY";

    /**
     * Used to rebuild the request from an Intent; fromIntent must run before execute or both
     * fields stay null.
     */
    public InstagramDeleteLikeRequest(){}

    public InstagramDeleteLikeRequest(String accessToken, String itemId){
        this.accessToken = accessToken;
        this.itemId = itemId;
    }

    @Override
    public Serializable execute() throws Exception {

        // The token parameters are appended to the URL after "?" because executeDelete takes only
        // a URL, unlike the POST in the like request, which sends them as a body.
        String resultJson = NetworkWorker.executeDelete(InstagramUtils.makeMediaLikeRequest(itemId) + "?" + InstagramUtils.makeMediaLikeRequestParams(accessToken));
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
