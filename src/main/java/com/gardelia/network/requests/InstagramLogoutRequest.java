/*
 * Logs out by sending a GET to the Instagram logout page. The response is ignored, execute returns
 * null, and there are no parameters to pass through an Intent.
 */
package com.gardelia.network.requests;

import android.content.Intent;

import com.gardelia.network.NetworkWorker;

import java.io.Serializable;

public class InstagramLogoutRequest extends BaseRequest{

    @Override
    public Serializable execute() throws Exception {
        NetworkWorker.executeGet("https://instagram.com/accounts/logout/");
        return null;
    }

    @Override
    public Intent toIntent(Intent intent) {
        return intent;
    }

    @Override
    public void fromIntent(Intent intent) {

    }
}
