/*
 * Calls a fixed location endpoint with GET and parses a non-empty reply into a LocationResponse.
 * It takes no parameters, so toIntent and fromIntent leave the Intent unchanged.
 */
package com.gardelia.network.requests;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.gardelia.model.LocationResponse;
import com.gardelia.network.NetworkWorker;

import java.io.Serializable;

public class GetLocationRequest extends BaseRequest {

    @Override
    public Serializable execute() throws Exception {
        Serializable result = null;
        String response = NetworkWorker.executeGet("http://www.photomap.example/api/getlocation/?key=YOUR_API_KEY");
        // An empty or null reply skips parsing, and execute returns null.
        if (!TextUtils.isEmpty(response)) {
            Gson gson = new Gson();
            result = gson.fromJson(response, LocationResponse.class);
        } else {
            Log.v("SM", response);
        }

        return result;
    }

    @Override
    public Intent toIntent(Intent intent) {
        return intent;
    }

    @Override
    public void fromIntent(Intent intent) {
    }
}
